/*
 * Shows text in a panel along the bottom of the screen, revealing the current entry of lines one
 * character per drawText call, with an optional blinking icon. advanceLine answers a confirm
 * press: the first press reveals the whole entry, the next moves to the following entry, and a
 * press after the last entry sets finished. The static finished and skipRequested flags are shared
 * by every dialog and reset by each constructor. setText sizes the panel, counts pages and wraps
 * the text, and should run before drawText, since drawText reads lines at lineIndex.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDialog {

    private String text = null;

    private String[] lines = null;

    private int charIndex = 0;

    private int lineIndex = 0;

    private int left = 0;

    private int top = 0;

    private int width = GameScreen.canvasWidth;

    private int height = GameScreen.canvasHeight;

    private int lineStep = 0;

    private int scrollOffset;

    private int totalLines;

    private int linesPerPage;

    private int mode;

    private int page;

    private int pageCount;

    private int flags;

    public static boolean finished = false;

    public static boolean skipRequested = false;

    public boolean showIcon = true;

    private TextRenderer renderer;

    private Image arrowImage = null;

    private long blinkTick = 0;

    private long blinkPeriod = 3;

    private int blinkPhase = 0;

    private static boolean initialized = false;

    public TextDialog(TextRenderer textRenderer) {
        this.renderer = textRenderer;
        // The vertical distance between text lines, used when paging and scrolling.
        this.lineStep = this.renderer.getLineHeight() + this.renderer.getOriginY();
        skipRequested = false;
        finished = false;
        this.mode = 1;
        this.flags = 0;
        setFlag(1);
        setFlag(2);
        try {
            this.arrowImage = Image.createImage("/tile.png");
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public final void setText(String text) {
        this.text = text;
        // Leaves 15-pixel margins on each side, with the text starting 10 pixels below the panel's
        // top edge.
        this.left = 15;
        this.top = (GameScreen.canvasHeight - Hud.panelHeight) + 10;
        this.width = GameScreen.canvasWidth - 30;
        this.height = Hud.panelHeight - 10;
        this.totalLines = this.renderer.countLines(this.text, this.width);
        this.linesPerPage = this.height / this.lineStep;
        // Pages round up: 7 lines at 3 per page give 3 pages, and 6 lines give 2. The panel must
        // fit at least one line, or linesPerPage is 0 and this divides by zero.
        this.pageCount = (this.totalLines / this.linesPerPage) + 1;
        if (this.totalLines % this.linesPerPage == 0) {
            this.pageCount--;
        }
        this.scrollOffset = 0;
        this.page = 1;
        this.lines = this.renderer.wrapText(this.text, this.width, this.height);
    }

    private void setFlag(int n) {
        if ((this.flags & n) == 0) {
            this.flags |= n;
        }
    }

    public final void drawText(Graphics graphics) {
        // The icon's phase toggles every blinkPeriod calls: with 3, calls 3, 6 and 9 flip it,
        // moving the icon down or back up by 5 pixels.
        this.blinkTick += 1;
        if (this.blinkTick == this.blinkPeriod) {
            this.blinkPhase = this.blinkPhase == 0 ? 1 : 0;
            this.blinkTick = 0;
        }
        if (!(this.arrowImage == null || !this.showIcon)) {
            graphics.drawImage(this.arrowImage, GameScreen.canvasWidth - 30, (GameScreen.canvasHeight - 30) + (this.blinkPhase * 5), 20);
        }
        if (this.lines == null) {
            this.lines = this.renderer.wrapText(this.text, this.width, this.height);
        }
        // Reveals one more character per call, or the whole entry once skipRequested is set. When
        // the entry is already complete, skipRequested is set so that the next advanceLine moves
        // on.
        int length = this.lines[this.lineIndex].toCharArray().length;
        if (this.charIndex < length) {
            if (skipRequested) {
                this.charIndex = length;
            } else {
                this.charIndex++;
            }
        } else {
            skipRequested = true;
        }
        // The text is clipped to the panel, then both the renderer's clip and the Graphics clip go
        // back to the full canvas for later drawing.
        this.renderer.setClip(true, this.left, this.top, this.width, this.height);
        String part = this.lines[this.lineIndex].substring(0, this.charIndex);
        this.renderer.drawWrapped(graphics, part, this.left, this.top, this.width, this.height, 20);
        this.renderer.setClip(true, 0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        graphics.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
    }

    /**
     * lineIndex is stepped only up to pageCount - 1, so each entry of lines counts as one page.
     */
    public final void advanceLine() {
        if (!finished) {
            if (!skipRequested) {
                skipRequested = true;
            } else if (this.lineIndex < this.pageCount - 1) {
                this.lineIndex++;
                this.charIndex = 0;
                skipRequested = false;
            } else {
                finished = true;
            }
        }
    }

    /**
     * Mode 1, which the constructor sets, pages by linesPerPage * lineStep and keeps page between
     * 1 and pageCount. With 3 lines per page and a step of 12, each press moves scrollOffset by
     * 36.
     */
    public final void handleInput() {
        if (this.mode == 0) {
            if (GameScreen.isKeyPressedOrHeld(4100)) {
                this.scrollOffset += this.lineStep;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
            }
            if (GameScreen.isKeyPressedOrHeld(8448)) {
                this.scrollOffset -= this.lineStep;
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                }
            }
            if (this.scrollOffset <= 0) {
                return;
            }
        } else if (this.mode == 1) {
            if (GameScreen.isKeyPressed(4100) && this.page > 1) {
                this.scrollOffset += this.linesPerPage * this.lineStep;
                this.page--;
            }
            if (GameScreen.isKeyPressed(8448) && this.page < this.pageCount) {
                this.scrollOffset -= this.linesPerPage * this.lineStep;
                this.page++;
            }
        }
    }
}
