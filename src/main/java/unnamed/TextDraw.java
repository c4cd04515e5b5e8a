package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDraw {
    /** Draws text in a box of width w, broken into lines that fit; extra lines go below. */
    public static void drawInBox(Graphics g, String text, int style, int x, int y, int w, int h, int anchor, int colour, int outline) {
        // With HCENTER every line centres on the middle of the box.
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
        int start = 0;
        int lineH = Fonts.font.getHeight();
        // Stops at y 360, the bottom of the 360-pixel screen, even when text remains.
        while (start < text.length() && y < 360) {
            // Each line takes at least one character, even one wider than w, so the loop always
            // advances.
            int end = start + 1;
            while (end < text.length() && Fonts.font.substringWidth(text, start, end + 1 - start) <= w) {
                end++;
            }
            Trig.drawString(g, text.substring(start, end), lineX, y, anchor, colour, outline);
            start = end;
            y += lineH;
        }
    }
}
