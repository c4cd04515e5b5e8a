package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen rects for the menu pages, by group (a page) and cell, and the placeholder drawing done in
 * them: a labelled cell draws its text, a menu cell draws its options with the chosen one lit.
 */
public final class UiLayout {
    /** A list's scroll position. */
    public static final class Scroll {
        public int position;
    }

    /**
     * Subtracted from a cell's x and y wherever a rect is drawn, so a scrolled page shifts every
     * cell together.
     */
    public static int scrollX, scrollY;
    public static int selectedLine = -1;
    public static int pressState;
    public static Scroll listScroll = new Scroll();
    public static ItemSprite optionSprite0, optionSprite1, optionSprite2;
    public static Image spriteSheet = ActorTypes.boxes(20, 16);
    /**
     * The same Image object as spriteSheet, not a copy, so drawing into one shows in all three.
     */
    public static Image companionPanel = spriteSheet;
    public static Image statusSheet = spriteSheet;

    /**
     * Anchor used for all wide-cell text and wrapped blocks.
     */
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    // {group, cell, x, y, w, h, label}: label -1 none, else an index into LABELS.
    private static final short[][] CELLS = {
        // 0 role menu: the category menu (cell 1) over cells 2..6
        {0, 1, 60, 80, 240, 200, -1}, {0, 2, 88, 91, 21, 71, 0}, {0, 3, 131, 92, 21, 71, 1},
        {0, 4, 67, 163, 22, 70, 2}, {0, 5, 108, 162, 25, 73, 3}, {0, 6, 150, 163, 26, 69, 4},
        // 1 hero stats: values in cells 1..8, their names in cells 11..18
        {1, 1, 170, 80, 100, 20, -1}, {1, 2, 170, 104, 100, 20, -1}, {1, 3, 170, 128, 100, 20, -1},
        {1, 4, 170, 152, 100, 20, -1}, {1, 5, 170, 176, 100, 20, -1}, {1, 6, 170, 200, 100, 20, -1},
        {1, 7, 170, 224, 100, 20, -1}, {1, 8, 170, 248, 100, 20, -1},
        {1, 11, 90, 80, 70, 20, 5}, {1, 12, 90, 104, 70, 20, 6}, {1, 13, 90, 128, 70, 20, 7},
        {1, 14, 90, 152, 70, 20, 8}, {1, 15, 90, 176, 70, 20, 9}, {1, 16, 90, 200, 70, 20, 10},
        {1, 17, 90, 224, 70, 20, 11}, {1, 18, 90, 248, 70, 20, 12},
        // 2 bag: equipment cells 1..12, material cells 13..16, their counts 17..20, headings 30, 31
        {2, 1, 50, 88, 30, 30, -1}, {2, 2, 85, 88, 30, 30, -1}, {2, 3, 125, 88, 30, 30, -1},
        {2, 4, 160, 88, 30, 30, -1}, {2, 5, 50, 122, 30, 30, -1}, {2, 6, 85, 122, 30, 30, -1},
        {2, 7, 125, 122, 30, 30, -1}, {2, 8, 160, 122, 30, 30, -1}, {2, 9, 50, 158, 30, 30, -1},
        {2, 10, 85, 158, 30, 30, -1}, {2, 11, 125, 158, 30, 30, -1}, {2, 12, 160, 158, 30, 30, -1},
        {2, 13, 50, 212, 30, 30, -1}, {2, 14, 85, 212, 30, 30, -1}, {2, 15, 125, 212, 30, 30, -1},
        {2, 16, 160, 212, 30, 30, -1}, {2, 17, 50, 244, 30, 14, -1}, {2, 18, 85, 244, 30, 14, -1},
        {2, 19, 125, 244, 30, 14, -1}, {2, 20, 160, 244, 30, 14, -1},
        {2, 30, 200, 90, 80, 20, 13}, {2, 31, 200, 214, 80, 20, 14},
        // 3 forge: panel, icon, title, texts
        {3, 1, 130, 95, 100, 40, -1}, {3, 2, 135, 97, 30, 30, -1}, {3, 3, 172, 112, 100, 20, -1},
        {3, 4, 90, 160, 180, 20, -1}, {3, 5, 90, 220, 180, 20, -1}, {3, 6, 80, 70, 100, 20, 15},
        // 4 skills: points, rows, description, levels
        {4, 0, 0, 0, 229, 230, -1}, {4, 1, 200, 84, 60, 20, -1}, {4, 2, 90, 84, 100, 20, 16},
        {4, 4, 80, 126, 60, 20, -1}, {4, 6, 80, 236, 200, 40, -1}, {4, 7, 222, 126, 60, 20, -1},
        // 5 quests: title, description
        {5, 1, 85, 90, 195, 30, -1}, {5, 2, 85, 155, 195, 120, -1},
        // 6 shop: names 2..4, description 5, icons 6..8, prices 9..11, gold 13
        {6, 2, 120, 106, 110, 20, -1}, {6, 3, 120, 146, 110, 20, -1}, {6, 4, 120, 186, 110, 20, -1},
        {6, 5, 80, 228, 200, 50, -1}, {6, 6, 80, 100, 30, 30, -1}, {6, 7, 80, 140, 30, 30, -1},
        {6, 8, 80, 180, 30, 30, -1}, {6, 9, 240, 106, 40, 20, -1}, {6, 10, 240, 146, 40, 20, -1},
        {6, 11, 240, 186, 40, 20, -1}, {6, 12, 80, 228, 200, 20, -1}, {6, 13, 270, 72, 60, 20, -1},
        {6, 14, 80, 72, 100, 20, 17},
        // 7 pause menu: the tabs (cell 1) over cells 2..5
        {7, 1, 60, 100, 120, 110, -1}, {7, 2, 67, 107, 22, 94, 18}, {7, 3, 93, 107, 22, 94, 19},
        {7, 4, 121, 107, 22, 94, 20}, {7, 5, 147, 107, 22, 94, 21},
        // 8 dialogs
        {8, 1, 60, 100, 240, 100, -1}, {8, 2, 60, 100, 240, 100, -1},
        // 9 three-option menu over cells 3..5, 10 two-option menu over cells 3..4, cell 2 the item
        {9, 1, 40, 100, 200, 150, -1}, {9, 2, 50, 150, 140, 20, -1}, {9, 3, 50, 120, 44, 25, 22},
        {9, 4, 97, 120, 44, 25, 23}, {9, 5, 143, 120, 44, 25, 24},
        {10, 1, 40, 100, 200, 150, -1}, {10, 2, 50, 150, 140, 20, -1}, {10, 3, 50, 120, 44, 25, 25},
        {10, 4, 143, 120, 44, 25, 24},
        // 11 forge result, 12 status bars (cell 2 the weapon in hand), 19 buy dialog
        {11, 1, 60, 120, 240, 100, -1}, {12, 1, 0, 0, 104, 38, -1}, {12, 2, 2, 4, 30, 30, 30},
        {12, 5, 2, 4, 30, 30, -1}, {12, 6, 38, 6, 9, 8, -1}, {12, 7, 38, 16, 9, 8, -1},
        {19, 0, 0, 0, 160, 110, -1},
        // 14 companions: panel, slots 2..4, icons 5/7/9, name boxes 11..13, names 14..16, states 17..19
        {14, 1, 14, 78, 206, 162, -1}, {14, 2, 19, 84, 61, 149, -1}, {14, 3, 88, 84, 61, 149, -1},
        {14, 4, 154, 84, 61, 149, -1}, {14, 5, 34, 100, 30, 30, -1}, {14, 7, 103, 100, 30, 30, -1},
        {14, 9, 169, 100, 30, 30, -1}, {14, 11, 22, 150, 55, 20, -1}, {14, 12, 91, 150, 55, 20, -1},
        {14, 13, 157, 150, 55, 20, -1}, {14, 14, 22, 150, 55, 20, 26}, {14, 15, 91, 150, 55, 20, 27},
        {14, 16, 157, 150, 55, 20, 28}, {14, 17, 22, 190, 55, 20, 29}, {14, 18, 91, 190, 55, 20, 29},
        {14, 19, 157, 190, 55, 20, 29}};
    /**
     * Indexed by CELLS column 6. An entry with several texts picks one by frame modulo its length:
     * frame 3 on the two-text entry 29 shows its second text.
     */
    private static final String[][] LABELS = {{"属性"}, {"背包"}, {"锻造"}, {"技能"}, {"任务"},
        {"等级"}, {"攻击"}, {"护甲"}, {"暴击"}, {"经验"}, {"生命"}, {"法力"}, {"金钱"}, {"装备"}, {"材料"},
        {"锻造"}, {"技能点"}, {"商店"}, {"继续游戏"}, {"游戏帮助"}, {"角色菜单"}, {"返回主菜单"},
        {"装备"}, {"分解"}, {"关闭"}, {"确定"}, {"治疗"}, {"攻击"}, {"技能"}, {"出战", "待命"}, {"水", "火", "土"}};
    // Menu cells: {group, cell, first option cell, option count}.
    private static final short[][] MENUS = {{0, 1, 2, 5}, {7, 1, 2, 4}, {9, 1, 3, 3}, {10, 1, 3, 2}};
    /**
     * Returned for any unknown cell, so callers get a zero-size rect at 0,0 instead of null. It is
     * one shared array, so callers must not write into it.
     */
    private static final short[] NONE = {0, 0, 0, 0};

    /**
     * Linear search where the first row with this group and cell wins, so each pair must appear
     * once in CELLS. Returns null when absent.
     */
    private static short[] cell(int group, int cell) {
        for (int i = 0; i < CELLS.length; i++) {
            if (CELLS[i][0] == group && CELLS[i][1] == cell) {
                return CELLS[i];
            }
        }
        return null;
    }

    /** {x, y, w, h} in screen pixels. */
    public static short[] getRect(int group, int cell) {
        short[] c = cell(group, cell);
        // A fresh array per call for known cells, so callers may change it freely.
        return c == null ? NONE : new short[] {c[2], c[3], c[4], c[5]};
    }

    /** Puts the cell's top-left, less the scroll, in CraftScreen.origin. */
    public static void setCursor(int group, int cell) {
        short[] r = getRect(group, cell);
        // Screen position after scrolling, e.g. cell {9,3} at 50,120 with scrollY 20 gives 50,100.
        CraftScreen.origin[0] = r[0] - scrollX;
        CraftScreen.origin[1] = r[1] - scrollY;
    }

    public static int frameOf(int group, int cell) {
        return 0;
    }

    public static int itemHeight(int group, int cell) {
        // 0 for an unknown cell, since NONE is all zeros.
        return getRect(group, cell)[3];
    }

    public static void resetScroll(int line) {
        scrollX = scrollY = 0;
    }

    /**
     * Does nothing for a null row or label -1, so callers need not check either.
     */
    private static void label(Graphics g, short[] c, int frame, int colour) {
        if (c != null && c[6] >= 0) {
            String[] texts = LABELS[c[6]];
            String text = texts[frame % texts.length];
            // Under 30 px wide, text cannot fit across, so one character is drawn per 18 px down
            // the centre. Pause tab {7,2} at x 67, width 22 puts a four-character label at x 78, y
            // 111, 129, 147, 165.
            if (c[4] < 30) {
                // A narrow tab: the text runs down it.
                for (int i = 0; i < text.length(); i++) {
                    Trig.drawString(g, text.substring(i, i + 1), c[2] + c[4] / 2, c[3] + 4 + i * 18, Graphics.TOP | Graphics.HCENTER, colour, 0);
                }
            } else {
                // Inset 4 px right and 2 px down from the cell's corner.
                Trig.drawString(g, text, c[2] + 4 - scrollX, c[3] + 2 - scrollY, TOP_LEFT, colour, 0);
            }
        }
    }

    /** A menu cell draws its options with option `frame` lit; any other cell a box and its label. */
    public static void drawSprite(Image sheet, Graphics g, int set, int frame, int group, int cell) {
        // Menus are checked before the plain lookup, so a menu cell never draws its own box. Every
        // option cell a MENUS row names must exist in CELLS: a null row here would throw at c[2].
        for (int m = 0; m < MENUS.length; m++) {
            if (MENUS[m][0] == group && MENUS[m][1] == cell) {
                for (int o = 0; o < MENUS[m][3]; o++) {
                    short[] c = cell(group, MENUS[m][2] + o);
                    // Option o is lit only when o equals frame, so a frame outside 0..count-1
                    // lights none.
                    Trig.fillPanel(g, c[2] - scrollX, c[3] - scrollY, c[4], c[5], o == frame ? 0xc08020 : 0x405070);
                    label(g, c, 0, o == frame ? 0xffff00 : 0xffffff);
                }
                // Stops here so the menu cell is not also drawn as a plain box below.
                return;
            }
        }
        short[] c = cell(group, cell);
        if (c == null) {
            return;
        }
        // A labelled cell draws only its text. Any other cell gets a 1 px outline, and w-1, h-1
        // keep it inside the w by h area.
        if (c[6] >= 0) {
            label(g, c, frame, 0xffffff);
        } else {
            g.setColor(0xffff00);
            g.drawRect(c[2] - scrollX, c[3] - scrollY, c[4] - 1, c[5] - 1);
        }
    }

    /** Draws an option sprite centred on the cell, at frame 1 when chosen and 0 otherwise. */
    public static void drawSpriteAt(ItemSprite sprite, Graphics g, int frame, int group, int cell) {
        short[] r = getRect(group, cell);
        // Centre of the cell, e.g. {9,3} at 50,120 size 44x25 gives 72,132 before scrolling.
        sprite.posX = r[0] + r[2] / 2 - scrollX;
        sprite.posY = r[1] + r[3] / 2 - scrollY;
        sprite.setFrame(frame);
        sprite.draw(g);
    }

    /** Cell 0 draws the page's fixed labels; any other cell is outlined as the cursor. */
    public static void drawCursor(Graphics g, int group, int cell) {
        // Cell 0 never outlines: it draws every labelled cell of the group in dark text at frame
        // 0, even where the group has a real cell 0 such as {4,0}.
        if (cell == 0) {
            for (int i = 0; i < CELLS.length; i++) {
                if (CELLS[i][0] == group && CELLS[i][6] >= 0) {
                    label(g, CELLS[i], 0, 0x202020);
                }
            }
            return;
        }
        short[] r = getRect(group, cell);
        g.setColor(0xffff00);
        // Two rings 1 and 2 px outside the cell. drawRect spans w+1 pixels, so r[2]+1 runs from
        // x-1 to x+w.
        g.drawRect(r[0] - scrollX - 1, r[1] - scrollY - 1, r[2] + 1, r[3] + 1);
        g.drawRect(r[0] - scrollX - 2, r[1] - scrollY - 2, r[2] + 3, r[3] + 3);
    }

    /** An outline of the cell's size centred on x, y. */
    public static void drawBox(Graphics g, int group, int cell, int x, int y, boolean flip) {
        short[] r = getRect(group, cell);
        g.setColor(0xffffff);
        // x and y are used as given, with no scroll taken off.
        g.drawRect(x - r[2] / 2, y - r[3] / 2, r[2], r[3]);
    }

    public static void drawDialog(Graphics g, int group, int cell) {
        short[] r = getRect(group, cell);
        Trig.fillPanel(g, r[0] - scrollX, r[1] - scrollY, r[2], r[3], 0xe0e0f0);
    }

    /** The pause menu's tabs, the one CraftScreen.pauseOption names lit. */
    public static void drawFrame(Graphics g, int group, int cell) {
        drawLayout(g, group, cell);
        // The panel is drawn first so the tabs land on top of it. pauseOption is the 0-based index
        // of the lit tab.
        drawSprite(spriteSheet, g, 0, CraftScreen.pauseOption, group, cell);
    }

    public static void drawGroup(Graphics g, int group, int cell) {
        drawLayout(g, group, cell);
    }

    public static void drawLayout(Graphics g, int group, int cell) {
        short[] r = getRect(group, cell);
        Trig.fillPanel(g, r[0] - scrollX, r[1] - scrollY, r[2], r[3], 0x304060);
    }

    public static void drawLabel(Graphics g, String text, int group, int cell, int colour, int outline, int anchor) {
        short[] r = getRect(group, cell);
        Trig.drawString(g, text, r[0] - scrollX, r[1] - scrollY, anchor, colour, outline);
    }

    /** Text wrapped inside the cell. */
    public static void drawTextBlock(Graphics g, String text, int group, int cell, int anchor, int colour, int outline, int line, int column) {
        short[] r = getRect(group, cell);
        // Wraps inside the cell's width and height, from its scrolled top-left.
        TextDraw.drawInBox(g, text, 0, r[0] - scrollX, r[1] - scrollY, r[2], r[3], TOP_LEFT, colour, outline);
    }
}
