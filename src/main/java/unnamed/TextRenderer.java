/*
 * Draws text in a J2ME Graphics context, treating every character as being as wide as one CJK
 * glyph, so widths, line breaks and page breaks are character counts times that width plus one
 * pixel of spacing. wrapText computes the per-line and per-page counts that drawWrapped then
 * reuses. drawWrapped draws each line through drawColored, where a '^' character switches between
 * red and the set color. The other methods draw single lines: scrolling within a clipped box,
 * centred on the canvas, at an anchor, or white over a one-pixel black shadow.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /** 使用的字体 */
    private Font font;
    
    /** 文本颜色(RGB格式) */
    private int color = 0;
    
    /** 单个字符宽度(像素) */
    private int charWidth;
    
    /** 行高(像素) */
    private int lineHeight;
    
    /** 字符间距(像素) */
    private int spacing;
    
    /** 是否启用裁剪区域 */
    private boolean clipEnabled;
    
    /** 裁剪区域X坐标 */
    private int clipX;
    
    /** 裁剪区域Y坐标 */
    private int clipY;
    
    /** 裁剪区域宽度 */
    private int clipW;
    
    /** 裁剪区域高度 */
    private int clipH;
    
    /** 滚动偏移量 */
    private int scrollOffset = 0;
    
    /** 文本总长度 */
    private int textLength = 0;
    
    /** 每行字符数 */
    private int charsPerLine = 0;
    
    /** 每页行数 */
    private int rowsPerPage = 0;
    
    /** 每页字符数 */
    private int charsPerPage = 0;
    
    private static int defaultSize = 12;
    
    /** 当前列 */
    private byte column = 0;
    
    /** 颜色切换标志 */
    private boolean colorToggle = false;

    /**
     * 构造函数
     * @param font 使用的字体
     * @param spacing 未使用
     */
    public TextRenderer(Font font, int spacing) {
        this.font = font;
        this.color = 0;
        this.lineHeight = this.font.getHeight();

        this.font.charWidth(' ');
        // charWidth is the width of one CJK character, and all layout treats every character,
        // ASCII included, as this wide.
        this.charWidth = this.font.charWidth('啊');
    }

    /**
     * 设置文本裁剪区域
     */
    public final void setClip(boolean enable, int x, int y, int width, int height) {
        this.clipEnabled = enable;
        this.clipX = x;
        this.clipY = y;
        this.clipW = width;
        this.clipH = height;
    }

    /**
     * 设置字体
     */
    public final void setFont(Font font) {
        // A null font leaves the current font and metrics unchanged.
        if (font != null) {
            this.font = font;
            this.lineHeight = this.font.getHeight();

            this.font.charWidth(' ');
            this.charWidth = this.font.charWidth('啊');
        }
    }

    /**
     * 设置文本颜色
     */
    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * 重置滚动偏移
     */
    public final void resetScroll() {
        this.scrollOffset = 0;
    }

    /**
     * 绘制滚动文本
     */
    public final void drawScrolling(Graphics g, String text, int x, int y, int width) {
        g.setColor(this.color);
        // The clip is one line plus 4 px tall, so scrolled text outside the box is hidden. It is
        // reset to the full canvas at the end, not to the caller's clip.
        g.setClip(x, y, width, this.lineHeight + 4);
        // Draws with GameUtil.baseFont, while widths are measured with this renderer's font.
        g.setFont(GameUtil.baseFont);
        if (this.measureWidth(text) <= width) {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Scrolling text starts just past the right edge and moves 3 px left per call. With
            // width 100 and text width 150, it restarts after 84 calls, once -scrollOffset exceeds
            // 250.
            g.drawString(text, x + this.scrollOffset + width, y, Graphics.TOP | Graphics.LEFT);
            this.scrollOffset -= 3;
        }
        if (-this.scrollOffset > width + this.measureWidth(text)) {
            this.scrollOffset = 0;
        }
        g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
    }

    /**
     * 计算文本宽度
     */
    public final int measureWidth(String text) {
        return this.font.charWidth('啊') * text.toCharArray().length;
    }

    /**
     * 自动换行文本
     */
    public final String[] wrapText(String text, int width, int height) {
        this.textLength = text.toCharArray().length;
        // Example: width 100, charWidth 12 and spacing 1 give 7 characters per line; height 60
        // with lineHeight 14 gives 4 rows, so 28 characters per page.
        this.charsPerLine = width / (this.charWidth + this.computeSpacing());
        this.rowsPerPage = height / this.lineHeight;
        this.charsPerPage = this.charsPerLine * this.rowsPerPage;
        
        // Ceiling division: 30 characters at 28 per page give 2 pages, the last holding 2, and
        // empty text still yields one empty page. If width or height is too small for one
        // character or row, charsPerPage is 0 and the division throws ArithmeticException.
        int pageCount = (this.textLength - 1) / this.charsPerPage + 1;
        String[] pages = new String[pageCount];
        
        for (int i = 0; i < pageCount; i++) {
            if (i == pageCount - 1) {
                pages[i] = text.substring(this.charsPerPage * i, this.textLength);
            } else {
                pages[i] = text.substring(this.charsPerPage * i, this.charsPerPage * (i + 1));
            }
        }
        
        return pages;
    }

    /**
     * 计算文本行数
     */
    public final int countLines(String text, int width) {
        int length = text.toCharArray().length;
        int charsPerLine = width / (this.charWidth + this.computeSpacing());
        // Rounds up: 15 characters at 7 per line give 3 lines. A charsPerLine of 0 throws
        // ArithmeticException.
        int lines = length / charsPerLine;
        if (length % charsPerLine != 0) {
            lines++;
        }
        return lines;
    }

    /**
     * 绘制换行文本（始终按左上角对齐）
     */
    public final Object[] drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        // Called only to set charsPerLine; the returned pages are not used, and the anchor
        // argument is ignored.
        this.wrapText(text, width, height);
        int anchorFlags = Graphics.TOP | Graphics.LEFT;

        // Same rounding as countLines; empty text gives 0 lines, so nothing is drawn.
        int lineCount = text.toCharArray().length / this.charsPerLine + 1;
        if (text.toCharArray().length % this.charsPerLine == 0) {
            lineCount--;
        }

        int totalHeight;
        if (lineCount == 1) {
            totalHeight = lineCount * this.lineHeight;
        } else {
            int spacing = 0;
            totalHeight = lineCount * (this.lineHeight + spacing);
        }

        String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            if (i == lineCount - 1) {
                lines[i] = text.substring(this.charsPerLine * i, text.toCharArray().length);
            } else {
                lines[i] = text.substring(this.charsPerLine * i, this.charsPerLine * (i + 1));
            }
        }

        int drawX = x;
        int drawY = y;
        
        // With anchorFlags fixed to TOP|LEFT, none of the RIGHT, HCENTER, BOTTOM or VCENTER bits
        // tested here is set, so drawing starts at (x, y).
        if ((anchorFlags & 8) != 0) {
            drawX += width;
        } else if ((anchorFlags & 1) != 0) {
            drawX += width / 2;
        }

        if ((anchorFlags & 32) != 0) {
            drawY -= totalHeight;
        } else if ((anchorFlags & 2) != 0) {
            drawY += height - totalHeight >> 1;
        }

        // The clip set here is not restored afterwards, unlike color and font.
        if (this.clipEnabled) {
            g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        }

        int oldColor = g.getColor();
        Font oldFont = g.getFont();

        g.setColor(this.color);
        g.setFont(this.font);

        for (int i = 0; i < lineCount; i++) {
            this.drawColored(g, lines[i], drawX, drawY);
            drawY += this.lineHeight;
        }

        // colorToggle is cleared only here, so a '^' span can run across lines within one call but
        // not into the next call.
        this.colorToggle = false; // 颜色控制标记
        g.setColor(oldColor);
        g.setFont(oldFont);
        return null;
    }

    /**
     * 获取行高
     */
    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * 计算字符间距
     */
    private int computeSpacing() {
        // Spacing is always 1 px, added to charWidth when counting characters per line.
        this.spacing = 1;
        return this.spacing;
    }

    /**
     * 获取汉字宽度
     */
    public final int getCharWidth() {
        return this.font.charWidth('啊');
    }

    /**
     * 始终返回0
     */
    public final int getOriginY() {
        return 0;
    }

    /**
     * 绘制居中文本
     */
    public final void drawCentered(Graphics g, String text, int y) {
        int width = text.toCharArray().length * this.getCharWidth();
        // Subtraction binds before the shift: a 176 px canvas and 5 characters of 12 px give x =
        // 58.
        int x = GameScreen.canvasWidth - width >> 1;
        g.setFont(this.font);
        g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        g.setColor(this.color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制文本
     */
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(this.font);
        g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        g.setColor(this.color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * 绘制阴影文本
     */
    public final void drawShadowed(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        if (text == null) return;

        // Leaves this.color as white, so later draws with this renderer use white until setColor
        // is called; width, height and anchor are not used.
        this.color = 0;
        this.drawText(g, text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        this.color = 0xFFFFFF;
        this.drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制彩色文本
     */
    public final void drawColored(Graphics g, String text, int x, int y) {
        g.setFont(this.font);
        g.setColor(this.color);

        int length = text.toCharArray().length;
        for (int i = 0; i < length; i++) {
            char c = text.toCharArray()[i];
            switch (c) {
                // '^' is not drawn and does not advance column; each one flips red on or off.
                case '^':
                    this.colorToggle = !this.colorToggle;
                    break;
                default:
                    if (this.colorToggle) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(this.color);
                    }
                    // Positions are fixed-pitch at charWidth per drawn character with no spacing,
                    // unlike the charWidth + 1 used for line breaking.
                    g.drawChar(c, x + this.column * this.getCharWidth(), y, Graphics.TOP | Graphics.LEFT);
                    this.column++;
                    break;
            }
        }
        // column is reset after each string, so the next line starts at x.
        this.column = 0;
    }
}
