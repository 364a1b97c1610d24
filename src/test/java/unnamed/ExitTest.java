/*
 * Boots the game on the emulated device and waits for the menu. It then presses two keys through
 * the canvas and checks three things: the running flag clears, the game loop's thread ends, and
 * the emulator's current MIDlet is no longer the game's instance.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Default.GameMIDlet;

/** J4: 退出游戏 ends the loop, which destroys the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheLoopAndTheMidlet() throws Exception {
        Device.start();
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return GameUtil.menuState == 1;
            }
        }));
        // Each press holds the key for 100 ms and then waits 200 ms, so the live loop has time to
        // act on it before the next press.
        Device.press(-1);
        Device.press(-5);
        assertFalse(GameScreen.running);
        assertTrue(Device.waitFor(new Device.Condition() {
            public boolean holds() {
                return !Device.loopRunning();
            }
        }));
        assertNotSame(GameMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
