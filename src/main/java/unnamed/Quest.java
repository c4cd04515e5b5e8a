package unnamed;

/** A quest: status 0 not open, 1 open, 99 done but not handed in. */
public final class Quest {
    public static final Quest[] all = {
        new Quest("击败三只魔物", "击败平原东边的三只魔物。"),
        new Quest("强化武器", "在锻造屋把一把武器强化到二级。")};

    public String title;
    public String description;
    /**
     * Starts at 0, so every quest begins not open.
     */
    public int status;

    public Quest(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
