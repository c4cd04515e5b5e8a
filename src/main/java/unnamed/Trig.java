package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Boxes, random numbers, angles, tile line checks and the text and panel drawing. */
public final class Trig {
    public static Random random = new Random();

    public static boolean boxesOverlap(short[] a, short[] b) {
        // Boxes are {left, top, right, bottom} with inclusive edges, so boxes that only touch
        // overlap.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static void offsetBox(short[] box, int x, int y) {
        box[0] += x;
        box[2] += x;
        box[1] += y;
        box[3] += y;
    }

    /** A whole number from low to high, both included. */
    public static int randomRange(int low, int high) {
        // >>> 1 drops the sign so the remainder is never negative: randomRange(3, 5) gives 3 + n %
        // 3, i.e. 3 to 5. high must not be below low.
        return low + (random.nextInt() >>> 1) % (high - low + 1);
    }

    public static int randomInt(int low, int high) {
        return randomRange(low, high);
    }

    /** The direction of (dx, dy) in whole degrees, 0 pointing right and 90 down. */
    public static int angleTo(int dx, int dy) {
        int best = 0;
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is positive. (0, 0) gives 0, since no
        // later angle beats a dot of 0.
        double bestDot = -Double.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            double r = Math.toRadians(a);
            // Tries all 360 whole angles and keeps the one closest to (dx, dy): (0, 5) gives 90.
            double dot = dx * Math.cos(r) + dy * Math.sin(r);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static int velocityX(int speed, int angle) {
        // floor(x + 0.5) rounds halves up: velocityX(10, 60) is 5.
        return (int) Math.floor(speed * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int velocityY(int speed, int angle) {
        return (int) Math.floor(speed * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    /** Two bytes, high byte first. */
    public static short readShort(byte high, byte low) {
        // & 0xFF stops the low byte sign-extending: 0x01, 0xFF gives 511.
        return (short) ((high & 0xFF) << 8 | (low & 0xFF));
    }

    /** True when no solid tile lies on the line between two points in pixels. */
    public static boolean segmentClear(int x0, int y0, int x1, int y1) {
        // One sample every 8 pixels or less, both ends included. A 20-pixel line takes steps 3 and
        // checks 4 points.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 8 + 1;
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            // >> 4 matches the 16-pixel tiles. A negative coordinate becomes column or row -1,
            // which tileAt treats as solid beside the map or empty above it.
            int code = TileMap.map.tileAt(x >> 4, y >> 4);
            if (code == 15 || code == 16) {
                return false;
            }
        }
        return true;
    }

    public static int digitWidth(int value) {
        return String.valueOf(Math.abs(value)).length();
    }

    /** Text with a one-pixel outline; a negative outline colour draws none. */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int colour, int outline) {
        if (text == null) {
            return;
        }
        // Anchor 0 is treated as top-left.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // The outline is drawn at four one-pixel offsets first, so the text sits on top.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    /** Fills a box with an ARGB colour, blending by its alpha. */
    public static void fillBox(Graphics g, int x, int y, int w, int h, int argb) {
        // w must be positive for createRGBImage. One row image is drawn h times, and alpha is kept
        // so it blends.
        int[] line = new int[w];
        for (int i = 0; i < w; i++) {
            line[i] = argb;
        }
        Image strip = Image.createRGBImage(line, w, 1, true);
        for (int row = 0; row < h; row++) {
            g.drawImage(strip, x, y + row, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillPanel(Graphics g, int x, int y, int w, int h, int colour) {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        g.setColor(0x202020);
        // w - 1 and h - 1 because drawRect covers one pixel more than its size.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A centred message box; title and footer are drawn above and below when given. */
    public static void drawMessage(Graphics g, String text, String title, String footer, int colour, int outline) {
        // Resets the clip to the whole 360 x 360 screen so a clip left by earlier drawing cannot
        // cut the box.
        g.setClip(0, 0, 360, 360);
        fillPanel(g, 40, 140, 280, 80, 0x203040);
        // A null title or footer is skipped by drawString.
        drawString(g, title, 180, 146, Graphics.TOP | Graphics.HCENTER, colour, outline);
        drawString(g, text, 180, 172, Graphics.TOP | Graphics.HCENTER, colour, outline);
        drawString(g, footer, 180, 198, Graphics.TOP | Graphics.HCENTER, colour, outline);
    }

    /**
     * Draws the digits of text from a strip of equal columns (column n is digit n); other
     * characters are skipped. Anchor 17 centres the digits on x, any other anchor starts at x.
     */
    public static void drawImageText(Graphics g, Image strip, String text, int x, int y, int anchor, int columns) {
        int w = strip.getWidth() / columns;
        if ((anchor & Graphics.HCENTER) != 0) {
            // Centres on the full text length, so skipped characters still take a column and leave
            // a gap.
            x -= text.length() * w / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                g.drawRegion(strip, digit * w, 0, w, strip.getHeight(), 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
