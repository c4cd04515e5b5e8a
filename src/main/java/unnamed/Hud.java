package unnamed;

/** The play HUD's state: shown or hidden, the team mode, the alert and a timed notice. */
public final class Hud {
    public static boolean shown = true;
    public static int mode;
    public static boolean alert;
    public static String notice;
    public static int noticeTimer;
    public static String caption;

    private static final String[] NOTICES = new String[11];

    static {
        NOTICES[10] = "Critical!";
    }

    public static void setShown(boolean on) {
        shown = on;
    }

    public static void select(int newMode) {
        mode = newMode;
    }

    /** Shows notice id for the given number of frames. */
    public static void showNotice(int id, int frames, int style) {
        notice = NOTICES[id];
        noticeTimer = frames;
    }
}
