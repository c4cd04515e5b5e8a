/*
 * A full-screen canvas that runs the game on its own thread. Each pass polls the keys, updates
 * either the open CraftScreen page or the current scene, repaints, then sleeps out the rest of
 * roughly 50 ms. Actors live in a pool of 40 slots, chained into a singly linked list by listHead
 * and nextLinks. allocActor appends to that list and freeDespawned unlinks from it after each play
 * frame, so list order is spawn order. slotMap maps level-actor ids to slots. reset must run
 * before play, because it builds the hero, actors, map and camera that updatePlay and paint read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: its loop, scenes, actor pool and drawing. Scenes: 2 main menu, 4 play, 9 help,
 * 16 service hub, 21 role menu. While a CraftScreen page is open it takes the keys and the screen.
 */
public final class GameWorld extends Canvas implements Runnable {
    /**
     * The size of the actor pool; allocActor returns null once all 40 slots are taken.
     */
    public static final int SLOTS = 40;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT, TOP_CENTRE = Graphics.TOP | Graphics.HCENTER;
    /**
     * Hub entries, picked by hubCursor in updateHub; the last entry returns to play.
     */
    private static final String[] HUB = {"锻造", "装备商店", "道具商店", "技能", "离开"};
    private static final String[] HELP = {"左右/4 6: 移动", "上/2: 跳跃", "确定/5: 攻击", "1: 武器技能(怒气满时)",
        "3: 换下一把武器", "0: 伙伴", "右软键: 暂停菜单", "", "右软键: 返回"};

    public static Hero hero;
    /**
     * Indexed by slot; a null entry is a free slot, which is how allocActor finds one.
     */
    public static Actor[] actors = new Actor[SLOTS];
    /** The slot of each level actor, -1 when it is not active. */
    public static int[] slotMap = new int[ActorTypes.statBases.length];
    /**
     * The first slot of the live-actor list, or -1 when the list is empty.
     */
    public static int listHead = -1;
    public static int[] nextLinks = new int[SLOTS];
    /**
     * updatePlay stores the next slot here before an actor ticks, then continues its walk from
     * this value.
     */
    public static int listCursor = -1;
    public static Actor controlled;
    public static int controlledId = -1;
    /**
     * -1 while no script runs; otherwise the index into ActorTypes.captions and the other script
     * tables.
     */
    public static int activeGroup = -1;
    /**
     * Script time: stepScript sets it to frameCounter / 3, so it rises once every three frames.
     */
    public static int frameCode;
    public static int frameCounter;
    public static int sceneId = 2;
    /** Digit strips: [0] 11 columns, [1] 12, [2] 10, [3] 11 ('/' after the digits). */
    public static Image[] images;
    public static Image hudLeft, hudRight;
    public static TileMap tileMap;
    /** True while a CraftScreen page has the keys. */
    public static boolean pageOpen;
    private static int hubCursor;
    private static int captionIndex;
    /** The level actor a spawned copy is made from (see Actor.spawn). */
    private static int lastLoaded;
    /**
     * The loop in run continues while this is true.
     */
    private boolean running;

    public GameWorld() {
        // Full-screen mode is set before any drawing, so paint can assume the whole 360 by 360
        // area.
        setFullScreenMode(true);
        loadImages();
    }

    /** Placeholder art: digit strips drawn from the system font, and the two soft-key labels. */
    public static void loadImages() {
        images = new Image[] {digits(11), digits(12), digits(10), digits(11)};
        hudLeft = label("确定");
        hudRight = label("返回");
    }

    private static Image digits(int columns) {
        // Each column is 10 pixels wide and 14 tall. Columns from 10 up hold '/', so digits(12)
        // has '/' in both columns 10 and 11.
        Image strip = Image.createImage(columns * 10, 14);
        Graphics g = strip.getGraphics();
        g.setColor(0x202020);
        g.fillRect(0, 0, strip.getWidth(), 14);
        g.setColor(0xffffff);
        g.setFont(javax.microedition.lcdui.Font.getFont(0, 0, javax.microedition.lcdui.Font.SIZE_SMALL));
        for (int c = 0; c < columns; c++) {
            // Each character is centred in its column, at x = c * 10 + 5.
            g.drawChar(c < 10 ? (char) ('0' + c) : '/', c * 10 + 5, 0, TOP_CENTRE);
        }
        return strip;
    }

    private static Image label(String text) {
        Image img = Image.createImage(50, 24);
        Graphics g = img.getGraphics();
        Trig.fillPanel(g, 0, 0, 50, 24, 0x304060);
        Trig.drawString(g, text, 25, 4, TOP_CENTRE, 0xffffff, -1);
        return img;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            // The sleep covers what is left of a 50 ms frame. For example, a frame that took 32 ms
            // sleeps 18 ms, and one that overran still sleeps 1 ms.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop by returning from run.
                return;
            }
        }
    }

    /** One frame of the scene, or of the open page. */
    public static void update() {
        // Keys are polled once, before anything else, so the page or scene sees one key state for
        // the whole frame.
        KeyInput.poll();
        // An open page takes the frame: the scene below neither updates nor moves.
        if (pageOpen) {
            CraftScreen.updateCurrentPage();
            return;
        }
        switch (sceneId) {
            case 2:
                // 20480 is 4096 | 16384, so either fire or the left soft key starts a new game.
                if (KeyInput.isPressed(20480)) {
                    reset(true);
                    goTo(4);
                }
                break;
            case 4:
                updatePlay();
                break;
            case 9:
                // 8192 is the right soft key.
                if (KeyInput.isPressed(8192)) {
                    goTo(4);
                }
                break;
            case 16:
                updateHub();
                break;
            default:
                break;
        }
    }

    public static boolean isActive(int id) {
        return sceneId == id;
    }

    /** Closes any page and enters a scene; the role menu opens page 0. */
    public static void goTo(int scene) {
        // Any open page closes first, so the new scene gets the keys.
        pageOpen = false;
        sceneId = scene;
        // Entering scene 21 opens page 0, which sets pageOpen again.
        if (scene == 21) {
            openPage(0);
        }
    }

    public static void openPage(int page) {
        pageOpen = true;
        CraftScreen.openPage(page);
    }

    private static void updateHub() {
        if (KeyInput.isPressed(1)) {
            // Adding HUB.length - 1 steps back one entry without going negative, so from 0 the
            // cursor wraps to 4.
            hubCursor = (hubCursor + HUB.length - 1) % HUB.length;
        } else if (KeyInput.isPressed(2)) {
            hubCursor = (hubCursor + 1) % HUB.length;
        }
        if (KeyInput.isPressed(8192)) {
            goTo(4);
        } else if (KeyInput.isPressed(20480)) {
            switch (hubCursor) {
                case 0:
                    openPage(3);
                    break;
                case 1:
                case 2:
                    // Cursor 1 gives shopType 0 and cursor 2 gives shopType 1, then both open page
                    // 6.
                    CraftScreen.shopType = hubCursor - 1;
                    openPage(6);
                    break;
                case 3:
                    openPage(4);
                    break;
                // This covers the leave entry.
                default:
                    goTo(4);
                    break;
            }
        }
    }

    /** A new game: the level table, flags, quests, actors, hero and map back to their start. */
    public static void reset(boolean full) {
        // The level table is restored first, because allocActor below reads each actor's class
        // from statValues.
        ActorTypes.resetLevel();
        GameState.reset();
        // A new array drops every old actor. The loops below mark every link and every slotMap
        // entry as empty.
        actors = new Actor[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            nextLinks[i] = -1;
        }
        for (int i = 0; i < slotMap.length; i++) {
            slotMap[i] = -1;
        }
        listHead = listCursor = -1;
        controlled = null;
        controlledId = -1;
        activeGroup = -1;
        Camera.focus = null;
        Hud.shown = true;
        Hud.mode = 0;
        Hud.caption = null;
        Hud.noticeTimer = 0;
        Painter.numbers.removeAllElements();
        // The array is empty here, so the hero takes slot 0. The cast holds because level actor 0
        // has class 0, which allocActor always builds as a Hero.
        hero = (Hero) allocActor(0, false);
        hero.reset();
        CraftScreen.player = hero;
        // The loop starts at 1, since the first entry is the hero, placed above.
        for (int i = 1; i < ActorTypes.startActors.length; i++) {
            allocActor(ActorTypes.startActors[i], false).reset();
        }
        // The map is built only after the actors. The camera is then centred on the hero and the
        // map scrolled with a forced redraw.
        TileMap.map = new TileSetData();
        tileMap = new TileMap(TileMap.map);
        TileMap.createBuffer();
        TileMap.initScroll(0);
        TileMap.visible = true;
        hero.applyCameraOffset();
        Camera.updateCamera(false);
        tileMap.scrollTo(Camera.cameraX, Camera.cameraY, true);
    }

    /**
     * A free slot with an object of the class's type, activated and linked at the list's end.
     * actorId -1 makes a spawned copy of the actor last passed to ensureLoaded.
     */
    public static Actor allocActor(int actorId, boolean allowInactive) {
        // A linear scan for the first free slot.
        int slot = 0;
        while (slot < SLOTS && actors[slot] != null) {
            slot++;
        }
        if (slot == SLOTS) {
            return null;
        }
        // The class is the first value of the actor's row in the level table. For example, actor 2
        // gives statBases[2] = 48, LEVEL[48] = 2 and typeOf[2] = 100, so the actor is an Enemy.
        int classId = ActorTypes.statValues[ActorTypes.statBases[actorId >= 0 ? actorId : lastLoaded]];
        int type = ActorTypes.typeOf[classId];
        // Class 0 is always a Hero, whatever its type. Types 60 to 62 are companions and type 63
        // is the companion item.
        Actor a = classId == 0 ? new Hero() : type == 100 ? new Enemy() : type >= 60 && type <= 62 ? new UnitController()
            : type == 63 ? new TargetLock() : new Actor();
        a.slot = -1;
        // If activation fails, nothing is stored or linked and the slot stays free.
        if (!a.activate(slot, actorId, allowInactive)) {
            return null;
        }
        actors[slot] = a;
        // Spawned copies (actorId -1) get no slotMap entry, so ensureLoaded never finds them.
        if (actorId >= 0) {
            slotMap[actorId] = slot;
        }
        nextLinks[slot] = -1;
        // The actor is appended at the tail by walking the whole list.
        if (listHead == -1) {
            listHead = slot;
        } else {
            int i = listHead;
            while (nextLinks[i] != -1) {
                i = nextLinks[i];
            }
            nextLinks[i] = slot;
        }
        return a;
    }

    public static Actor getActor(int slot) {
        return actors[slot];
    }

    /** Activates and resets a level actor that is not active. */
    public static void ensureLoaded(int actorId) {
        // This is set even when the actor is already active, so a later allocActor(-1) copies this
        // actor.
        lastLoaded = actorId;
        if (slotMap[actorId] < 0) {
            Actor a = allocActor(actorId, true);
            if (a != null) {
                a.reset();
            }
        }
    }

    /** The script that actorId starts, or -1; its tracks' actors are loaded and set to play. */
    public static int resolveGroup(int actorId) {
        // The first script whose owner matches is used.
        for (int group = 0; group < ActorTypes.scriptOwners.length; group++) {
            if (ActorTypes.scriptOwners[group] == actorId) {
                int[] tracks = ActorTypes.scriptActors[group];
                for (int t = 0; t < tracks.length; t++) {
                    ensureLoaded(tracks[t]);
                    Actor a = actors[slotMap[tracks[t]]];
                    // Each track's actor plays track t of the script from its first record.
                    a.frameIndex = t;
                    a.frameCursor = 0;
                }
                frameCounter = 0;
                captionIndex = 0;
                // The camera follows the first track's actor while the script runs.
                Camera.focus = actors[slotMap[tracks[0]]];
                return group;
            }
        }
        return -1;
    }

    /** The director's step: shows the running script's next caption line. */
    public static void onScriptStep() {
        // Needs activeGroup >= 0. Once captionIndex passes the last line, or meets a null entry,
        // the caption is cleared.
        String[] lines = ActorTypes.captions[activeGroup];
        Hud.caption = captionIndex < lines.length ? lines[captionIndex] : null;
        captionIndex++;
    }

    private static void stepScript() {
        frameCode = frameCounter / 3;
        boolean playing = false;
        for (int i = listHead; i != -1; i = nextLinks[i]) {
            Actor a = actors[i];
            // Only actors on a track that still have an animation step; a track counts as playing
            // while its frameIndex stays non-negative.
            if (a.frameIndex >= 0 && a.animation != null) {
                a.stepFrames();
                playing |= a.frameIndex >= 0;
            }
        }
        frameCounter++;
        // When no track plays, the script state is cleared. busy is cleared before resume, so the
        // resumed event's run sets busy again only if it starts another script.
        if (!playing) {
            activeGroup = -1;
            GameState.busy = false;
            Camera.focus = null;
            Hud.caption = null;
            GameState.resume();
        }
    }

    /** One play frame. */
    public static void updatePlay() {
        // The right soft key opens the pause page and skips this frame's world update.
        if (KeyInput.isPressed(8192)) {
            openPage(7);
            return;
        }
        // The '0' key opens the companion page only after at least one companion flag from 56 to
        // 58 is set.
        if (KeyInput.isPressed(2048) && (GameState.flags[56] | GameState.flags[57] | GameState.flags[58]) != 0) {
            openPage(14);
            return;
        }
        // Scripts step before the actors tick, so tracks set positions before movement runs.
        if (activeGroup >= 0) {
            stepScript();
        }
        for (int i = listHead; i != -1; i = listCursor) {
            listCursor = nextLinks[i];
            Actor a = actors[i];
            // Skips actors with no animation, actors for which hasFlag(-2147483520) is true (the
            // same test freeDespawned uses), and actors whose tick returns false. The animation is
            // checked again because tick may release it.
            if (a.animation == null || a.hasFlag(-2147483520) || !a.tick() || a.animation == null) {
                continue;
            }
            // Summoned actors skip updateAnimation.
            if (!a.summoned) {
                a.updateAnimation();
            }
            // Knocked-back actors do not move by velocity; updateSlide moves them instead.
            if (!a.knockedBack) {
                if (a.hasMapFlag(8)) {
                    a.moveWithVelocity();
                } else {
                    a.applyVelocity();
                }
            }
            a.updateSummon();
            if (a.knockedBack) {
                a.updateSlide();
            }
            int type = ActorTypes.typeOf[a.classId];
            if (a.hasFlag(-2147483644)) {
                // Dropped coins and potions stop where they land; effects end with their motion.
                if ((type == 1 || type == 5) && (a.collisionResult & 8) != 0) {
                    a.velX = a.velY = 0;
                }
                if (type == 3 && a.animation.isFinished(4) || a.isOutsideView(64, 64)) {
                    a.despawn(false);
                }
            }
            // An event that has run re-arms once the hero leaves its rect, unless it is used up.
            if (a.triggered && !a.hasFlag(-2147483646) && !a.triggerRectTouches(hero)) {
                a.triggered = false;
            }
        }
        // The hero gains at most one level per frame; stats[19] is his current level.
        if (hero.canLevelUp()) {
            hero.levelUp(hero.stats[19] + 1);
        }
        // Freeing runs after the walk, so no slot is unlinked while the list is being walked.
        freeDespawned();
        // A script's focus takes the camera; without one, the hero has it.
        if (Camera.focus != null) {
            Camera.focus.applyCameraOffset();
        } else {
            hero.applyCameraOffset();
        }
        Camera.updateCamera(true);
        tileMap.scrollTo(Camera.cameraX, Camera.cameraY, true);
    }

    private static void freeDespawned() {
        // prev tracks the last kept slot, so a freed slot's predecessor can be linked past it.
        int prev = -1;
        for (int i = listHead; i != -1; ) {
            int next = nextLinks[i];
            Actor a = actors[i];
            // A flagged actor is only removed when tryDeactivate agrees; otherwise it stays listed
            // and is tried again next frame.
            if (a.hasFlag(-2147483520) && a.tryDeactivate()) {
                if (prev == -1) {
                    listHead = next;
                } else {
                    nextLinks[prev] = next;
                }
                nextLinks[i] = -1;
                // Clearing the slotMap entry lets ensureLoaded activate this level actor again.
                if (a.actorId >= 0) {
                    slotMap[a.actorId] = -1;
                }
                // The nulled slot becomes free for allocActor.
                actors[i] = null;
            } else {
                prev = i;
            }
            i = next;
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 360, 360);
        g.setFont(Fonts.font);
        // An open page draws the whole screen in place of the scene.
        if (pageOpen) {
            CraftScreen.paintScreen(g);
            return;
        }
        if (sceneId == 2 || sceneId == 9) {
            g.setColor(0x101828);
            g.fillRect(0, 0, 360, 360);
            if (sceneId == 2) {
                Trig.drawString(g, "按确定键开始新游戏", 180, 170, TOP_CENTRE, 0xffffff, -1);
            } else {
                for (int i = 0; i < HELP.length; i++) {
                    Trig.drawString(g, HELP[i], 40, 60 + i * 26, TOP_LEFT, 0xffffff, -1);
                }
            }
            return;
        }
        // Play and the hub both draw the world; the hub then adds its panel on top.
        renderLayer(g, 0);
        drawHud(g);
        if (sceneId == 16) {
            Trig.fillBox(g, 0, 0, 360, 360, 0x60000000);
            // The panel height grows with the entries: 5 * 34 + 16 = 186.
            Trig.fillPanel(g, 110, 80, 140, HUB.length * 34 + 16, 0x304060);
            for (int i = 0; i < HUB.length; i++) {
                Trig.drawString(g, (i == hubCursor ? "> " : "  ") + HUB[i], 130, 92 + i * 34, TOP_LEFT,
                    i == hubCursor ? 0xffff00 : 0xffffff, 0);
            }
        }
    }

    /** The map, then every shown actor, the hero last. */
    public static void renderLayer(Graphics g, int layer) {
        g.setClip(0, 0, 360, 360);
        tileMap.paintMap(g, Camera.cameraX, Camera.cameraY);
        // The clip is set again after the map, so actors draw across the full screen whatever clip
        // paintMap leaves.
        g.setClip(0, 0, 360, 360);
        for (int i = listHead; i != -1; i = nextLinks[i]) {
            Actor a = actors[i];
            // The hero is skipped here so that he is drawn last, on top.
            if (a != hero && a.animation != null && a.hasFlag(-2147483640)) {
                a.render(g);
            }
        }
        if (hero.hasFlag(-2147483640)) {
            hero.render(g);
        }
    }

    /** Status bars while the HUD is shown, then the notice, the caption and the damage numbers. */
    public static void drawHud(Graphics g) {
        g.setClip(0, 0, 360, 360);
        if (Hud.shown) {
            CraftScreen.paintStatusBars(g);
        }
        // The notice timer counts down in paint, so the notice lasts that many paints.
        if (Hud.noticeTimer > 0) {
            Hud.noticeTimer--;
            Trig.drawString(g, Hud.NOTICE, 180, 60, TOP_CENTRE, 0xffff00, 0);
        }
        if (Hud.caption != null) {
            Trig.fillPanel(g, 10, 290, 340, 60, 0x203040);
            TextDraw.drawInBox(g, Hud.caption, 0, 20, 300, 320, 40, TOP_LEFT, 0xffffff, -1);
        }
        // The walk runs backwards so that removeElementAt does not skip the next entry. Each
        // number rises 2 pixels per paint and is removed once its age in n[4] passes 15.
        for (int i = Painter.numbers.size() - 1; i >= 0; i--) {
            int[] n = (int[]) Painter.numbers.elementAt(i);
            Trig.drawString(g, "-" + n[0], n[1], n[2] - n[4] * 2, TOP_CENTRE, n[3] == 0 ? 0xff4040 : 0xffff40, 0);
            if (++n[4] > 15) {
                Painter.numbers.removeElementAt(i);
            }
        }
    }

    public static void drawEffect(Graphics g, ItemSprite sprite) {
        sprite.draw(g);
    }

    /** Draws an animation and advances it; true once it has played through. */
    public static boolean drawAnimation(Graphics g, Animation animation) {
        // The frame is drawn before advancing, so the first frame is shown.
        animation.draw(g, null);
        animation.advance();
        return animation.isFinished(4);
    }

    private static int keyBits(int code) {
        // Arrow codes and their digit keys share a bit; for example, up (-1) and '2' both give 1.
        switch (code) {
            case -1: case '2': return 1;
            case -2: case '8': return 2;
            case -3: case 3: return 4;
            case -4: case 4: return 8;
            case '4': return 32;
            case '6': return 64;
            case '1': return 128;
            case '3': return 256;
            case '0': return 2048;
            case -5: case 5: case '5': return 4096;
            case -7: case 7: return 8192;
            case -6: case 6: return 16384;
            default: return 0;
        }
    }

    /** Device key codes, and 3..7 (left, right, fire, left soft, right soft) from a tap. */
    public void keyPressed(int code) {
        KeyInput.press(keyBits(code));
        // Codes 3 to 7 come from taps with no keyReleased, so they are released again straight
        // away.
        if (code >= 3 && code <= 7) {
            KeyInput.release(keyBits(code));
        }
    }

    public void keyReleased(int code) {
        KeyInput.release(keyBits(code));
    }

    public void pointerPressed(int x, int y) {
        // Pointer input only reaches an open page; scenes ignore it.
        if (pageOpen) {
            CraftScreen.handlePointer(x, y);
        }
    }
}
