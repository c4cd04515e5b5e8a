package unnamed;

/** Sound is a placeholder: the game ships no sound files, so starting one only records its id. */
public final class SoundPlayer {
    public static int current = -1;

    /** Starts sound id once, when it differs from the one playing. */
    public static void play(int id) {
        // Repeating the current id does nothing, so calling this every frame does not restart it.
        if (id != current) {
            current = id;
        }
    }
}
