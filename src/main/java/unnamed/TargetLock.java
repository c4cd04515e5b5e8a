package unnamed;

/**
 * The companions' spawned items. stats[37] 0: a shot that flies by its velocity and hurts target
 * on contact. stats[37] 1: a skill item on a paused enemy that hurts it when its animation ends.
 */
public final class TargetLock extends Actor {
    /** The enemy the last shot was fired at. */
    public static Actor target;

    public boolean tick() {
        if (stats[37] == 0) {
            // A shot whose target is gone, dead or without animation vanishes without hitting.
            if (target == null || target.animation == null || target.stats[0] <= 0) {
                despawn(false);
            } else if (collidesWith(target)) {
                target.addFlags(1082130432);
                target.computeCombat(target, this);
                despawn(false);
            }
            // Reports the shot alive only while it still has an animation.
            return animation != null;
        }
        // Hits when its animation ends, then lifts the pause. It despawns even when no paused
        // enemy is found.
        if (animation.isFinished(4)) {
            Actor enemy = pausedEnemy();
            if (enemy != null) {
                enemy.addFlags(1082130432);
                enemy.computeCombat(enemy, this);
                enemy.paused = false;
            }
            despawn(false);
            return false;
        }
        return true;
    }

    /** The paused enemy nearest this item. */
    private Actor pausedEnemy() {
        Actor best = null;
        for (int i = GameWorld.listHead; i != -1; i = GameWorld.nextLinks[i]) {
            Actor a = GameWorld.actors[i];
            // Nearest by horizontal distance only; on a tie the earlier actor in the list is kept.
            if (a instanceof Enemy && a.paused && (best == null || Math.abs(a.posX - posX) < Math.abs(best.posX - posX))) {
                best = a;
            }
        }
        return best;
    }
}
