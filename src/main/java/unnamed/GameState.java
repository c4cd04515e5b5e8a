package unnamed;

/** Story flags, quests and the event runner. */
public final class GameState {
    /** 54 the companion out (1..3), 56..58 companions unlocked. */
    public static short[] flags = new short[64];
    /** Held while an event or its script runs; no other event starts. */
    public static boolean busy;
    /** Summons still playing. */
    public static int busyCount;
    /** Pushes still sliding. */
    public static int pendingCount;
    /** The event whose commands wait for its script to end, and the command they resume at. */
    private static Actor waiting;
    private static int resumeAt;

    public static void reset() {
        // A fresh array, so a reference kept to the old one no longer sees changes.
        flags = new short[64];
        busy = false;
        busyCount = pendingCount = 0;
        waiting = null;
        for (int i = 0; i < Quest.all.length; i++) {
            Quest.all[i].status = 0;
        }
    }

    /** Gives a reset actor its class's starting combat stats and its way of moving. */
    public static void register(Actor actor) {
        short[] pairs = ActorTypes.classStats[actor.classId];
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are {stat index, value}; a later pair for the same index wins.
            actor.stats[pairs[i]] = pairs[i + 1];
        }
        if (actor.hasMapFlag(8)) {
            actor.moveFlags |= 0x1000001;
        }
        // Byte values 8 and 0x20 centre the camera on the actor.
        actor.fallbackFlags = 0x2008;
    }

    /** Runs the event of an actor whose trigger rect holds the hero, once. */
    public static void enqueue(Actor actor) {
        if (!actor.triggerRectTouches(GameWorld.hero)) {
            return;
        }
        // busy is set before run, and run clears it at its end unless a script is still playing.
        busy = true;
        actor.triggered = true;
        run(actor, 0);
    }

    /** Goes on with the event that waited for the script which has just ended. */
    public static void resume() {
        // waiting is cleared first, so a later command 1 in the same event can wait again.
        Actor actor = waiting;
        waiting = null;
        if (actor != null) {
            run(actor, resumeAt);
        }
    }

    private static void run(Actor actor, int start) {
        short[] ev = ActorTypes.events[actor.layer];
        for (int i = start; i < ev.length; ) {
            switch (ev[i++]) {
                case 1:
                    actor.selectControlled();
                    // A started script sets activeGroup. The commands after it then wait, and
                    // resume continues at resumeAt.
                    if (GameWorld.activeGroup >= 0) {
                        waiting = actor;
                        resumeAt = i;
                        return;
                    }
                    break;
                case 2:
                    // The flag index must be under 64.
                    flags[ev[i]] = ev[i + 1];
                    i += 2;
                    break;
                case 3:
                    Quest.all[ev[i++]].status = 1;
                    break;
                case 4:
                    GameWorld.goTo(ev[i++]);
                    break;
                case 5: {
                    Actor a = actor.findActor(ev[i], true);
                    a.addFlags(-2147483640);
                    a.summoned = true;
                    a.summonMotion = ev[i + 1];
                    a.summonCount = ev[i + 2];
                    a.summonDelay = 0;
                    a.respawnOnEnd = true;
                    a.respawnMotion = 0;
                    busyCount++;
                    i += 3;
                    break;
                }
                case 6: {
                    // The actor must be active, since slotMap holds -1 for one that is not.
                    Actor a = GameWorld.actors[GameWorld.slotMap[ev[i]]];
                    int dir = ev[i + 1] < 0 ? -1 : 1;
                    a.knockedBack = true;
                    // The distance becomes fixed point with 10 fraction bits: -48 gives slideX
                    // 49152 and velX -4096, to the left.
                    a.slideX = Math.abs(ev[i + 1]) << 10;
                    a.velX = dir * 4096;
                    pendingCount++;
                    i += 2;
                    break;
                }
                default:
                    break;
            }
        }
        busy = GameWorld.activeGroup >= 0;
    }

    public static int[] openQuestIds() {
        // Two passes, count then fill, size the array exactly; any nonzero status counts.
        int count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status != 0) {
                count++;
            }
        }
        int[] ids = new int[count];
        for (int i = 0, n = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status != 0) {
                ids[n++] = i;
            }
        }
        return ids;
    }
}
