package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static drawing and font helpers. fontStack is the font that measureWidth and drawStyled use;
 * selectFont replaces it by size.
 */
public final class Painter {

    public static MIDlet midlet;
    public static Font fontStack = Font.getFont(0, 0, 8);
    public static int fontHeight = fontStack.getHeight();
    /** drawRegion's transform for each tile transform. */
    private static final int[] tileTransforms = {0, 2, 1, 3};

    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static void selectFont(int size) {
        fontStack = Font.getFont(0, 0, size);
        fontHeight = fontStack.getHeight();
    }

    public static int measureWidth(String text) {
        return fontStack.stringWidth(text);
    }

    /**
     * style is a 3x3 mask, bit row * 3 + column, of where the text is drawn in the back colour
     * around its place: 0 none, 256 one pixel down-right, 170 the four sides, 495 all eight. The
     * text is then drawn in the fore colour. The caller clips to its box, so width, height and
     * indent are not needed here.
     */
    public static void drawStyled(Graphics g, String text, int fg, int bg, int x, int y, int width, int height, int style, int indent) {
        g.setFont(fontStack);
        g.setColor(bg);
        for (int bit = 0; bit < 9; bit++) {
            if (hasBit(style, 1 << bit)) {
                g.drawString(text, x + bit % 3 - 1, y + bit / 3 - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(fg);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** Mode 1 fills the rectangle; any other mode draws its outline. */
    public static void fillRectMode(Graphics g, int x, int y, int w, int h, int mode, int color) {
        g.setColor(color);
        if (mode == 1) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y) {
        g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * Transforms 1, 2 and 3 mirror the tile as AnimatedSprite.draw's flags do: across, down, and
     * both.
     */
    public static void drawTile(Graphics g, Image image, int x, int y, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), tileTransforms[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
