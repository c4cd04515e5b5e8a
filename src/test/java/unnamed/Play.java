package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;

/** Test helper: a new game on the headless device, keys sent the way the device sends them. */
public abstract class Play {
    protected GameWorld canvas;
    protected Hero hero;

    @Before
    public void newGame() {
        Device.init();
        // A fixed seed keeps every test's random draws the same from run to run.
        Trig.random = new Random(1);
        canvas = game.CMIDlet.canvas = new GameWorld();
        KeyInput.clear();
        GameWorld.reset(true);
        GameWorld.goTo(4);
        hero = GameWorld.hero;
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameWorld.update();
        }
    }

    /** Presses and releases a key, then runs one frame. */
    protected void tap(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        GameWorld.update();
    }

    /** The actor with this id, or null while it is not loaded. */
    protected Actor actor(int actorId) {
        // A negative slot means the actor is not loaded.
        return GameWorld.slotMap[actorId] < 0 ? null : GameWorld.actors[GameWorld.slotMap[actorId]];
    }

    protected void paint() {
        canvas.paint(Image.createImage(360, 360).getGraphics());
    }

    /**
     * Positions carry 10 fraction bits; the shift floors, so 512000 and 513023 both give pixel
     * 500.
     */
    protected int x(Actor a) {
        return a.posX >> 10;
    }

    protected int y(Actor a) {
        return a.posY >> 10;
    }

    /** Puts an actor at a pixel position. */
    protected void place(Actor a, int x, int y) {
        a.setPixelPosition(x, y);
    }
}
