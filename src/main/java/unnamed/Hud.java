package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bottom panel of the play screen: the player's hp as a bar and in digits, and the score.
 * TextDialog types its text into the same panel.
 */
public final class Hud {

    public static int panelHeight = 50;
    /** The HUD's digit strip, eleven cells wide. */
    static Image digits;

    public static void draw(Graphics g, AnimatedSprite player, int score) {
        Transition.drawBottomBar(g, panelHeight);
        int y = GameScreen.canvasHeight - panelHeight + 12;
        g.setColor(0x800000);
        g.fillRect(12, y, 80, 8);
        g.setColor(0xff0000);
        g.fillRect(12, y, player.stats[GameEngine.hpIndex] * 80 / player.stats[GameEngine.maxHpIndex], 8);
        Transition.drawRightAlignedDigits(g, digits, player.stats[GameEngine.hpIndex], 4, y + 14);
        Transition.drawRightAlignedDigits(g, digits, score, GameScreen.canvasWidth - 70, y + 14);
    }
}
