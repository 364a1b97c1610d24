package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import Default.GameMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's headless 240x320 device, as a user's host does, and
 * drives it: live through the canvas's key methods, or frame by frame once the loop has stopped.
 */
final class Device {

    static GameScreen canvas;
    static GameEngine engine;
    static Image screen;

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Default.GameMIDlet"});
        // Display.setCurrent takes effect on the device's own event thread.
        while (Display.getDisplay(GameMIDlet.getInstance()).getCurrent() == null) {
            Thread.sleep(20);
        }
        canvas = (GameScreen) Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
        engine = GameEngine.getInstance();
        screen = Image.createImage(240, 320);
    }

    /** Ends the game loop, so that the test alone runs frames from here on. */
    static void stopLoop() throws Exception {
        GameScreen.running = false;
        while (loopRunning()) {
            Thread.sleep(20);
        }
        GameUtil.menuState = 1;
    }

    static boolean loopRunning() {
        java.util.Iterator traces = Thread.getAllStackTraces().values().iterator();
        while (traces.hasNext()) {
            StackTraceElement[] trace = (StackTraceElement[]) traces.next();
            for (int i = 0; i < trace.length; i++) {
                if (trace[i].getClassName().equals("unnamed.GameScreen") && trace[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One frame as the loop runs it, with these key bits pressed, painted on the screen image. */
    static void frame(int keys) {
        GameScreen.keysThisFrame = keys;
        engine.update();
        engine.handleInput();
        GameScreen.keysThisFrame = 0;
        engine.renderMenu(screen.getGraphics());
    }

    static void frames(int keys, int count) {
        for (int i = 0; i < count; i++) {
            frame(keys);
        }
    }

    /** From the menu, 新游戏 and its opening script, FIRE paging through the talk, until the player has control. */
    static void newGame() {
        engine.stateId = GameEngine.STATE_MENU;
        engine.menuIndex = 1;
        frame(0x40000);
        for (int i = 0; i < 400 && (GameEngine.cutsceneActive || engine.stateId != GameEngine.STATE_PLAY); i++) {
            frame(engine.stateId == GameEngine.STATE_TALK ? 0x40000 : 0);
        }
        frames(0, 40);
    }

    /** Steers the player next to the monster, facing it, and strikes. */
    static void fight(AnimatedSprite m) {
        int dx = m.posX - GameEngine.player.posX;
        int dy = m.posY - GameEngine.player.posY;
        boolean facing = (GameEngine.player.flipMark == 1) == (dx < 0);
        if (dy < -2 || dy > 2) {
            frame(dy < 0 ? 0x1000 : 0x2000);
        } else if (Math.abs(dx) > 24 || !facing) {
            frame(dx < 0 ? 0x4000 : 0x8000);
        } else {
            frame(0x40000);
        }
        frame(0);
    }

    /** Writes a small resource where the game's loaders find it, for a test's own records. */
    static void write(String name, byte[] bytes) throws Exception {
        java.io.File dir = new java.io.File("target/test-data");
        dir.mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name));
        out.write(bytes);
        out.close();
    }

    /** Counts the screen's pixels of one colour inside a rectangle. */
    static int count(int rgb, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        screen.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                n++;
            }
        }
        return n;
    }

    /** Presses and releases a key on the canvas, as the device does. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(100);
        canvas.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** Waits up to five seconds for the live game to reach the condition. */
    static boolean waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        return condition.holds();
    }

    interface Condition {
        boolean holds();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
