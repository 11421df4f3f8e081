/*
 * Draws strings from a packed PNG sheet in one of two modes chosen at construction. Mode 0 looks
 * up each character's source rectangle, width and vertical offset in the glyph table, and advances
 * a pen by the glyph width. Mode 1 slices fixed-size cells from a vertical digit strip. drawText
 * is the entry point: in mode 0 it measures the string with measureText. When the string is wider
 * than the 176-pixel screen, instance fields carry scroll state across calls so the text slides
 * back and forth before drawGlyphs renders it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Rows are indexed by the remapped character code. Columns 0 and 1 give the source x and y in
     * the sheet, column 2 the width used both for the drawn region and the pen advance, column 3
     * the height, and column 5 the offset added to y. Indices 0 to 25 hold A to Z, and index 61 is
     * the 5-pixel space.
     */
    private static final int[][] glyphs = { { 22, 79, 12, 13, 2, 2 }, { 13, 15, 12, 13, 2, 2 }, { 76, 36, 11, 13, 2, 2 }, { 64, 39, 12, 14, 2, 1 }, { 51, 67, 10, 13, 2, 2 }, { 76, 10, 10, 13, 2, 2 }, { 75, 76, 12, 13, 1, 2 }, { 0, 89, 13, 13, 1, 2 }, { 47, 54, 6, 13, 5, 2 }, { 8, 28, 10, 13, 2, 2 }, { 11, 63, 13, 13, 1, 2 }, { 34, 15, 10, 13, 2, 2 }, { 0, 76, 14, 13, 1, 2 }, { 50, 80, 11, 13, 2, 2 }, { 63, 66, 12, 13, 1, 2 }, { 43, 93, 11, 13, 2, 2 }, { 12, 49, 12, 14, 1, 1 }, { 24, 51, 13, 13, 1, 2 }, { 44, 40, 10, 14, 2, 1 }, { 0, 56, 11, 13, 2, 2 }, { 59, 26, 11, 13, 2, 2 }, { 61, 79, 11, 13, 2, 2 }, { 36, 67, 15, 13, 0, 2 }, { 49, 0, 11, 14, 2, 1 }, { 76, 63, 11, 13, 2, 2 }, { 54, 39, 10, 13, 2, 2 }, { 37, 41, 6, 13, 4, 2 }, { 82, 92, 9, 13, 3, 2 }, { 37, 54, 10, 13, 2, 2 }, { 49, 14, 10, 13, 2, 2 }, { 67, 13, 9, 13, 3, 2 }, { 34, 28, 10, 13, 2, 2 }, { 25, 15, 9, 13, 3, 2 }, { 72, 89, 10, 13, 2, 2 }, { 44, 27, 10, 13, 2, 2 }, { 61, 92, 11, 13, 2, 2 }, { 87, 14, 5, 13, 5, 2 }, { 0, 15, 13, 13, 1, 2 }, { 76, 23, 11, 13, 1, 2 }, { 34, 80, 9, 14, 3, 1 }, { 63, 53, 13, 13, 1, 2 }, { 53, 58, 10, 9, 2, 2 }, { 76, 49, 13, 14, 1, 1 }, { 18, 28, 8, 8, 4, 2 }, { 87, 27, 5, 14, 3, 1 }, { 86, 0, 6, 14, 4, 1 }, { 18, 36, 6, 3, 4, 7 }, { 82, 89, 10, 3, 2, 10 }, { 31, 94, 11, 6, 2, 5 }, { 18, 39, 11, 10, 2, 3 }, { 13, 89, 6, 14, 2, 1 }, { 70, 26, 6, 13, 6, 2 }, { 43, 80, 7, 13, 1, 2 }, { 0, 28, 8, 13, 5, 2 }, { 14, 76, 8, 13, 2, 2 }, { 87, 63, 4, 13, 7, 2 }, { 44, 15, 5, 12, 5, 3 }, { 81, 0, 5, 10, 5, 4 }, { 54, 27, 5, 6, 4, 6 }, { 0, 69, 9, 7, 3, 4 }, { 54, 52, 9, 6, 4, 4 }, { 12, 0, 5, 15, 0, 0 }, { 76, 0, 5, 6, 5, 9 }, { 76, 6, 4, 4, 5, 11 }, { 29, 41, 8, 10, 3, 5 }, { 26, 28, 8, 11, 4, 4 }, { 60, 13, 7, 13, 4, 2 }, { 68, 0, 8, 13, 3, 2 }, { 60, 0, 8, 13, 3, 2 }, { 24, 64, 12, 15, 2, 0 }, { 0, 41, 12, 15, 2, 0 }, { 0, 0, 12, 15, 2, 0 }, { 19, 92, 12, 15, 2, 0 }, { 38, 0, 11, 15, 3, 0 }, { 27, 0, 11, 15, 3, 0 } };
    private Image fontImage;
    private int charHeight;
    private int digitWidth;
    private int charSpacing;
    private int fontType;

    /**
     * Compared by reference, so drawText remeasures and restarts the scroll whenever it gets a
     * different String object, even one with equal content.
     */
    private String lastText = null;
    private boolean scrolling = false;
    private int textWidth;
    /**
     * Left edge of scrolling text, kept between scrollLimit and 8.
     */
    private int scrollOffset = 0;
    private int scrollLimit;
    private boolean scrollRight;
    /**
     * Zero means the next scrolling frame draws without moving.
     */
    private long lastFrameTime;

    /**
     * Mode 0 uses 15-pixel lines and 1-pixel spacing; mode 1 uses 13-pixel cells 5 pixels wide. If
     * loading fails, the error is only printed and fontImage stays null.
     */
    public BitmapFont(int fontType) {
        this.fontType = fontType;
        String fileName = "";
        this.fontImage = null;
            switch (fontType) {
                case 0:
                    this.charHeight = 15;
                    this.charSpacing = 1;
                    fileName = "smallfont_packed.png";
                    break;
                case 1:
                this.charHeight = 13;
                this.digitWidth = 5;
                this.charSpacing = 1;
                fileName = "font_numbers.png";
                break;
            }
        try {
            this.fontImage = Image.createImage("/UserInterface/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 text, and mode 0 text that fits, is drawn at x. Scrolling text ignores x, uses
     * scrollOffset instead and keeps only y.
     */
    public final void drawText(Graphics graphics, String text, int x, int y) {
        if (this.fontType != 1) {
            if (this.lastText != text) {
                this.lastText = text;
                this.textWidth = measureText(text);
                this.scrolling = this.textWidth > 176;

                if (this.scrolling) {
                    this.scrollOffset = 8;
                    // Example: a 260-pixel string gives scrollLimit 176 - 260 - 8 = -92, so the
                    // right edge stops at -92 + 260 = 168, which is 8 pixels inside the screen.
                    this.scrollLimit = 176 - this.textWidth - 8;
                    this.scrollRight = true;
                    this.lastFrameTime = 0L;
                }
            }

            // text wider than the screen scrolls back and forth
            if (this.scrolling) {
                if (this.lastFrameTime != 0L) {
                    long elapsed;
                    // A gap over 300 ms counts as one 50 ms step, so the text does not jump.
                    if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) > 300L) {
                        elapsed = 50L;
                    }

                    if (this.scrollRight) {
                        // The full travel (8 - scrollLimit) takes about 2000 ms, with at least 1
                        // pixel per frame. With scrollLimit -92 and 50 ms elapsed, the step is 50
                        // * 100 / 2000 = 2 pixels.
                        this.scrollOffset = (int) ((long) this.scrollOffset
                                - Math.max(elapsed * (-this.scrollLimit + 8) / 2000L, 1L));
                        // Clamping and flipping direction at each end produces the back-and-forth
                        // motion; the return sweep mirrors this toward 8.
                        if (this.scrollOffset <= this.scrollLimit) {
                            this.scrollOffset = this.scrollLimit;
                            this.scrollRight = false;
                        }
                    } else {
                        this.scrollOffset = (int) ((long) this.scrollOffset
                                + Math.max(elapsed * (-this.scrollLimit + 8) / 2000L, 1L));
                        if (this.scrollOffset >= 8) {
                            this.scrollOffset = 8;
                            this.scrollRight = true;
                        }
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                drawGlyphs(graphics, text, this.scrollOffset, y);
                return;
            }
        }

        drawGlyphs(graphics, text, x, y);
    }

    /**
     * Mode 0 uppercases the string and advances by glyph width plus spacing. Mode 1 places each
     * cell at x plus its character index times digitWidth.
     */
    private final void drawGlyphs(Graphics graphics, String text, int x, int y) {
        int code;
        if (text == null) {
            return ;
        }
        // Four-character mode 1 strings are packed at 4 pixels per cell; the width is restored to
        // 5 after the loop.
        if (text.length() == 4 && this.fontType == 1) {
            this.digitWidth = 4;
        }

        int offsetX = 0;
        String upper = text.toUpperCase();

        for (int index = 0; index < upper.length(); index++) {
            code = (int) upper.charAt(index);

            if (this.fontType == 0) {
                // Letters map to 0..25 and the listed code points to fixed slots. Any other code
                // already within 0..74 is used as its own index.
                if (code >= 65 && code <= 90) {
                    code -= 65;
                }
                if (code == 63) {
                    code = 67;
                }
                if (code == 191) {
                    code = 68;
                }
                if (code == 192) {
                    code = 70;
                }
                if (code == 193) {
                    code = 74;
                }
                if (code == 196) {
                    code = 69;
                }
                if (code == 201) {
                    code = 73;
                }
                if (code == 220) {
                    code = 71;
                }
                if (code == 32) {
                    code = 61;
                }
                // Codes still outside the table are logged and skipped without advancing the pen.
                if (code < 0 || code >= glyphs.length) {
                    System.out.println(
                            "Unknown symbol (" + upper.charAt(index) + ") with code=" + code);
                    continue;
                }
            } else if (this.fontType == 1) {
                // Only digits (0..9), minus (10) and dollar (11) are drawn. Skipped characters
                // still take up their slot, because placement uses the character index.
                if (code >= 48 && code <= 57) {
                    code -= 48;
                } else if (code == 36) {
                    code = 11;
                } else if (code == 45) {
                    code = 10;
                } else {
                    continue;
                }
            }

            if (this.fontType == 0) {
                // A space is not drawn but still advances by 5 plus spacing.
                if (code != 61) {
                    graphics.drawRegion(this.fontImage, glyphs[code][0], glyphs[code][1], glyphs[code][2], glyphs[code][3], 0, x + offsetX, y + glyphs[code][5], Graphics.TOP | Graphics.LEFT);
                }
                
                offsetX += glyphs[code][2] + this.charSpacing;
            } else {
                // Cells are stacked vertically, so '7' reads from srcY = 7 * 13 = 91.
                int dx = index * this.digitWidth + x;
                int dy = y;
                int srcY = code * this.charHeight;
                if (code != 61) {
                    graphics.drawRegion(this.fontImage, 0, srcY, this.digitWidth, this.charHeight, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (text.length() == 4 && this.fontType == 1) {
            this.digitWidth = 5;
        }
    }

    public final int getCharHeight() {
        return this.charHeight;
    }

    /**
     * Sums glyph widths plus spacing, then drops the trailing spacing: "AB" gives 12 + 1 + 12 + 1
     * - 1 = 25. It does not uppercase, so lowercase letters fall outside the table and add
     * nothing. Mode 1 returns length times digitWidth.
     */
    public final int measureText(String text) {
        int code;
        if (this.fontType == 0) {
            int width = 0;

            for (int index = 0; index < text.length(); index++) {
                code = (int) text.charAt(index);
                if (code >= 65 && code <= 90) {
                    code -= 65;
                }
                if (code == 63) {
                    code = 67;
                }
                if (code == 32) {
                    code = 61;
                }
                if (code == 191) {
                    code = 68;
                }
                if (code == 192) {
                    code = 70;
                }
                if (code == 193) {
                    code = 74;
                }
                if (code == 196) {
                    code = 69;
                }
                if (code == 201) {
                    code = 73;
                }
                if (code == 220) {
                    code = 71;
                }

                if (code >= 0 && code < glyphs.length) {
                    width += glyphs[code][2] + this.charSpacing;
                } else {
                    System.out.println(
                            "Unknown symbol (" + text.charAt(index) + ") with code=" + code);
                }
            }

            // Text that is empty or has no known glyphs stays at 0 instead of going to -1.
            if (width > 0) {
                width -= this.charSpacing;
            }
            return width;
        } else {
            return text.length() * this.digitWidth;
        }
    }
}
