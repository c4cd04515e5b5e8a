package unnamed;

/**
 * An item (type 1: weapons, armour, pieces, materials, potions) or a skill (type 2). levelStats
 * holds {type, id, 0, 0, level}; attacks holds the stats at that level ([4] attack, [5] armour).
 */
public final class Equipment {
    // Type 1 by id. Categories: 1 equipment, 2 potion, 3 material, 4 piece (from a decompose).
    // Kinds 1..3 are the elements.
    private static final String[] NAMES = {"", "水之剑", "火之剑", "土之剑", "水之精华", "火之精华", "土之精华",
        "碎片", "晶石", "宝珠", "药水", "皮甲", "铁戒"};
    private static final String[] TEXTS = {"", "水属性武器", "火属性武器", "土属性武器", "锻造水属性装备的材料",
        "锻造火属性装备的材料", "锻造土属性装备的材料", "分解得到的材料", "分解得到的材料", "分解得到的材料",
        "恢复50点生命", "护甲+3", "攻击+3"};
    private static final int[] KINDS = {0, 1, 2, 3, 1, 2, 3, 0, 0, 0, 0, 4, 5};
    private static final int[] CATEGORIES = {0, 1, 1, 1, 3, 3, 3, 4, 4, 4, 2, 1, 1};
    private static final int[] PRICES = {0, 150, 150, 150, 20, 20, 20, 10, 10, 10, 30, 80, 120};
    private static final int[] ATTACK = {0, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 3};
    private static final int[] ARMOUR = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0};
    // Type 2 by id: 1..3 the first skills, 4..6 their next forms (no required level: final).
    private static final String[] SKILLS = {"", "水击", "火击", "土击", "水爆", "火爆", "土爆"};
    /**
     * -1 marks the final forms, which forge no further.
     */
    private static final int[] REQUIRED = {0, 10, 20, 30, -1, -1, -1};
    public static final int MAX_LEVEL = 5;
    /** Equipment copies and pieces made so far; each one's key holds its own number. */
    private static int copies;

    public int[] levelStats = new int[5];
    public int[] attacks;
    public int count = 1;
    public boolean equipped;
    private int key;

    public static Equipment create(int type, int id) {
        Equipment e = new Equipment();
        e.levelStats[0] = type;
        e.levelStats[1] = id;
        e.levelStats[4] = 1;
        e.attacks = e.statsAt((short) 1);
        // The key holds the id in bits 0..11, the type in bits 12..15, and, for equipment and
        // pieces, a copy number from bit 16. The first sword made is 1 << 16 | 1 << 12 | 1 =
        // 0x11001; every fire essence is 0x1005.
        e.key = (e.category() == 1 || e.category() == 4 ? ++copies << 16 : 0) | type << 12 | id;
        return e;
    }

    /** The key: materials and potions stack by theirs; each equipment copy or piece has its own. */
    public int id() {
        return key;
    }

    private boolean isSkill() {
        return levelStats[0] == 2;
    }

    public String name() {
        return isSkill() ? SKILLS[levelStats[1]] : NAMES[levelStats[1]];
    }

    public String description() {
        return isSkill() ? name() + " LV" + level() : TEXTS[levelStats[1]];
    }

    public int level() {
        return levelStats[4];
    }

    public int[] statsAt(short level) {
        int[] s = new int[6];
        if (!isSkill()) {
            // Attack grows 3 a level and armour 1, only for items that have it at level 1; a level
            // 5 sword has 10 + 12 = 22.
            s[4] = ATTACK[levelStats[1]] + (ATTACK[levelStats[1]] > 0 ? (level - 1) * 3 : 0);
            s[5] = ARMOUR[levelStats[1]] + (ARMOUR[levelStats[1]] > 0 ? level - 1 : 0);
        }
        return s;
    }

    public int[] getStats() {
        return attacks;
    }

    /** Essences needed to forge up to the given level. */
    public int costAt(int level) {
        return level;
    }

    public int successChance() {
        // The chance falls 15 points a level: 85 at level 1, 25 at level 5.
        return 100 - level() * 15;
    }

    /** Forges one level up. */
    public void consume() {
        levelStats[4]++;
        // Stats are rebuilt from the new level, not added to.
        attacks = statsAt((short) levelStats[4]);
    }

    public boolean isMaxed() {
        return level() >= MAX_LEVEL;
    }

    /** Skills answer their SkillTable row. */
    public int kind() {
        return isSkill() ? levelStats[1] : KINDS[levelStats[1]];
    }

    public int category() {
        return isSkill() ? 0 : CATEGORIES[levelStats[1]];
    }

    /** The element a weapon gives its holder. */
    public int getTier() {
        return kind();
    }

    /** The count of a stack. */
    public int summary() {
        return count;
    }

    public int spriteId() {
        // Skills take sprite ids 13..18, after the items' 1..12.
        return isSkill() ? 12 + levelStats[1] : levelStats[1];
    }

    public int requiredLevel() {
        return isSkill() ? REQUIRED[levelStats[1]] : 0;
    }

    public int price() {
        return isSkill() ? 0 : PRICES[levelStats[1]];
    }
}
