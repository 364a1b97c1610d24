/*
 * Drives the menu's help and settings screens frame by frame with the live loop stopped. It checks
 * that a level asks the sound player for its clip only while music is on, and it tests TextBox
 * directly for scrolling, wrapping and colour markup. Private fields are read by reflection, and
 * screen regions are captured as pixel arrays and compared before and after a key. The class setup
 * stops the loop once, and each test begins from the menu state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J9 and J10: help, settings and the music chain, and TextBox's wrapping, markup and scrolling. */
public class HelpSettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
        Device.stopLoop();
    }

    /**
     * Only the state id is reset here. menuIndex, the music flag and other statics stay as the
     * previous test left them, so each test sets the index it needs.
     */
    @Before
    public void menu() {
        Device.engine.stateId = GameEngine.STATE_MENU;
    }

    /**
     * Reads a field by reflection even when it is private; pass null as the object for a static
     * field.
     */
    private static Object field(Class owner, Object of, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /**
     * Copies a strip 200 pixels wide, starting at x 20, h rows tall from y, so that two captures
     * of the same rows can be compared with Arrays.equals.
     */
    private static int[] rows(int y, int h) {
        int[] pixels = new int[200 * h];
        Device.screen.getRGB(pixels, 0, 200, 20, y, 200, h);
        return pixels;
    }

    @Test
    public void helpShowsTheTipsScrollsAndReturns() {
        // Menu index 5 with FIRE opens help. The next frame paints it, and the 200x80 area must
        // not be all black.
        Device.engine.menuIndex = 5;
        Device.frame(0x40000);
        assertEquals(GameEngine.STATE_HELP, Device.engine.stateId);
        Device.frame(0);
        assertTrue(Device.count(0, 20, 60, 200, 80) < 200 * 80);
        int[] top = rows(60, 80);
        // Down scrolls the text so the rows change, and up must restore exactly the first capture.
        Device.frame(0x2000);
        assertFalse(java.util.Arrays.equals(top, rows(60, 80)));
        Device.frame(0x1000);
        assertTrue(java.util.Arrays.equals(top, rows(60, 80)));
        // FIRE is repeated until help closes, for at most 20 frames.
        for (int i = 0; i < 20 && Device.engine.stateId == GameEngine.STATE_HELP; i++) {
            Device.frame(0x40000);
        }
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        // A FIRE followed by the right soft key must end on the menu again.
        Device.frame(0x40000);
        Device.frame(0x20000);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
    }

    @Test
    public void settingsFlipTheMusicAndItsLabel() {
        // labels of different widths, which tell apart without a CJK font
        String onLabel = GameText.musicOnLabel;
        String offLabel = GameText.musicOffLabel;
        GameText.musicOnLabel = "I";
        GameText.musicOffLabel = "OFF";
        // Menu index 4 with FIRE enters settings, where music starts on.
        Device.engine.menuIndex = 4;
        Device.frame(0x40000);
        assertEquals(GameEngine.STATE_SETTINGS, Device.engine.stateId);
        assertTrue(GameUtil.musicOn);
        int[] on = rows(140, 40);
        // FIRE turns music off and redraws the label with a different width, so the rows change.
        // Key bit 0x20 then turns it back on, and the rows match the first capture again.
        Device.frame(0x40000);
        assertFalse(GameUtil.musicOn);
        assertFalse(java.util.Arrays.equals(on, rows(140, 40)));
        Device.frame(0x20);
        assertTrue(GameUtil.musicOn);
        assertTrue(java.util.Arrays.equals(on, rows(140, 40)));
        Device.frame(0x20000);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        // The real labels are put back so that later tests draw the game's own text.
        GameText.musicOnLabel = onLabel;
        GameText.musicOffLabel = offLabel;
    }

    @Test
    public void aLevelAsksForItsClipOnlyWithMusicOn() throws Exception {
        // With music off, starting a new game leaves the sound player's data unset.
        GameUtil.musicOn = false;
        Device.newGame();
        assertNull(field(SoundPlayer.class, null, "soundData"));
        GameUtil.musicOn = true;
        // Turning music on during the level makes the very next frame load that level's clip.
        Device.frame(0);
        // no sound device here: the clip's data reached Manager.createPlayer, which cannot start
        assertNotNull(field(SoundPlayer.class, null, "soundData"));
        Object[][] clips = (Object[][]) field(SoundPlayer.class, null, "soundClips");
        assertEquals('M', ((byte[]) clips[0][0])[0]);
        // Reloading a level clears soundData again, even with music still on.
        Device.engine.loadLevel(0);
        assertNull(field(SoundPlayer.class, null, "soundData"));
    }

    /**
     * The box is 100 wide and as tall as the given number of lines at font size 8, each line
     * taking fontHeight + 2. setText splits the text into lines straight away.
     */
    private static TextBox box(String text, int lines) {
        Painter.selectFont(8);
        TextBox box = new TextBox(0, 100, lines * (Painter.fontHeight + 2), 0xffffffff, 0, 0, 0);
        box.setText(text);
        return box;
    }

    private static int scroll(TextBox box) throws Exception {
        return ((Integer) field(TextBox.class, box, "scrollOffset")).intValue();
    }

    @Test
    public void textBoxScrollsByLinesAndPagesWithinItsText() throws Exception {
        // Five one-letter lines in a three-line box overflow it, so the largest offset is (5 - 3)
        // * line. Down steps one line to line. FIRE pages down but stops at 2 * line. A FIRE
        // already at the end returns true. Left goes back to 0.
        int line = Painter.fontHeight + 2;
        TextBox box = box("a\nb\nc\nd\ne", 3);
        assertTrue(((Boolean) field(TextBox.class, box, "scrollbarVisible")).booleanValue());
        GameScreen.keysThisFrame = 0x2000;
        assertFalse(box.update());
        assertEquals(line, scroll(box));
        GameScreen.keysThisFrame = 0x40000;
        assertFalse(box.update());
        assertEquals(2 * line, scroll(box));
        assertTrue(box.update());
        GameScreen.keysThisFrame = 0x4000;
        box.update();
        assertEquals(0, scroll(box));
        GameScreen.keysThisFrame = 0;
        // text that fits has no scrollbar, and page-down finishes it at once
        TextBox small = box("a|b", 3);
        assertFalse(((Boolean) field(TextBox.class, small, "scrollbarVisible")).booleanValue());
        assertEquals(2, ((String[]) field(TextBox.class, small, "lines")).length);
        GameScreen.keysThisFrame = 0x20;
        assertTrue(small.update());
        GameScreen.keysThisFrame = 0;
    }

    @Test
    public void textBoxWrapsAtItsWidthAndDrawsItsMarkup() throws Exception {
        // The run of 'm' grows until it is just wider than 100. All but the last letter then fit
        // on the first line, and the last letter wraps to a second line.
        StringBuffer text = new StringBuffer();
        while (Painter.measureWidth(text.toString()) <= 100) {
            text.append('m');
        }
        String[] lines = (String[]) field(TextBox.class, box(text.toString(), 5), "lines");
        assertEquals(2, lines.length);
        assertEquals(text.length() - 1, lines[0].length());
        // The markup is stripped from the stored line, leaving MM: `c and `b each take six hex
        // digits, and `s takes one character. The painted pixels must include both the red and the
        // green that were given.
        TextBox box = box("`cFF0000M`sA`b00FF00M", 3);
        assertEquals("MM", ((String[]) field(TextBox.class, box, "lines"))[0]);
        Image image = Image.createImage(240, 320);
        box.paint(image.getGraphics(), 0, 0);
        // Device.count reads Device.screen, so the painted image is put there.
        Device.screen = image;
        assertTrue(Device.count(0xff0000, 0, 0, 100, 20) > 0);
        assertTrue(Device.count(0x00ff00, 0, 0, 100, 20) > 0);
        // text that outgrows its box wraps again beside the scrollbar, and its runs start over
        box = box("`sNa`cFF0000b|c", 1);
        Device.screen = Image.createImage(240, 320);
        box.paint(Device.screen.getGraphics(), 0, 0);
        int a = Painter.measureWidth("a");
        assertTrue(Device.count(0xffffff, 0, 0, a, 20) > 0);
        assertEquals(0, Device.count(0xff0000, 0, 0, a, 20));
        assertTrue(Device.count(0xff0000, a, 0, 20, 20) > 0);
    }
}
