/*
 * Holds one global switch, enabled, which starts out false.
 */
package unnamed;

public final class Debug {
    public static boolean enabled;
}
