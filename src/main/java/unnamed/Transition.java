/*
 * Static drawing helpers for screen transitions and HUD parts: a framed bottom bar, four full-area
 * fades and two digit-strip number renderers. Each fade paints one frame of translucent colour
 * over the area, steps the alpha and returns true once the target is reached. Callers invoke a
 * fade once per frame until it returns true. The fades share frameCount and one lineBuffer row.
 * fadeColor carries the black fades and fadeInColor the white ones, and each pair starts where the
 * other stopped.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Transition {

    /**
     * Bar colours: index 1 is the outer frame, the second-last is the middle border and the last
     * is the inner fill.
     */
    static int[] palette = {4076380, 5261218, 9734364, 11648237};
    private static int stripeWidth = 100;
    private static int stripeHeight = 100;
    static int fadeColor = 0;
    /**
     * One row of ARGB pixels, allocated at the width of the first fade call and reused by every
     * fade, so later calls rely on w not exceeding that width.
     */
    private static int[] lineBuffer = null;
    private static int frameCount = 0;
    /**
     * White with zero alpha; fadeToWhite starts from it and fadeFromWhite ends at it.
     */
    static int fadeInColor = 0x00ffffff;
    private static int fadeInFrames = 0;
    private static int bufferSize = 100;
    private static int[] samplesA = new int[bufferSize];
    private static int[] offsetsA = new int[bufferSize];
    private static int[] offsetsB = new int[bufferSize];
    private static Random random = new Random();
    private static int wipeStep = 0;
    private static int wipeSteps = 10;

    static {
        int[] primaryColors = {16711680, 65280, 255};
        short[][][] gradients0 = {{{255, 255, 255}, {255, 255, 255}}, {{59, 50, 37}, {31, 51, 12}},
                {{130, 121, 104}, {62, 127, 44}}, {{205, 200, 188}, {156, 197, 12}}, {{234, 232, 227}, {234, 241, 51}}};
        short[][][] gradients1 = {{{153, 153, 153}, {6, 238, 248}}, {{204, 204, 204}, {123, 92, 255}},
                {{51, 51, 51}, {28, 0, 148}}};
        short[][][] gradients2 = {{{153, 153, 153}, {6, 238, 248}}, {{204, 204, 204}, {123, 92, 255}},
                {{51, 51, 51}, {28, 0, 148}}};
        short[][][] gradients3 = {{{255, 255, 255}, {255, 255, 255}}, {{153, 153, 153}, {255, 166, 166}},
                {{204, 204, 204}, {255, 92, 92}}, {{51, 51, 51}, {217, 0, 0}}};
        short[][][] gradients4 = {{{255, 255, 255}, {255, 255, 255}}, {{153, 153, 153}, {255, 116, 247}},
                {{204, 204, 204}, {255, 0, 240}}, {{51, 51, 51}, {166, 0, 252}}};
        short[][][] gradients5 = {{{255, 255, 255}, {255, 255, 255}}, {{153, 153, 153}, {249, 255, 158}},
                {{204, 204, 204}, {240, 255, 0}}, {{51, 51, 51}, {255, 205, 3}}};
        short[][][] gradients6 = {{{255, 255, 255}, {255, 255, 255}}, {{0, 255, 255}, {249, 255, 158}},
                {{102, 102, 255}, {240, 255, 0}}, {{28, 0, 148}, {255, 205, 3}}};
    }

    public Transition() {
    }

    /**
     * Draws three nested rectangles, each stepping 3 pixels in on every side, plus a white
     * highlight along the inner top and left edges. Example: barHeight 40 on a 240x320 canvas
     * gives barY 280, an outer 240x40 bar, a middle 234x34 at (3, 283) and a 227x27 fill at (7,
     * 287).
     */
    public static void drawBottomBar(Graphics g, int barHeight) {

        int barY = GameScreen.canvasHeight - barHeight;
        int barWidth = GameScreen.canvasWidth;
        int backgroundWidth = barWidth - 6;
        int backgroundHeight = barHeight - 6;
        int foregroundWidth = backgroundWidth - 6;
        int foregroundHeight = backgroundHeight - 6;
        // Resets the clip to the whole canvas, so earlier clipping cannot cut the bar.
        g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        g.setColor(palette[1]);
        g.fillRect(0, barY, barWidth, barHeight);
        g.setColor(palette[palette.length - 2]);
        g.fillRect(3, barY + 3, backgroundWidth, backgroundHeight);
        g.setColor(0xffffff);
        g.drawLine(7, barY + 6, foregroundWidth + 5, barY + 6);
        g.drawLine(6, barY + 7, 6, barY + foregroundHeight + 5);
        g.setColor(palette[palette.length - 1]);
        g.fillRect(7, barY + 7, foregroundWidth - 1, foregroundHeight - 1);
    }

    /**
     * Alpha rises by 0x11 every second call. Starting from 0, it takes 15 steps to reach opaque
     * black, or 8 steps to reach 0x88 when ignoreSpeedAndAccel is false. The buffer is filled
     * before the step, so each frame draws the alpha from before that frame's step.
     */
    public static boolean fadeToBlack(Graphics g, int dx, int dy, int w, int h, boolean ignoreSpeedAndAccel) {
        boolean finished = false;
        frameCount++;
        if (lineBuffer == null) {
            lineBuffer = new int[w];
        }
        for (int i = 0; i < w; i++) {
            lineBuffer[i] = fadeColor;
        }
        if (ignoreSpeedAndAccel) {
            // The comparisons are exact, so fadeColor must start at a multiple of 0x11000000 with
            // zero RGB; past 0x7f000000 the int goes negative, and it still matches these negative
            // literals.
            if (fadeColor == 0xff000000) {
                finished = true;
            } else {
                if ((frameCount % 2) == 0) {
                    fadeColor += 0x11000000;
                }
            }
        } else {
            if (fadeColor == 0x88000000) {
                finished = true;
            } else {
                if ((frameCount % 2) == 0) {
                    fadeColor += 0x11000000;
                }
            }
        }
        // A scan length of 0 makes drawRGB reuse the one row for all h lines, drawn at the origin.
        g.drawRGB(lineBuffer, 0, 0, 0, 0, w, h, true);
        return finished;
    }

    /**
     * Reverses fadeToBlack: alpha drops by 0x11 every second call, and once fadeColor is back to 0
     * the method returns true without drawing.
     */
    public static boolean fadeFromBlack(Graphics g, int dx, int dy, int w, int h) {
        frameCount++;
        if (lineBuffer == null) {
            lineBuffer = new int[w];
        }
        if (fadeColor == 0x000000) {
            return true;
        }
        if ((frameCount % 2) == 0) {
            fadeColor -= 0x11000000;
        }
        for (int i = 0; i < w; i++) {
            lineBuffer[i] = fadeColor;
        }
        g.drawRGB(lineBuffer, 0, 0, 0, 0, w, h, true);
        return false;
    }

    /**
     * Alpha steps on every call rather than every second one, so a fade from transparent white
     * takes 15 calls and leaves fadeInColor opaque, ready for fadeFromWhite.
     */
    public static boolean fadeToWhite(Graphics g, int dx, int dy, int w, int h) {
        boolean finished = false;
        fadeInFrames++;
        if (lineBuffer == null) {
            lineBuffer = new int[w];
        }
        for (int i = 0; i < w; i++) {
            lineBuffer[i] = fadeInColor;
        }
        if (fadeInColor == 0xffffffff) {
            finished = true;
        } else {
            fadeInColor += 0x11000000;
        }
        g.drawRGB(lineBuffer, 0, 0, 0, 0, w, h, true);
        return finished;
    }

    /**
     * Once fadeInColor is back to transparent white, the method returns true without drawing.
     */
    public static boolean fadeFromWhite(Graphics g, int dx, int dy, int w, int h) {
        frameCount++;
        if (lineBuffer == null) {
            lineBuffer = new int[w];
        }
        if (fadeInColor == 0x00ffffff) {
            return true;
        }
        if ((frameCount % 2) == 0) {
            fadeInColor -= 0x11000000;
        }
        for (int i = 0; i < w; i++) {
            lineBuffer[i] = fadeInColor;
        }
        g.drawRGB(lineBuffer, 0, 0, 0, 0, w, h, true);
        return false;
    }

    /**
     * The image is split into ten equal cells, and cell values[i] is drawn for each entry of
     * GameUtil.splitDigits, with entry i placed i cells left of x. Returns the number of entries
     * drawn, or 0 when there is no image.
     */
    public static int drawDigits(Graphics g, Image digitsImage, int digits, int x, int y) {
        if (digitsImage != null) {
            int digitWidth = digitsImage.getWidth() / 10;
            int digitHeight = digitsImage.getHeight();
            int[] values = GameUtil.splitDigits(digits);
            for (int i = 0; i < values.length; i++) {
                Painter.drawRegion(g, digitsImage, values[i] * digitWidth, 0, digitWidth, digitHeight, x - digitWidth * i, y);
            }
            return values.length;
        }
        return 0;
    }

    /**
     * Cells here are a width/11 slice, and entry i lands at x + (length - i) * cellWidth. With
     * three entries, cell width 8 and x = 100, entries 2, 1 and 0 go to 108, 116 and 124, so the
     * first entry sits furthest right.
     */
    public static int drawRightAlignedDigits(Graphics g, Image digitsImage, int value, int x, int y) {
        if (digitsImage != null) {
            int digitWidth = digitsImage.getWidth() / 11;
            int digitHeight = digitsImage.getHeight();
            int[] digits = GameUtil.splitDigits(value);
            for (int i = digits.length - 1; i >= 0; i--) {
                Painter.drawRegion(g, digitsImage, digits[i] * digitWidth, 0, digitWidth, digitHeight, x + (digits.length - i) * digitWidth, y);
            }
            return digits.length;
        }
        return 0;
    }
}
