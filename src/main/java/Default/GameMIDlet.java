/*
 * MIDlet entry point: the constructor registers itself with Painter, builds the GameScreen canvas
 * and shows it, and startApp starts that canvas's game loop only on its first call. Pausing sets
 * the shared pause flag, notifies the engine and clears buffered input.
 */
package Default;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {

    public boolean isFirstGame = true;
    GameScreen canvas;
    private static GameMIDlet instance;

    public GameMIDlet() {
        unnamed.Painter.midlet = this;
        canvas = new GameScreen();
        Display.getDisplay(this).setCurrent(canvas);
        instance = this;
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    public void startApp() {
        if (isFirstGame) {
            isFirstGame = false;
            canvas.startGameLoop();
        }
    }

    public void pauseApp() {
        unnamed.GameUtil.paused = true;
        unnamed.GameEngine.getInstance().onPause();
        unnamed.GameScreen.resetInput();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
