package unnamed;

/**
 * An enemy (AI type 100). Actions and motions: 0 idle, 1 walk, 2 attack, 3 hurt, 4 die. It turns
 * to the hero, walks to him when he is near and attacks when it can reach him.
 */
public final class Enemy extends Actor {
    /** How near the hero must come before it walks to him, and its reach, in pixels. */
    public static final int SIGHT = 240, REACH = 30;

    public boolean tick() {
        if (!super.tick()) {
            return false;
        }
        // Returning false while paused stops GameWorld from moving or animating it this tick.
        if (paused) {
            if (motionId != 0) {
                setMotion(0);
            }
            velX = 0;
            return false;
        }
        // The die motion plays once, and the enemy despawns when end flag 4 shows it has ended.
        if (stats[0] <= 0) {
            velX = 0;
            if (action != 4) {
                setAction(4);
                setMotion(4);
            } else if (animation.isFinished(4)) {
                despawn(false);
            }
            return true;
        }
        if (launched || action == 2) {
            velX = 0;
            if (action == 2 && !launched) {
                attackTarget();
            }
            if (animation.isFinished(4)) {
                launched = false;
                // After an attack motion ends, it waits 20 ticks before it can attack again.
                attackTimer = 20;
                setAction(0);
                setMotion(0);
            }
            return true;
        }
        if (attackTimer > 0) {
            attackTimer--;
        }
        Hero hero = GameWorld.hero;
        // Positions carry 10 fraction bits, so >> 10 gives pixels.
        int dx = (hero.posX - posX) >> 10;
        if (Math.abs(dx) > SIGHT || hero.stats[0] <= 0) {
            if (action != 0) {
                setAction(0);
                setMotion(0);
            }
            return true;
        }
        // It turns only when the hero is on the other side, and dx 0 keeps its facing. Reloading
        // the motion mirrors the boxes.
        if ((dx < 0) != (getDirection() < 0) && dx != 0) {
            setFacing(dx);
            setMotion(motionId);
        }
        if (canReachTarget(REACH, false)) {
            velX = 0;
            if (attackTimer <= 0) {
                setAction(2);
                setMotion(2);
            } else if (action != 0) {
                setAction(0);
                setMotion(0);
            }
        } else if (action != 1) {
            setAction(1);
            setMotion(1);
        }
        return true;
    }
}
