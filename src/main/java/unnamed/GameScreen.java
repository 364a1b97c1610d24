/*
 * Full-screen canvas that owns the game thread and all input. Key and pointer callbacks OR action
 * bits into three pending masks (pressed, down, released). Each tick of run copies them into
 * per-frame masks, clears the edge masks, then drives GameEngine according to GameUtil.menuState.
 * The static query methods read only the per-frame copies, so a whole frame sees the same input.
 * Painting shows black before the engine starts, the engine's menu while it runs, and a centred
 * pause banner when paused outside the menu and settings states.
 */
package unnamed;

import Default.GameMIDlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    public static DataInputStream dataStream;
    public static InputStream inputStream;
    public static int initState = 0;
    public static int originX = 0;
    public static int displayWidth = 240;
    public static int displayHeight = 320;
    public static int canvasWidth;
    public static int canvasHeight;
    public static Image[] images;
    /**
     * Bits of keys and the pointer that are down right now; callbacks set them on press and clear
     * them on release.
     */
    private static int downKeys = 0;
    /**
     * Bits pressed since the last tick; run copies and then zeroes this, so a tap shorter than a
     * frame is still seen once.
     */
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static boolean pointerDragging = false;
    private static int pointerX;
    private static int pointerY;
    /**
     * Per-frame snapshots taken at the top of each tick; every query method reads these, never the
     * pending masks.
     */
    private static int keysHeld = 0;
    public static int keysThisFrame = 0;
    private static int keysUp = 0;
    private static int pointerFrameX;
    public static int pointerFrameY;
    private Image overlayImage = null;
    /**
     * Target milliseconds per tick; run resets it on every tick from the engine state.
     */
    public static int frameDelay = 75;
    public static boolean running = true;

    public final void hideNotify() {
        GameUtil.paused = true;
        GameEngine.getInstance().onPause();
        GameScreen.resetInput();
    }

    public final void showNotify() {
        GameMIDlet.getInstance();
    }

    /**
     * Canvas size is read first, so displayWidth and displayHeight end up matching the real canvas
     * rather than the 240x320 defaults.
     */
    public GameScreen() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        new GameEngine();
        displayWidth = canvasWidth;
        displayHeight = canvasHeight;
    }

    /**
     * Runs run on a new thread; GameMIDlet calls this only on the first startApp.
     */
    public final void startGameLoop() {
        (new Thread(this)).start();
    }

    // maps a key code to its input bit
    private static final int keyCodeToAction(int keyCode) {
        // Each code maps to one bit of the input mask, and several codes can share a bit; -8
        // returns two bits at once (0x4000000 and 0x200000).
        switch (keyCode) {
        case -50:
            return 4194304;
        case -31:
            return 67108864;
        case -30:
        case -9:
            return 33554432;
        case -23:
        case 23:
            return 8388608;
        case -22:
        case -7:
        case 22:
            return 131072;
        case -21:
        case -6:
        case 21:
            return 65536;
        case -20:
        case -5:
        case 20:
            return 262144;
        case -12:
            return 16777216;
        case -11:
            return 1048576;
        case -10:
        case 10:
            return 524288;
        case -8:
            return 69206016;
        case -4:
        case 5:
            return 32768;
        case -3:
        case 2:
            return 16384;
        case -2:
        case 6:
            return 8192;
        case -1:
        case 1:
            return 4096;
        case '#':
            return 1024;
        case '*':
            return 2048;
        case '0':
            return 1;
        case '1':
            return 2;
        case '2':
            return 4;
        case '3':
            return 8;
        case '4':
            return 16;
        case '5':
            return 32;
        case '6':
            return 64;
        case '7':
            return 128;
        case '8':
            return 256;
        case '9':
            return 512;
        }
        // Unmapped codes yield the sign bit alone, so they still set and clear a bit in the masks
        // but match only queries that include that bit.
        return Integer.MIN_VALUE;
    }

    /**
     * Any key press ends the pause and clears GameEngine.menuLatch before its bit is recorded, so
     * the key that resumes play also counts as pressed.
     */
    protected final void keyPressed(int keyCode) {
        if (GameUtil.paused) {
            GameUtil.paused = false;
        }
        if (GameEngine.menuLatch != 0) {
            GameEngine.menuLatch = 0;
        }
        int action = keyCodeToAction(keyCode);
        pressedKeys |= action;
        downKeys |= action;
    }

    /**
     * The pressed mask stays set, so a press and release inside one tick still reaches the next
     * frame as a press.
     */
    protected final void keyReleased(int keyCode) {
        int action = keyCodeToAction(keyCode);
        releasedKeys |= action;
        downKeys &= ~action;
    }

    /**
     * The pointer uses bit 0x8000000 like a key; its coordinates are stored for run to copy into
     * pointerFrameX and pointerFrameY.
     */
    protected final void pointerPressed(int x, int y) {
        if (GameUtil.paused) {
            GameUtil.paused = false;
        }
        if (GameEngine.menuLatch != 0) {
            GameEngine.menuLatch = 0;
        }
        pressedKeys |= 0x8000000;
        downKeys |= 0x8000000;
        pointerDragging = false;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        releasedKeys |= 0x8000000;
        // Also lets go of a soft key that a touch strip holds.
        downKeys &= ~0x8030000;
        pointerDragging = false;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Only moves the stored position; the down bit set by pointerPressed stays.
     */
    protected final void pointerDragged(int x, int y) {
        pointerDragging = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Clears both the pending and per-frame masks, so no key stays stuck down after an
     * interruption.
     */
    public static final void resetInput() {
        pressedKeys = 0;
        downKeys = 0;
        releasedKeys = 0;
        pointerDragging = false;
        keysThisFrame = 0;
        keysHeld = 0;
        keysUp = 0;
    }

    public static final boolean isKeyPressed(int keyMask) {
        if ((keysThisFrame & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isSoftKeyReleased(int x) {
        if ((keysUp & 0x20) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isKeyHeld(int keyMask) {
        if ((keysHeld & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isKeyPressedOrHeld(int keyMask) {
        if (((keysThisFrame | keysHeld) & keyMask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True while the pointer is down this frame (just pressed or held) and its snapshot position
     * passes Painter.hitTest for the rectangle.
     */
    public static final boolean isTouchInArea(int rx, int ry, int rw, int rh) {
        if (GameScreen.isKeyPressedOrHeld(0x8000000) && Painter.hitTest(pointerFrameX, pointerFrameY, rx, ry, rw, rh)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isTouchInArea, this needs a fresh press this frame, so holding the pointer triggers a
     * button only once.
     */
    private static boolean isTouchInButton(int rx, int ry, int rw, int rh) {
        if (GameScreen.isKeyPressed(0x8000000) && Painter.hitTest(pointerFrameX, pointerFrameY, rx, ry, 80, 15)) {
            return true;
        }
        return false;
    }

    /**
     * menuState 0 blanks the screen, state 1 hands drawing to the engine, and other states draw
     * nothing here.
     */
    protected final void paint(Graphics g) {
        switch (GameUtil.menuState) {
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			break;
		case 1:
            GameEngine.getInstance().renderMenu(g);
            break;
		default:
			break;
        }
        // For a 320-pixel-high canvas the band covers y 140 to 180 and the text is placed at y
        // 150; the x offset centres six glyphs as wide as the first character.
        if (GameUtil.paused && GameEngine.getInstance().stateId != GameEngine.STATE_MENU && GameEngine.getInstance().stateId != GameEngine.STATE_SETTINGS) {
            g.setColor(0);
            g.fillRect(0, getHeight() - 40 >> 1, getWidth(), 40);
            GameUtil.smallStyle.setColor(0xffffff);
            GameUtil.smallStyle.setFont(GameUtil.baseFont);
            GameUtil.smallStyle.drawScrolling(g, "按任意键继续", (getWidth() - GameUtil.baseFont.charWidth('按') * 6) / 2, getHeight() - 20 >> 1, canvasWidth - 20);
        }
    }

    /**
     * One tick per loop: snapshot input, then update and handle input while unpaused, then repaint
     * synchronously and sleep out the rest of the frame.
     */
    public final void run() {
        while (running) {
            long t = System.currentTimeMillis();
            if (!GameUtil.paused) {
                // The snapshot comes before the clearing, so events that arrive during the tick go
                // into the pending masks for the next tick.
                keysThisFrame = pressedKeys;
                keysHeld = downKeys;
                keysUp = releasedKeys;
                pointerFrameX = pointerX;
                pointerFrameY = pointerY;
                pressedKeys = 0;
                releasedKeys = 0;
                switch (GameUtil.menuState) {
                    case 1:
                        GameEngine.getInstance().update();
                        break;
                }
                switch (GameUtil.menuState) {
                    case 0:
                        // State 0 lasts a single tick, so the black screen shows for one frame
                        // before the engine takes over.
                        GameUtil.menuState = 1;
                        break;
                    case 1:
                        GameEngine.getInstance().handleInput();
                        break;
                    case 2:
                        // 0x40020 combines the bit for codes -5, -20 and 20 with the bit for '5';
                        // either one returns to state 0.
                        if (GameScreen.isKeyPressed(0x40020)) {
                            GameUtil.menuState = 0;
                        }
                        break;
                }
                //overall touch screen control...
                if (GameScreen.isTouchInButton(0, canvasHeight - 15, 80, 15)) {
                    // A tap on the bottom-left strip (at (0, 305) on 240x320) injects 0x10000, the
                    // bit keyCodeToAction gives key -6. It lands in the pending mask after the
                    // snapshot, so the engine sees it on the next tick.
                    pressedKeys |= 0x10000;
                    // Held only while the pointer still is; a tap already released is not held.
                    downKeys |= (downKeys & 0x8000000) != 0 ? 0x10000 : 0;
                } else if (GameScreen.isTouchInButton(canvasWidth - 80, canvasHeight - 15, 80, 15)) {
                    // The bottom-right strip starts at canvasWidth - 80 and injects 0x20000, the
                    // same bit as key -7.
                    pressedKeys |= 0x20000;
                    downKeys |= (downKeys & 0x8000000) != 0 ? 0x20000 : 0;
                }
            }
            this.repaint();
            // serviceRepaints blocks until paint finishes, so the measured time includes drawing.
            this.serviceRepaints();
            t = System.currentTimeMillis() - t;
            try {
                // Talk and help states run at half the tick rate.
                if (GameEngine.getInstance().stateId == GameEngine.STATE_TALK) {
                    frameDelay = 150;
                } else if (GameEngine.getInstance().stateId == GameEngine.STATE_HELP) {
                    frameDelay = 150;//default is 75
                } else {
                	//normal
                    frameDelay = 75;
                }
                // Example: a 30 ms tick with a 75 ms delay sleeps 45 ms; a tick of 75 ms or more
                // does not sleep at all.
                if (frameDelay - t > 0) {
                    Thread.sleep(frameDelay - t);
                }
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            }
        }
        // Clearing running ends the loop, and the MIDlet is then destroyed from this thread.
        GameMIDlet.getInstance().destroyApp(true);
    }
}
