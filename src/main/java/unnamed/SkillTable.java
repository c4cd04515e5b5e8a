package unnamed;

/** A row a skill id: [2] the skill it turns into at its top level, [6] that top level. */
public final class SkillTable {
    /**
     * Row 0 is empty so rows index straight by skill ids starting at 1.
     */
    public static final short[][] rows = {
        {}, {0, 0, 4, 0, 0, 0, 5}, {0, 0, 5, 0, 0, 0, 5}, {0, 0, 6, 0, 0, 0, 5},
        {0, 0, 4, 0, 0, 0, 9}, {0, 0, 5, 0, 0, 0, 9}, {0, 0, 6, 0, 0, 0, 9}};
}
