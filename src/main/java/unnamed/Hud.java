package unnamed;

/** The play HUD's state: shown or hidden, the team mode, the alert and a timed notice. */
public final class Hud {
    public static boolean shown = true;
    /**
     * Set by select().
     */
    public static int mode;
    public static boolean alert;
    /**
     * Frames left for the notice. showNotice keeps only this count.
     */
    public static int noticeTimer;
    public static String caption;

    /** The one notice there is, id 10: a critical hit. */
    public static final String NOTICE = "暴击！";

    public static void setShown(boolean on) {
        shown = on;
    }

    public static void select(int newMode) {
        mode = newMode;
    }

    /** Shows the notice for the given number of frames. */
    public static void showNotice(int id, int frames, int style) {
        noticeTimer = frames;
    }
}
