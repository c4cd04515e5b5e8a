/*
 * Runs a family of menu pages drawn over the game world, all as static state: a category chooser,
 * stats, bag, forge, skill, quest list, shop, pause and companion pages. openPage pushes a page id
 * onto pageStack, or unwinds to it if it is already there, and then runs that page's init.
 * updateCurrentPage sends each frame's keys to the current page's update. paintScreen draws the
 * world, the HUD and a full-area box, then the top page. The pages share equipList, materialList,
 * menuCursor, the single effectSprite and popup flags that take the next key, and handlePointer
 * turns taps into selection changes or synthetic canvas key presses.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScreen {

    /**
     * Shared list that the bag, skill and shop pages each reload with their own ItemList.load mode
     * during init. Its contents therefore depend on the last of those pages opened: mode 1 for the
     * bag, 6 for skills, and 1 or 0 for the shop.
     */
    public static ItemList equipList;
    /**
     * Second shared list: bag materials come from load mode 0, and shop goods from mode 4 or 5,
     * chosen by shopType.
     */
    public static ItemList materialList;
    /**
     * Page id whose update and touch handlers run. openPage keeps it equal to
     * pageStack[pageStackTop], which is what paintScreen draws.
     */
    private static int currentPage;
    /**
     * Navigation history of page ids. A page appears at most once, because openPage unwinds to an
     * existing entry instead of pushing it a second time.
     */
    private static int[] pageStack;
    /**
     * Index of the top entry, where -1 means empty. paintScreen indexes pageStack with it, so
     * openPage must run before the first paint.
     */
    private static int pageStackTop;
    /**
     * Assigned only in initCategoryPage. paintSkillUpgrade and updateBuyMenu read it, so page 0
     * must have been initialized before those pages are used.
     */
    public static Hero player;
    /**
     * One sprite reused for every icon. Each caller positions it with placeIconAt or
     * placeIconAtCell and then draws it, so a draw without a fresh placement repeats the last
     * icon.
     */
    public static ItemSprite effectSprite;
    /**
     * Taken from CMIDlet.canvas on every openPage call. handlePointer forwards synthetic key codes
     * to it, so openPage must have run at least once before the first tap.
     */
    public static GameWorld gameCanvas;
    /**
     * Highlighted cell on page 0, stepped within 0..4 by keys. Confirming opens page categoryIndex
     * + 1, so 0 opens page 1 and 4 opens page 5.
     */
    public static int categoryIndex;
    /**
     * Pause page choice. updatePausePage wraps it through 0..3, and value 3 raises the quit
     * confirmation instead of leaving.
     */
    public static int pauseOption;
    /**
     * While true, the pause page reacts only to key codes 20480 and 8192. The first runs the quit
     * sequence and the second closes the confirmation.
     */
    private static boolean confirmOpen;
    private static String quitPrompt;
    /**
     * Companion slot 0..2 on page 14. Slot n counts as unlocked when GameState.flags[56 + n] is at
     * least 1.
     */
    private static int selectedSlot;
    /**
     * Position and size of the shared background panel painted by the stats, quest, forge, bag and
     * skill pages.
     */
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * One row per open quest: [0] holds the title with a status suffix and [1] the description.
     * loadQuestList rebuilds it.
     */
    public static String[][] menuRows;
    /**
     * rowIndex picks the title row, and rowIndex + rowOffset picks the description row, in
     * paintQuestList. loadQuestList sets both to 0.
     */
    public static int rowIndex;
    public static int rowOffset;
    /**
     * Hero items offered by the forge, or null when the hero returns none. forgeIndex selects one
     * and wraps at both ends.
     */
    public static Equipment[] forgeItems;
    public static int forgeIndex;
    /**
     * Texts shown on the forge page, rebuilt by refreshForgeInfo from the item at forgeIndex.
     */
    public static String itemTitle;
    public static String resultText;
    public static String detailText;
    public static String attackText;
    /**
     * Set by refreshForgeInfo when the selected item is maxed. updateForge tests it before
     * noMaterials.
     */
    public static boolean maxLevel;
    /**
     * True when the next forge step costs more material than the hero holds. It is left unchanged
     * when the selected item is maxed.
     */
    public static boolean noMaterials;
    /**
     * First of four forge popup flags. While one is true, updateForge only waits for a key to
     * clear it, and paintForge draws its message.
     */
    public static boolean successShown;
    public static String successText;
    public static boolean maxLevelShown;
    public static String maxLevelText;
    public static boolean lackMaterialShown;
    public static String lackMaterialText;
    public static boolean failShown;
    public static String failText;
    /**
     * Bag focus: 1 is the equipment grid and 0 the material row. updateBagPage falls back to the
     * other value when the focused list is empty.
     */
    private static int activePanel;
    /**
     * Action menu over the selected equipment. It has two options when the hero can equip the item
     * and three otherwise.
     */
    private static boolean actionMenuOpen;
    private static boolean materialMenuOpen;
    /**
     * Option index shared by the bag action menu and the material menu. Each opening of either
     * menu resets it to 0.
     */
    private static int menuCursor;
    /**
     * Bag popups. While any of them is set, key input on the equipment panel only clears it.
     */
    private static boolean decomposeShown;
    private static boolean decomposeFailed;
    private static String decomposeOkText;
    private static String decomposeFailText;
    private static String noDecomposeText;
    private static String noUseHereText;
    /**
     * Message built on a successful dismantle: decomposeOkText followed by the new item's name.
     */
    private static String decomposeResult;
    private static boolean cannotDecompose;
    private static boolean cannotUseHere;
    /**
     * Skill page popups. noSkillPoints and maxSkillShown block spending until a key clears them.
     */
    private static boolean skillUpgraded;
    private static String skillUpgradeText;
    private static boolean noSkillPoints;
    private static String noSkillPointsText;
    private static boolean maxSkillShown;
    private static String maxSkillText;
    /**
     * Mode byte stored for other code through setSubMode and getSubMode.
     */
    private static byte subMode;
    /**
     * Shop state. buyMenuOpen shows the quantity panel, and buyQuantity is at least 1 while it is
     * open. buyFlag is true from opening the panel until key code 8192 closes it.
     */
    private static boolean buyMenuOpen;
    private static int buyQuantity;
    private static boolean buyFlag;
    /**
     * Shop popups. Each one blocks normal shop input until updateBuyMenu clears it.
     */
    private static boolean buySucceeded;
    private static boolean goldShortShown;
    private static String buyOkText;
    private static String goldShortText;
    private static String bagFullText;
    private static boolean bagFullShown;
    /**
     * 0 makes initBuyMenu and updateBuyMenu use list modes 1/4 and addEquipment. Any other value
     * uses modes 0/5 and addItem.
     */
    public static int shopType;
    /**
     * Price times quantity of the last purchase attempt.
     */
    private static int totalCost;
    /**
     * Counts down once per shop paint and jumps back to 50 when it drops below -50.
     */
    private static int animTick;
    /**
     * Twelve rows of two ints, all set to -1 when the class loads.
     */
    public static int[][] slotState;
    /**
     * Drawing anchor. Pages read origin[0] and origin[1] immediately after UiLayout.setCursor and
     * offset text and icons from them.
     */
    public static int[] origin;
    public static boolean needsRedraw;
    // touch areas: {x, y, width, height}
    private static final int[][] hitBoxes;

    static {
        String[] pauseOptions = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        equipList = ItemList.EQUIP;
        materialList = ItemList.MATERIAL;
        // Room for 15 page ids, more than the nine ids that initPage handles.
        pageStack = new int[15];
        // Empty stack, so the first openPage call pushes to index 0.
        pageStackTop = -1;
        categoryIndex = 0;
        quitPrompt = "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
        // Panel 229 by 230 pixels with its corner at (64, 64), inside the 360 by 360 area that
        // paintScreen clips to.
        panelX = 64;
        panelY = 64;
        panelWidth = 229;
        panelHeight = 230;
        successText = "\u606d\u559c\uff0c\u6253\u9020\u6210\u529f\uff01";
        maxLevelText = "\u88c5\u5907\u7b49\u7ea7\u5df2\u6ee1";
        lackMaterialText = "\u6750\u6599\u4e0d\u591f";
        failText = "\u5f88\u9057\u61be\uff0c\u6253\u9020\u5931\u8d25\uff01";
        actionMenuOpen = false;
        materialMenuOpen = false;
        decomposeShown = false;
        decomposeFailed = false;
        decomposeOkText = "\u606d\u559c\uff0c\u6210\u529f\u5206\u89e3\u51fa\u4e00\u5757";
        decomposeFailText = "\u5f88\u9057\u61be\uff0c\u5206\u89e3\u5931\u8d25\uff01";
        noDecomposeText = "\u8be5\u88c5\u5907\u4e0d\u5141\u8bb8\u5206\u89e3\uff01";
        noUseHereText = "\u8be5\u88c5\u5907\u4e0d\u53ef\u5728\u6b64\u754c\u9762\u4f7f\u7528\uff01";
        decomposeResult = "";
        cannotDecompose = false;
        cannotUseHere = false;
        skillUpgradeText = "\u606d\u559c\uff0c\u6280\u80fd\u5df2\u5347\u7ea7\uff01";
        noSkillPointsText = "\u6ca1\u6709\u6280\u80fd\u70b9\u4e86";
        maxSkillText = "\u6280\u80fd\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7";
        subMode = 0;
        buyMenuOpen = false;
        buyQuantity = 0;
        buyFlag = false;
        buySucceeded = false;
        goldShortShown = false;
        buyOkText = "\u8d2d\u4e70\u6210\u529f";
        goldShortText = "\u91d1\u94b1\u4e0d\u8db3";
        bagFullText = "\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3";
        bagFullShown = false;
        slotState = new int[12][2];
        for (int slot = 0; slot < slotState.length; slot++) {
            slotState[slot][0] = -1;
            slotState[slot][1] = -1;
        }
        origin = new int[] {0, 0, 0, 0};
        needsRedraw = false;
        // Index groups as used by handlePointer: 0–5 page 7; 6–10 the five category cells; 11 and
        // 12 on most pages; 13–24 the twelve equipment cells; 25–27 the three-option menu; 28–29
        // the two-option menus; 30–33 material cells; 34–35 the two dismantle panels; 36 page 3;
        // 37–39 page 4 rows; 40–42 companion slots; 43–46 extra boxes on pages 7 and 6.
        hitBoxes = new int[][]{{32, 144, 30, 30}, {144, 144, 30, 30}, {67, 107, 22, 94}, {93, 107, 22, 94},
                {121, 107, 22, 94}, {147, 107, 22, 94}, {88, 91, 21, 71}, {131, 92, 21, 71}, {67, 163, 22, 70},
                {108, 162, 25, 73}, {150, 163, 26, 69}, {0, 250, 30, 73}, {210, 250, 30, 73}, {50, 88, 30, 30},
                {85, 88, 30, 30}, {125, 88, 30, 30}, {160, 88, 30, 30}, {50, 122, 30, 30}, {85, 122, 30, 30},
                {125, 122, 30, 30}, {160, 122, 30, 30}, {50, 158, 30, 30}, {85, 158, 30, 30}, {125, 158, 30, 30},
                {160, 158, 30, 30}, {50, 120, 44, 25}, {97, 120, 44, 25}, {143, 120, 44, 25}, {50, 120, 44, 25},
                {143, 120, 44, 25}, {50, 212, 30, 30}, {85, 212, 30, 30}, {125, 212, 30, 30}, {160, 212, 30, 30},
                {44, 80, 149, 114}, {44, 205, 154, 44}, {105, 75, 29, 29}, {55, 92, 29, 29}, {55, 125, 28, 29},
                {55, 156, 28, 28}, {19, 84, 61, 149}, {88, 84, 61, 149}, {154, 84, 61, 149}, {35, 170, 22, 26},
                {180, 170, 55, 26}, {47, 141, 35, 26}, {159, 142, 33, 24}};
    }

    /**
     * Centres the shared effectSprite on a UiLayout cell, converted to screen space by subtracting
     * the scroll. For example, rect {100, 40, 30, 20} with zero scroll gives (115, 50). A frame
     * of -1 draws nothing. The sprite is built once, and the sound plays only on that first build.
     * Later calls only move it and change its frame.
     */
    public static final void placeIconAtCell(int row, int col, int frame) {
        if (frame == -1) {
            return;
        }
        short[] rect = UiLayout.getRect(row, col);
        int cx = rect[0] + rect[2] / 2 - UiLayout.scrollX;
        int cy = rect[1] + rect[3] / 2 - UiLayout.scrollY;
        short sheet = ActorTypes.defaultSpriteId;
        if (effectSprite == null) {
            effectSprite = new ItemSprite(ActorTypes.sprites[sheet], cx, cy, frame);
            SoundPlayer.play(ActorTypes.soundId);
        }
        effectSprite.posX = cx;
        effectSprite.posY = cy;
        effectSprite.setFrame(frame);
    }

    /**
     * Same as placeIconAtCell, but with a screen position given directly. A frame of -1 skips.
     */
    public static final void placeIconAt(int sprite, int x, int y, int frame) {
        if (frame == -1) {
            return;
        }
        short sheet = ActorTypes.defaultSpriteId;
        if (effectSprite == null) {
            effectSprite = new ItemSprite(ActorTypes.sprites[sheet], x, y, frame);
            SoundPlayer.play(ActorTypes.soundId);
        }
        effectSprite.posX = x;
        effectSprite.posY = y;
        effectSprite.setFrame(frame);
    }

    /**
     * Per-frame input entry point. It runs the update for currentPage, which openPage keeps equal
     * to the stack top.
     */
    public static final void updateCurrentPage() {
        updatePage(currentPage);
    }

    /**
     * Draw order matters. The world layer and HUD come first, then a box over the full area, then
     * the top page, and finally the two corner images so they stay above the page.
     */
    public static final void paintScreen(Graphics g) {
        GameWorld.renderLayer(g, 0);
        SoundPlayer.play(ActorTypes.soundId);
        GameWorld.drawHud(g);
        // Replaces any clip left from earlier drawing.
        g.setClip(0, 0, 360, 360);
        // Covers the whole clip after the HUD and before the page, so every page is drawn on top
        // of it.
        Trig.fillBox(g, 0, 0, 360, 360, 0x30000000);
        g.setFont(Fonts.font);
        // Uses the stack top, so openPage must have pushed at least one page.
        paintPage(g, pageStack[pageStackTop]);
        if (GameWorld.hudLeft != null && GameWorld.hudRight != null) {
            // The images sit in the two bottom corners of the 360x360 area.
            g.drawImage(GameWorld.hudLeft, 0, 360, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(GameWorld.hudRight, 360, 360, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Unwinds or pushes, then always runs the page's init, so returning to a page reinitializes
     * it. With stack [0, 2] and top 1, openPage(0) finds 0 at index 0, sets top to 0 and reruns
     * initCategoryPage. openPage(3) from [0] pushes to give [0, 3].
     */
    public static final void openPage(int targetPage) {
        gameCanvas = CMIDlet.canvas;
        boolean found = false;
        // Searches from the bottom. The first match becomes the new top, and entries above it are
        // dropped without any cleanup of their own.
        for (int idx = 0; idx <= pageStackTop; idx++) {
            if (pageStack[idx] == targetPage) {
                found = true;
                pageStackTop = idx;
                currentPage = pageStack[pageStackTop];
                break;
            }
        }
        if (!found) {
            currentPage = targetPage;
            pageStackTop++;
            pageStack[pageStackTop] = currentPage;
        }
        // Runs on both the unwind path and the push path.
        initPage(currentPage);
    }

    /**
     * Page 1 has no init step.
     */
    private static void initPage(int page) {
        // Only ids 0 to 7 and 14 have handlers. Other ids still change the stack but do nothing
        // here.
        switch (page) {
            case 0: initCategoryPage(); break;
            case 1: break;
            case 2: initBagPage(); break;
            case 3: loadForgeList(); break;
            case 4: initSkillUpgrade(); break;
            case 5: loadQuestList(); break;
            case 6: initBuyMenu(); break;
            case 7: initPausePage(); break;
            case 14: initCompanionPage(); break;
            default: break;
        }
    }

    private static void updatePage(int page) {
        switch (page) {
            case 0: updateCategoryPage(); break;
            case 1: updateStatsPage(); break;
            case 2: updateBagPage(); break;
            case 3: updateForge(); break;
            case 4: updateSkillUpgrade(); break;
            case 5: updateQuestList(); break;
            case 6: updateBuyMenu(); break;
            case 7: updatePausePage(); break;
            case 14: updateCompanionPage(); break;
            default: break;
        }
        // Runs after the page update, so the page still sees pressState as it was before this
        // reset.
        if (KeyInput.anyPressed()) {
            UiLayout.pressState = 0;
        }
    }

    /**
     * Unknown ids draw nothing, leaving only what paintScreen drew underneath.
     */
    private static void paintPage(Graphics g, int page) {
        switch (page) {
            case 0: paintCategoryPage(g); break;
            case 1: paintStatsPage(g); break;
            case 2: paintBagPage(g); break;
            case 3: paintForge(g); break;
            case 4: paintSkillUpgrade(g); break;
            case 5: paintQuestList(g); break;
            case 6: paintBuyMenu(g); break;
            case 7: paintPausePage(g); break;
            case 14: paintCompanionPage(g); break;
            default: break;
        }
    }

    /**
     * Keeps categoryIndex when it is 1 to 5 and resets anything else, including negative values,
     * to 0. A kept 5 would open page 6 on confirm.
     */
    private static void initCategoryPage() {
        player = GameWorld.hero;
        if (categoryIndex != 2 && categoryIndex != 3 && categoryIndex != 4)
            if (categoryIndex != 5 && categoryIndex != 1)
                categoryIndex = 0;
    }

    private static void updateCategoryPage() {
        // The branches are exclusive, so one direction key acts per frame. Key code 4 steps down,
        // wrapping 0 to 4, and key code 8 steps up, wrapping 4 to 0. Key code 2 jumps from 0 or 1
        // to 3. Key code 1 jumps from 2 to 0 and from 3 or 4 to 1.
        if (KeyInput.isPressed(4)) {
            if (categoryIndex > 0) {
                --categoryIndex;
            } else {
                categoryIndex = 4;
            }
        } else {
            if (KeyInput.isPressed(8)) {
                if (categoryIndex < 4) {
                    ++categoryIndex;
                } else {
                    categoryIndex = 0;
                }
            } else if (KeyInput.isPressed(2)) {
                if (categoryIndex == 0 || categoryIndex == 1) {
                    categoryIndex = 3;
                }
            } else if (KeyInput.isPressed(1)) {
                if (categoryIndex == 2) {
                    categoryIndex = 0;
                } else if (categoryIndex == 3 || categoryIndex == 4) {
                    categoryIndex = 1;
                }
            }
        }
        // Opens the page one above the index: 0 opens the stats page 1, 1 the bag on page 2, and 2
        // the forge on page 3.
        if (KeyInput.isPressed(20480)) {
            openPage(categoryIndex + 1);
        }
        // Leaves through GameWorld.goTo(4) without popping the page stack.
        if (KeyInput.isPressed(8192)) {
            GameWorld.goTo(4);
        }
    }

    private static void paintCategoryPage(Graphics g) {
        // categoryIndex doubles as the frame argument, which picks the highlighted cell in the
        // category art.
        UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(0, 1), categoryIndex, 0, 1);
    }

    /**
     * Every opening of the pause page starts at option 0.
     */
    private static void initPausePage() {
        pauseOption = 0;
    }

    private static void updatePausePage() {
        // Confirmation mode. Key code 20480 clears hero flag 0 when Hero.flagActive is set, resets
        // the world, switches to scene 2 and clears KeyInput. Key code 8192 only closes the
        // dialog, and other keys are ignored.
        if (confirmOpen) {
            if (KeyInput.isPressed(20480)) {
                confirmOpen = false;
                if (Hero.flagActive) {
                    GameWorld.hero.setFlag(0, false);
                }
                GameWorld.reset(true);
                GameWorld.goTo(2);
                KeyInput.clear();
                return;
            }
            if (KeyInput.isPressed(8192)) {
                confirmOpen = false;
                KeyInput.clear();
            }
            return;
        }
        // pauseOption wraps over 0..3, so 3 plus one becomes 0 and 0 minus one becomes 3.
        if (KeyInput.isPressed(8)) {
            pauseOption++;
            if (pauseOption > 3) {
                pauseOption = 0;
            }
        } else if (KeyInput.isPressed(4)) {
            pauseOption--;
            if (pauseOption < 0) {
                pauseOption = 3;
            }
        }
        if (KeyInput.isPressed(20480)) {
            switch (pauseOption) {
                case 0:
                    // Option 0 goes to scene 4 unless the current scene is 4 or 16. In those two
                    // scenes it reloads the same scene.
                    if (GameWorld.sceneId != 4 && GameWorld.sceneId != 16) {
                        GameWorld.goTo(4);
                        break;
                    }
                    GameWorld.goTo(GameWorld.sceneId);
                    break;
                case 1:
                    GameWorld.goTo(9);
                    break;
                case 2:
                    GameWorld.goTo(21);
                    break;
                case 3:
                    // Option 3 stays on the page and switches to confirmation mode for the
                    // following frames.
                    confirmOpen = true;
                    break;
                default:
                    break;
            }
            KeyInput.clear();
            return;
        }
        // Key code 8192 outside the dialog leaves to scene 4 whatever pauseOption holds.
        if (KeyInput.isPressed(8192)) {
            GameWorld.goTo(4);
            KeyInput.clear();
        }
    }

    private static void paintPausePage(Graphics g) {
        // The frame is drawn on every paint. The dialog, the prompt and the two fixed-position
        // button labels are drawn only while confirmOpen is set.
        UiLayout.drawFrame(g, 7, 1);
        if (confirmOpen) {
            paintDialog(g, 0);
            g.setColor(0, 80, 200);
            // Centring uses integer division, so a 9-character prompt with charWidth 12 starts at
            // 180 - 4*12 = 132, half a character left of true centre.
            g.drawString(quitPrompt, 180 - quitPrompt.length() / 2 * Fonts.charWidth, 115, Graphics.TOP | Graphics.LEFT);
            g.drawString("\u786e\u5b9a", 92, 170, Graphics.TOP | Graphics.LEFT);
            g.drawString("\u53d6\u6d88", 240, 170, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Flags are checked in slot order, and each set flag overwrites selectedSlot, so the highest
     * unlocked slot ends up selected. For example, flags 56 and 57 set gives slot 1. With none
     * set, selectedSlot keeps its old value and no option sprite is built.
     */
    private static void initCompanionPage() {
        if (GameState.flags[56] != 0) {
            selectedSlot = 0;
            UiLayout.optionSprite0 = new ItemSprite(ActorTypes.sprites[26], 0, 0, 0);
        }
        if (GameState.flags[57] != 0) {
            selectedSlot = 1;
            UiLayout.optionSprite1 = new ItemSprite(ActorTypes.sprites[42], 0, 0, 0);
        }
        if (GameState.flags[58] != 0) {
            selectedSlot = 2;
            UiLayout.optionSprite2 = new ItemSprite(ActorTypes.sprites[43], 0, 0, 0);
        }
    }

    private static void updateCompanionPage() {
        // skip slots that are not unlocked
        if (KeyInput.isPressed(4) || KeyInput.isPressed(32)) {
            // The do-while moves at least once and keeps moving while the slot is locked, so at
            // least one of flags 56 to 58 must be 1 or more. For example, slot 2 with flags {1, 0,
            // 1} and key code 4 moves to 1, which is locked, and then stops at 0.
            do {
                if (selectedSlot > 0) {
                    selectedSlot--;
                } else {
                    selectedSlot = 2;
                }
            } while (GameState.flags[56 + selectedSlot] < 1);
        }
        if (KeyInput.isPressed(8) || KeyInput.isPressed(64)) {
            do {
                if (selectedSlot < 2) {
                    selectedSlot++;
                } else {
                    selectedSlot = 0;
                }
            } while (GameState.flags[56 + selectedSlot] < 1);
        }
        // Stores slot + 1, a value from 1 to 3, in flags[54], copies it into hero stat 41, then
        // returns to the current scene.
        if (KeyInput.isPressed(20480)) {
            GameState.flags[54] = (short) (selectedSlot + 1);
            GameWorld.hero.stats[41] = GameState.flags[54];
            GameWorld.goTo(GameWorld.sceneId);
        }
        // Leaves without changing the stored companion.
        if (KeyInput.isPressed(8192)) {
            GameWorld.goTo(GameWorld.sceneId);
        }
    }

    /**
     * Fills the page rect (14, 1) and highlights the selected slot's rect, (14, 2) to (14, 4). It
     * then draws option sprites, labels and markers only for unlocked slots.
     */
    private static void paintCompanionPage(Graphics g) {
        short[] rect = UiLayout.getRect(14, 1);
        g.setColor(16769222);
        g.fillRect(rect[0] - UiLayout.scrollX, rect[1] - UiLayout.scrollY, rect[2], rect[3]);
        if (selectedSlot == 0) {
            rect = UiLayout.getRect(14, 2);
        } else if (selectedSlot == 1) {
            rect = UiLayout.getRect(14, 3);
        } else if (selectedSlot == 2) {
            rect = UiLayout.getRect(14, 4);
        }
        g.setColor(16775153);
        g.fillRect(rect[0] - UiLayout.scrollX, rect[1] - UiLayout.scrollY, rect[2], rect[3]);
        UiLayout.drawSprite(UiLayout.companionPanel, g, 2, selectedSlot, 14, 1);
        // Only the iteration whose idx equals selectedSlot draws anything. In it, each unlocked
        // sprite gets third argument 1 if it is the selected slot and 0 otherwise.
        for (int idx = 0; idx < 3; idx++) {
            if (selectedSlot == 0 && idx == 0) {
                if (GameState.flags[56] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite0, g, 1, 14, 5);
                }
                if (GameState.flags[57] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite1, g, 0, 14, 7);
                }
                if (GameState.flags[58] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite2, g, 0, 14, 9);
                }
            } else if (selectedSlot == 1 && idx == 1) {
                if (GameState.flags[56] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite0, g, 0, 14, 5);
                }
                if (GameState.flags[57] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite1, g, 1, 14, 7);
                }
                if (GameState.flags[58] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite2, g, 0, 14, 9);
                }
            } else if (selectedSlot == 2 && idx == 2) {
                if (GameState.flags[56] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite0, g, 0, 14, 5);
                }
                if (GameState.flags[57] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite1, g, 0, 14, 7);
                }
                if (GameState.flags[58] >= 1) {
                    UiLayout.drawSpriteAt(UiLayout.optionSprite2, g, 1, 14, 9);
                }
            }
        }
        // Each unlocked slot gets a filled background in cells 11 to 13 and its label sprite,
        // chosen by slot index, in cells 14 to 16.
        if (GameState.flags[56] >= 1) {
            short[] labelRect = UiLayout.getRect(14, 11);
            g.setColor(12426666);
            g.fillRect(labelRect[0] - UiLayout.scrollX, labelRect[1] - UiLayout.scrollY, labelRect[2], labelRect[3]);
            UiLayout.drawSprite(UiLayout.companionPanel, g, 0, 0, 14, 14);
        }
        if (GameState.flags[57] >= 1) {
            short[] labelRect = UiLayout.getRect(14, 12);
            g.setColor(12426666);
            g.fillRect(labelRect[0] - UiLayout.scrollX, labelRect[1] - UiLayout.scrollY, labelRect[2], labelRect[3]);
            UiLayout.drawSprite(UiLayout.companionPanel, g, 0, 1, 14, 15);
        }
        if (GameState.flags[58] >= 1) {
            short[] labelRect = UiLayout.getRect(14, 13);
            g.setColor(12426666);
            g.fillRect(labelRect[0] - UiLayout.scrollX, labelRect[1] - UiLayout.scrollY, labelRect[2], labelRect[3]);
            UiLayout.drawSprite(UiLayout.companionPanel, g, 0, 2, 14, 16);
        }
        // Markers in cells 17 to 19 use argument 0 for the selected slot and 1 for the others.
        if (selectedSlot == 0) {
            if (GameState.flags[56] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 0, 14, 17);
            }
            if (GameState.flags[57] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 18);
            }
            if (GameState.flags[58] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 19);
            }
        } else if (selectedSlot == 1) {
            if (GameState.flags[56] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 17);
            }
            if (GameState.flags[57] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 0, 14, 18);
            }
            if (GameState.flags[58] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 19);
            }
        } else if (selectedSlot == 2) {
            if (GameState.flags[56] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 17);
            }
            if (GameState.flags[57] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 1, 14, 18);
            }
            if (GameState.flags[58] >= 1) {
                UiLayout.drawSprite(UiLayout.companionPanel, g, 1, 0, 14, 19);
            }
        }
    }

    private static void updateStatsPage() {
        // The stats page handles only key code 8192, which unwinds the stack to page 0.
        if (KeyInput.isPressed(8192)) {
            openPage(0);
        }
    }

    private static void paintStatsPage(Graphics g) {
        Trig.fillPanel(g, panelX, panelY, panelWidth, panelHeight, 14408662);
        UiLayout.drawCursor(g, 1, 0);
        Image numImg = GameWorld.images[0];
        // The digit image is treated as 11 equal columns. Its rightmost 6 pixels also serve as the
        // separator drawn between two paired values.
        int digitW = numImg.getWidth() / 11;
        int digitVert = 0;
        UiLayout.setCursor(1, 3);
        // Single values for stats 5, 4 and 6 each sit 4 pixels right of the cursor anchor.
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[5] + "", origin[0] + 4, origin[1], 20, 11);
        UiLayout.setCursor(1, 2);
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[4] + "", origin[0] + 4, origin[1], 20, 11);
        UiLayout.setCursor(1, 4);
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[6] + "", origin[0] + 4, origin[1], 20, 11);
        UiLayout.setCursor(1, 7);
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[2] + "", origin[0] + 4, origin[1], 20, 11);
        // Pair layout: the separator goes at anchor + 7 + Trig.digitWidth(value) * digitW, and the
        // second number at anchor + digitWidth * digitW + 15. With digitWidth 3 and digitW 10, the
        // separator lands at anchor + 37 and the second number at anchor + 45. Stats 0 and 1, and
        // stats 35 and 11, repeat this layout.
        g.drawRegion(numImg, numImg.getWidth() - 6, digitVert, 6, numImg.getHeight(), 0, origin[0] + 4 + 3 + Trig.digitWidth(GameWorld.hero.stats[2]) * digitW, origin[1], 0);
        int afterOffset = origin[0] + Trig.digitWidth(GameWorld.hero.stats[2]) * digitW + 11 + 4;
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[3] + "", afterOffset, origin[1], 20, 11);
        UiLayout.setCursor(1, 6);
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[0] + "", origin[0] + 4, origin[1], 20, 11);
        g.drawRegion(numImg, numImg.getWidth() - 6, digitVert, 6, numImg.getHeight(), 0, origin[0] + 3 + Trig.digitWidth(GameWorld.hero.stats[0]) * digitW + 4, origin[1], 0);
        afterOffset = origin[0] + Trig.digitWidth(GameWorld.hero.stats[0]) * digitW + 11 + 4;
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[1] + "", afterOffset, origin[1], 20, 11);
        UiLayout.setCursor(1, 5);
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[35] + "", origin[0] + 4, origin[1], 20, 11);
        g.drawRegion(numImg, numImg.getWidth() - 6, digitVert, 6, numImg.getHeight(), 0, origin[0] + Trig.digitWidth(GameWorld.hero.stats[35]) * digitW + 3 + 4, origin[1], 0);
        afterOffset = origin[0] + Trig.digitWidth(GameWorld.hero.stats[35]) * digitW + 11 + 4;
        Trig.drawImageText(g, numImg, GameWorld.hero.stats[11] + "", afterOffset, origin[1], 20, 11);
        UiLayout.setCursor(1, 1);
        // Level text is drawn as given, with no separator.
        Trig.drawImageText(g, numImg, GameWorld.hero.levelText, origin[0] + 4, origin[1], 20, 11);
        Image goldImg = GameWorld.images[0];
        UiLayout.setCursor(1, 8);
        // Stat 14 sits 10 pixels right and 4 pixels down from its anchor.
        Trig.drawImageText(g, goldImg, GameWorld.hero.stats[14] + "", origin[0] + 10, origin[1] + 4, 20, 11);
    }

    private static void loadQuestList() {
        // Status 99 gets one suffix and every other status the other. An empty id array leaves
        // menuRows with no rows.
        int[] questIds = GameState.openQuestIds();
        menuRows = new String[questIds.length][2];
        for (int idx = 0; idx < questIds.length; idx++) {
            menuRows[idx][0] = Quest.all[questIds[idx]].title;
            if (Quest.all[questIds[idx]].status == 99) {
                menuRows[idx][0] = menuRows[idx][0] + "(\u672a\u63d0\u4ea4)";
            } else {
                menuRows[idx][0] = menuRows[idx][0] + "(\u672a\u5b8c\u6210)";
            }
            menuRows[idx][1] = Quest.all[questIds[idx]].description;
        }
        rowIndex = 0;
        rowOffset = 0;
        // Clears the selected line and the list scroll so the text block starts at the top.
        UiLayout.selectedLine = -1;
        UiLayout.resetScroll(0);
    }

    private static void updateQuestList() {
        // This page has no scrolling keys, only key code 8192, which unwinds to page 0.
        if (KeyInput.isPressed(8192)) {
            openPage(0);
        }
    }

    private static void paintQuestList(Graphics g) {
        Trig.fillPanel(g, panelX, panelY, panelWidth, panelHeight, 14408662);
        Trig.fillPanel(g, 78, 149, 204, 137, 13463096);
        Trig.fillPanel(g, 81, 85, 201, 37, 2974242);
        UiLayout.drawBox(g, 4, 0, 180, 180, false);
        // Math.min caps the loop at one title, and with no quests the title is skipped. The
        // description guard below also fails in that case.
        int rows = Math.min(1, menuRows.length);
        for (int idx = 0; idx < rows; idx++) {
            UiLayout.drawTextBlock(g, menuRows[rowIndex][0], 5, 1, UiLayout.itemHeight(5, 1), 15984538, -1, rowOffset + rowIndex, 0);
        }
        // The description is drawn only when rowOffset + rowIndex falls inside menuRows.
        if (rowOffset + rowIndex < menuRows.length) {
            if (rowOffset + rowIndex < menuRows.length) {
                UiLayout.drawTextBlock(g, menuRows[rowOffset + rowIndex][1], 5, 2, UiLayout.itemHeight(5, 2), 15984538, -1, rowOffset + rowIndex, 1);
            }
        }
    }

    /**
     * A null item array leaves the previous index and flags as they were; paintForge and
     * updateForge check for null. A non-null array must hold at least one item, because
     * refreshForgeInfo reads index 0.
     */
    private static void loadForgeList() {
        forgeItems = GameWorld.hero.getItems();
        if (forgeItems == null) {
            return;
        }
        // These resets happen only for a non-null array, so refreshForgeInfo starts from the first
        // item with cleared flags.
        forgeIndex = 0;
        noMaterials = false;
        maxLevel = false;
        refreshForgeInfo();
    }

    private static void updateForge() {
        // Popups are checked in a fixed order. While one is open, a key only closes it, and no
        // navigation, exit or forge step runs that frame.
        if (successShown) {
            if (KeyInput.anyPressed()) {
                successShown = false;
            }
        } else if (lackMaterialShown) {
            if (KeyInput.anyPressed()) {
                lackMaterialShown = false;
            }
        } else if (maxLevelShown) {
            if (KeyInput.anyPressed()) {
                maxLevelShown = false;
            }
        } else if (failShown) {
            if (KeyInput.anyPressed()) {
                failShown = false;
            }
        } else {
            // The index wraps. With 3 items, key code 4 at 0 goes to 2, and key code 8 at 2 goes
            // to 0.
            if (forgeItems != null && KeyInput.isPressed(4)) {
                --forgeIndex;
                if (forgeIndex < 0) {
                    forgeIndex = forgeItems.length - 1;
                }
            } else if (forgeItems != null && KeyInput.isPressed(8)) {
                ++forgeIndex;
                if (forgeIndex >= forgeItems.length) {
                    forgeIndex = 0;
                }
            }
            // Key code 8192 exits even when there are no items. Scenes 15, 16 and 18 go to scene
            // 16; other scenes reset both lists and unwind to page 0.
            if (KeyInput.isPressed(8192)) {
                if (GameWorld.sceneId == 15 || GameWorld.sceneId == 16 || GameWorld.sceneId == 18) {
                    GameWorld.goTo(16);
                } else {
                    materialList.reset();
                    equipList.reset();
                    openPage(0);
                }
            }
            if (forgeItems == null) {
                return;
            }
            // Refreshed every frame after navigation, so maxLevel and noMaterials match the
            // current item before the forge key is checked.
            refreshForgeInfo();
            if (KeyInput.isPressed(20480)) {
                if (maxLevel) {
                    maxLevelShown = true;
                    return;
                }
                if (noMaterials) {
                    lackMaterialShown = true;
                    return;
                }
                Equipment target = forgeItems[forgeIndex];
                // A roll at or below successChance() succeeds. For example, a chance of 40
                // succeeds on a roll of 40 and fails on 41.
                int roll = Trig.randomInt(1, 100);
                // Computed before consume(), so both branches charge the cost of the level being
                // forged toward.
                int targetLv = target.level() + 1;
                if (roll <= target.successChance()) {
                    // On success the item is unequipped, consumed and then toggled by id, in that
                    // order, before materials are taken.
                    GameWorld.hero.unequip(target);
                    target.consume();
                    GameWorld.hero.toggleEquip(target.id());
                    int materialKey = GameWorld.hero.materialKeyOf(target);
                    // Setting bit 0x1000 on the material key gives the key passed to consumeItem,
                    // so 0x0007 becomes 0x1007.
                    int costKey = materialKey | 0x1000;
                    GameWorld.hero.consumeItem(costKey, target.costAt(targetLv));
                    successShown = true;
                } else {
                    int materialKey = GameWorld.hero.materialKeyOf(target);
                    int costKey = materialKey | 0x1000;
                    GameWorld.hero.consumeItem(costKey, target.costAt(targetLv));
                    failShown = true;
                }
            }
        }
    }

    public static final void refreshForgeInfo() {
        // Requires forgeItems to be non-null and forgeIndex to be in range. loadForgeList and
        // updateForge call it only in that state.
        Equipment eq = forgeItems[forgeIndex];
        // The title and attack texts use index 4 of levelStats and of attacks.
        itemTitle = eq.name() + "LV" + eq.levelStats[4];
        attackText = "\u653b\u51fb:" + eq.attacks[4];
        // A maxed item stops here and leaves noMaterials as it was. updateForge tests maxLevel
        // first, so the old noMaterials value is never reached for it.
        if (eq.isMaxed()) {
            resultText = "\u88c5\u5907\u7b49\u7ea7\u5df2\u6ee1\uff01";
            detailText = " ";
            maxLevel = true;
            return;
        }
        int targetLevel = eq.level() + 1;
        String materialName = " ";
        // Kinds 1 to 3 each get their own material name, and any other kind shows a blank.
        if (eq.kind() == 1) {
            materialName = "\u6c34\u4e4b\u7cbe\u534e";
        } else if (eq.kind() == 2) {
            materialName = "\u706b\u4e4b\u7cbe\u534e";
        } else if (eq.kind() == 3) {
            materialName = "\u571f\u4e4b\u7cbe\u534e";
        }
        int costCount = eq.costAt(targetLevel);
        int materialCount = GameWorld.hero.materialCountOf(eq);
        // For example, a cost of 5 with 3 held sets noMaterials true, while a cost of 3 with 3
        // held leaves it false.
        noMaterials = costCount > materialCount;
        resultText = "\u6709" + materialName + materialCount;
        // The preview uses index 4 of the stats at level + 1.
        int bonus = eq.statsAt((short) (eq.level() + 1))[4];
        detailText = "\u6253\u9020\u540e\u653b\u51fb + " + bonus;
        maxLevel = false;
    }

    private static void paintForge(Graphics g) {
        // Panel and frame are drawn before the null check, so an empty forge still shows its
        // background.
        Trig.fillPanel(g, panelX, panelY, panelWidth, panelHeight, 14408662);
        short[] rect = UiLayout.getRect(3, 1);
        // Inner frame is rect (3, 1) in screen space, grown by 15 pixels on each side horizontally
        // and by 9 pixels vertically.
        Trig.fillPanel(g, rect[0] - UiLayout.scrollX - 15, rect[1] - UiLayout.scrollY - 9, rect[2] + 30, rect[3] + 18, 13463096);
        UiLayout.drawCursor(g, 3, 0);
        if (forgeItems == null) {
            return;
        }
        UiLayout.setCursor(3, 2);
        // Places the shared sprite on the current item's icon and then draws it.
        placeIconAt(6, origin[0] + 15, origin[1] + 16, forgeItems[forgeIndex].spriteId());
        GameWorld.drawEffect(g, effectSprite);
        UiLayout.setCursor(3, 3);
        Trig.drawString(g, itemTitle, origin[0], origin[1] - 6, 20, 16777215, 0);
        short[] textRect = UiLayout.getRect(3, 4);
        // The attack and result lines share rect (3, 4). The result line sits 25 pixels lower, and
        // both boxes are 10 pixels taller than the rect.
        TextDraw.drawInBox(g, attackText, 0, textRect[0] - UiLayout.scrollX, textRect[1] - UiLayout.scrollY, textRect[2], textRect[3] + 10, 17, 15984538, -1);
        TextDraw.drawInBox(g, resultText, 0, textRect[0] - UiLayout.scrollX, textRect[1] - UiLayout.scrollY + 25, textRect[2], textRect[3] + 10, 17, 15984538, -1);
        UiLayout.drawTextBlock(g, detailText, 3, 5, 17, 15984538, -1, 4, 3);
        // The success and failure popups share box (11, 1). The level is read after updateForge
        // has applied consume() to the item.
        if (successShown) {
            short[] box = UiLayout.getRect(11, 1);
            int bx = box[0] - UiLayout.scrollX;
            int by = box[1] - UiLayout.scrollY;
            Trig.fillBox(g, bx, by, box[2], box[3], -268435456);
            UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(11, 1), 0, 11, 1);
            Trig.drawString(g, successText, bx + 20, by + 10, 0, 65280, 0);
            Equipment forged = forgeItems[forgeIndex];
            Trig.drawString(g, forged.name() + "LV" + forged.level(), bx + 20, by + 32, 0, 16777215, 0);
            Trig.drawString(g, forged.description(), bx + 20, by + 60, 0, 16777215, 0);
        }
        // Simple popups go through Trig.drawMessage. updateForge raises only one popup per press,
        // so they do not stack.
        if (lackMaterialShown) {
            Trig.drawMessage(g, lackMaterialText, null, null, 65280, 0);
        }
        if (maxLevelShown) {
            Trig.drawMessage(g, maxLevelText, null, null, 65280, 0);
        }
        if (failShown) {
            short[] box = UiLayout.getRect(11, 1);
            int bx = box[0] - UiLayout.scrollX;
            int by = box[1] - UiLayout.scrollY;
            Trig.fillBox(g, bx, by, box[2], box[3], -268435456);
            UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(11, 1), 0, 11, 1);
            Trig.drawString(g, failText, bx + 5, by + 10, 0, 65280, 0);
            Equipment forged = forgeItems[forgeIndex];
            Trig.drawString(g, forged.name() + "LV" + forged.level(), bx + 20, by + 30, 0, 16777215, 0);
            Trig.drawString(g, forged.description(), bx + 20, by + 60, 0, 16777215, 0);
        }
    }

    private static void initBagPage() {
        // Closes both menus and the bag popups, and puts focus on the equipment grid. Cursors
        // start at the last index, size - 1, which paintBagPage draws in cell 1; an empty list
        // gives -1.
        actionMenuOpen = false;
        materialMenuOpen = false;
        cannotDecompose = false;
        cannotUseHere = false;
        activePanel = 1;
        equipList.load(1);
        materialList.load(0);
        equipList.cursor = equipList.size() - 1;
        materialList.cursor = materialList.size() - 1;
        menuCursor = 0;
    }

    private static void updateBagPage() {
        // With both lists empty the page ignores every key, including key code 8192.
        if (equipList.size() <= 0 && materialList.size() <= 0) {
            return;
        }
        if (activePanel == 1) {
            // Switches focus and ends the frame, so the material panel handles the keys from the
            // next frame on.
            if (equipList.size() <= 0) {
                activePanel = 0;
                return;
            }
            // Each popup takes the whole frame: a key clears it and nothing else runs.
            if (cannotDecompose) {
                if (KeyInput.anyPressed()) {
                    cannotDecompose = false;
                }
                return;
            }
            if (cannotUseHere) {
                if (KeyInput.anyPressed()) {
                    cannotUseHere = false;
                }
                return;
            }
            if (decomposeShown) {
                if (KeyInput.anyPressed()) {
                    decomposeShown = false;
                }
                return;
            }
            if (decomposeFailed) {
                if (KeyInput.anyPressed()) {
                    decomposeFailed = false;
                }
                return;
            }
            if (KeyInput.isPressed(20480)) {
                // The first confirm opens the menu at option 0 and ends the frame, so the same
                // press does not also pick an option.
                if (!actionMenuOpen) {
                    actionMenuOpen = true;
                    menuCursor = 0;
                    return;
                }
                // Two-option layout when canEquip is true. Option 0 toggles the equipment by id
                // and refreshes the list, and option 1 closes the menu.
                if (GameWorld.hero.canEquip(equipList.current())) {
                    switch (menuCursor) {
                        case 0:
                            GameWorld.hero.toggleEquip(equipList.current().id());
                            equipList.refresh();
                            actionMenuOpen = false;
                            break;
                        case 1:
                            actionMenuOpen = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    System.out.println("curList.curItem().getKey():" + equipList.current().id());
                    // Three-option layout: 0 equips, 1 dismantles and 2 closes. Items of kind 1 to
                    // 3 can do neither here and raise cannotUseHere or cannotDecompose, leaving
                    // the menu open behind the popup.
                    switch (menuCursor) {
                        case 0: {
                            int kind = equipList.current().kind();
                            if (GameWorld.hero.canEquip(equipList.current())) {
                                actionMenuOpen = false;
                                return;
                            }
                            if (kind != 1 && kind != 2 && kind != 3) {
                                GameWorld.hero.toggleEquip(equipList.current().id());
                                equipList.refresh();
                                actionMenuOpen = false;
                                break;
                            }
                            cannotUseHere = true;
                            return;
                        }
                        case 1: {
                            int kind = equipList.current().kind();
                            if (kind != 1 && kind != 2 && kind != 3) {
                                // The item is removed before the rolls, so it is gone whether or
                                // not a piece comes out.
                                GameWorld.hero.removeItem(equipList.current().id());
                                equipList.refresh();
                                // Two independent rolls decide the result. A roll of 1 to 30 gives
                                // Equipment.create(1, 7); otherwise roll2 from 32 to 59 gives
                                // create(1, 8); otherwise the dismantle fails. For example, roll
                                // 50 with roll2 40 yields the (1, 8) piece, and roll 50 with roll2
                                // 70 fails.
                                int roll = Trig.randomInt(1, 100);
                                int roll2 = Trig.randomInt(1, 100);
                                if (roll > 0 && roll <= 30) {
                                    Equipment piece = Equipment.create(1, 7);
                                    GameWorld.hero.addItem(piece);
                                    decomposeResult = decomposeOkText + piece.name() + "!";
                                    System.out.println("\u5206\u89e3\u51fa" + piece.name());
                                    decomposeShown = true;
                                } else if (roll2 > 31 && roll2 < 60) {
                                    Equipment piece = Equipment.create(1, 8);
                                    GameWorld.hero.addItem(piece);
                                    decomposeResult = decomposeOkText + piece.name() + "!";
                                    System.out.println("\u5206\u89e3\u51fa" + piece.name());
                                    decomposeShown = true;
                                } else if (roll2 > 31 && roll2 < 60) {
                                    Equipment piece = Equipment.create(1, 9);
                                    GameWorld.hero.addItem(piece);
                                    decomposeResult = decomposeOkText + piece.name() + "!";
                                    System.out.println("\u5206\u89e3\u51fa" + piece.name());
                                    decomposeShown = true;
                                } else {
                                    decomposeFailed = true;
                                }
                                actionMenuOpen = false;
                                break;
                            }
                            cannotDecompose = true;
                            return;
                        }
                        case 2:
                            actionMenuOpen = false;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (actionMenuOpen) {
                // lastOption is 1 for the two-option menu and 2 for the three-option one. An
                // out-of-range cursor, such as 2 carried into the two-option menu, resets to 0
                // before wrapping.
                int lastOption = GameWorld.hero.canEquip(equipList.current()) ? 1 : 2;
                if (menuCursor > lastOption || menuCursor < 0) {
                    menuCursor = 0;
                }
                if (KeyInput.isPressed(4)) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = lastOption;
                    }
                } else if (KeyInput.isPressed(8)) {
                    menuCursor++;
                    if (menuCursor > lastOption) {
                        menuCursor = 0;
                    }
                }
            }
            if (!actionMenuOpen) {
                // A grid item at index idx sits in cell size - idx, so key code 4 raises the
                // cursor and key code 8 lowers it. Either key switches to the material panel only
                // when the cursor is already outside 0..size-1.
                if (KeyInput.isPressed(4)) {
                    if (equipList.cursor < equipList.size() - 1) {
                        equipList.cursor++;
                    } else if (equipList.cursor > equipList.size() - 1) {
                        activePanel = 0;
                        materialList.cursor = 0;
                        return;
                    }
                }
                if (KeyInput.isPressed(8)) {
                    if (equipList.cursor > 0) {
                        equipList.cursor--;
                    } else if (equipList.cursor < 0) {
                        menuCursor = 0;
                        activePanel = 0;
                        materialList.cursor = materialList.size() - 1;
                        return;
                    }
                }
                // Key code 2 moves up a row of 4. When itemAt(cursor - 4) is null, focus moves to
                // the material panel at cursor 0 instead.
                if (KeyInput.isPressed(2)) {
                    if (equipList.itemAt(equipList.cursor - 4) == null) {
                        menuCursor = 0;
                        activePanel = 0;
                        materialList.cursor = 0;
                        return;
                    }
                    equipList.cursor -= 4;
                }
                // Key code 1 moves down a row only when an item exists four places ahead.
                if (KeyInput.isPressed(1) && equipList.itemAt(equipList.cursor + 4) != null) {
                    equipList.cursor += 4;
                }
            }
            // Key code 8192 closes an open menu first, and only a second press leaves to page 0.
            if (KeyInput.isPressed(8192)) {
                if (actionMenuOpen) {
                    actionMenuOpen = false;
                    return;
                }
                openPage(0);
            }
        }
        if (activePanel == 0) {
            // An empty material list hands focus back and ends the frame.
            if (materialList.size() <= 0) {
                activePanel = 1;
                return;
            }
            // Same two-step confirm as the equipment menu: open at option 0, then option 0 uses
            // the item through hero.useItem and refreshes the list, while option 1 closes.
            if (KeyInput.isPressed(20480)) {
                if (materialList.current() == null) {
                    return;
                }
                if (!materialMenuOpen) {
                    menuCursor = 0;
                    materialMenuOpen = true;
                    return;
                }
                switch (menuCursor) {
                    case 0:
                        GameWorld.hero.useItem(materialList.current());
                        materialList.refresh();
                        materialMenuOpen = false;
                        break;
                    case 1:
                        materialMenuOpen = false;
                        break;
                    default:
                        break;
                }
            }
            // Two options, wrapping between 0 and 1.
            if (materialMenuOpen) {
                if (KeyInput.isPressed(4)) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 1;
                    }
                } else if (KeyInput.isPressed(8)) {
                    menuCursor++;
                    if (menuCursor > 1) {
                        menuCursor = 0;
                    }
                }
            }
            if (!materialMenuOpen) {
                // Moving past either end of the row hands focus to the equipment grid: past the
                // last index it lands on cursor 0, and before index 0 on the last equipment index.
                // Key code 1 switches focus and keeps both cursors.
                if (KeyInput.isPressed(4)) {
                    if (materialList.cursor >= materialList.size() - 1) {
                        equipList.cursor = 0;
                        activePanel = 1;
                        return;
                    }
                    materialList.cursor++;
                }
                if (KeyInput.isPressed(8)) {
                    if (materialList.cursor <= 0) {
                        equipList.cursor = equipList.size() - 1;
                        activePanel = 1;
                        return;
                    }
                    materialList.cursor--;
                }
                if (KeyInput.isPressed(1)) {
                    activePanel = 1;
                }
            }
            if (KeyInput.isPressed(8192)) {
                if (materialMenuOpen) {
                    materialMenuOpen = false;
                    return;
                }
                openPage(0);
            }
        }
    }

    private static void paintBagPage(Graphics g) {
        Trig.fillPanel(g, panelX, panelY, panelWidth, panelHeight, 14408662);
        UiLayout.drawCursor(g, 2, 0);
        // Equipment is drawn from the last index down, with index idx in cell size - idx of group
        // 2. With 3 items, index 2 is cell 1 and index 0 is cell 3. Each icon is placed and then
        // drawn because effectSprite is shared.
        for (int idx = equipList.size() - 1; idx >= 0; idx--) {
            Equipment item = equipList.itemAt(idx);
            short[] rect = UiLayout.getRect(2, equipList.size() - idx);
            placeIconAt(6, rect[0] + (rect[2] >> 1) - UiLayout.scrollX, rect[1] + (rect[3] >> 1) - UiLayout.scrollY, item.spriteId());
            // The cursor frame follows equipList.cursor only while the grid has focus.
            if (idx == equipList.cursor && activePanel == 1) {
                UiLayout.drawCursor(g, 2, equipList.size() - idx);
            }
            GameWorld.drawEffect(g, effectSprite);
        }
        Image labelImg = GameWorld.images[3];
        // Materials use cells size - idx + 12 and their summary labels cells size - idx + 16.
        // Walking down from the last index, the loop stops at the first item of category 4.
        for (int idx = materialList.size() - 1; idx >= 0; idx--) {
            Equipment item = materialList.itemAt(idx);
            if (item.category() == 4) {
                break;
            }
            short[] rect = UiLayout.getRect(2, materialList.size() - idx + 12);
            placeIconAt(6, rect[0] + (rect[2] >> 1) - UiLayout.scrollX, rect[1] + (rect[3] >> 1) - UiLayout.scrollY, item.spriteId());
            if (idx == materialList.cursor && activePanel == 0) {
                UiLayout.drawCursor(g, 2, materialList.size() - idx + 12);
            }
            GameWorld.drawEffect(g, effectSprite);
            rect = UiLayout.getRect(2, materialList.size() - idx + 16);
            // The 10 subtracted here is added back in the call, so the label is drawn at the cell
            // centre.
            int lx = rect[0] + (rect[2] >> 1) - UiLayout.scrollX - 10;
            int ly = rect[1] + (rect[3] >> 1) - UiLayout.scrollY - 6;
            Trig.drawImageText(g, labelImg, item.summary() + "", lx + 10, ly, 17, 11);
        }
        if (actionMenuOpen) {
            short[] rect = UiLayout.getRect(9, 1);
            int ax = rect[0] - UiLayout.scrollX;
            int ay = rect[1] - UiLayout.scrollY;
            short aw = rect[2];
            short ah = rect[3];
            // This clip holds while the menu is drawn.
            g.setClip(ax, ay, aw, ah);
            Trig.fillPanel(g, ax, ay, aw, ah, 14267136);
            // The layout is chosen by canEquip, matching the option count in updateBagPage. Frame
            // group 9 serves the three-option menu, and group 10 the two-option menu with an extra
            // fixed marker string.
            if (equipList.size() <= 0 || !GameWorld.hero.canEquip(equipList.current())) {
                UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(9, 1), menuCursor, 9, 1);
                // Category 4 items show no LV suffix.
                String lvLabel = equipList.current().category() != 4 ? "LV" + equipList.current().level() : "";
                UiLayout.drawLabel(g, equipList.current().name() + lvLabel, 9, 2, 16777215, 0, 20);
                rect = UiLayout.getRect(9, 2);
                Trig.drawString(g, equipList.current().description(), rect[0] + 92, rect[1] + 104, 20, 16777215, 0);
                Trig.drawString(g, equipList.current().description(), rect[0] + 32, rect[1] + 74, 20, 16777215, 0);
            } else {
                UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(10, 1), menuCursor, 10, 1);
                // In this layout, categories 4 and 1 both omit the suffix.
                String lvLabel = equipList.current().category() != 4 && equipList.current().category() != 1
                        ? "LV" + equipList.current().level() : "";
                UiLayout.drawLabel(g, equipList.current().name() + lvLabel, 10, 2, 16777215, 0, 20);
                rect = UiLayout.getRect(10, 2);
                Trig.drawString(g, equipList.current().description(), rect[0] + 92, rect[1] + 104, 20, 16777215, 0);
                rect = UiLayout.getRect(9, 2);
                Trig.drawString(g, "(\u5df2\u88c5\u5907)", rect[0] - UiLayout.scrollX + 80, rect[1] - UiLayout.scrollY + 35, 20, 65280, 0);
            }
            // Restores the full 360 by 360 clip so that later drawing is not cut to the menu.
            g.setClip(0, 0, 360, 360);
        }
        // Material menu: frame group 10 with menuCursor highlighted, plus the current item's
        // description.
        if (materialMenuOpen) {
            short[] rect = UiLayout.getRect(10, 1);
            Trig.fillPanel(g, rect[0] - UiLayout.scrollX, rect[1] - UiLayout.scrollY, rect[2], rect[3], 14267136);
            UiLayout.drawSprite(UiLayout.spriteSheet, g, UiLayout.frameOf(10, 1), menuCursor, 10, 1);
            UiLayout.drawTextBlock(g, materialList.current().description(), 10, 2, 20, 16777215, 0, 0, 0);
        }
        // At most one message shows, in this priority: dismantle result, dismantle failure, cannot
        // dismantle, cannot use here.
        if (decomposeShown) {
            Trig.drawMessage(g, decomposeResult, null, null, 65280, 0);
        } else if (decomposeFailed) {
            Trig.drawMessage(g, decomposeFailText, null, null, 65280, 0);
        } else if (cannotDecompose) {
            Trig.drawMessage(g, noDecomposeText, null, null, 65280, 0);
        } else if (cannotUseHere) {
            Trig.drawMessage(g, noUseHereText, null, null, 65280, 0);
        }
    }

    private static void initSkillUpgrade() {
        // Loads list mode 6 into the shared equipList, replacing whatever the bag or shop left
        // there, then calls KeyInput.clear.
        equipList.load(6);
        KeyInput.clear();
    }

    private static void updateSkillUpgrade() {
        Hero hero = GameWorld.hero;
        // The page has two states. While noSkillPoints or maxSkillShown is set, only the bottom
        // branch runs and any key clears both. Otherwise navigation, exit and spending run.
        if (!noSkillPoints && !maxSkillShown) {
            // The upgrade popup clears on a key, but the frame then continues into the list update
            // and spending.
            if (skillUpgraded && KeyInput.anyPressed()) {
                maxSkillShown = false;
                noSkillPoints = false;
                skillUpgraded = false;
                KeyInput.clear();
                equipList.refresh();
            }
            equipList.update();
            if (KeyInput.isPressed(8192)) {
                // Scenes 15, 16 and 18 exit to scene 16, and any other scene unwinds to page 0.
                if (GameWorld.sceneId != 15 && GameWorld.sceneId != 16 && GameWorld.sceneId != 18) {
                    openPage(0);
                    return;
                }
                GameWorld.goTo(16);
                return;
            }
            // Either isPressed or isDown triggers a spend.
            if (KeyInput.isPressed(20480) || KeyInput.isDown(20480)) {
                // Stat 36 is the pool that is spent; at 0 or below nothing changes. A negative
                // requiredLevel shows the max message instead of spending.
                if (hero.stats[36] <= 0) {
                    noSkillPoints = true;
                    return;
                }
                if (equipList.current().requiredLevel() < 0) {
                    maxSkillShown = true;
                    return;
                }
                // For the skill's kind, column 6 of its SkillTable row is the cap compared
                // against, and column 2 is the id for the replacement skill.
                short maxLv = SkillTable.rows[equipList.current().kind()][6];
                hero.stats[36]--;
                equipList.current().levelStats[4]++;
                // For example, with cap 5, level 4 becomes 5 and reaches the cap. Every skill slot
                // holding this same object, compared by reference, then gets the new skill.
                if (equipList.current().levelStats[4] >= maxLv) {
                    // the skill turns into its next form once it reaches the top level
                    Equipment nextSkill = Equipment.create(2, SkillTable.rows[equipList.current().kind()][2]);
                    for (int idx = 0; idx < hero.skillSlots.length; idx++) {
                        if (hero.skillSlots[idx] == equipList.current()) {
                            hero.skillSlots[idx] = nextSkill;
                        }
                    }
                    skillUpgraded = true;
                    KeyInput.clear();
                }
            }
            return;
        }
        if (KeyInput.anyPressed()) {
            maxSkillShown = false;
            noSkillPoints = false;
            KeyInput.clear();
        }
    }

    private static void paintSkillUpgrade(Graphics g) {
        // Draws the point total, a number per skill, level/cap pairs with a bar, and the selected
        // skill's description.
        Trig.fillPanel(g, panelX, panelY, panelWidth, panelHeight, 14408662);
        short[] rect = UiLayout.getRect(4, 6);
        // Inner frame around rect (4, 6), grown by 11 pixels on each side horizontally and by 6
        // pixels vertically.
        Trig.fillPanel(g, rect[0] - UiLayout.scrollX - 11, rect[1] - UiLayout.scrollY - 6, rect[2] + 22, rect[3] + 12, 13463096);
        UiLayout.drawBox(g, 3, equipList.cursor, 180, 180, false);
        UiLayout.setCursor(4, 1);
        // Remaining points come from stat 36 of player, the hero captured by initCategoryPage.
        Trig.drawImageText(g, GameWorld.images[2], player.stats[36] + "", origin[0] + 4, origin[1] - 2, 20, 10);
        UiLayout.setCursor(4, 4);
        for (int idx = 0; idx < equipList.size(); idx++) {
            Equipment skill = equipList.itemAt(idx);
            // A requirement of -1 is drawn as 10 * (idx + 1). The number shown is the requirement
            // minus 10 * idx: at idx 1, -1 gives 20 - 10 = 10, and 35 at idx 2 gives 15.
            int required = skill.requiredLevel();
            if (required == -1) {
                required = 10 * (idx + 1);
            }
            int remaining = required - 10 * idx;
            int tx = origin[0] + 24;
            int ty = origin[1] + idx * 32 + 4;
            Trig.drawImageText(g, GameWorld.images[3], remaining + "", tx, ty, 20, 11);
        }
        for (int idx = 0; idx < equipList.size(); idx++) {
            // Level and cap are read at idx + topIndex, and the stop test reads index idx. Drawing
            // ends at the first requirement of -1.
            short maxLv = SkillTable.rows[equipList.itemAt(idx + equipList.topIndex()).kind()][6];
            int curLv = equipList.itemAt(idx + equipList.topIndex()).levelStats[4];
            if (equipList.itemAt(idx).requiredLevel() == -1) {
                break;
            }
            UiLayout.setCursor(4, 7);
            // This digit strip is split into 10 columns, and its last 5 pixels are the separator.
            int digitW = GameWorld.images[3].getWidth() / 10;
            Trig.drawImageText(g, GameWorld.images[3], curLv + "", origin[0] + 30, origin[1] + idx * 32 + 7, 20, 10);
            g.drawRegion(GameWorld.images[3], GameWorld.images[3].getWidth() - 5, 0, 5, GameWorld.images[3].getHeight(), 0,
                    origin[0] + 32 + Trig.digitWidth(curLv) * digitW, origin[1] + idx * 32 + 7, 0);
            int maxX = origin[0] + Trig.digitWidth(curLv) * digitW + 40;
            Trig.drawImageText(g, GameWorld.images[3], maxLv + "", maxX, origin[1] + idx * 32 + 7, 20, 10);
            g.setColor(0);
            // Covers the unearned part of a 100-pixel bar in black. Level 2 of 5 gives 100 * 2 / 5
            // = 40, so the box starts at x 188 and is 60 wide. A cap of 0 would divide by zero, so
            // caps must be positive.
            g.fillRect(148 + 100 * curLv / maxLv, 133 + idx * 31, 100 - 100 * curLv / maxLv, 6);
        }
        UiLayout.drawTextBlock(g, equipList.current().description(), 4, 6, UiLayout.itemHeight(4, 6), 15984538, -1, equipList.cursor, 1);
        // At most one message shows, in this priority: upgraded, no points, max level.
        if (skillUpgraded) {
            Trig.drawMessage(g, skillUpgradeText, null, null, 65280, 0);
            return;
        }
        if (noSkillPoints) {
            Trig.drawMessage(g, noSkillPointsText, null, null, 65280, 0);
            return;
        }
        if (maxSkillShown) {
            Trig.drawMessage(g, maxSkillText, null, null, 65280, 0);
        }
    }

    public static final void setSubMode(byte mode) {
        subMode = mode;
    }

    public static final byte getSubMode() {
        return subMode;
    }

    /**
     * Resets all purchase state and loads the list pair chosen by shopType.
     */
    public static final void initBuyMenu() {
        goldShortShown = false;
        buySucceeded = false;
        buyQuantity = 0;
        buyMenuOpen = false;
        if (shopType == 0) {
            equipList.load(1);
            materialList.load(4);
        } else {
            equipList.load(0);
            materialList.load(5);
        }
        equipList.refresh();
        materialList.refresh();
        buyFlag = false;
        totalCost = 0;
        bagFullShown = false;
        animTick = 0;
    }

    public static final void resetLists() {
        materialList.reset();
        equipList.reset();
    }

    public static final void updateBuyMenu() {
        // The goldShortShown popup closes only on key code 20480 or 8192, and any other key leaves
        // it up. The success and bag-full popups close on any key.
        if (goldShortShown) {
            if (KeyInput.isPressed(20480)) {
                goldShortShown = false;
                return;
            }
            if (KeyInput.isPressed(8192)) {
                goldShortShown = false;
            }
            return;
        }
        if (KeyInput.anyPressed() && goldShortShown) {
            goldShortShown = false;
            return;
        }
        // A success popup clears on a key and ends the frame.
        if (KeyInput.anyPressed() && buySucceeded) {
            buySucceeded = false;
            return;
        }
        if (bagFullShown) {
            if (KeyInput.anyPressed()) {
                bagFullShown = false;
            }
            return;
        }
        if (KeyInput.isPressed(20480)) {
            // The first confirm opens the quantity panel with a quantity of 1.
            if (!buyMenuOpen) {
                buyMenuOpen = true;
                buyQuantity = 1;
                buyFlag = true;
                return;
            }
            if (buyMenuOpen) {
                // For example, price 30 and quantity 3 cost 90, which is refused when player stat
                // 14 is below 90.
                totalCost = materialList.current().price() * buyQuantity;
                if (totalCost > player.stats[14]) {
                    goldShortShown = true;
                    return;
                }
                // The bag limit of 12 counts equipList's current size plus the quantity, whatever
                // shopType is set.
                if (equipList.size() + buyQuantity > 12) {
                    bagFullShown = true;
                    return;
                }
                // Past the two checks above this condition holds. The cost is deducted once, then
                // one item per unit is created from the goods' levelStats[0] and levelStats[1].
                if (totalCost <= player.stats[14]) {
                    buySucceeded = true;
                    player.stats[14] -= totalCost;
                    for (int idx = 0; idx < buyQuantity; idx++) {
                        Equipment bought = Equipment.create(materialList.current().levelStats[0], materialList.current().levelStats[1]);
                        // shopType 0 adds each item with addEquipment and reloads equipList with
                        // mode 1. Other values use addItem and mode 0, so equipList.size()
                        // reflects the bag for the next purchase.
                        if (shopType == 0) {
                            player.addEquipment(bought);
                            equipList.refresh();
                            equipList.load(1);
                        } else {
                            player.addItem(bought);
                            equipList.refresh();
                            equipList.load(0);
                        }
                    }
                    // The panel stays open after a purchase, and the success popup shows until a
                    // key clears it.
                    return;
                }
            }
        }
        // Quantity never drops below 1 and has no upper bound here. The gold and bag checks refuse
        // values that are too large.
        if (KeyInput.isPressed(4) && buyMenuOpen) {
            if (buyQuantity > 1) {
                buyQuantity--;
            }
        } else if (KeyInput.isPressed(8) && buyMenuOpen) {
            buyQuantity++;
        }
        // With the panel closed, key codes 1 and 2 move through the goods, wrapping at both ends.
        if (KeyInput.isPressed(1) && !buyMenuOpen) {
            materialList.cursor--;
            if (materialList.cursor < 0) {
                materialList.cursor = materialList.size() - 1;
            }
        } else if (KeyInput.isPressed(2) && !buyMenuOpen) {
            materialList.cursor++;
            if (materialList.cursor > materialList.size() - 1) {
                materialList.cursor = 0;
            }
        }
        // Key code 8192 closes the panel first. Only with the panel closed and buyFlag clear does
        // it leave the shop, resetting both lists. Scene 16 reloads itself, and other scenes go to
        // scene 4.
        if (KeyInput.isPressed(8192) && buyMenuOpen) {
            buyMenuOpen = false;
            buyFlag = false;
            return;
        }
        if (KeyInput.isPressed(8192) && !buyMenuOpen && !buyFlag) {
            if (GameWorld.sceneId == 16) {
                resetLists();
                GameWorld.goTo(GameWorld.sceneId);
                return;
            }
            resetLists();
            GameWorld.goTo(4);
        }
    }

    public static final void paintBuyMenu(Graphics g) {
        Trig.fillPanel(g, 65, 64, 231, 231, 3613504);
        UiLayout.drawCursor(g, 6, 0);
        if (GameWorld.images[1] != null) {
            // Hero stat 14 is drawn 12 pixels left of the anchor of cell (6, 13), and only when
            // image 1 is loaded.
            UiLayout.setCursor(6, 13);
            Trig.drawImageText(g, GameWorld.images[1], GameWorld.hero.stats[14] + "", origin[0] - 12, origin[1], 20, 12);
        }
        int arrowFrame;
        // Arrow frame 6 at the first item, 8 at the last, and 7 in between.
        if (materialList.cursor < 1) {
            arrowFrame = 6;
        } else if (materialList.cursor >= materialList.size() - 1) {
            arrowFrame = 8;
        } else {
            arrowFrame = 7;
        }
        UiLayout.drawSprite(UiLayout.spriteSheet, g, 1, 1, 6, arrowFrame);
        UiLayout.setCursor(6, 12);
        UiLayout.drawTextBlock(g, materialList.current().description(), 6, 5, 20, 16777215, 0, 0, 0);
        int barY;
        // Scroll marker between y 93 and 188. For example, cursor 2 of 10 gives 93 + 190 / 10 =
        // 112.
        if (materialList.cursor < 1) {
            barY = 93;
        } else if (materialList.cursor >= materialList.size() - 1) {
            barY = 188;
        } else {
            barY = 93 + materialList.cursor * 95 / materialList.size();
        }
        UiLayout.drawBox(g, 5, 1, origin[0] + 3, barY, false);
        animTick--;
        if (animTick < -50) {
            animTick = 50;
        }
        int itemIdx = 0;
        // three rows are visible, keeping the selection inside the window
        for (int row = 0; row < 3; row++) {
            // Cursor 0 shows items 0 to 2. A cursor from 1 to size - 3 shows cursor - 1 to cursor
            // + 1, and anything above that shows the last three. With 6 goods and cursor 5, items
            // 3 to 5 show. The window assumes at least three goods.
            if (materialList.cursor < 1) {
                itemIdx = materialList.cursor + row;
            } else if (materialList.cursor >= 1 && materialList.cursor <= materialList.size() - 3) {
                itemIdx = materialList.cursor + row - 1;
            } else if (materialList.cursor > materialList.size() - 3) {
                itemIdx = materialList.size() - 3 + row;
            }
            Equipment goods = materialList.itemAt(itemIdx);
            UiLayout.getRect(6, 2 + row);
            UiLayout.drawLabel(g, goods.name(), 6, 2 + row, 16777215, 0, 20);
            // Each row places and draws the shared sprite before moving to the next row.
            placeIconAtCell(6, 6 + row, goods.spriteId());
            GameWorld.drawEffect(g, effectSprite);
            UiLayout.drawLabel(g, goods.price() + "", 6, 9 + row, 16777215, 0, 20);
        }
        // The quantity panel shows unit price times quantity, recomputed on each paint, and the
        // quantity itself.
        if (buyMenuOpen) {
            Trig.fillPanel(g, 65, 81, 229, 138, 870484);
            UiLayout.drawBox(g, 19, 0, 180, 150, false);
            Trig.drawString(g, "\u8d2d\u4e70", 178, 88, 17, 16777215, 0);
            Trig.drawString(g, "\u786e\u5b9a", 97, 175, 17, 16777215, 0);
            Trig.drawString(g, "\u8fd4\u56de", 263, 175, 17, 16777215, 0);
            Trig.drawString(g, materialList.current().price() * buyQuantity + "", 175, 158, 17, 16777215, 0);
            Trig.drawString(g, buyQuantity + "", 175, 123, 17, 16777215, 0);
        }
        // At most one popup shows, in this priority: success, goldShortShown, bag full.
        if (buySucceeded) {
            Trig.drawMessage(g, buyOkText, null, null, 65280, 0);
            return;
        }
        if (goldShortShown) {
            Trig.drawMessage(g, goldShortText, null, null, 65280, 0);
            return;
        }
        if (bagFullShown) {
            Trig.drawMessage(g, bagFullText, null, null, 65280, 0);
        }
    }

    public static final void paintDialog(Graphics g, int style) {
        // Style 0 draws dialog (8, 2) and style 1 dialog (8, 1); any other style draws nothing.
        switch (style) {
            case 0:
                UiLayout.drawDialog(g, 8, 2);
                return;
            case 1:
                UiLayout.drawDialog(g, 8, 1);
                break;
            default:
                break;
        }
    }

    public static final void resetListScroll() {
        UiLayout.listScroll.position = 0;
    }

    public static final void paintLayout(Graphics g, int group, int item) {
        UiLayout.drawLayout(g, group, item);
    }

    /**
     * Draws three 48-pixel bars at y 8, 18 and 28, filled from x 49. The gap is 48 * (max -
     * current) / max, so max 200 with current 150 gives 12 and a bar 36 wide. A gap outside 0..48
     * skips that bar. Stats 1, 3 and 11 must be nonzero.
     */
    public static final void paintStatusBars(Graphics g) {
        UiLayout.drawGroup(g, 12, 1);
        UiLayout.drawSprite(UiLayout.statusSheet, g, 2, GameWorld.hero.stats[34], 12, 2);
        UiLayout.drawSprite(UiLayout.statusSheet, g, 1, GameWorld.hero.stats[34], 12, 5);
        UiLayout.drawSprite(UiLayout.spriteSheet, g, 19, 1, 12, 6);
        UiLayout.drawSprite(UiLayout.spriteSheet, g, 19, 2, 12, 7);
        int hpGap = 48 * (GameWorld.hero.stats[1] - GameWorld.hero.stats[0]) / GameWorld.hero.stats[1];
        if (hpGap >= 0 && hpGap <= 48) {
            g.setColor(14423100);
            g.fillRect(49, 8, 48 - hpGap, 4);
        }
        int mpGap = 48 * (GameWorld.hero.stats[3] - GameWorld.hero.stats[2]) / GameWorld.hero.stats[3];
        if (mpGap >= 0 && mpGap <= 48) {
            g.setColor(255);
            g.fillRect(49, 18, 48 - mpGap, 4);
        }
        int expGap = 48 * (GameWorld.hero.stats[11] - GameWorld.hero.stats[35]) / GameWorld.hero.stats[11];
        if (expGap >= 0 && expGap <= 48) {
            g.setColor(16753920);
            g.fillRect(49, 28, 48 - expGap, 4);
        }
    }

    /**
     * Routes taps by currentPage. Most targets follow one pattern: a tap on an unselected entry
     * selects it, and a tap on the selected one sends code 5 to the canvas. On most pages box 12
     * sends code 7 and box 11 sends code 6, so touch reuses the key handling in the page updates.
     */
    public static final void handlePointer(int x, int y) {
        switch (currentPage) {
            case 0:
                // Boxes 6 to 10 map to category cells 0 to 4.
                if (hitTest(x, y, hitBoxes[6])) {
                    if (categoryIndex != 0) {
                        categoryIndex = 0;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[7])) {
                    if (categoryIndex != 1) {
                        categoryIndex = 1;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[8])) {
                    if (categoryIndex != 2) {
                        categoryIndex = 2;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[9])) {
                    if (categoryIndex != 3) {
                        categoryIndex = 3;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[10])) {
                    if (categoryIndex != 4) {
                        categoryIndex = 4;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                break;
            case 1:
            case 5:
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                break;
            case 2:
                // The two panel boxes switch focus only when no menu is open and none of
                // cannotUseHere, decomposeShown and decomposeFailed is set.
                if (hitTest(x, y, hitBoxes[34])) {
                    if (!cannotUseHere && !decomposeShown && !decomposeFailed && !actionMenuOpen && !materialMenuOpen && activePanel != 1) {
                        activePanel = 1;
                    }
                } else if (hitTest(x, y, hitBoxes[35]) && !cannotUseHere && !decomposeShown && !decomposeFailed && !actionMenuOpen && !materialMenuOpen && activePanel != 0) {
                    activePanel = 0;
                }
                // These soft-key taps do not return, so the cell checks below still run for the
                // same tap.
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                } else if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                }
                if (activePanel == 1) {
                    // While a popup is up, any tap sends code 5 and ends.
                    if (cannotUseHere) {
                        gameCanvas.keyPressed(5);
                        return;
                    }
                    if (decomposeShown) {
                        gameCanvas.keyPressed(5);
                        return;
                    }
                    if (decomposeFailed) {
                        gameCanvas.keyPressed(5);
                        return;
                    }
                    if (!actionMenuOpen) {
                        // Cell n maps to cursor size - n - 1, matching paintBagPage, so with 5
                        // items cell 0 is cursor 4. Cells beyond the list size are ignored.
                        for (int cell = 0; cell < 12; cell++) {
                            if (hitTest(x, y, hitBoxes[13 + cell]) && cell < equipList.size() && cell > -1) {
                                if (equipList.cursor != equipList.size() - cell - 1) {
                                    equipList.cursor = equipList.size() - cell - 1;
                                    return;
                                }
                                gameCanvas.keyPressed(5);
                                return;
                            }
                        }
                        return;
                    }
                    if (actionMenuOpen) {
                        int optionCount;
                        int firstBox;
                        // Uses boxes 28 and 29 for the two-option menu and 25 to 27 for the
                        // three-option one, matching the option counts in updateBagPage.
                        if (GameWorld.hero.canEquip(equipList.current())) {
                            optionCount = 2;
                            firstBox = 28;
                        } else {
                            optionCount = 3;
                            firstBox = 25;
                        }
                        for (int option = 0; option < optionCount; option++) {
                            if (hitTest(x, y, hitBoxes[firstBox + option])) {
                                if (menuCursor != option) {
                                    menuCursor = option;
                                    return;
                                }
                                gameCanvas.keyPressed(5);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                if (activePanel == 0) {
                    if (!materialMenuOpen) {
                        // Material cells use boxes 30 to 33 with the same reversed mapping.
                        for (int cell = 0; cell < 4; cell++) {
                            if (hitTest(x, y, hitBoxes[30 + cell]) && cell < materialList.size() && cell > -1) {
                                if (materialList.cursor != materialList.size() - cell - 1) {
                                    materialList.cursor = materialList.size() - cell - 1;
                                    return;
                                }
                                gameCanvas.keyPressed(5);
                                return;
                            }
                        }
                        return;
                    }
                    if (materialMenuOpen) {
                        for (int option = 0; option < 2; option++) {
                            if (hitTest(x, y, hitBoxes[28 + option])) {
                                if (menuCursor != option) {
                                    menuCursor = option;
                                    return;
                                }
                                gameCanvas.keyPressed(5);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                break;
            case 3:
                // Box 12 or box 36 sends code 7, and box 11 sends code 6.
                if (!hitTest(x, y, hitBoxes[12]) && !hitTest(x, y, hitBoxes[36])) {
                    if (hitTest(x, y, hitBoxes[11])) {
                        gameCanvas.keyPressed(6);
                        return;
                    }
                    break;
                }
                gameCanvas.keyPressed(7);
                return;
            case 4: {
                // Rows 37 to 39 set equipList.cursor to 0..2, and a tap on the current row sends
                // code 6 rather than 5. The soft-key boxes are still checked afterwards.
                int row = 0;
                while (row < 3) {
                    if (!hitTest(x, y, hitBoxes[37 + row])) {
                        row++;
                        continue;
                    }
                    if (equipList.cursor != row) {
                        equipList.cursor = row;
                    } else {
                        gameCanvas.keyPressed(6);
                    }
                    break;
                }
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                break;
            }
            case 6:
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                // Boxes 46 and 45 repeat codes 7 and 6.
                if (hitTest(x, y, hitBoxes[46])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[45])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                break;
            case 7:
                // Boxes 0 and 1 send codes 3 and 4, and boxes 2 to 5 select pause options 0 to 3.
                if (hitTest(x, y, hitBoxes[0])) {
                    gameCanvas.keyPressed(3);
                    return;
                }
                if (hitTest(x, y, hitBoxes[1])) {
                    gameCanvas.keyPressed(4);
                    return;
                }
                if (hitTest(x, y, hitBoxes[2])) {
                    if (pauseOption != 0) {
                        pauseOption = 0;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[3])) {
                    if (pauseOption != 1) {
                        pauseOption = 1;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[4])) {
                    if (pauseOption != 2) {
                        pauseOption = 2;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[5])) {
                    if (pauseOption != 3) {
                        pauseOption = 3;
                        return;
                    }
                    gameCanvas.keyPressed(5);
                    return;
                }
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                // Boxes 44 and 43 repeat codes 7 and 6.
                if (hitTest(x, y, hitBoxes[44])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[43])) {
                    gameCanvas.keyPressed(6);
                    return;
                }
                break;
            case 14: {
                int slot = 0;
                while (slot < 3) {
                    // Taps on locked slots are ignored. A tap on the selected unlocked slot sends
                    // code 6.
                    if (!hitTest(x, y, hitBoxes[40 + slot])) {
                        slot++;
                        continue;
                    }
                    if (GameState.flags[56 + slot] >= 1) {
                        if (selectedSlot != slot) {
                            selectedSlot = slot;
                        } else {
                            gameCanvas.keyPressed(6);
                        }
                    }
                    break;
                }
                if (hitTest(x, y, hitBoxes[12])) {
                    gameCanvas.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[11])) {
                    gameCanvas.keyPressed(6);
                }
                break;
            }
            default:
                break;
        }
    }

    public static final boolean hitTest(int x, int y, int[] box) {
        // Edges are inclusive on all sides, so {50, 88, 30, 30} accepts x from 50 to 80 and y from
        // 88 to 118, 31 pixels each way.
        if (box[0] <= x && box[2] + box[0] >= x && box[1] <= y && box[3] + box[1] >= y) {
            return true;
        }
        return false;
    }
}
