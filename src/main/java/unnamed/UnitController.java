/*
 * Drives a companion unit that follows the hero and, depending on its type, refills the hero's
 * stats, fires projectiles at nearby enemies, or moves onto an enemy, spawns an actor there and
 * pauses the enemy. tick decrements timer each frame and dispatches types 60, 61 and 62 to one of
 * three behaviours. Each behaviour reads its own on/off slot and the shared type selection in slot
 * 54 of GameState.flags, places the unit 50 px above the hero when its type becomes selected, and
 * clears the placement flag when another type is chosen. All three share the same follow movement
 * and a small action state machine that advances on animation.isFinished(4), with stateCodes
 * giving the motion for each action. reset reloads the tuning values from stats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitController extends Actor
{
    /**
     * 1 works on hero stats 0/1, 2 on stats 2/3, and 3 on both; loaded from stat 16399 in reset.
     */
    private int laneMask;

    /**
     * Captured once when the object is built, so replacing GameWorld.hero later does not update
     * it; the placement code also writes GameWorld.hero directly.
     */
    public Hero hero = GameWorld.hero;

    /**
     * Percentage of the hero's maximum that each finished action 1 adds (see tickRestorer).
     */
    private int boostRate;

    /**
     * Ticks loaded into timer each time a refill finishes.
     */
    private int cooldown;

    /**
     * Set when stat 16402 is positive; enables the effect drawn in render.
     */
    private boolean showEffect;

    /**
     * Motion code for each action, indexed by action number; each row holds its own index.
     */
    private final int[][] stateCodes =
        {
            {
                0
            },
            {
                1
            },
            {
                2
            },
            {
                3
            },
            {
                4
            },
            {
                5
            }
        };

    /**
     * Blocks a second refill from starting in tickRestorer until the current one has been settled
     * in action 0.
     */
    private boolean refillReady;

    /**
     * Enemy chosen by the attack or skill search; only the attack's shot clears it, so the skill
     * unit keeps its last pick between engagements.
     */
    private Actor enemyTarget;

    /**
     * Frame of animation 3 that render draws next, cycling.
     */
    private int effectFrame;

    /**
     * Actor class to spawn, reread from stat 16403 before each spawn.
     */
    private int itemId;

    /**
     * Counts down once in tick and once more in the restorer's engaged action 0.
     */
    private int timer;

    /**
     * True from the start of a refill, shot or skill until that behaviour settles back.
     */
    private boolean engaged;

    /**
     * Static, so all units share it; it holds whichever on/off slot the most recent tick read.
     */
    public static int mode = 0;

    /**
     * Stats are zeroed before super.reset() and the tuning values are read after it, then the unit
     * starts idle in action 0 with a fresh timer and no engagement.
     */
    public final void reset()
    {
        // The contact reset and moveFlags bits 0x1000001 apply only when map flag 8 is set.
        if (hasMapFlag(8))
        {
            super.resetContact();
            clearContacts();
            moveFlags = moveFlags | 0x1000001;
        }

        for (int i = 0; i < super.stats.length; i++)
        {
            super.stats[i] = 0;
        }

        super.reset();
        // Tuning comes from stat keys 16399 to 16402; key 16403 is read later, at spawn time.
        laneMask = getStat(16399);
        boostRate = getStat(16400);
        cooldown = getStat(16401);
        if (getStat(16402) > 0)
        {
            showEffect = true;
        }

        timer = 0;
        engaged = false;
        // Starts true so that the first refill can begin at once.
        refillReady = true;
        super.setAction(0);
        super.setMotion(stateCodes[0][0]);
        effectFrame = 0;
    }

    /**
     * Runs once per frame. timer falls here and, while engaged, again in tickRestorer, so the
     * cooldown can run out up to twice as fast. active is cleared after every tick, and the method
     * always returns true.
     */
    public final boolean tick()
    {
        timer--;
        // Other types get only the timer decrement.
        switch (ActorTypes.typeOf[super.classId])
        {
            case 60:
                tickRestorer();
                break;
            case 61:
                tickAttack();
                break;
            case 62:
                tickSkill();
                break;
        }
        super.active = false;
        return true;
    }

    private void tickRestorer()
    {
        // Slot 56 switches the restorer on; only the value 1 runs anything.
        mode = GameState.flags[56];
        int selectedType = GameState.flags[54];
        if (mode == 0)
        {
            return;
        }
        if (mode == 1)
        {
            if (selectedType == 1)
            {
                // The flag marks that the unit has been placed, so placement happens once per
                // selection: at the hero's x and 50 px above it (51200 >> 10).
                if (!hasFlag(-2147483640))
                {
                    super.addFlags(-2147483640);
                    super.posX = hero.posX;
                    super.posY = hero.posY - 51200;
                    GameWorld.hero.stats[41] = selectedType;
                }
            }
            else if (selectedType != 1)
            {
                // Deselected: dropping the flag lets the next selection place the unit again.
                if (hasFlag(-2147483640))
                {
                    clearFlags(-2147483640);
                }
                return;
            }
            // Positions are fixed point with 10 fractional bits; these are whole pixels.
            int x = super.posX >> 10;
            int y = super.posY >> 10;
            int px = hero.posX >> 10;
            int py = hero.posY >> 10;
            if (super.action == 1 || super.action == 0)
            {
                if (x < px)
                {
                    if (getDirection() != 1)
                    {
                        super.setFacing(1);
                    }
                }
                else
                {
                    if (x > px)
                    {
                        if (getDirection() != -1)
                        {
                            super.setFacing(-1);
                        }
                    }
                }
            }
            // In action 2 the unit turns the way the hero faces once it is more than 64 px ahead
            // of the hero in that direction.
            if (super.action == 2)
            {
                if (hero.getDirection() == 1 && x > px + 64)
                {
                    super.setFacing(1);
                }
                else
                {
                    if (hero.getDirection() == -1 && x < px - 64)
                    {
                        super.setFacing(-1);
                    }
                }
            }
            // Except mid-refill: within 32 px horizontally the unit stays put; 32 to 64 px behind
            // it moves 4 px (4096) per tick, and further behind 8 px; the mirrored checks below
            // handle being ahead.
            if (x < px - 32 && x > px - 64 && super.action != 1)
            {
                super.posX = super.posX + 4096;
            }
            else if (x < px - 64 && super.action != 1)
            {
                super.posX = super.posX + 8192; // Catch up to hero
            }
            else if (x < px - 64 - 64 - 32 && super.action != 1)
            {
                super.posX = super.posX + 32768; // Catch up to hero
            }
            if (x > px + 32 && x < px + 64 && super.action != 1)
            {
                super.posX = super.posX - 4096; // Catch up to hero
            }
            else if (x >= px + 64 && super.action != 1)
            {
                super.posX = super.posX - 8192; // Catch up to hero
            }
            else if (x >= px + 64 + 64 + 32 && super.action != 1)
            {
                super.posX = super.posX - 32768; // Catch up to hero
            }
            // Vertically it rests 64 to 96 px above the hero: 96 to 160 px above it moves down 4
            // px, 160 or more down 8, and closer than 64 up 8.
            if (y < py - 64 - 32 && y > py - 64 - 64 - 32 && super.action != 1)
            {
                super.posY = super.posY + 4096;
            }
            else if (y <= py - 64 - 64 - 32 && super.action != 1)
            {
                super.posY = super.posY + 8192;
            }
            else if (y > py - 64 && super.action != 1)
            {
                super.posY = super.posY - 8192;
            }
            else if (y <= py - 64 - 64 - 32 - 64 - 32 && super.action != 1)
            {
                super.posY = super.posY - 32768;
            }
            else if (y > py - 64 + 64 + 32 && super.action != 1)
            {
                super.posY = super.posY - 8192;
            }
            // Starts a refill when the chosen stat is under its maximum and the animation has
            // finished. Both checks clear refillReady, so at most one refill starts per tick even
            // when laneMask is 3.
            if ((laneMask == 1 || laneMask == 3) && hero.stats[0] < hero.stats[1] && animation.isFinished(
                    4) && refillReady)
            {
                super.setAction(1);
                super.setMotion(stateCodes[1][0]);
                engaged = true;
                refillReady = false;
            }
            if ((laneMask == 2 || laneMask == 3) && hero.stats[2] < hero.stats[3] && animation.isFinished(
                    4) && refillReady)
            {
                super.setAction(1);
                super.setMotion(stateCodes[1][0]);
                engaged = true;
                refillReady = false;
            }
            switch (super.action)
            {
                case 0:
                    // After a refill the unit stays engaged. For stats 0/1 it waits for the
                    // cooldown, then repeats when the unit sits inside the follow box; otherwise
                    // it disengages. For stats 2/3 it waits for the cooldown without the box
                    // check.
                    if (engaged)
                    {
                        // A second decrement, so while engaged the cooldown drains by two per tick
                        // and lasts about cooldown/2 ticks.
                        timer--;
                        if (laneMask == 1 || laneMask == 3)
                        {
                            if (hero.stats[0] < hero.stats[1])
                            {
                                // The box is 64 px either side horizontally and 64 to 160 px above
                                // the hero vertically.
                                if (animation.isFinished(4) && timer <= 0 && x > px - 64 && x < px + 64 && y > py - 64 - 64 - 32 && y < py - 64)
                                {
                                    super.setAction(1);
                                    super.setMotion(stateCodes[1][0]);
                                }
                                else if (timer <= 0)
                                {
                                    // Cooldown over but outside the box: disengage and let the
                                    // next refill start.
                                    engaged = false;
                                    refillReady = true;
                                }
                            }
                            else if (hero.stats[0] >= hero.stats[1])
                            {
                                engaged = false;
                                refillReady = true;
                            }
                        }
                        if (laneMask == 2 || laneMask == 3)
                        {
                            if (hero.stats[2] < hero.stats[3])
                            {
                                // No box check for stats 2/3; once the cooldown ends with the stat
                                // still low, the refill repeats wherever the unit is.
                                if (animation.isFinished(4) && timer <= 0)
                                {
                                    super.setAction(1);
                                    super.setMotion(stateCodes[1][0]);
                                }
                            }
                            else if (hero.stats[2] >= hero.stats[3])
                            {
                                engaged = false;
                                refillReady = true;
                            }
                        }
                    }
                    else 
                    {
                        // Idle and not engaged: move to action 2 once the animation ends, unless
                        // the hero is in action 6.
                        if (hero.action != 6 && animation.isFinished(4))
                        {
                            super.setAction(2);
                            super.setMotion(stateCodes[2][0]);
                        }
                    }
                    break;
                case 1:
                    if (animation.isFinished(4))
                    {
                        if ((laneMask == 1 || laneMask == 3) && hero.stats[0] < hero.stats[1])
                        {
                            // Adds boostRate percent of the maximum, dividing first: a maximum of
                            // 250 and boostRate 20 give 250/100 = 2, times 20 = 40; a maximum
                            // under 100 adds nothing. With laneMask 3 both stats can gain in the
                            // same finish.
                            hero.stats[0] = hero.stats[0] + boostRate * (hero.stats[1] / 100);
                            hero.clampMana();
                        }
                        if ((laneMask == 2 || laneMask == 3) && hero.stats[2] < hero.stats[3])
                        {
                            hero.stats[2] = hero.stats[2] + boostRate * (hero.stats[3] / 100);
                            hero.clampMana();
                        }
                        super.setAction(0);
                        super.setMotion(stateCodes[0][0]);
                        timer = cooldown;
                    }
                    break;
                // Action 2 returns to action 0 on the next tick it is handled, since the inner
                // check needs hero.action to be both 2 and 1.
                case 2:
                    if (hero.action == 2)
                    {
                        if (hero.action == 1)
                        {
                            break;
                        }
                    }
                    super.setAction(0);
                    super.setMotion(stateCodes[0][0]);
                    break;
            }
        }
    }

    /**
     * Attacker behaviour, active only while state slot 57 is 1 and slot 54 selects type 2. The
     * placement and follow rules match tickRestorer.
     */
    public final void tickAttack()
    {
        // Slot 57 switches the attacker on; placement and deselection work as in tickRestorer,
        // keyed to type 2.
        mode = GameState.flags[57];
        int selectedType = GameState.flags[54];
        if (mode == 0)
        {
            return;
        }
        if (mode == 1)
        {
            if (selectedType == 2)
            {
                if (!hasFlag(-2147483640))
                {
                    super.addFlags(-2147483640);
                    super.posX = hero.posX;
                    super.posY = hero.posY - 51200;
                    GameWorld.hero.stats[41] = selectedType;
                }
            }
            else if (selectedType != 2)
            {
                if (hasFlag(-2147483640))
                {
                    clearFlags(-2147483640);
                }
                return;
            }
            int x = super.posX >> 10;
            int y = super.posY >> 10;
            int px = hero.posX >> 10;
            int py = hero.posY >> 10;
            // Unlike the restorer, it turns toward the hero only while idle, not during action 1.
            if (super.action == 0)
            {
                if (x < px)
                {
                    if (getDirection() != 1)
                    {
                        super.setFacing(1);
                    }
                }
                else
                {
                    if (x > px)
                    {
                        if (getDirection() != -1)
                        {
                            super.setFacing(-1);
                        }
                    }
                }
            }
            if (super.action == 2)
            {
                if (hero.getDirection() == 1 && x > px + 64)
                {
                    super.setFacing(1);
                }
                else
                {
                    if (hero.getDirection() == -1 && x < px - 64)
                    {
                        super.setFacing(-1);
                    }
                }
            }
            // The restorer's follow rules, gated once for all of them on not being in action 1.
            if (super.action != 1)
            {
                if (x < px - 32 && x > px - 64)
                {
                    super.posX = super.posX + 4096;
                }
                else if (x < px - 64)
                {
                    super.posX = super.posX + 8192; // Catch up to hero
                }
                else if (x < px - 64 - 64 - 32)
                {
                    super.posX = super.posX + 32768; // Catch up to hero
                }
                if (x > px + 32 && x < px + 64)
                {
                    super.posX = super.posX - 4096; // Catch up to hero
                }
                else if (x >= px + 64)
                {
                    super.posX = super.posX - 8192; // Catch up to hero
                }
                else if (x >= px + 64 + 64 + 32)
                {
                    super.posX = super.posX - 32768; // Catch up to hero
                }
                if (y < py - 64 - 32 && y > py - 64 - 64 - 32)
                {
                    super.posY = super.posY + 4096;
                }
                else if (y <= py - 64 - 64 - 32)
                {
                    super.posY = super.posY + 8192;
                }
                else if (y > py - 64)
                {
                    super.posY = super.posY - 8192;
                }
                else if (y <= py - 64 - 64 - 32 - 64 - 32)
                {
                    super.posY = super.posY - 32768;
                }
                else if (y > py - 64 + 64 + 32)
                {
                    super.posY = super.posY - 8192;
                }
            }
            // Target search, in actor-list order. It takes the first enemy of type 100 that is
            // within 200 px horizontally and 100 px vertically and not in action 4. The unit itself
            // must also be within 80 px horizontally (81920) and 100 px vertically (102400) of the
            // hero.
            if (!engaged)
            {
                // The search reuses x, y, px and py, so afterwards they hold the last enemy
                // examined rather than the hero's position.
                Actor e = null;
                for (int j = GameWorld.listHead; j != -1; j = GameWorld.nextLinks[j])
                {
                    if ((e = GameWorld.actors[j]) instanceof Enemy)
                    {
                        x = super.posX >> 10;
                        y = super.posY >> 10;
                        px = e.posX >> 10;
                        py = e.posY >> 10;
                        // For example, an enemy 150 px away horizontally and 60 px vertically
                        // passes this check; the checks against the hero compare fixed-point
                        // values directly.
                        if (Math.abs(x - px) < 200 && Math.abs(y - py) < 100 && e.action != 4)
                        {
                            if (Math.abs(super.posX - hero.posX) < 81920)
                            {
                                if (Math.abs(super.posY - hero.posY) < 102400)
                                {
                                    if (ActorTypes.typeOf[e.classId] == 100)
                                    {
                                        enemyTarget = e;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Engaging turns the unit toward the target and starts the firing action 1.
                if (enemyTarget != null)
                {
                    engaged = true;
                    if (super.posX > enemyTarget.posX)
                    {
                        super.setFacing(-1);
                    }
                    else
                    {
                        super.setFacing(1);
                    }
                    super.setAction(1);
                    super.setMotion(stateCodes[1][0]);
                }
            }
            switch (super.action)
            {
                case 0:
                    if (hero.action != 6 && animation.isFinished(4))
                    {
                        super.setAction(2);
                        super.setMotion(stateCodes[2][0]);
                    }
                    break;
                case 2:
                    if (hero.action == 2)
                    {
                        if (hero.action == 1)
                        {
                            break;
                        }
                    }
                    super.setAction(0);
                    super.setMotion(stateCodes[0][0]);
                    break;
                case 1:
                    if (animation.isFinished(4))
                    {
                        if (enemyTarget != null)
                        {
                            // Fires from the centre of the unit's box, 20 px lower, treating
                            // entries 0/2 and 1/3 as opposite edges: a box from 100,40 to 140,80
                            // gives 120,80 px, i.e. 122880,81920 in fixed point.
                            fillBounds(1, scratchBox1);
                            x = (scratchBox1[0] + scratchBox1[2]) / 2;
                            x = x << 10;
                            y = (scratchBox1[1] + scratchBox1[3]) / 2 + 20;
                            y = y << 10;
                            // Aims by the angle to the target, then applies speed 10 on the
                            // horizontal and 8 on the vertical, both shifted into fixed point.
                            int angle = Trig.angleTo(enemyTarget.posX - x, enemyTarget.posY - y);
                            itemId = getStat(16403);
                            Actor p = Actor.spawn(itemId, x, y, getDirection() == -1);
                            if (p != null)
                            {
                                p.stats[37] = 0;
                                p.velX = Trig.velocityX(10, angle) << 10;
                                p.velY = Trig.velocityY(8, angle) << 10;
                                // TargetLock.target is set only when the spawn succeeds; the
                                // target and engagement are cleared either way.
                                TargetLock.target = enemyTarget;
                            }
                        }
                        enemyTarget = null;
                        engaged = false;
                        super.setAction(0);
                        super.setMotion(stateCodes[0][0]);
                    }
                    break;
            }
        }
    }

    public final void tickSkill()
    {
        // Slot 58 switches the skill unit on for type 3, with the same placement and deselection
        // as the other two.
        mode = GameState.flags[58];
        int selectedType = GameState.flags[54];
        if (mode == 0)
        {
            return;
        }
        if (mode == 1)
        {
            if (selectedType == 3)
            {
                if (!hasFlag(-2147483640))
                {
                    super.addFlags(-2147483640);
                    super.posX = hero.posX;
                    super.posY = hero.posY - 51200;
                    GameWorld.hero.stats[41] = selectedType;
                }
            }
            else if (selectedType != 3)
            {
                if (hasFlag(-2147483640))
                {
                    clearFlags(-2147483640);
                }
                return;
            }
            int x = super.posX >> 10;
            int y = super.posY >> 10;
            int px = hero.posX >> 10;
            int py = hero.posY >> 10;
            if (super.action == 1 || super.action == 0)
            {
                if (x < px)
                {
                    if (getDirection() != 1)
                    {
                        super.setFacing(1);
                    }
                }
                else
                {
                    if (x > px)
                    {
                        if (getDirection() != -1)
                        {
                            super.setFacing(-1);
                        }
                    }
                }
            }
            if (super.action == 2)
            {
                if (hero.getDirection() == 1 && x > px + 64)
                {
                    super.setFacing(1);
                }
                else
                {
                    if (hero.getDirection() == -1 && x < px - 64)
                    {
                        super.setFacing(-1);
                    }
                }
            }
            // No following in actions 1, 4 or 5, which make up the skill sequence.
            if (super.action != 1
                && super.action != 5
                && super.action != 4)
            {
                if (x < px - 32 && x > px - 64)
                {
                    super.posX = super.posX + 4096;
                }
                else if (x < px - 64)
                {
                    super.posX = super.posX + 8192; // Catch up to hero
                }
                else if (x < px - 64 - 64 - 32)
                {
                    super.posX = super.posX + 32768; // Catch up to hero
                }
                if (x > px + 32 && x < px + 64)
                {
                    super.posX = super.posX - 4096; // Catch up to hero
                }
                else if (x >= px + 64)
                {
                    super.posX = super.posX - 8192; // Catch up to hero
                }
                else if (x >= px + 64 + 64 + 32)
                {
                    super.posX = super.posX - 32768; // Catch up to hero
                }
                if (y < py - 64 - 32 && y > py - 64 - 64 - 32)
                {
                    super.posY = super.posY + 4096;
                }
                else if (y <= py - 64 - 64 - 32)
                {
                    super.posY = super.posY + 8192;
                }
                else if (y > py - 64)
                {
                    super.posY = super.posY - 8192;
                }
                else if (y <= py - 64 - 64 - 32 - 64 - 32)
                {
                    super.posY = super.posY - 32768;
                }
                else if (y > py - 64 + 64 + 32)
                {
                    super.posY = super.posY - 8192;
                }
            }
            if (!engaged)
            {
                Actor e = null;
                for (int j = GameWorld.listHead; j != -1; j = GameWorld.nextLinks[j])
                {
                    if ((e = GameWorld.actors[j]) instanceof Enemy)
                    {
                        x = super.posX >> 10;
                        y = super.posY >> 10;
                        px = e.posX >> 10;
                        py = e.posY >> 10;
                        // A wider vertical range than the attacker and no distance limit to the
                        // hero; a paused enemy qualifies only when its stats[5] is nonzero.
                        if (Math.abs(x - px) < 200 && Math.abs(y - py) < 200)
                        {
                            if (ActorTypes.typeOf[e.classId] == 100 && (!e.paused || e.stats[5] != 0))
                            {
                                enemyTarget = e;
                                break;
                            }
                        }
                    }
                }
                // A paused pick stays in enemyTarget without engaging, so the search runs again
                // next tick; on engaging, the target's bounds go into scratchBox1 for the later
                // moves.
                if (enemyTarget != null && !enemyTarget.paused && enemyTarget.animation != null)
                {
                    enemyTarget.fillBounds(1, scratchBox1);
                    super.setAction(5);
                    super.setMotion(stateCodes[5][0]);
                    engaged = true;
                }
            }
            // The engaged sequence is 5 (move onto the target), 4, 1 (spawn), 4, 0, and each step
            // waits for its animation to finish.
            switch (super.action)
            {
                case 0:
                    if (hero.action != 6 && animation.isFinished(4))
                    {
                        super.setAction(2);
                        super.setMotion(stateCodes[2][0]);
                    }
                    break;
                // Unlike the other two behaviours, action 2 here waits for its animation before
                // returning to action 0.
                case 2:
                    if (hero.action == 2)
                    {
                        if (hero.action == 1)
                        {
                            break;
                        }
                    }
                    if (animation.isFinished(4))
                    {
                        super.setAction(0);
                        super.setMotion(stateCodes[0][0]);
                    }
                    break;
                case 1:
                    if (animation.isFinished(4))
                    {
                        if (enemyTarget != null && enemyTarget.animation != null)
                        {
                            // Spawns motionless at the target's x and at the top edge recorded in
                            // scratchBox1 when the target was engaged.
                            x = enemyTarget.posX;
                            y = scratchBox1[1] << 10;
                            itemId = getStat(16403);
                            Actor p = Actor.spawn(itemId, x, y, getDirection() == -1);
                            if (p != null)
                            {
                                p.velX = 0;
                                p.velY = 0;
                                // Copies this unit's whole stats array, so p.stats must be at
                                // least as long; stats 0 and 6 are then zeroed.
                                System.arraycopy(stats, 0, p.stats, 0, stats.length);
                                p.stats[0] =
                                    p.stats[6] = 0;
                                p.stats[37] = 1;
                                // The enemy's stats[37] records the spawned actor's id, and the
                                // enemy is paused.
                                enemyTarget.stats[37] = p.actorId;
                                enemyTarget.paused = true;
                            }
                        }
                        engaged = false;
                        super.setAction(4);
                        super.setMotion(stateCodes[4][0]);
                    }
                    break;
                case 4:
                    if (animation.isFinished(4))
                    {
                        // Engaged here means the unit has just moved onto the target from action
                        // 5, so spawn next; otherwise return to 20 px above the hero's top edge
                        // and go idle.
                        if (engaged)
                        {
                            super.setAction(1);
                            super.setMotion(stateCodes[1][0]);
                        }
                        else
                        {
                            hero.fillBounds(1, scratchBox1);
                            super.posX = hero.posX;
                            super.posY = (scratchBox1[1] - 20) << 10;
                            super.setAction(0);
                            super.setMotion(stateCodes[0][0]);
                        }
                    }
                    break;
                case 5:
                    if (animation.isFinished(4))
                    {
                        if (engaged)
                        {
                            if (enemyTarget != null)
                            {
                                // Puts the unit 20 px above the target's top edge taken from
                                // scratchBox1.
                                super.posX = enemyTarget.posX;
                                super.posY = (scratchBox1[1] - 20) << 10;
                            }
                        }
                        else
                        {
                            hero.fillBounds(1, scratchBox1);
                            super.posX = hero.posX;
                            super.posY = (scratchBox1[1] - 20) << 10;
                        }
                        // Either way action 4 follows, and its finish decides between spawning and
                        // returning.
                        super.setAction(4);
                        super.setMotion(stateCodes[4][0]);
                    }
                    break;
            }
        }
    }

    /**
     * After the normal draw, a restorer in action 1 with showEffect draws animation 3 at the
     * hero's pixel position, shifted 20 px left and 60 px up, one frame per call.
     */
    public final void render(Graphics g)
    {
        super.render(g);

        if (ActorTypes.typeOf[super.classId] == 60)
        {
            if (super.action == 1)
            {
                if (showEffect)
                {
                    // Wraps before drawing, so with 4 frames it draws 0, 1, 2, 3, 0 and so on.
                    if (effectFrame > animation.frameCount(3) - 1)
                    {
                        effectFrame = 0;
                    }
                    int x = hero.posX >> 10;
                    int y = hero.posY >> 10;
                    animation.drawFrame(g, 3, effectFrame, x - 20, y - 60, false);
                    effectFrame++;
                }
            }
        }
    }
}
