package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of square frames (each as wide as the strip is high), drawn one frame at a time: item
 * icons at a screen position, or map tiles.
 */
public final class ItemSprite {
    public Image sheet;
    public int posX, posY;
    public int frame;

    public ItemSprite(Image sheet, int x, int y, int frame) {
        this.sheet = sheet;
        posX = x;
        posY = y;
        setFrame(frame);
    }

    public void setFrame(int frame) {
        // A 96 x 16 sheet holds 6 frames.
        int count = sheet.getWidth() / sheet.getHeight();
        // Negative frames become 0 and large ones wrap: frame 7 of 6 shows frame 1.
        this.frame = frame < 0 ? 0 : frame % count;
    }

    /** Draws the current frame centred on posX, posY. */
    public void draw(Graphics g) {
        int size = sheet.getHeight();
        drawTile(g, frame, posX - size / 2, posY - size / 2, Graphics.LEFT | Graphics.TOP, 0);
    }

    public void drawTile(Graphics g, int frame, int x, int y, int anchor, int transform) {
        int size = sheet.getHeight();
        // Frame n starts n * size pixels into the strip.
        g.drawRegion(sheet, frame * size, 0, size, size, transform, x, y, anchor);
    }
}
