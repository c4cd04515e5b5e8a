package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One actor's animation, built from a template (see ActorTypes.animTemplates). Row 0 of a template
 * is {colour, body box l, t, r, b, attack box l, t, r, b}; row m + 1 describes motion m as {vx, vy,
 * ax, ay, frames, ticks a frame, event frame, reaction motion, speed, push, mode}. A motion loops;
 * reaching its end sets end flag 4. Art is a placeholder: a plain box of the body's size.
 */
public final class Animation {
    public int facing = 1;
    public Image sprite;
    /** 0..3 body box, 4..7 attack box, 8..9 the body's horizontal centre line. */
    public short[] boxData = new short[10];
    public int speed;
    public int frameSet;
    public int frameTimer;

    private int[][] template;
    private int motion;
    private int endFlags;
    private int heldMotion = -1, heldFrame;
    private int x, y;

    public Animation(int[][] template, int x, int y) {
        this(template, x, y, 0);
    }

    public Animation(int[][] template, int x, int y, int motion) {
        this.template = template;
        int[] head = template[0];
        // The sprite is the body box's size, at least 1 pixel each way; the hero's is 16 by 32.
        sprite = Image.createImage(Math.max(1, head[3] - head[1]), Math.max(1, head[4] - head[2]));
        Graphics g = sprite.getGraphics();
        g.setColor(head[0]);
        g.fillRect(0, 0, sprite.getWidth(), sprite.getHeight());
        setPosition(x, y);
        loadAnim(motion);
    }

    private int[] row(int motion) {
        // Motion is clamped to 0..rows-2 and shifted past the head row, so -1 plays motion 0 and
        // too large a motion plays the last.
        return template[Math.min(Math.max(motion, 0), template.length - 2) + 1];
    }

    /** Starts a motion at its first frame, with the boxes mirrored when facing left. */
    public void loadAnim(int motion) {
        this.motion = motion;
        frameSet = 0;
        frameTimer = 0;
        endFlags = 0;
        int[] head = template[0];
        for (int i = 0; i < 8; i++) {
            boxData[i] = (short) head[i + 1];
        }
        boxData[8] = boxData[9] = 0;
        // Facing must be set before loadAnim for the boxes to mirror; the hero's attack box 6..34
        // becomes -34..-6.
        if (facing < 0) {
            for (int i = 0; i < 8; i += 4) {
                short left = boxData[i];
                boxData[i] = (short) -boxData[i + 2];
                boxData[i + 2] = (short) -left;
            }
        }
    }

    /** One tick; speed adds ticks to the current frame (a hit's pause). */
    public void advance() {
        // The hold applies only while both the motion and the frame match what setFrameValue
        // stored.
        if (motion == heldMotion && frameSet == heldFrame) {
            return;
        }
        int[] r = row(motion);
        // Speed lengthens only the current frame and then resets: ticks 2 with speed 4 hold the
        // frame for 6 ticks.
        if (++frameTimer >= r[5] + speed) {
            frameTimer = 0;
            speed = 0;
            if (++frameSet >= r[4]) {
                frameSet = 0;
                // Flag 4 stays set until playAction or loadAnim clears it, so it can still be read
                // after the motion loops.
                endFlags |= 4;
            }
        }
    }

    /** Clears the given end flags (15 clears all). */
    public void playAction(int mask) {
        endFlags &= ~mask;
    }

    public boolean isFinished(int mask) {
        return (endFlags & mask) != 0;
    }

    public byte[] readFrameData() {
        int[] r = row(motion);
        return new byte[] {(byte) r[0], (byte) r[1], (byte) r[2], (byte) r[3]};
    }

    public void setBoundAt(int index, int value) {
        boxData[index] = (short) value;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int frameCount(int motion) {
        return row(motion)[4];
    }

    public int getFrameLength(int motion) {
        return frameCount(motion);
    }

    /** A nonzero value holds the animation on that frame. */
    public void setFrameValue(int motion, int frame, int value) {
        heldMotion = value != 0 ? motion : -1;
        heldFrame = frame;
    }

    /** True on the frame that carries the motion's event (a hit, a push). */
    public boolean isFrameDone(int motion, int frame) {
        // An event frame of -1 never matches, since frames count from 0.
        return row(motion)[6] == frame;
    }

    public int frameLeft(int motion, int frame) {
        return isFrameDone(motion, frame) ? row(motion)[7] : 0;
    }

    public int frameTop(int motion, int frame) {
        return isFrameDone(motion, frame) ? row(motion)[8] : 0;
    }

    public int frameWidth(int motion, int frame) {
        return isFrameDone(motion, frame) ? row(motion)[9] : 0;
    }

    public int frameHeight(int motion, int frame) {
        return isFrameDone(motion, frame) ? row(motion)[10] : 0;
    }

    /** Draws the body at its world position less the camera; the attack box shows on its event frame. */
    public void draw(Graphics g, Image target) {
        int sx = x - Camera.cameraX;
        int sy = y - Camera.cameraY;
        g.drawImage(sprite, sx + boxData[0], sy + boxData[1], Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.fillRect(sx + (facing < 0 ? boxData[0] + 1 : boxData[2] - 4), sy + boxData[1] + 3, 3, 3);
        // The attack box is drawn only when it has width.
        if (isFrameDone(motion, frameSet) && boxData[4] != boxData[6]) {
            g.drawRect(sx + boxData[4], sy + boxData[5], boxData[6] - boxData[4], boxData[7] - boxData[5]);
        }
    }

    /** Draws an effect frame (a widening ring) at a world position. */
    public void drawFrame(Graphics g, int motion, int frame, int x, int y, boolean flip) {
        // The ring's radius grows 3 pixels a frame from 6, so frame 2 is 12.
        int r = 6 + frame * 3;
        g.setColor(0x40ff40);
        g.drawArc(x - Camera.cameraX - r, y - Camera.cameraY - r, r * 2, r * 2, 0, 360);
    }

    public void release() {
        sprite = null;
    }
}
