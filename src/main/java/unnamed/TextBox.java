/*
 * Lays out text with inline colour and style markup into wrapped lines plus a list of style runs,
 * then draws the visible slice with an optional scrollbar and scrolls it from key and pointer
 * input. setText must run before paint, since paint reads lines, lineHeight and the heights that
 * setText computes; update accepts missing text and reports it as finished. paint and update share
 * scrollOffset, which setText resets. Both depend on mode: 0 scrolls freely with clamping, 1 moves
 * a page at a time, and 2 scrolls on its own from below the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
    /**
     * Four key masks that update uses as line up, line down, page up and page down, in that order.
     */
    private static int[] KEY_MASKS = {4100, 8448, 16400, 327712};
    private int[] keyMasks;
    private int mode;
    private boolean scrollbarVisible;
    private int contentWidth;
    private int viewHeight;
    private int width;
    private int height;
    private String[] lines;
    private int pageSize;
    private int lineHeight;
    private int totalHeight;
    private int wrapWidth;
    private int background;
    private int foreColor;
    private int backColor;
    private int scrollTrackColor;
    private int scrollThumbColor;
    private int options;
    private int padding;
    private int indent;
    private int scrollSpeed;
    private int holdCount;
    private int scrollOffset;
    /**
     * One record per markup command, in text order; setText shows the layout of each record.
     */
    private int[][] styleRuns;
    private int fontId;
    private int savedOffset;
    private int anchorY;

    /**
     * width, height and foreColor come from the arguments. mode starts at 0 and options at 1, so
     * setText will shrink wrapWidth to the widest wrapped line.
     */
    public TextBox(int helpType, int width, int height, int foreColor, int screenIndex, int boxWidth, int optionFlags) {
        this.scrollTrackColor = -10066330;
        this.scrollThumbColor = -5592406;
        this.padding = 0;
        this.indent = 20;
        this.scrollSpeed = 1;
        this.holdCount = 0;
        this.fontId = 8;
        this.keyMasks = KEY_MASKS;
        this.mode = 0;
        this.width = width;
        this.height = height;
        this.foreColor = foreColor;
        this.backColor = -16777216;
        this.background = 0;
        this.options = 1;
        this.styleRuns = new int[0][];
    }

    /**
     * Wraps the text into lines. '\n' and '|' break lines; '`' starts a markup
     * command: "`cRRGGBB" sets the text color, "`bRRGGBB" the background color
     * and "`sX" the text style.
     */
    public final void setText(String text) {
        // The font stack size is saved here and handed back to Painter.selectFont after wrapping;
        // lineHeight below depends on fontId being selected first.
        int prevFontId = Painter.fontStack.getSize();
        Painter.selectFont(this.fontId);
        // Old runs are dropped only when text was set before; otherwise runs is still the empty
        // array from the constructor.
        if (this.lines != null) {
            this.styleRuns = new int[0][];
            this.lines = null;
        }
        this.lineHeight = Painter.fontHeight + 2;
        Vector lineList = new Vector();
        this.wrapWidth = this.width;
        this.scrollbarVisible = false;
        StringBuffer lineBuffer = new StringBuffer();
        int fontStyle = 0;
        int currentFg = this.foreColor;
        int currentBg = this.backColor;
        int textLength = text.length();

        int i = 0;
        while (i < textLength) {
            // Both '\n' and '|' end the current line even when it is empty, so two breaks in a row
            // produce a blank line.
            if (text.charAt(i) == '\n' || text.charAt(i) == '|') {
                lineList.addElement(lineBuffer.toString());
                lineBuffer.setLength(0);
            } else if (text.charAt(i) == '`') {
                // Each style run: line index, column, style, foreground, background
                int n = this.styleRuns.length;
                // The runs array is copied and grows by one for each command. The new run records
                // where its style begins: the number of finished lines and the column within the
                // line being built.
                int[][] oldStyleRuns = this.styleRuns;
                this.styleRuns = new int[n + 1][];
                System.arraycopy(oldStyleRuns, 0, this.styleRuns, 0, n);
                this.styleRuns[n] = new int[5];
                this.styleRuns[n][0] = lineList.size();
                this.styleRuns[n][1] = lineBuffer.length();
                // A backtick needs a command letter after it, and c or b also need six hex digits,
                // or charAt or substring throws. Any other letter records a run with unchanged
                // values and leaves i alone, so that letter is then read as ordinary text.
                char cmdChar = text.charAt(i + 1);
                char styleIndex;
                switch (cmdChar) {
                    case 'c':
                        // The six hex digits are OR'd with -16777216, which sets the top byte. i
                        // moves past the letter and the digits, and the i++ at the loop end moves
                        // one further: for "`cFF0000x" at i 0, i becomes 7 and then 8, landing on
                        // x.
                        currentFg = Integer.valueOf(text.substring(i + 2, i + 2 + 6), 16) | -16777216;
                        i += 6 + 1;
                        break;
                    case 's':
                        styleIndex = text.charAt(i + 2);
                        // An unrecognised style letter keeps the previous fontStyle.
                        switch (styleIndex) {
                            case 'A':
                                fontStyle = 495;
                                break;
                            case 'C':
                                fontStyle = 170;
                                break;
                            case 'N':
                                fontStyle = 0;
                                break;
                            case 'S':
                                fontStyle = 256;
                                break;
                        }
                        i += 2;
                        break;
                    case 'b':
                        currentBg = Integer.valueOf(text.substring(i + 2, i + 2 + 6), 16) | -16777216;
                        i += 6 + 1;
                        break;
                }
                // Each run stores the full style in effect after its command, so a run on its own
                // is enough to draw the text that follows it.
                this.styleRuns[n][2] = fontStyle;
                this.styleRuns[n][3] = currentFg;
                this.styleRuns[n][4] = currentBg;
            } else {
                lineBuffer.append(text.charAt(i));
                // When the added character makes the line wider than wrapWidth, it is taken back
                // and i steps back, so after the increment the same character starts the next
                // line.
                if (Painter.measureWidth(lineBuffer.toString()) > this.wrapWidth) {
                    lineBuffer.setLength(lineBuffer.length() - 1);
                    i--;
                    lineList.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                }
            }
            // The final partial line is pushed when the last index is handled, so a text ending in
            // a break gets a trailing empty line.
            if (i == textLength - 1) {
                lineList.addElement(lineBuffer.toString());
            }
            // The fit test runs only in mode 0, only until the scrollbar is switched on, and not
            // when option 4 sizes the view to the text. A height that is exactly filled while text
            // remains also counts as overflow, since more lines must follow.
            if (this.mode == 0 && !this.scrollbarVisible && (this.options & 4) == 0) {
                int linesHeight = lineList.size() * this.lineHeight;
                if (linesHeight > this.height || linesHeight == this.height && i < textLength - 1) {
                    // Text does not fit: restart wrapping with room for the scrollbar
                    this.scrollbarVisible = true;
                    // An i of -1 becomes 0 after the increment, and wrapWidth gives up the 5
                    // pixels that the scrollbar column takes in paint.
                    i = -1;
                    this.wrapWidth = this.width - 5;
                    lineList.removeAllElements();
                    lineBuffer.setLength(0);
                    // The runs and the style are parsed again from the start.
                    this.styleRuns = new int[0][];
                    fontStyle = 0;
                    currentFg = this.foreColor;
                    currentBg = this.backColor;
                }
            }
            i++;
        }

        this.lines = new String[lineList.size()];
        lineList.copyInto(this.lines);
        this.totalHeight = this.lines.length * this.lineHeight;
        // With option 1 the box narrows to the widest wrapped line, and contentWidth adds back the
        // 5-pixel scrollbar column.
        if ((this.options & 1) != 0) {
            this.wrapWidth = 0;

            for (int j = 0; j < this.lines.length; ++j) {
                int lineWidth;
                if ((lineWidth = Painter.measureWidth(this.lines[j])) > this.wrapWidth) {
                    this.wrapWidth = lineWidth;
                }
            }

            this.contentWidth = this.wrapWidth;
            if (this.scrollbarVisible) {
                this.contentWidth += 5;
            }
        } else {
            this.contentWidth = this.width;
        }

        if ((this.options & 4) != 0) {
            this.viewHeight = this.totalHeight;
            this.pageSize = this.totalHeight;
        } else {
            // pageSize rounds height down to whole lines, so height 50 with lineHeight 12 gives
            // 48. Option 2 shrinks the view to the text when it fits, while option 4 above shows
            // all of the text at once.
            this.pageSize = this.height / this.lineHeight * this.lineHeight;
            if ((this.options & 2) != 0) {
                this.viewHeight = this.totalHeight <= this.height ? this.totalHeight : this.pageSize;
            } else {
                this.viewHeight = this.height;
            }
        }

        // Mode 2 starts one view height above the text, so the text scrolls in from the bottom
        // edge.
        this.scrollOffset = this.mode != 2 ? 0 : -this.viewHeight;
        Painter.selectFont(prevFontId);
    }

    public final void paint(Graphics graphics, int originX, int originY) {
        // The background covers contentWidth, scrollbar column included, while the clip below
        // limits text to wrapWidth.
        Painter.fillRect(graphics, originX, originY, this.contentWidth, this.viewHeight, this.background);
        // The caller's clip is saved here and put back before the scrollbar is drawn, since the
        // scrollbar lies outside the text clip.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(originX, originY, this.wrapWidth, this.viewHeight);
        int lineIndex;
        int drawY;
        // In mode 2 a negative offset pushes the first line down by that many pixels.
        if (this.mode == 2 && this.scrollOffset < 0) {
            drawY = -this.scrollOffset;
            lineIndex = 0;
        } else {
            lineIndex = this.scrollOffset / this.lineHeight;
            drawY = -this.scrollOffset % this.lineHeight;
        }

        int remainingCount;
        // Mode 1 stops drawing after one page, the other modes after the view height.
        if (this.mode == 1) {
            remainingCount = this.pageSize;
        } else {
            remainingCount = this.viewHeight;
        }

        int prevFontId = Painter.fontStack.getSize();
        Painter.selectFont(this.fontId);
        int currentRunIdx = 0;
        int currentFontStyle = 0;
        int currentFg = this.foreColor;
        int currentBg = this.backColor;
        int counter = this.styleRuns.length - 1;

        // Pick up the style in effect before the first visible line
        for (; counter >= 0; --counter) {
            // Runs on lineIndex itself are left to the line loop, so only runs on earlier lines
            // count here, and drawing resumes from the run after the one found.
            if (this.styleRuns[counter][0] < lineIndex) {
                currentRunIdx = counter + 1;
                currentFontStyle = this.styleRuns[counter][2];
                currentFg = this.styleRuns[counter][3];
                currentBg = this.styleRuns[counter][4];
                break;
            }
        }

        for (counter = lineIndex; counter < this.lines.length && drawY < remainingCount; ++counter) {
            int subLineX = 0;
            int currentX = originX;
            int runIdx = currentRunIdx;

            // Every run from currentRunIdx on is checked, and only runs on this line split it:
            // text up to the run's column is drawn in the old style, then the run's style applies
            // to the text that follows.
            while (runIdx < this.styleRuns.length) {
                if (this.styleRuns[runIdx][0] == counter) {
                    String subLine = this.lines[counter].substring(subLineX, this.styleRuns[runIdx][1]);
                    subLineX = this.styleRuns[runIdx][1];
                    currentRunIdx = runIdx;
                    Painter.drawStyled(graphics, subLine, currentFg, currentBg, currentX, originY + drawY, this.wrapWidth, Painter.fontHeight, currentFontStyle, this.indent);
                    currentX += Painter.measureWidth(subLine);
                    currentFontStyle = this.styleRuns[runIdx][2];
                    currentFg = this.styleRuns[runIdx][3];
                    currentBg = this.styleRuns[runIdx][4];
                }
                ++runIdx;
            }

            // The text left after the last run on the line is drawn in the style now in effect,
            // and that style carries over to the next line.
            String lastSubLine = this.lines[counter].substring(subLineX, this.lines[counter].length());
            Painter.drawStyled(graphics, lastSubLine, currentFg, currentBg, currentX, originY + drawY, this.wrapWidth, Painter.fontHeight, currentFontStyle, this.indent);
            drawY += this.lineHeight;
        }

        Painter.selectFont(prevFontId);
        graphics.setClip(clipX, clipY, clipW, clipH);
        if (this.scrollbarVisible) {
            // counter is reused as the x position of the 5-pixel scrollbar column at the right
            // edge of contentWidth.
            counter = originX + this.contentWidth - 5;
            int scrollThumbTop = originY + 5 - 1;
            int scrollbarHeight = this.viewHeight - 8;
            // Top and bottom 5-pixel end caps are drawn first, then the track between them, which
            // starts at originY + 4 and is viewHeight - 8 high.
            Painter.fillRectMode(graphics, counter, originY, 5, 5, 1, this.scrollTrackColor);
            Painter.fillRectMode(graphics, counter, originY + this.viewHeight - 5, 5, 5, 1, this.scrollTrackColor);
            Painter.fillRectMode(graphics, counter, scrollThumbTop, 5, scrollbarHeight, 1, this.scrollTrackColor);
            // Thumb length follows the visible share of the text: a track of 92 with view 100 and
            // total 400 gives 90 * 100 / 400 = 22, and 1 is the minimum.
            int scrollThumbHeight = (scrollbarHeight - 2) * this.viewHeight / this.totalHeight;
            if (scrollThumbHeight <= 0) {
                scrollThumbHeight = 1;
            }

            // Thumb position follows scrollOffset over the scrollable range: continuing the
            // example, offset 150 of 300 gives 68 * 150 / 300 = 34, and the +1 leaves a one-pixel
            // gap below the top of the track.
            int scrollThumbY = (scrollbarHeight - 2 - scrollThumbHeight) * this.scrollOffset / (this.totalHeight - this.viewHeight);
            ++scrollThumbY;
            // Up and down arrow pixels
            Painter.fillRect(graphics, counter + 2, originY + 1, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 1, originY + 2, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 3, originY + 2, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 2, originY + this.viewHeight - 2, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 1, originY + this.viewHeight - 3, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 3, originY + this.viewHeight - 3, 1, 1, this.scrollThumbColor);
            Painter.fillRect(graphics, counter + 1, scrollThumbTop + scrollThumbY, 3, scrollThumbHeight, this.scrollThumbColor);
        }
    }

    /** Handles input and scrolling; returns true when the text has been read to its end. */
    public final boolean update() {
        // Missing or empty text counts as already read.
        if (this.lines != null && this.lines.length != 0) {
            switch (this.mode) {
                case 0:
                    // A press of mask 134217728 records the pointer Y and the offset. While the
                    // mask is held, the offset moves by how far the pointer has travelled, so
                    // dragging up from 100 to 80 with a saved offset of 24 gives 44.
                    if (GameScreen.isKeyPressed(134217728)) {
                        this.anchorY = GameScreen.pointerFrameY;
                        this.savedOffset = this.scrollOffset;
                    } else if (GameScreen.isKeyHeld(134217728)) {
                        this.scrollOffset = -GameScreen.pointerFrameY + this.anchorY + this.savedOffset;
                    }

                    // && binds tighter than ||, so each key acts once when pressed and then on
                    // every update after it has been held for more than five updates; only the
                    // first matching key acts per call.
                    if (this.holdCount > 5 && GameScreen.isKeyHeld(this.keyMasks[0]) || GameScreen.isKeyPressed(this.keyMasks[0])) {
                        this.scrollOffset -= this.lineHeight;
                    } else if (this.holdCount > 5 && GameScreen.isKeyHeld(this.keyMasks[1]) || GameScreen.isKeyPressed(this.keyMasks[1])) {
                        this.scrollOffset += this.lineHeight;
                    } else if (this.holdCount > 5 && GameScreen.isKeyHeld(this.keyMasks[2]) || GameScreen.isKeyPressed(this.keyMasks[2])) {
                        this.scrollOffset -= this.pageSize;
                    } else if (this.holdCount > 5 && GameScreen.isKeyHeld(this.keyMasks[3]) || GameScreen.isKeyPressed(this.keyMasks[3])) {
                        // Page down at the bottom reports the text as read instead of scrolling.
                        if (this.scrollOffset >= this.totalHeight - this.viewHeight) {
                            return true;
                        }

                        this.scrollOffset += this.pageSize;
                    }

                    // holdCount counts consecutive updates with any of the four keys held, and it
                    // drives the auto-repeat above.
                    if (GameScreen.isKeyHeld(this.keyMasks[0] | this.keyMasks[1] | this.keyMasks[2] | this.keyMasks[3])) {
                        ++this.holdCount;
                    } else {
                        this.holdCount = 0;
                    }

                    // The bottom is clamped first and the top second: when the text is shorter
                    // than the view, the first step makes the offset negative and the second
                    // brings it back to 0.
                    if (this.scrollOffset + this.viewHeight > this.totalHeight) {
                        this.scrollOffset = this.totalHeight - this.viewHeight;
                    }

                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    break;
                case 1:
                    // Mode 1 moves forward a page for each press of page down or the pointer mask,
                    // without clamping, and reports done once another page would reach the end.
                    if (GameScreen.isKeyPressed(this.keyMasks[3] | 134217728)) {
                        if (this.scrollOffset + this.pageSize >= this.totalHeight) {
                            return true;
                        }

                        this.scrollOffset += this.pageSize;
                    }
                    break;
                case 2:
                    // Mode 2 scrolls on every update, four times faster while keyMasks[1] is held.
                    // Once all the text has passed the top, it restarts from below the view and
                    // returns true.
                    if (GameScreen.isKeyHeld(this.keyMasks[1])) {
                        this.scrollOffset += this.scrollSpeed * 4;
                    } else {
                        this.scrollOffset += this.scrollSpeed;
                    }

                    if (this.scrollOffset >= this.totalHeight) {
                        this.scrollOffset = -this.viewHeight;
                        return true;
                    }
            }

            return false;
        } else {
            return true;
        }
    }
}
