package unnamed;

/**
 * Game-wide options kept in static fields.
 */
public final class Settings {
    /** Movement runs at a third of its speed while set. */
    public static boolean slowMotion;
}
