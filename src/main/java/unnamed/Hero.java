/*
 * Runs the player each frame and keeps the player's inventory. tick rescans the hero's tiles and
 * runs the Actor step. It then handles death, pickups, recovery from a launch, knockback, the
 * game's busy state and attack or skill locks, and only after all of those reads keys to set
 * facing, action and velX. onTick runs after the move and reads collisionResult to end jumps or
 * start falls. The bag Vector holds every item: category-1 items are always appended, other items
 * stack by id, and equipping adds attacks[4] and attacks[5] to stats[4] and stats[5], which
 * unequip subtracts again.
 */
package unnamed;

import java.util.Vector;

/**
 * The player. Actions and motions: 0 idle, 1 walk, 2 jump, 3 fall, 4 attack, 5 hurt, 6 die,
 * 13 weapon skill. Keys: left/right (or 4/6) walk, up (or 2) jumps, fire (or 5) attacks, 1 the
 * weapon skill when rage (stats[38]) is full, 3 takes the next weapon in hand (stats[34]).
 */
public final class Hero extends Actor {
    public static boolean godMode;
    public static boolean flagActive;

    /**
     * The array length of 3 is also the modulus that key 3 cycles stats[34] through.
     */
    public Equipment[] weapons = new Equipment[3];
    public Equipment[] skillSlots = new Equipment[3];
    /** Equipment and stacked items. */
    public Vector bag = new Vector();
    public boolean stuck;
    public int landingY;

    /**
     * Rebuilds the bag: three weapons are appended unstacked, and the essences with ids from
     * create(1, 4..6), each with count 6, go through addItem so they can stack; skill slots stay
     * outside the bag.
     */
    public void reset() {
        super.reset();
        levelText = stats[19] + "";
        bag.removeAllElements();
        for (int i = 0; i < 3; i++) {
            weapons[i] = Equipment.create(1, i + 1);
            addEquipment(weapons[i]);
            skillSlots[i] = Equipment.create(2, i + 1);
            Equipment essence = Equipment.create(1, i + 4);
            essence.count = 6;
            addItem(essence);
        }
        addItem(Equipment.create(1, 10));
        addEquipment(Equipment.create(1, 11));
    }

    public void setFlag(int index, boolean on) {
        if (index == 0) {
            flagActive = on;
        }
    }

    /** The weapon in hand; its kind is the element the hero's hits carry. */
    public Equipment getProfession() {
        // stats[34] must stay in 0..2; the modulo in the key-3 branch keeps it there.
        return weapons[stats[34]];
    }

    public boolean tick() {
        // Rescans the hero's own tiles so the safe-zone state is his when a hit lands.
        fillBounds(1, scratchBox1);
        scanTileContacts(scratchBox1, getDirection(), 0);
        // When the Actor step returns false, the death handling and every control step below are
        // skipped.
        if (!super.tick()) {
            return false;
        }
        // On the first dead frame the action switches to 6; on later frames the code waits for the
        // animation to finish, then calls GameWorld.goTo(2).
        if (stats[0] <= 0) {
            velX = 0;
            if (action != 6) {
                setAction(6);
                setMotion(6);
            } else if (animation.isFinished(4)) {
                GameWorld.goTo(2);
            }
            return true;
        }
        // Pickups run before the launch, knockback and busy checks, so items are collected even
        // while the hero cannot act.
        pickUp();
        if (launched) {
            velX = 0;
            if (!animation.isFinished(4)) {
                return true;
            }
            // Once the launch animation ends, the hero goes back to idle and falls through to key
            // handling in the same frame.
            launched = false;
            setAction(0);
            setMotion(0);
        }
        if (knockedBack) {
            return true;
        }
        if (GameState.busy || GameState.busyCount > 0) {
            velX = 0;
            return true;
        }
        // During an attack or weapon skill, keys are ignored and the hero stands still until
        // animation.isFinished(4).
        if (action == 4 || action == 13) {
            velX = 0;
            if (isMotionFinished()) {
                hitEnemies();
            }
            if (animation.isFinished(4)) {
                setAction(0);
                setMotion(0);
            }
            return true;
        }
        if (KeyInput.isPressed(256)) {
            stats[34] = (stats[34] + 1) % weapons.length;
        }
        // Left wins when both directions are held: -1 for left, 1 for right, 0 otherwise.
        int dir = KeyInput.isDown(4 | 32) ? -1 : KeyInput.isDown(8 | 64) ? 1 : 0;
        if (dir != 0 && dir != getDirection()) {
            setFacing(dir);
            animation.loadAnim(motionId);
        }
        // In the air no new action starts, but dir still sets velX, so the hero can steer
        // mid-jump.
        if (action != 2 && action != 3) {
            if (KeyInput.isPressed(4096)) {
                setAction(4);
                setMotion(4);
                // Zeroing dir makes starting an attack stop movement in this frame.
                dir = 0;
            } else if (KeyInput.isPressed(128) && stats[38] >= 100) {
                stats[38] = 0;
                setAction(13);
                setMotion(13);
                dir = 0;
            } else if (KeyInput.isPressed(1)) {
                setAction(2);
                setMotion(2);
            } else if (dir != 0 && action != 1) {
                setAction(1);
                setMotion(1);
            } else if (dir == 0 && action != 0) {
                setAction(0);
                setMotion(0);
            }
        }
        // For example, holding right gives 1 * 4096 = 4096; no direction gives 0.
        velX = dir * 4096;
        return true;
    }

    /** After each move: landing ends a jump or fall, and ground running out starts a fall. */
    public void onTick() {
        if (action == 2 || action == 3) {
            // Requiring velY >= 0 keeps a rising jump from ending when bit 8 is set.
            if (velY >= 0 && (collisionResult & 8) != 0) {
                setAction(0);
                setMotion(0);
            }
        } else if ((collisionResult & 1) != 0 && action != 6) {
            setAction(3);
            setMotion(3);
        }
    }

    /** The attack box hits every enemy it overlaps. */
    private void hitEnemies() {
        for (int i = GameWorld.listHead; i != -1; i = GameWorld.nextLinks[i]) {
            Actor enemy = GameWorld.actors[i];
            if (enemy instanceof Enemy && enemy.animation != null && enemy.stats[0] > 0 && overlapsActor(enemy)) {
                enemy.addFlags(1082130432);
                // The enemy's combat is computed with the hero as the attacker.
                enemy.computeCombat(enemy, this);
            }
        }
    }

    private void pickUp() {
        for (int i = GameWorld.listHead; i != -1; i = GameWorld.nextLinks[i]) {
            Actor a = GameWorld.actors[i];
            int type = ActorTypes.typeOf[a.classId];
            // Type 1 adds its statusEffects[0] to stats[14]; type 5 adds item 10, which stacks
            // with the existing one.
            if ((type == 1 || type == 5) && a.hasFlag(-2147483644) && a.animation != null && collidesWith(a)) {
                if (type == 1) {
                    stats[14] += a.statusEffects[0];
                } else {
                    addItem(Equipment.create(1, 10));
                }
                // Despawning stops the same pickup from being collected again on the next frame.
                a.despawn(false);
            }
        }
    }

    public Equipment[] getItems() {
        Vector list = new Vector();
        for (int i = 0; i < bag.size(); i++) {
            if (((Equipment) bag.elementAt(i)).category() == 1) {
                list.addElement(bag.elementAt(i));
            }
        }
        // Returns null, not an empty array, when there are no category-1 items.
        if (list.size() == 0) {
            return null;
        }
        Equipment[] out = new Equipment[list.size()];
        list.copyInto(out);
        return out;
    }

    private Equipment find(int id) {
        for (int i = 0; i < bag.size(); i++) {
            Equipment e = (Equipment) bag.elementAt(i);
            // Returns the first match, so of several unstacked items with the same id the earliest
            // added wins.
            if (e.id() == id) {
                return e;
            }
        }
        return null;
    }

    /** Materials and potions stack by id. */
    public void addItem(Equipment item) {
        Equipment stack = find(item.id());
        // Example: adding 6 essence to a stack of 6 makes 12, and the passed object is not stored.
        if (stack != null && item.category() != 1) {
            stack.count += item.count;
        } else {
            bag.addElement(item);
        }
    }

    public void addEquipment(Equipment item) {
        bag.addElement(item);
    }

    public void removeItem(int id) {
        Equipment e = find(id);
        if (e != null) {
            // Unequipping first takes the item's bonus out of stats before it leaves the bag.
            unequip(e);
            bag.removeElement(e);
        }
    }

    /** Equips or takes off the item with this key; worn items add their attack and armour. */
    public void toggleEquip(int id) {
        Equipment e = find(id);
        if (e == null) {
            return;
        }
        if (e.equipped) {
            unequip(e);
        } else {
            e.equipped = true;
            // Equipping and unequipping change the same two stats by the same amounts, so toggling
            // twice restores them.
            stats[4] += e.attacks[4];
            stats[5] += e.attacks[5];
        }
    }

    public void unequip(Equipment item) {
        if (item.equipped) {
            item.equipped = false;
            stats[4] -= item.attacks[4];
            stats[5] -= item.attacks[5];
        }
    }

    /** True when the item is worn. */
    public boolean canEquip(Equipment item) {
        // Despite the name, returns true only for an item already worn.
        return item != null && item.equipped;
    }

    /** A potion heals 50. */
    public void useItem(Equipment item) {
        if (item != null && item.category() == 2) {
            changeHp(50);
            consumeItem(item.id(), 1);
        }
    }

    /** The essence that forges this item. */
    public int materialKeyOf(Equipment item) {
        return 3 + item.kind();
    }

    public int materialCountOf(Equipment item) {
        // Example: kind 1 gives key 4, looked up as id 0x1004.
        Equipment stack = find(0x1000 | materialKeyOf(item));
        return stack == null ? 0 : stack.count;
    }

    public void consumeItem(int id, int count) {
        Equipment stack = find(id);
        if (stack != null) {
            stack.count -= count;
            // A count that reaches zero or below removes the stack; an id that is not found
            // consumes nothing.
            if (stack.count <= 0) {
                bag.removeElement(stack);
            }
        }
    }
}
