package unnamed;

/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 32 key 4, 64 key 6, 128 key 1, 256 key 3, 2048 key 0,
 * 4096 fire, 8192 right soft, 16384 left soft.
 */
public final class KeyInput {
    private static int latched;
    private static int pressed;
    private static int down;

    public static synchronized void press(int bits) {
        // latched keeps a press until the next poll, so a tap released before the frame starts
        // still counts once.
        latched |= bits;
        down |= bits;
    }

    public static synchronized void release(int bits) {
        // Only clears held state; a latched press still reaches the next poll.
        down &= ~bits;
    }

    /** Starts a frame: the keys pressed since the last frame become this frame's presses. */
    public static synchronized void poll() {
        pressed = latched;
        latched = 0;
    }

    /** Pressed this frame. */
    public static boolean isPressed(int mask) {
        // Reads what poll() copied; presses arriving mid-frame wait for the next poll.
        return (pressed & mask) != 0;
    }

    /** Held down now. */
    public static boolean isDown(int mask) {
        return (down & mask) != 0;
    }

    public static boolean anyPressed() {
        return pressed != 0;
    }

    public static synchronized void clear() {
        pressed = latched = down = 0;
    }
}
