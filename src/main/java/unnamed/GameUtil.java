/*
 * Holds global game state as static fields (option flags, key-code groups with a state byte per
 * group, a font and two text styles, layout sizes and a nested tile table) plus small integer
 * helpers for random ranges, powers of ten and splitting a number into decimal digits. The static
 * initializer assigns these fields when the class is first used. charWidth there reads
 * GameScreen.canvasHeight, so that value must already be set when this class loads. splitDigits
 * relies on the private pow10 for each place value.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class GameUtil {
    public static boolean debugMode;
    public static boolean musicOn;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean invincible;
    public static boolean autoFire;
    public static boolean showHints;
    public static boolean tutorialDone;
    public static byte currentLevel;
    public static byte[] leftKeys;
    public static byte[] rightKeys;
    public static byte leftState;
    public static byte[] upKeys;
    public static byte[] downKeys;
    public static byte rightState;
    public static byte[] actionKeys;
    public static byte[] pauseKeys;
    public static byte upState;
    public static byte[] menuKeys;
    public static byte[] selectKeys;
    public static byte downState;
    public static byte[] softKeys;
    public static byte[] numberKeys;
    public static byte actionState;
    public static byte[] digitKeys;
    public static byte[] fireKeys;
    public static byte[] moveKeys;
    public static byte[] jumpKeys;
    public static byte pauseState;
    /**
     * Fixed at declaration, unlike the other key groups, which the static initializer fills.
     */
    public static final byte[] ignoredKeys = {12, 13, 18, 19, 24, 25, 30, 31, 33, 36, 37, 41, 45, 46, 47, 52, 55, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, -1};
    public static Font baseFont;
    static TextRenderer smallStyle;
    static TextRenderer largeStyle;
    public static int charWidth;
    static int cellSize;
    static int cellGap;
    static int indentWidth;
    public static byte menuState;
    public static byte selectState;
    /**
     * Base value for tile entries; wallTile is derived from it in the initializer.
     */
    private static int solidTile;
    public static int wallTile;
    /**
     * Indexed as row, entry, value. Each entry opens with solidTile or wallTile, and wallTile
     * entries carry a fourth value that solidTile entries lack.
     */
    public static int[][][] tileTable;
    public static byte softState;
    public static byte numberState;
    public static byte digitState;
    /**
     * Created in the static initializer, so randomRange can be used once the class has loaded.
     */
    private static Random rng;

    /** Returns a random number between min and max, both inclusive. */
    public static int randomRange(int min, int max) {
        int value;
        // nextInt can be negative, so the sign is flipped to keep the modulo below non-negative.
        if ((value = rng.nextInt()) < 0) {
            value = -value;
        }

        // The span max + 1 - min makes both ends reachable: min 3 and max 5 give span 3, value % 3
        // in 0..2 and a result of 3..5. max must not be below min, and with max equal to min the
        // span is 1 and min always comes back.
        return min + value % (max + 1 - min);
    }

    /** Multiplies value by 10^exponent; values of 0 or less give 0 and 1 is returned unchanged. */
    public static int scaleByPow10(int value, int exponent) {
        int result = value;
        if (value <= 0) {
            return 0;
        } else if (value == 1) {
            return 1;
        } else {
            // Multiplies by ten once per exponent step, so 7 with exponent 2 gives 700; results
            // past the int range wrap without any check.
            for (int n = 0; n < exponent; ++n) {
                result *= 10;
            }

            return result;
        }
    }

    /** Splits a number into its decimal digits; index 0 holds the ones. */
    public static int[] splitDigits(int value) {
        int highestPower;
        // Finds the highest decimal place by testing powers of ten from 10^7 down, so the digit
        // count tops out at eight; 0 and negative values fall through to a single entry holding
        // the value itself.
        if (value / 10000000 > 0) {
            highestPower = 7;
        } else if (value / 1000000 > 0) {
            highestPower = 6;
        } else if (value / 100000 > 0) {
            highestPower = 5;
        } else if (value / 10000 > 0) {
            highestPower = 4;
        } else if (value / 1000 > 0) {
            highestPower = 3;
        } else if (value / 100 > 0) {
            highestPower = 2;
        } else if (value / 10 > 0) {
            highestPower = 1;
        } else {
            highestPower = 0;
        }

        int[] digits = new int[highestPower + 1];
        int remainder = value;
        if (highestPower == 0) {
            digits[0] = value;
            return digits;
        } else {
            // Fills digits from the top place down, taking off one place per step: 305 gives
            // highestPower 2, then 305/100 = 3 with remainder 5, 5/10 = 0 with remainder 5, and
            // finally 5, so digits is {5, 0, 3}.
            for (int position = digits.length - 1; position >= 0; --position) {
                if (position == 0) {
                    digits[position] = remainder;
                } else {
                    digits[position] = remainder / pow10(10, position);
                    remainder %= pow10(10, position);
                }
            }

            return digits;
        }
    }

    /**
     * For an exponent of 2 or more this returns base times 10^(exponent - 1), which is 10^exponent
     * because the only caller passes base 10; exponents 0 and 1 return 1 and 10 directly.
     */
    private static int pow10(int base, int exponent) {
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return 10;
        } else {
            for (int n = 0; n < exponent - 1; ++n) {
                base *= 10;
            }

            return base;
        }
    }

    static {
        debugMode = false;
        musicOn = true;
        paused = false;
        gameOver = false;
        invincible = false;
        autoFire = true;
        showHints = false;
        tutorialDone = false;
        currentLevel = 0;
        leftKeys = new byte[]{3, 15, -1};
        rightKeys = new byte[]{9, 10, 11, 12};
        leftState = 0;
        upKeys = new byte[]{5, 9, 10, 11, 16, -1};
        downKeys = new byte[]{13, 14, 15, 16};
        rightState = 0;
        actionKeys = new byte[]{2, 4, 6, 7, 8, 14, 17, 34, 35, 38, 39, 40, 42, 43, -1};
        pauseKeys = new byte[]{23, 24, 25};
        upState = 0;
        menuKeys = new byte[]{20, 21, 22, 23, 26, 27, 28, 29, -1};
        selectKeys = new byte[]{0, 1, 2, 4};
        downState = 0;
        softKeys = new byte[]{32, 44, -1};
        numberKeys = new byte[]{19, 20, 21, 22};
        actionState = 0;
        digitKeys = new byte[]{48, 50, 51, 53, 54, 56, 57, -1};
        fireKeys = new byte[]{17, 18};
        moveKeys = new byte[]{5, 6, 7, 8};
        jumpKeys = new byte[]{26};
        pauseState = 0;
        // Font.getFont(0, 0, 8) asks MIDP for the system face in plain style at small size; both
        // text styles are built from it and start out identical.
        baseFont = Font.getFont(0, 0, 8);
        smallStyle = new TextRenderer(baseFont, 0);
        largeStyle = new TextRenderer(baseFont, 0);
        // Reads GameScreen.canvasHeight once, at class initialisation, and keeps a quarter of it;
        // a later change to the canvas height is not reflected.
        charWidth = GameScreen.canvasHeight >> 2;
        cellSize = 5;
        // Derived from cellSize, so with cellSize 5 the gap is 8.
        cellGap = cellSize + 3;
        indentWidth = 20;
        menuState = 0;
        selectState = 0;
        solidTile = 1;
        // Doubling solidTile gives 2. Both must be assigned before tileTable below, which copies
        // their current values into its entries.
        wallTile = solidTile << 1;
        tileTable = new int[][][]{{{solidTile, 0, 0}, {solidTile, 0, 0}, {solidTile, 0, 0},
                {solidTile, 0, 0}, {solidTile, 0, 0}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 28}, {wallTile, 0, 0, 30}, {solidTile, 0, 0}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 100}, {wallTile, 0, 0, 28}, {wallTile, 0, 0, 1},
                {wallTile, 0, 0, 1}, {wallTile, 0, 0, 1}, {wallTile, 0, 0, 1}, {wallTile, 0, 0, 1},
                {wallTile, 0, 0, 1}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40},
                {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}, {wallTile, 0, 0, 40}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7},
                {wallTile, 0, 0, 9}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 15}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 16},
                {wallTile, 0, 0, 17}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7},
                {solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7},
                {wallTile, 0, 0, 9}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7}},
                {{solidTile, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 0},
                {wallTile, 0, 0, 6}, {wallTile, 0, 0, 6}, {wallTile, 0, 0, 0}, {wallTile, 0, 0, 7}}};
        softState = 0;
        numberState = 0;
        digitState = 0;
        rng = new Random();
    }
}
