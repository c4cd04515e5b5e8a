/*
 * Checks combat rules through the Play harness: the hero is placed near enemies (actors 2 to 4),
 * keys are tapped and frames stepped, then stat slots, actions and scene ids are asserted. Some
 * cases call changeHp, computeCombat and gainExp directly, first setting a dodge chance, a stat
 * slot or the action so that only one rule applies. The expected numbers rest on the starting
 * values the scene gives, such as 100 in the hero's stats[0] and 60 in an enemy's.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest extends Play {
    /** Attacks until the enemy is dead and its body gone. */
    private void kill(Actor enemy) {
        // At most 40 rounds of 8 frames. The loop ends once the enemy's animation is null, which
        // these tests take as its body being gone.
        for (int i = 0; i < 40 && enemy.animation != null; i++) {
            // Refilling stats[0] from stats[1] each round keeps enemy hits from killing the hero
            // before the enemy dies.
            hero.stats[0] = hero.stats[1];
            // The hero swings only while the enemy still has points. A dead enemy is just stepped
            // until its animation ends.
            if (enemy.stats[0] > 0) {
                // Passing the x difference turns the hero toward the enemy before the fire key,
                // -5.
                hero.setFacing(enemy.posX - hero.posX);
                tap(-5);
            }
            frames(8);
        }
    }

    @Test
    public void anEnemyWalksUpAndHurtsTheHeroWithDamageNumbers() {
        // The hero is close enough that actor 2 walks in and lands one hit within 45 frames.
        place(hero, 480, 319);
        frames(45);
        assertTrue(x(actor(2)) < 560);
        // One hit of 5 takes the starting 100 to 95 and also raises stats[38].
        assertEquals(100 - 5, hero.stats[0]);
        assertTrue(hero.stats[38] > 0);
        paint();
        // After a paint, the first entry in Painter.numbers holds the 5 just dealt.
        assertEquals(5, ((int[]) Painter.numbers.elementAt(0))[0]);
    }

    @Test
    public void killingEnemiesGivesExpSkillPointsCoinsAndALevel() {
        place(hero, 500, 319);
        kill(actor(2));
        // A slotMap entry of -1 shows that actor 2 has left the world.
        assertEquals(-1, GameWorld.slotMap[2]);
        assertEquals(6, hero.stats[35]);
        assertEquals(3 + 1, hero.stats[36]);
        // Holding right for 12 frames walks over the drop. stats[14] rises from 200 by 3 times 5.
        canvas.keyPressed(-4);
        frames(12);
        canvas.keyReleased(-4);
        assertEquals(200 + 3 * 5, hero.stats[14]);
        place(hero, 660, 319);
        kill(actor(3));
        // The second kill reaches level 2 in both stats[19] and levelText, raises stats[1] to 120
        // and resets stats[35] to 0.
        assertEquals(2, hero.stats[19]);
        assertEquals("2", hero.levelText);
        assertEquals(120, hero.stats[1]);
        assertEquals(0, hero.stats[35]);
    }

    @Test
    public void theHeroDiesAtNoHpAndTheGameReturnsToTheMainMenu() {
        place(hero, 480, 319);
        // With only 3 left, the enemy's first hit kills the hero. After 120 frames the hero is in
        // action 6 and scene 2 is loaded.
        hero.stats[0] = 3;
        frames(120);
        assertEquals(6, hero.action);
        assertEquals(2, GameWorld.sceneId);
    }

    @Test
    public void theWeaponSkillNeedsFullRageAndDealsTheWeaponsDamage() {
        Actor enemy = actor(2);
        place(hero, 530, 319);
        place(enemy, 560, 319);
        // A paused enemy neither moves nor strikes back, so only the skill changes its 60.
        enemy.paused = true;
        // At 99 the '1' key leaves action 0. At 100 it starts action 13.
        hero.stats[38] = 99;
        tap('1');
        assertEquals(0, hero.action);
        hero.stats[38] = 100;
        tap('1');
        assertEquals(13, hero.action);
        frames(6);
        // Weapon damage 10 with the element bonus; armour does not count against the skill.
        assertEquals(60 - 15, enemy.stats[0]);
    }

    @Test
    public void damageRulesArmourDodgeSafeZoneCritAndElement() {
        Actor enemy = actor(2);
        // Armour of 100 is far above the 12 damage, yet the hit still takes 1, from 100 to 99.
        hero.stats[5] = 100;
        hero.changeHp(-12);
        assertEquals("armour leaves at least 1", 99, hero.stats[0]);
        // A dodge chance of 100 makes the next hit miss: dodged is set and stats[0] stays at 99.
        hero.dodgeChance = 100;
        hero.changeHp(-12);
        assertTrue(hero.dodged);
        assertEquals(99, hero.stats[0]);
        hero.dodgeChance = 0;
        // At x 100 no damage lands, even after 60 frames beside actor 2.
        place(hero, 100, 319);
        place(enemy, 130, 319);
        frames(60);
        assertEquals("no damage in the safe zone", 99, hero.stats[0]);

        // A stats[6] of 100 forces a critical, so actor 2's 12 doubles to 24, and element 1 adds
        // half of that, giving 36.
        hero.stats[6] = 100;
        assertTrue(enemy.computeCombat(enemy, hero));
        assertEquals("critical doubles, element 1 adds half", 36, enemy.combatParams[3]);
        assertTrue("the critical notice shows", Hud.noticeTimer > 0);
        // A stats[6] of -1 rules out the critical, and actor 3's other element leaves the plain
        // 12.
        hero.stats[6] = -1;
        actor(3).computeCombat(actor(3), hero);
        assertEquals("no bonus against another element", 12, actor(3).combatParams[3]);
    }

    @Test
    public void key3TakesTheNextWeaponAndItsElementBonus() {
        // Two taps of '3' move stats[34] from 0 to 2. A third tap brings it back to 0.
        tap('3');
        tap('3');
        assertEquals(2, hero.stats[34]);
        hero.stats[6] = -1;
        // Weapon 2's element matches actor 4, giving 12 plus 6 = 18. Actor 2 now gets the plain
        // 12.
        actor(4).computeCombat(actor(4), hero);
        assertEquals("element 3 adds half", 18, actor(4).combatParams[3]);
        actor(2).computeCombat(actor(2), hero);
        assertEquals("no bonus against element 1 now", 12, actor(2).combatParams[3]);
        // Weapon 2's attacks become its stats at level 2. In action 13 computeCombat uses them: 13
        // plus 6 = 19.
        hero.weapons[2].attacks = hero.weapons[2].statsAt((short) 2);
        hero.action = 13;
        actor(4).computeCombat(actor(4), hero);
        assertEquals("the skill hits with the third weapon's 13", 19, actor(4).combatParams[3]);
        hero.action = 0;
        tap('3');
        assertEquals(0, hero.stats[34]);
    }

    @Test
    public void expRulesMultiplierAndLevelCap() {
        // With a multiplier of 3, 4 exp gives 12. The static is put back to 1 straight away so
        // that later calls are unaffected.
        Actor.expMultiplier = 3;
        hero.gainExp(4);
        Actor.expMultiplier = 1;
        assertEquals(12, hero.stats[35]);
        assertTrue(hero.canLevelUp());
        // At level 99 gainExp adds nothing and canLevelUp is false.
        hero.stats[19] = 99;
        hero.gainExp(4);
        assertEquals(12, hero.stats[35]);
        assertFalse(hero.canLevelUp());
    }

    @Test
    public void dropsNeedTheRollUnderTheEnemysThreshold() {
        Actor enemy = actor(2);
        // With both of these stats of type 2 set to 0, the death action 4 rolls against a
        // threshold of 0.
        Actor.setStatById(2, (short) 15, 0);
        Actor.setStatById(2, (short) 17, 0);
        enemy.stats[0] = 0;
        enemy.setAction(4);
        int copies = 0;
        // Walks the world's actor list from listHead through nextLinks, counting the actors that
        // carry this flag.
        for (int i = GameWorld.listHead; i != -1; i = GameWorld.nextLinks[i]) {
            if (GameWorld.actors[i].hasFlag(-2147483644)) {
                copies++;
            }
        }
        assertEquals(0, copies);
        // The kill still gives its 6 exp when nothing drops.
        assertEquals(6, hero.stats[35]);
    }
}
