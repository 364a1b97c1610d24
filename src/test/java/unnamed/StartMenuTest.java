package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Default.GameMIDlet;

/** J1-J3 on the live game loop, driven through the canvas's key and pointer methods. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
    }

    /**
     * Paints on the calling thread into Device.screen, so the pixel reflects the state at the
     * moment of the call.
     */
    private static int paintCanvas(int x, int y) {
        Device.canvas.paint(Device.screen.getGraphics());
        return Device.pixel(x, y);
    }

    @Test
    public void a_startShowsTheMainMenu() throws Exception {
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return GameUtil.menuState == 1;
            }
        }));
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        assertEquals(240, GameScreen.canvasWidth);
        // the first item, 新游戏, is selected
        assertEquals(0x4459df, paintCanvas(60, 60));
        // The row below the selection is not highlighted.
        assertEquals(0, paintCanvas(60, 90));
    }

    @Test
    public void b_keysMoveTheSelectionAndWrap() throws Exception {
        Device.press(-2);
        // Index 1 is the top item. '8' moves down like -2, and '2' moves up like -1.
        assertEquals(2, Device.engine.menuIndex);
        Device.press('8');
        assertEquals(3, Device.engine.menuIndex);
        Device.press('2');
        Device.press(-1);
        assertEquals(1, Device.engine.menuIndex);
        Device.press(-1);
        // Up from 1 wraps to 7, and down from 7 wraps back to 1.
        assertEquals(7, Device.engine.menuIndex);
        Device.press(-2);
        assertEquals(1, Device.engine.menuIndex);
        assertEquals(0x4459df, paintCanvas(60, 60));
    }

    @Test
    public void c_itemsWithoutContentAndContinueBeforeAGameDoNothing() throws Exception {
        // From 1 the down presses reach 6, and -5, '5' and -6 along the way leave the screen
        // unchanged.
        Device.press(-2);
        Device.press(-5);
        Device.press(-2);
        Device.press('5');
        Device.press(-2);
        Device.press(-2);
        Device.press(-2);
        Device.press(-6);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        assertEquals(6, Device.engine.menuIndex);
    }

    @Test
    public void d_touchStripsPressTheSoftKeys() throws Exception {
        // From 6, two up presses select item 4.
        Device.press(-1);
        Device.press(-1);
        // 设置, chosen by the left strip; the right strip (right soft) leaves it
        Device.canvas.pointerPressed(10, 312);
        Device.canvas.pointerReleased(10, 312);
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return Device.engine.stateId == GameEngine.STATE_SETTINGS;
            }
        }));
        Device.canvas.pointerPressed(230, 312);
        Device.canvas.pointerReleased(230, 312);
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return Device.engine.stateId == GameEngine.STATE_MENU;
            }
        }));
        // a touch above the strips is no soft key
        Device.canvas.pointerPressed(10, 200);
        Device.canvas.pointerReleased(10, 200);
        // Gives the loop time to act on the touch before the state is checked.
        Thread.sleep(300);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        // a tap is over once released: no soft key stays held
        assertFalse(GameScreen.isKeyHeld(0x30000));
        // a held touch lies in the area around it, not in one at the screen's corner
        Device.canvas.pointerPressed(10, 200);
        Thread.sleep(300);
        // A 20-by-20 area at (0, 190) contains the held touch at (10, 200).
        assertTrue(GameScreen.isTouchInArea(0, 190, 20, 20));
        assertFalse(GameScreen.isTouchInArea(0, 0, 20, 20));
        Device.canvas.pointerReleased(10, 200);
    }

    @Test
    public void e_pauseShowsTheBandAndAnyKeyResumes() throws Exception {
        while (Device.engine.menuIndex != 1) {
            Device.press(-1);
        }
        // Pressing -5 on item 1 starts a game, then the test waits for the fade-in to end.
        Device.press(-5);
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return !Device.engine.fadingIn;
            }
        }));
        GameMIDlet.getInstance().pauseApp();
        assertTrue(GameUtil.paused);
        Thread.sleep(300);
        int x = GameEngine.player.posX;
        int y = GameEngine.player.posY;
        Thread.sleep(300);
        // While paused the player does not move across 300 ms.
        assertEquals(x, GameEngine.player.posX);
        assertEquals(y, GameEngine.player.posY);
        assertEquals(0, paintCanvas(200, 150));
        // Paused, the pixel at (200, 150) is 0 and the one at (200, 100) is not.
        assertTrue(paintCanvas(200, 100) != 0);
        Device.press('1');
        assertFalse(GameUtil.paused);
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return Device.engine.stateId == GameEngine.STATE_TALK;
            }
        }));
        assertTrue(paintCanvas(200, 150) != 0);
    }
}
