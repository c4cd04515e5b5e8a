package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameWorld;

/** The MIDlet: makes the game canvas once, shows it and starts its loop. */
public class CMIDlet extends MIDlet {
    public static GameWorld canvas;

    protected void startApp() {
        // startApp runs again after every resume, so the null check keeps a single canvas and a
        // single game thread.
        if (canvas == null) {
            canvas = new GameWorld();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
