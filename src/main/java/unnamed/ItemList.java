package unnamed;

import java.util.Vector;

/**
 * A list of items shown by a menu page. Modes: 0 hero items, 1 hero equipment and pieces,
 * 4 equipment goods, 5 item goods, 6 hero skills.
 */
public final class ItemList {
    public static final ItemList EQUIP = new ItemList();
    public static final ItemList MATERIAL = new ItemList();
    /**
     * Shop goods are made fresh on each load, so buying never takes from this list.
     */
    private static final int[] EQUIPMENT_GOODS = {11, 12, 1};
    private static final int[] ITEM_GOODS = {10, 4, 5, 6};

    private Vector items = new Vector();
    private int mode;
    public int cursor;

    /**
     * Modes 0 and 1 add nothing here; size() fills them from the bag.
     */
    public void load(int mode) {
        this.mode = mode;
        items.removeAllElements();
        Hero hero = GameWorld.hero;
        if (mode == 4 || mode == 5) {
            int[] goods = mode == 4 ? EQUIPMENT_GOODS : ITEM_GOODS;
            for (int i = 0; i < goods.length; i++) {
                items.addElement(Equipment.create(1, goods[i]));
            }
        } else if (mode == 6) {
            for (int i = 0; i < hero.skillSlots.length; i++) {
                items.addElement(hero.skillSlots[i]);
            }
        }
        // The cursor is clamped after a list shrinks. An empty list leaves it at 0.
        if (cursor >= size()) {
            cursor = size() - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
    }

    /** Reloads the last mode, keeping the cursor inside the list. */
    public void refresh() {
        load(mode);
    }

    public void reset() {
        cursor = 0;
    }

    /** Up and down move the cursor. */
    public void update() {
        if (KeyInput.isPressed(1) && cursor > 0) {
            cursor--;
        } else if (KeyInput.isPressed(2) && cursor < items.size() - 1) {
            cursor++;
        }
    }

    /** Modes 0 and 1 read the bag as it is now, so a piece that a decompose adds shows at once. */
    public int size() {
        if (mode == 0 || mode == 1) {
            items.removeAllElements();
            for (int i = 0; i < GameWorld.hero.bag.size(); i++) {
                Equipment e = (Equipment) GameWorld.hero.bag.elementAt(i);
                // Mode 1 takes categories 1 and 4, and mode 0 takes every other category.
                if ((e.category() == 1 || e.category() == 4) == (mode == 1)) {
                    items.addElement(e);
                }
            }
        }
        return items.size();
    }

    public Equipment current() {
        return itemAt(cursor);
    }

    public Equipment itemAt(int index) {
        // size() runs first, so modes 0 and 1 are rebuilt before the lookup. Out of range gives
        // null.
        return index >= 0 && index < size() ? (Equipment) items.elementAt(index) : null;
    }

    public int topIndex() {
        return 0;
    }
}
