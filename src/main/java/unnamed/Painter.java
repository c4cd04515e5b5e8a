package unnamed;

import java.util.Vector;

/** Damage numbers queued at a screen position; GameWorld.drawHud draws them rising. */
public final class Painter {
    /** Entries {value, x, y, style, age}. */
    public static Vector numbers = new Vector();

    public static void drawNumber(int type, int value, int x, int y, int style, int extra) {
        // Age starts at 0; type and extra are not kept.
        numbers.addElement(new int[] {value, x, y, style, 0});
    }
}
