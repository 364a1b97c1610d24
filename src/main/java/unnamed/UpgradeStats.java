/*
 * Builds a fixed nine-entry int table for one category and level, with a next reference that lets
 * instances form a chain. Categories 3, 2 and 1 each have their own level table, and any other
 * category leaves stats null and level 0. A level with no case in its category keeps the level but
 * leaves every stat 0, as do category 2 level 6 and category 1 level 5. Entries never assigned
 * stay 0 from the array allocation, so the explicit zeros only restate that.
 */
package unnamed;

public final class UpgradeStats {

    /**
     * The constructor leaves next null.
     */
    UpgradeStats next = null;

    /**
     * Selects the level table the constructor uses; only 1, 2 and 3 produce stats.
     */
    byte category = 0;

    /**
     * Nine entries when the category is 1, 2 or 3, otherwise null.
     */
    int[] stats;

    /**
     * Set only for categories 1 to 3 and left at 0 otherwise.
     */
    byte level = 0;


    public UpgradeStats(byte category, byte level) {
        this.category = category;
        // From level 2 on, stats[2] is a quarter of stats[1]: level 3 gives 700 and 175. Levels 0
        // to 3 and level 8 set stats[3], levels 4 to 7 and level 9 set stats[4], and levels 10 to
        // 13 each set one of stats[5] to stats[8] instead.
        if (this.category == 3) {
            this.stats = new int[9];
            this.level = level;
            this.stats[0] = 0;
            // The switch promotes the byte level to an int, so negative levels match no case. Each
            // case returns at once, so no case falls into the next.
            switch (level) {
                case 0:
                    this.stats[0] = 0;
                    this.stats[1] = 50;
                    this.stats[2] = 15;
                    this.stats[3] = 10;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 1:
                    this.stats[0] = 0;
                    this.stats[1] = 200;
                    this.stats[2] = 25;
                    this.stats[3] = 20;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 2:
                    this.stats[0] = 0;
                    this.stats[1] = 300;
                    this.stats[2] = 75;
                    this.stats[3] = 40;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 3:
                    this.stats[0] = 0;
                    this.stats[1] = 700;
                    this.stats[2] = 175;
                    this.stats[3] = 70;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 4:
                    this.stats[0] = 0;
                    this.stats[1] = 100;
                    this.stats[2] = 25;
                    this.stats[3] = 0;
                    this.stats[4] = 10;
                    this.stats[5] = 0;
                    return;
                case 5:
                    this.stats[0] = 0;
                    this.stats[1] = 200;
                    this.stats[2] = 50;
                    this.stats[3] = 0;
                    this.stats[4] = 20;
                    this.stats[5] = 0;
                    return;
                case 6:
                    this.stats[0] = 0;
                    this.stats[1] = 500;
                    this.stats[2] = 125;
                    this.stats[3] = 0;
                    this.stats[4] = 40;
                    this.stats[5] = 0;
                    return;
                case 7:
                    this.stats[0] = 0;
                    this.stats[1] = 1200;
                    this.stats[2] = 300;
                    this.stats[3] = 0;
                    this.stats[4] = 70;
                    this.stats[5] = 0;
                    return;
                case 8:
                    this.stats[0] = 0;
                    this.stats[1] = 1200;
                    this.stats[2] = 300;
                    this.stats[3] = 100;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 9:
                    this.stats[0] = 0;
                    this.stats[1] = 2000;
                    this.stats[2] = 500;
                    this.stats[3] = 0;
                    this.stats[4] = 100;
                    this.stats[5] = 0;
                    return;
                // Levels 10 to 13 share stats[1] of 10000 and stats[2] of 2500 and differ only in
                // which of stats[5] to stats[8] is nonzero.
                case 10:
                    this.stats[0] = 0;
                    this.stats[1] = 10000;
                    this.stats[2] = 2500;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[5] = 20;
                    return;
                case 11:
                    this.stats[0] = 0;
                    this.stats[1] = 10000;
                    this.stats[2] = 2500;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[6] = 1;
                    return;
                case 12:
                    this.stats[0] = 0;
                    this.stats[1] = 10000;
                    this.stats[2] = 2500;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[7] = 10;
                    return;
                case 13:
                    this.stats[0] = 0;
                    this.stats[1] = 10000;
                    this.stats[2] = 2500;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[8] = 10;
                    return;
            }
        } else if (this.category == 2) {
            this.stats = new int[9];
            this.level = level;
            switch (level) {
                case 0:
                    this.stats[0] = 0;
                    this.stats[1] = 100;
                    this.stats[2] = 0;
                    this.stats[3] = 20;
                    this.stats[4] = 5;
                    this.stats[5] = 0;
                    return;
                case 1:
                    this.stats[0] = 0;
                    this.stats[1] = 2500;
                    this.stats[2] = 0;
                    this.stats[3] = 70;
                    this.stats[4] = 15;
                    this.stats[5] = 0;
                    return;
                case 2:
                    this.stats[0] = 0;
                    this.stats[1] = 5500;
                    this.stats[2] = 0;
                    this.stats[3] = 170;
                    this.stats[4] = 25;
                    this.stats[5] = 0;
                    return;
                case 3:
                    this.stats[0] = 0;
                    this.stats[1] = 13000;
                    this.stats[2] = 0;
                    this.stats[3] = 280;
                    this.stats[4] = 35;
                    this.stats[5] = 0;
                    return;
                case 4:
                    this.stats[0] = 0;
                    this.stats[1] = 40000;
                    this.stats[2] = 0;
                    this.stats[3] = 450;
                    this.stats[4] = 50;
                    this.stats[5] = 0;
                    return;
                case 5:
                    this.stats[0] = 0;
                    this.stats[1] = 100000;
                    this.stats[2] = 0;
                    this.stats[3] = 650;
                    this.stats[4] = 70;
                    this.stats[5] = 0;
                    return;
                // Level 6 assigns only zeros, giving the same table as an unknown level.
                case 6:
                    this.stats[0] = 0;
                    this.stats[1] = 0;
                    this.stats[2] = 0;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
            }
        } else if (this.category == 1) {
            this.stats = new int[9];
            this.level = level;
            switch (level) {
                case 0:
                    this.stats[0] = 0;
                    this.stats[1] = 0;
                    this.stats[2] = 0;
                    this.stats[3] = 25;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 1:
                    this.stats[0] = 0;
                    this.stats[1] = 3500;
                    this.stats[2] = 0;
                    this.stats[3] = 40;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 2:
                    this.stats[0] = 0;
                    this.stats[1] = 7500;
                    this.stats[2] = 0;
                    this.stats[3] = 65;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 3:
                    this.stats[0] = 0;
                    this.stats[1] = 27000;
                    this.stats[2] = 0;
                    this.stats[3] = 100;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                case 4:
                    this.stats[0] = 0;
                    this.stats[1] = 150000;
                    this.stats[2] = 0;
                    this.stats[3] = 150;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
                // Level 5, like an unknown level, ends with every stat at 0.
                case 5:
                    this.stats[0] = 0;
                    this.stats[1] = 0;
                    this.stats[2] = 0;
                    this.stats[3] = 0;
                    this.stats[4] = 0;
                    this.stats[5] = 0;
                    return;
            }
        }
    }
}
