/*
 * Checks the pure rules the game rests on, away from the running loop: the mapping from raw key
 * codes to input bits, fixed-point trigonometry and arithmetic, the digit, power-of-ten and random
 * helpers, the counted node list, and the text renderer's wrapping and paging. Device.start is
 * called once before any test runs. Each test then calls static helpers or builds its own objects,
 * so no test reads what another left behind.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The key mapping and the number, list and text rules the jobs rest on. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
    }

    @Test
    public void keyCodesMapToTheirInputBits() throws Exception {
        // getDeclaredMethod finds the method even though it is not public, and setAccessible lets
        // the call through. invoke is given null as its receiver, so the method has to be static.
        Method map = GameScreen.class.getDeclaredMethod("keyCodeToAction", new Class[] {int.class});
        map.setAccessible(true);
        // Each row is a raw key code and the single bit it must map to. Digits map to 1 shifted by
        // the digit ('0' to 1, '5' to 0x20, '9' to 0x200), '#' and '*' take the next two bits,
        // 0x400 and 0x800, and an unmapped key such as 'x' yields Integer.MIN_VALUE.
        int[][] codes = {{-1, 0x1000}, {-2, 0x2000}, {-3, 0x4000}, {-4, 0x8000}, {-5, 0x40000}, {-6, 0x10000},
                {-7, 0x20000}, {'0', 1}, {'5', 0x20}, {'9', 0x200}, {'#', 0x400}, {'*', 0x800}, {'x', Integer.MIN_VALUE}};
        for (int i = 0; i < codes.length; i++) {
            // The key code goes into the message so a failure names the key. The code is boxed
            // because invoke takes Object arguments.
            assertEquals("key " + codes[i][0], codes[i][1], ((Integer) map.invoke(null, new Object[] {new Integer(codes[i][0])})).intValue());
        }
    }

    @Test
    public void fixedPointTrigonometryAndArithmetic() {
        // Angles are degrees times 64 and results are scaled so that one is 64. For example,
        // sin(45 * 64) is 45 because 64 times 0.707 is about 45.25, and a negative angle such as
        // -90 * 64 wraps to the same value as 270 * 64.
        assertEquals(0, FixedMath.sin(0));
        assertEquals(64, FixedMath.sin(90 * 64));
        assertEquals(0, FixedMath.sin(180 * 64));
        assertEquals(-64, FixedMath.sin(270 * 64));
        assertEquals(-64, FixedMath.sin(-90 * 64));
        assertEquals(64, FixedMath.cos(0));
        assertEquals(45, FixedMath.sin(45 * 64));
        // toInt rounds to nearest with halves going up: 95 / 64 is about 1.48 and gives 1, while
        // 96 / 64 is exactly 1.5 and gives 2.
        assertEquals(1, FixedMath.toInt(95));
        assertEquals(2, FixedMath.toInt(96));
        // 128 * 96 / 64 = 192, that is 2.0 times 1.5 = 3.0.
        assertEquals(192, FixedMath.mulFixed(128, 96));
        assertEquals(128, FixedMath.divFixed(128, 64));
        // Division by zero returns 1 instead of throwing.
        assertEquals(1, FixedMath.divFixed(128, 0));
        // The true quotient, MAX_VALUE times 64, does not fit an int, so the result is clamped
        // rather than wrapped.
        assertEquals(Integer.MAX_VALUE, FixedMath.divFixed(Integer.MAX_VALUE, 1));
        // 256 is 4.0, and its root 2.0 is 128.
        assertEquals(128, FixedMath.sqrtFixed(256));
        assertEquals(0, FixedMath.sqrtFixed(0));
    }

    @Test
    public void numberHelpers() {
        // Digits come back least significant first, and an inner or trailing zero keeps its place.
        assertArrayEquals(new int[] {6, 9, 0, 4}, GameUtil.splitDigits(4096));
        assertArrayEquals(new int[] {0, 1}, GameUtil.splitDigits(10));
        assertArrayEquals(new int[] {7}, GameUtil.splitDigits(7));
        assertEquals(500, GameUtil.scaleByPow10(5, 2));
        assertEquals(1, GameUtil.scaleByPow10(1, 3));
        // A negative value gives 0, and a zero exponent leaves the value unchanged.
        assertEquals(0, GameUtil.scaleByPow10(-4, 2));
        assertEquals(7, GameUtil.scaleByPow10(7, 0));
        // 300 draws confirm that both bounds are inclusive and that all three values turn up.
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++) {
            int value = GameUtil.randomRange(3, 5);
            assertTrue(value >= 3 && value <= 5);
            seen[value - 3] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void countedSetMergesCountsAndUnlinks() {
        // addOrIncrement with a value already present raises that node's count instead of adding a
        // node. removeValue therefore first lowers the count and unlinks the node only when the
        // count runs out. It returns false for an absent value or an empty set.
        CountedNodeSet set = new CountedNodeSet();
        set.addOrIncrement((byte) 3, (byte) 4);
        set.addOrIncrement((byte) 3, (byte) 4);
        set.addOrIncrement((byte) 3, (byte) 7);
        assertArrayEquals(new int[] {4, 7}, set.toArray());
        assertTrue(set.removeValue(4));
        assertArrayEquals(new int[] {4, 7}, set.toArray());
        assertTrue(set.removeValue(4));
        assertArrayEquals(new int[] {7}, set.toArray());
        assertFalse(set.removeValue(9));
        assertTrue(set.removeValue(7));
        assertEquals(0, set.size());
        assertFalse(set.removeValue(7));
        // add never merges; removeCountFrom drops the other list's last node
        CountedNodeSet other = new CountedNodeSet();
        other.add((byte) 3, (byte) 1);
        other.add((byte) 3, (byte) 1);
        other.add((byte) 3, (byte) 2);
        assertArrayEquals(new int[] {1, 1, 2}, other.toArray());
        // set is empty at this point, yet other still loses its last node, the 2.
        set.removeCountFrom(other);
        assertArrayEquals(new int[] {1, 1}, other.toArray());
    }

    @Test
    public void rendererWrapsAndPagesByFullWidthGlyphs() {
        TextRenderer renderer = new TextRenderer(GameUtil.baseFont, 0);
        int glyph = renderer.getCharWidth();
        int line = renderer.getLineHeight();
        // three glyphs a line, two lines a page
        String[] pages = renderer.wrapText("abcdefg", 3 * (glyph + 1), 2 * line);
        // The width fits three glyphs with a one-pixel gap each, and the height fits two lines.
        // Seven glyphs therefore fill one page with two lines of three, joined with no separator,
        // and spill the seventh glyph onto a second page.
        assertArrayEquals(new String[] {"abcdef", "g"}, pages);
        // Empty text still yields one empty page, not an empty array.
        assertArrayEquals(new String[] {""}, renderer.wrapText("", 3 * (glyph + 1), 2 * line));
        assertEquals(3, renderer.countLines("abcdefg", 3 * (glyph + 1)));
        assertEquals(2, renderer.countLines("abcdef", 3 * (glyph + 1)));
        // measureWidth counts glyph widths only, without the gap that wrapping adds per glyph.
        assertEquals(7 * glyph, renderer.measureWidth("abcdefg"));
    }
}
