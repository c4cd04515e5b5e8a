/*
 * Tests the companion page and the three companions. Flags 56 to 58 unlock the slots, '0' opens
 * the page, left moves between slots and fire sends one out. The chosen slot plus one is then
 * stored in flags[54] and in the hero's stats[41].
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompanionTest extends Play {
    private boolean shown(int actorId) {
        return actor(actorId).hasFlag(-2147483640);
    }

    /** Unlocks all three and sends a companion out from the page, as the player does. */
    private void choose(int slot) {
        GameState.flags[56] = GameState.flags[57] = GameState.flags[58] = 1;
        tap('0');
        // The cursor starts on the last slot, so reaching the wanted slot takes 2 - slot left
        // taps.
        for (int i = slot; i < 2; i++) {
            tap(-3);
        }
        tap(-5);
        frames(1);
    }

    private int shots() {
        int count = 0;
        for (int i = GameWorld.listHead; i != -1; i = GameWorld.nextLinks[i]) {
            Actor a = GameWorld.actors[i];
            // Counts the actors that carry this flag and have classId 8, which these tests take as
            // the attacker's shots.
            count += a.hasFlag(-2147483644) && a.classId == 8 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theCompanionPageSendsOutTheChosenUnitAndHidesTheOthers() {
        tap('0');
        assertFalse("no page before a companion is unlocked", GameWorld.pageOpen);
        choose(1);
        assertFalse(GameWorld.pageOpen);
        // Slot 1 stores 2, shows actor 6 and hides 5 and 7. Actor 6 sits about 50 above the hero,
        // within 8 pixels.
        assertEquals(2, GameState.flags[54]);
        assertEquals(2, hero.stats[41]);
        assertTrue(shown(6));
        assertFalse(shown(5) || shown(7));
        assertEquals(y(hero) - 50, y(actor(6)), 8);
        choose(0);
        assertTrue(shown(5));
        assertFalse(shown(6));
        tap('0');
        // Right then back closes the page without choosing anything, so flags[54] keeps the 1 set
        // by choose(0).
        tap(-4);
        tap(-7);
        assertEquals("back keeps the choice", 1, GameState.flags[54]);
    }

    @Test
    public void lockedSlotsAreSkipped() {
        GameState.flags[56] = GameState.flags[58] = 1;
        tap('0');
        tap(-3);
        tap(-5);
        // With slot 1 locked, one left tap from slot 2 lands on slot 0, which is stored as 1.
        assertEquals(1, GameState.flags[54]);
    }

    @Test
    public void theRestorerRefillsTheHeroByItsPercentOfTheMaximum() {
        choose(0);
        // Starting from 50 each, 40 frames bring both stats[0] and stats[2] to 60.
        hero.stats[0] = 50;
        hero.stats[2] = 50;
        frames(40);
        assertEquals(60, hero.stats[0]);
        assertEquals(60, hero.stats[2]);
    }

    @Test
    public void theAttackerShootsAnEnemyInRangeAndOnlyThen() {
        choose(1);
        frames(60);
        assertEquals("no enemy near: no shot", 0, shots());
        place(hero, 450, 319);
        Actor enemy = actor(2);
        int shot = 0;
        // Loops until actor 2 leaves its 60, keeping the hero full, and records the most shots
        // alive at once: exactly 1, which deals 9.
        for (int i = 0; i < 200 && enemy.stats[0] == 60; i++) {
            hero.stats[0] = 100;
            frames(1);
            shot = Math.max(shot, shots());
        }
        assertEquals(1, shot);
        assertEquals(60 - 9, enemy.stats[0]);
    }

    @Test
    public void theSkillUnitFreezesAnEnemyThenItsItemHurtsIt() {
        choose(2);
        place(hero, 450, 319);
        Actor enemy = actor(2);
        int i = 0;
        // Waits, for up to 100 frames, for the skill unit to freeze actor 2.
        while (!enemy.paused && i++ < 100) {
            frames(1);
        }
        assertTrue(enemy.paused);
        int x = enemy.posX;
        frames(5);
        assertEquals("a paused enemy does nothing", x, enemy.posX);
        while (enemy.paused && i++ < 200) {
            frames(1);
        }
        frames(1);
        // Once the pause ends, the item's hit takes 13 from 60 and the enemy moves again.
        assertEquals(60 - 13, enemy.stats[0]);
        assertFalse(enemy.paused);
    }
}
