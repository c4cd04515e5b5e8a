/*
 * Drives the pause menu, the role menu pages, the bag, forge, skills and hub shop with key taps,
 * painting after each tap. The tests then check hero stats, Equipment in the bag and CraftScreen's
 * lists. Random outcomes are fixed by replacing Trig.random, and bag items are found by type and
 * id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class MenuTest extends Play {
    /**
     * The key codes the canvas receives for the directions, fire and back.
     */
    private static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, BACK = -7;

    /** Makes the next randomInt(1, 100) calls give these rolls. */
    private void rolls(final int... values) {
        // Replaces the shared Trig.random. nextInt cycles through the values, using next modulo
        // their count, so rolls(1) repeats one roll, and a roll of 30 comes out as 58.
        Trig.random = new Random() {
            private int next;

            public int nextInt() {
                return (values[next++ % values.length] - 1) * 2;
            }
        };
    }

    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            tap(codes[i]);
            // Paints after each tap so that every page is drawn as it would be in play.
            paint();
        }
    }

    /** Pause menu, its third tab: the role menu's category page. */
    private void roleMenu() {
        // categoryIndex is reset so that BACK, RIGHT, RIGHT, FIRE always opens the category page,
        // scene 21, on its first category.
        CraftScreen.categoryIndex = 0;
        keys(BACK, RIGHT, RIGHT, FIRE);
        assertEquals(21, GameWorld.sceneId);
    }

    private Equipment item(int type, int id) {
        for (int i = 0; i < hero.bag.size(); i++) {
            Equipment e = (Equipment) hero.bag.elementAt(i);
            // The id's low 16 bits are matched against the type shifted up 12 bits, ORed with the
            // id: type 1, id 11 gives 0x100B. The first match wins, so among copies the earliest
            // in the bag is found.
            if ((e.id() & 0xFFFF) == (type << 12 | id)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void pauseMenuContinuesShowsHelpAndOpensTheRoleMenu() {
        // FIRE on the first tab continues the game in scene 4. The second tab opens help, scene 9,
        // and BACK leaves it.
        keys(BACK);
        assertTrue(GameWorld.pageOpen);
        keys(FIRE);
        assertFalse(GameWorld.pageOpen);
        assertEquals(4, GameWorld.sceneId);
        keys(BACK, RIGHT, FIRE);
        assertEquals(9, GameWorld.sceneId);
        keys(BACK);
        assertEquals(4, GameWorld.sceneId);
        roleMenu();
        keys(BACK);
        assertEquals(4, GameWorld.sceneId);
        assertFalse(GameWorld.pageOpen);
    }

    @Test
    public void quitAsksFirstThenStartsOverFromTheMainMenu() {
        hero.stats[14] = 7;
        // Gold is set to 7 to show the restart. LEFT from the first tab reaches quit, and BACK
        // closes only its dialog. Two FIREs then reach scene 2, and one more starts scene 4 with
        // the gold back at 200.
        keys(BACK, LEFT, FIRE, BACK);
        assertTrue("back closes only the dialog", GameWorld.pageOpen);
        keys(FIRE, FIRE);
        assertEquals(2, GameWorld.sceneId);
        keys(FIRE);
        assertEquals(4, GameWorld.sceneId);
        assertEquals(200, GameWorld.hero.stats[14]);
    }

    @Test
    public void theQuestPageOpensFromTheCategoryPageAndListsOpenQuests() {
        roleMenu();
        // LEFT from category 0 lands on quests. With no open quest there are 0 rows. Once quest 1
        // has status 99, reopening lists it.
        keys(LEFT, FIRE);
        assertEquals(0, CraftScreen.menuRows.length);
        Quest.all[1].status = 99;
        keys(BACK, FIRE);
        assertEquals(1, CraftScreen.menuRows.length);
        assertEquals("强化武器(未提交)", CraftScreen.menuRows[0][0]);
    }

    @Test
    public void bagEquipsUsesAPotionAndDecomposes() {
        roleMenu();
        // The armour adds 3 to stats[5]'s base 2 while worn.
        keys(RIGHT, FIRE, FIRE, FIRE);
        assertTrue("armour on", item(1, 11).equipped);
        assertEquals(2 + 3, hero.stats[5]);
        keys(FIRE, FIRE);
        assertFalse("armour off", item(1, 11).equipped);
        assertEquals(2, hero.stats[5]);
        hero.stats[0] = 10;
        // The potion raises stats[0] from 10 to 60 and, being the only one, leaves the bag.
        keys(DOWN, LEFT, LEFT, LEFT, FIRE, FIRE);
        assertEquals(60, hero.stats[0]);
        assertNull("the only potion is used up", item(1, 10));
    }

    @Test
    public void eachCopyOfAPieceIsWornAndDecomposedByItself() {
        Equipment first = item(1, 11);
        Equipment second = Equipment.create(1, 11);
        // item(1, 11) still finds the first copy. The keys equip the added copy first, then RIGHT,
        // FIRE reaches the other; each adds 3.
        hero.addEquipment(second);
        roleMenu();
        keys(RIGHT, FIRE, FIRE, FIRE);
        assertTrue(second.equipped);
        assertFalse(first.equipped);
        assertEquals(2 + 3, hero.stats[5]);
        keys(RIGHT, FIRE, FIRE);
        assertTrue(first.equipped);
        assertEquals(2 + 3 + 3, hero.stats[5]);
        keys(FIRE, FIRE);
        // rolls(1) fixes the decompose roll. Only the first copy is removed, and the second stays
        // worn, giving 2 + 3.
        rolls(1);
        keys(FIRE, RIGHT, FIRE, FIRE);
        assertFalse(hero.bag.contains(first));
        assertTrue(hero.bag.contains(second));
        assertTrue(second.equipped);
        assertEquals(2 + 3, hero.stats[5]);
    }

    @Test
    public void weaponsCannotBeUsedOrDecomposedFromTheBag() {
        roleMenu();
        keys(RIGHT, FIRE, RIGHT, FIRE);
        int count = hero.bag.size();
        // Neither using nor decomposing changes the bag size, and item(1, 3) stays unequipped.
        keys(FIRE, FIRE, FIRE, RIGHT, FIRE);
        assertEquals(count, hero.bag.size());
        assertFalse(item(1, 3).equipped);
    }

    @Test
    public void decomposeRolls() {
        // Each case holds two rolls and the piece expected from decomposing armour 11, with 0
        // meaning none: 30 and 99 give 7, 31 and 32 give 8, 31 and 60 give nothing, and 45 and 59
        // give 8.
        int[][] cases = {{30, 99, 7}, {31, 32, 8}, {31, 60, 0}, {45, 59, 8}};
        for (int c = 0; c < cases.length; c++) {
            // Each case starts from hero.reset() and a fresh role menu, because the previous case
            // used up the armour.
            hero.reset();
            roleMenu();
            rolls(cases[c][0], cases[c][1]);
            keys(RIGHT, FIRE, FIRE, RIGHT, FIRE, FIRE);
            ItemList equipment = CraftScreen.equipList;
            // The identity check requires the new piece to be the last entry of equipList straight
            // after decomposing.
            assertEquals("the piece is listed with the equipment at once",
                    cases[c][2] != 0, equipment.itemAt(equipment.size() - 1) == item(1, cases[c][2]));
            assertEquals(4, CraftScreen.materialList.size());
            keys(BACK, BACK);
            assertNull(item(1, 11));
            for (int piece = 7; piece <= 9; piece++) {
                assertEquals("rolls " + cases[c][0] + ", " + cases[c][1], piece == cases[c][2], item(1, piece) != null);
            }
        }
    }

    @Test
    public void forgeChargesEssencesPricedAtTheTargetLevel() {
        roleMenu();
        // rolls(1) succeeds: blade 1 reaches level 2 with 13 in stat 4 and takes 2 of the 6
        // essences.
        rolls(1);
        keys(RIGHT, RIGHT, FIRE, FIRE);
        Equipment blade = item(1, 1);
        assertEquals(2, blade.level());
        assertEquals(13, blade.getStats()[4]);
        assertEquals("cost at level 2", 6 - 2, item(1, 4).count);
        // A roll of 100 fails, but level 3 still costs 3 essences. The single one left then is not
        // enough.
        rolls(100);
        keys(FIRE, FIRE);
        assertEquals("a failed roll keeps the level", 2, blade.level());
        assertEquals("and still charges", 4 - 3, item(1, 4).count);
        keys(FIRE, FIRE, FIRE);
        assertEquals("one essence is not enough for level 3", 1, item(1, 4).count);
        // Once levelStats[4] reaches MAX_LEVEL, forging leaves the level there.
        blade.levelStats[4] = Equipment.MAX_LEVEL;
        keys(FIRE, FIRE);
        assertEquals(Equipment.MAX_LEVEL, blade.level());
    }

    @Test
    public void skillPointsRaiseASkillThatTurnsIntoItsNextFormAtTheTop() {
        roleMenu();
        // RIGHT three times selects skills, then UP, UP reaches the first slot. Each FIRE spends a
        // point: 5 goes to 4 at level 2, and three more FIREs bring the skill to level 5, where
        // form 0x2004 replaces it.
        keys(RIGHT, RIGHT, RIGHT, FIRE, UP, UP);
        hero.stats[36] = 5;
        keys(FIRE);
        assertEquals(2, hero.skillSlots[0].level());
        assertEquals(4, hero.stats[36]);
        keys(FIRE, FIRE, FIRE);
        assertEquals("level 5 is the top: the next form takes the slot", 0x2004, hero.skillSlots[0].id());
        keys(FIRE, FIRE);
        assertEquals("a final form has no next level", 1, hero.stats[36]);
        // The last point is spent on slot 1 before the points are zeroed, so the FIREs that follow
        // leave it at 2.
        keys(FIRE, DOWN, FIRE);
        hero.stats[36] = 0;
        keys(FIRE, FIRE);
        assertEquals(2, hero.skillSlots[1].level());
    }

    @Test
    public void theHubsShopsCheckGoldThenSpaceThenBuy() {
        // Eight extra pieces make 12 entries, so the bag is full.
        for (int i = 0; i < 8; i++) {
            hero.addEquipment(Equipment.create(1, 12));
        }
        GameWorld.goTo(16);
        keys(DOWN, FIRE, FIRE);
        // 79 gold is not enough to buy. With 1000 gold the full bag still blocks the purchase.
        hero.stats[14] = 79;
        keys(FIRE);
        assertEquals("short of gold: nothing bought", 79, hero.stats[14]);
        assertEquals(12, hero.getItems().length);
        keys(FIRE);
        hero.stats[14] = 1000;
        keys(FIRE);
        assertEquals("the bag is full: nothing bought", 1000, hero.stats[14]);
        assertEquals(12, hero.getItems().length);
        keys(FIRE, BACK, BACK);
        assertEquals("back returns to the hub", 16, GameWorld.sceneId);
        assertFalse(GameWorld.pageOpen);
        // Three potions at 30 each cost 90 and add 3 to the 1 the hero already had.
        keys(DOWN, FIRE, FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(1000 - 3 * 30, hero.stats[14]);
        assertEquals(1 + 3, item(1, 10).count);
    }

    @Test
    public void tapsSelectACategoryThenOpenIt() {
        roleMenu();
        // (120, 200) falls inside UiLayout's role-menu cell 5, x 108 to 133 and y 162 to 235,
        // which is the fourth option. The first tap sets categoryIndex to 3, and a second tap
        // opens that category.
        canvas.pointerPressed(120, 200);
        frames(1);
        assertEquals(3, CraftScreen.categoryIndex);
        canvas.pointerPressed(120, 200);
        frames(1);
        paint();
        assertEquals("the skill page lists skills", 2, CraftScreen.equipList.current().id() >> 12);
        // Two taps at (69, 106): the first chooses the row and the second raises skill slot 0.
        canvas.pointerPressed(69, 106);
        canvas.pointerPressed(69, 106);
        frames(1);
        assertEquals("a tap on the chosen row raises it", 2, hero.skillSlots[0].level());
        // BACK from the skill page returns to the category page, scene 21, with the page still
        // open.
        keys(BACK);
        assertEquals(21, GameWorld.sceneId);
        assertTrue(GameWorld.pageOpen);
    }
}
