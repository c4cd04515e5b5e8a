package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's content as plain data: classes, animation templates, the level table (24 values an
 * actor), events and scripts. Art is placeholder boxes made in code.
 */
public final class ActorTypes {
    // Per class. typeOf: 0 plain, 1 coin, 2 script director, 3 effect, 5 potion drop,
    // 60/61/62 companions, 63 companion item, 100 enemy. typeFlags: 8 moves through tiles,
    // 128 gives rewards on death.
    public static final int[] typeOf = {0, 2, 100, 100, 100, 60, 61, 62, 63, 63, 0, 1, 3, 5};
    /**
     * An entry of 136 is 128 + 8: the enemy moves through tiles and gives rewards on death.
     */
    public static final int[] typeFlags = {8, 0, 136, 136, 136, 0, 0, 0, 0, 0, 0, 8, 0, 8};
    /**
     * Index into animTemplates for each class, in the same class order as typeOf.
     */
    public static final int[] animIds = {0, 3, 1, 1, 1, 2, 2, 2, 4, 5, 6, 7, 8, 9};

    /** Starting combat stats a class, as {stat index, value} pairs. */
    public static final short[][] classStats = {
        {0, 100, 1, 100, 2, 100, 3, 100, 4, 12, 5, 2, 6, 10, 11, 10, 14, 200, 19, 1, 36, 3},
        {}, {0, 60, 1, 60, 4, 8, 5, 1, 6, 5, 35, 6, 40, 1}, {0, 60, 1, 60, 4, 8, 5, 1, 6, 5, 35, 6, 40, 2},
        {0, 60, 1, 60, 4, 8, 5, 1, 6, 5, 35, 6, 40, 3}, {4, 15}, {4, 15}, {4, 15}, {4, 10}, {}, {}, {}, {}, {}};

    // Template row 0: {colour, body l, t, r, b, attack l, t, r, b}. Row m + 1, motion m: {vx, vy,
    // ax, ay, frames, ticks, event frame, reaction motion, speed, push, mode}.
    private static final int[] IDLE = {0, 0, 0, 0, 4, 4, -1, 0, 0, 0, 0};
    /**
     * Animation clamps a motion to the rows present, so any motion asked of a two-row template
     * such as the director's plays its only motion.
     */
    public static final int[][][] animTemplates = {
        // 0 hero: idle, walk, jump, fall, attack, hurt, die, 7..12 idle, 13 weapon skill
        {{0x3070ff, -8, -32, 8, 0, 6, -28, 34, -6}, IDLE, {0, 0, 0, 0, 4, 3, -1, 0, 0, 0, 0},
            {0, -12, 0, 1, 4, 4, -1, 0, 0, 0, 0}, {0, 0, 0, 1, 4, 4, -1, 0, 0, 0, 0},
            {0, 0, 0, 0, 4, 2, 1, 3, 2, 4, 2}, {0, 0, 0, 0, 3, 3, -1, 0, 0, 0, 0},
            {0, 0, 0, 1, 6, 4, -1, 0, 0, 0, 0}, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE,
            {0, 0, 0, 0, 6, 2, 2, 3, 3, 10, 2}},
        // 1 enemy: idle, walk, attack, hurt, die
        {{0xd04040, -10, -30, 10, 0, 4, -26, 30, -4}, IDLE, {2, 0, 0, 0, 4, 4, -1, 0, 0, 0, 0},
            {0, 0, 0, 0, 5, 4, 3, 5, 2, 6, 2}, {0, 0, 0, 0, 3, 3, -1, 0, 0, 0, 0},
            {0, 0, 0, 0, 6, 3, -1, 0, 0, 0, 0}},
        // 2 companion: idle, act, move, effect, 4 and 5 skill moves
        {{0x40d040, -6, -12, 6, 0, 0, 0, 0, 0}, IDLE, {0, 0, 0, 0, 6, 3, -1, 0, 0, 0, 0}, IDLE,
            {0, 0, 0, 0, 6, 2, -1, 0, 0, 0, 0}, {0, 0, 0, 0, 4, 3, -1, 0, 0, 0, 0},
            {0, 0, 0, 0, 4, 3, -1, 0, 0, 0, 0}},
        // 3 script director
        {{0, 0, 0, 1, 1, 0, 0, 0, 0}, IDLE},
        // 4 projectile, 5 skill item: the event on frame 0 is the hit they deal
        {{0xffff40, -3, -3, 3, 3, 0, 0, 0, 0}, {0, 0, 0, 0, 1, 1, 0, 3, 1, 4, 2}},
        {{0xa040ff, -8, -8, 8, 8, 0, 0, 0, 0}, {0, 0, 0, 0, 8, 3, 0, 3, 2, 0, 2}},
        // 6 NPC: idle, appear
        {{0xffa040, -8, -32, 8, 0, 0, 0, 0, 0}, IDLE, {0, 0, 0, 0, 4, 3, -1, 0, 0, 0, 0}},
        // 7 coin, 8 hit effect, 9 potion drop
        {{0xffd700, -4, -8, 4, 0, 0, 0, 0, 0}, IDLE},
        {{0xffffff, -6, -6, 6, 6, 0, 0, 0, 0}, {0, 0, 0, 0, 3, 2, -1, 0, 0, 0, 0}},
        {{0xff4080, -4, -8, 4, 0, 0, 0, 0, 0}, IDLE}};
    public static short commonAnim0 = 8, commonAnim1 = 8, commonAnim2 = 8, commonAnim3 = 8;

    /** Item icon sheets: plain coloured boxes, one frame an item sprite id. */
    public static Image[] sprites;
    public static short defaultSpriteId = 0;
    public static int soundId = 0;

    // The level table, 24 values an actor: 0 class, 1 aim height, 2 flags, 3 action, 4 priority,
    // 5 event (-1 none), 7 motion, 8/9 x/y, 10..13 trigger rect, 15..23 the type's settings.
    // Actors: 0 hero, 1 director, 2..4 enemies, 5..7 companions, 8 shot, 9 skill item, 10 NPC,
    // 11 hub NPC, 12 coin, 13 hit effect, 14 potion drop.
    public static final int[] statBases = {0, 24, 48, 72, 96, 120, 144, 168, 192, 216, 240, 264, 288, 312, 336};
    /**
     * Row n starts at statBases[n] = n * 24, so 15 rows make 360 values. The first NPC stands at x
     * 140, and its trigger rect 124..156 spans 16 pixels either side, from y 280 down to 320.
     * Actors 10 and 11 share class 10 but run events 0 and 1.
     */
    private static final short[] LEVEL = {
        0, -16, 8, 0, 5, -1, 0, 0, 48, 319, 0, 0, 0, 0, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0,
        1, 0, 0, 0, 0, -1, 0, 0, 140, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        2, 0, 8, 0, 3, -1, 0, 0, 560, 319, 0, 0, 0, 0, 0, 100, 3, 50, 0, 0, 0, 1, 12, 14,
        3, 0, 8, 0, 3, -1, 0, 0, 720, 319, 0, 0, 0, 0, 0, 100, 3, 50, 0, 0, 0, 1, 12, 14,
        4, 0, 8, 0, 3, -1, 0, 0, 880, 319, 0, 0, 0, 0, 0, 100, 3, 50, 0, 0, 0, 1, 12, 14,
        5, 0, 0, 0, 6, -1, 0, 0, 48, 260, 0, 0, 0, 0, 0, 3, 10, 30, 1, -1, 0, 0, 0, 0,
        6, 0, 0, 0, 6, -1, 0, 0, 48, 260, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0,
        7, 0, 0, 0, 6, -1, 0, 0, 48, 260, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0,
        8, 0, 0, 0, 7, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        9, 0, 0, 0, 7, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        10, 0, 8, 0, 2, 0, 0, 0, 140, 319, 124, 280, 156, 320, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        10, 0, 0, 0, 2, 1, 0, 0, 200, 319, 184, 280, 216, 320, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        11, 0, 0, 0, 4, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0,
        12, 0, 0, 0, 8, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        13, 0, 0, 0, 4, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * This is the working copy that play changes; resetLevel copies LEVEL back over it for each
     * new game.
     */
    public static short[] statValues = new short[LEVEL.length];
    /** The level actors a new game places: hero first, then enemies, companions, the first NPC. */
    public static final int[] startActors = {0, 2, 3, 4, 5, 6, 7, 10};

    // Events by id, as commands: 1 start the actor's script (the commands after it wait for its end);
    // 2 flag, value; 3 open quest; 4 go to scene; 5 summon actor, motion, count; 6 push actor, distance in pixels.
    public static final short[][] events = {
        {2, 56, 1, 2, 57, 1, 2, 58, 1, 3, 0, 3, 1, 5, 11, 1, 2, 1, 6, 0, -48},
        {4, 16}};

    // Scripts: the actor that starts each, the actor of each track, the tracks' 9-byte records
    // {frame code (2), motion, 0, x (2), y (2), flags: 1 face left, 2 hide, 4 despawn, 8 end}
    // and the caption lines the director shows.
    public static final int[] scriptOwners = {10};
    /**
     * Event 0 sets flags 56..58 to 1, opens quests 0 and 1, summons actor 11 with motion 1 and
     * count 2, and starts the script. Once the script ends, it pushes actor 0 48 pixels left. In
     * script 0, track 0 is the director (actor 1) and track 1 is the hero (actor 0).
     */
    public static final int[][] scriptActors = {{1, 0}};
    /**
     * Each record packs 5 values into 9 bytes. Track 0 ends with flags 6 (hide, despawn); track 1
     * ends with flags 9 (face left, end).
     */
    public static final byte[][][] scriptFrames = {{
        records(new int[] {0, 2, 140, 250, 2, 1, 9, 140, 250, 2, 12, 5, 260, 250, 2, 24, 5, 140, 250, 2,
            36, 11, 140, 250, 2, 37, 1, 140, 250, 2, 38, 12, 140, 250, 6}),
        records(new int[] {0, 1, 116, 319, 1, 10, 0, 96, 319, 9})}};
    /**
     * The trailing null clears the caption on the fourth director step.
     */
    public static final String[][] captions = {{"三位伙伴愿意追随你。", "在伙伴页选择出战的伙伴。", "任务已记录在角色菜单中。", null}};

    static {
        // statValues starts as a copy, so play never changes LEVEL itself.
        System.arraycopy(LEVEL, 0, statValues, 0, LEVEL.length);
        // 44 sheets, each a 20-frame strip of 16-pixel boxes; sprite ids up to 18 (skills 13..18)
        // fall inside.
        sprites = new Image[44];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = boxes(20, 16);
        }
    }

    /** Restores the level table for a new game. */
    public static void resetLevel() {
        System.arraycopy(LEVEL, 0, statValues, 0, LEVEL.length);
    }

    private static byte[] records(int[] values) {
        // values.length must be a multiple of 5. Every 5 values give one 9-byte record, so 35
        // values give 7 records, 63 bytes.
        byte[] out = new byte[values.length / 5 * 9];
        for (int i = 0, o = 0; i < values.length; i += 5, o += 9) {
            // Frame code, x and y are stored high byte first; byte 3 stays 0.
            out[o] = (byte) (values[i] >> 8);
            out[o + 1] = (byte) values[i];
            out[o + 2] = (byte) values[i + 1];
            out[o + 4] = (byte) (values[i + 2] >> 8);
            out[o + 5] = (byte) values[i + 2];
            out[o + 6] = (byte) (values[i + 3] >> 8);
            out[o + 7] = (byte) values[i + 3];
            out[o + 8] = (byte) values[i + 4];
        }
        return out;
    }

    /** A strip of frames square boxes of size px, each a different colour. */
    public static Image boxes(int frames, int size) {
        Image strip = Image.createImage(frames * size, size);
        Graphics g = strip.getGraphics();
        for (int f = 0; f < frames; f++) {
            // + binds tighter than &, so the mask keeps the sum to 24 bits; frame 1 is 0x404040 +
            // 0x2f1b0b = 0x6f5b4b.
            g.setColor(0x404040 + f * 0x2f1b0b & 0xffffff);
            // The 1-pixel inset leaves a gap between neighbouring frames.
            g.fillRect(f * size + 1, 1, size - 2, size - 2);
        }
        return strip;
    }
}
