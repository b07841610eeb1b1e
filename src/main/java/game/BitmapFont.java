/*
 * Draws text from a bitmap font loaded once from the resource "/font.bin", and measures and
 * word-wraps text with it. The static initializer reads a character list, a line height and one
 * width per glyph. It then unpacks all glyphs into one shared strip of rows, each glyph at its own
 * column offset. A character-to-index table links a char to its width and offset. Drawing plots
 * each set strip pixel with the caller's Graphics colour, and characters missing from the font
 * measure and draw as zero width.
 */
package game;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    /**
     * Pixel height of every glyph row; drawChar draws this many rows and drawAligned uses it for
     * vertical alignment.
     */
    public static byte lineHeight;
    /**
     * Indexed [row][x] over the whole strip; a cell is 1 where a pixel is set and 0 elsewhere.
     */
    private static byte[][] glyphs;
    private static int[] glyphWidths;
    /**
     * Strip column where each glyph starts, the running sum of earlier widths: widths 3, 5, 4 give
     * offsets 0, 3, 8 and a strip 12 wide.
     */
    private static int[] glyphOffsets;
    private static Hashtable indexMap = new Hashtable();
    /**
     * Width of a fixed sample string, which wrapText keeps free at a line's end before it breaks
     * at a space.
     */
    public static int wrapMargin;
    /**
     * One-entry caches for stringWidth and charWidth; the string cache matches by reference, so
     * only the same String object hits.
     */
    private static String lastText;
    private static int lastWidth;
    private static char lastChar;
    private static int lastCharWidth;

    static {
        if (glyphs == null) {
            // Any read failure is caught below and printed, leaving later arrays null, so lookups
            // then fail and measure or draw as zero.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/font.bin"));

            try {
                String chars = dis.readUTF();
                int h = (lineHeight = dis.readByte());
                int count = chars.length();
                glyphWidths = new int[count];
                glyphOffsets = new int[count];
                int stripWidth = 0;

                for (int index = 0; index < count; ++index) {
                    int w = (glyphWidths[index] = dis.readByte());
                    glyphOffsets[index] = stripWidth;
                    stripWidth += w;
                    indexMap.put(new Integer(chars.charAt(index)), new Integer(index));
                }

                glyphs = new byte[h][stripWidth];
                // Starting at 7 makes the first pixel load a byte. Bits are read least significant
                // first and run on across row ends, so a row need not start on a byte boundary.
                int bitIndex = 7;
                byte dataByte = 0;

                for (int i = 0; i < h; ++i) {
                    for (int pixel = 0; pixel < stripWidth; ++pixel) {
                        if (++bitIndex >= 8) {
                            bitIndex = 0;
                            dataByte = dis.readByte();
                        }

                        if ((dataByte & 1) != 0) {
                            glyphs[i][pixel] = 1;
                        }

                        dataByte >>= 1;
                    }
                }

                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after loading because stringWidth needs the tables filled.
        wrapMargin = stringWidth("nhung1");
    }

    public static int stringWidth(String s) {
        if (s == lastText) {
            return lastWidth;
        } else {
            lastText = s;
            return lastWidth = measureRange(s, 0, s.length());
        }
    }

    /**
     * Measures chars from start up to but not including end. A char with no table entry throws on
     * the null lookup, and the catch adds nothing for it.
     */
    public static int measureRange(String s, int start, int end) {
        int width = 0;

        for (int i = start; i < end; ++i) {
            Integer key = new Integer(s.charAt(i));
            try {
                int index = ((Integer) indexMap.get(key)).intValue();
                width += glyphWidths[index];
            } catch (Exception e) {
            }
        }

        return width;
    }

    public static int charWidth(char c) {
        if (c == lastChar) {
            return lastCharWidth;
        } else {
            try {
                // Set before the lookup, so an unknown char is cached with width 0.
                lastChar = c;
                int index = ((Integer) indexMap.get(new Integer(c))).intValue();
                return lastCharWidth = glyphWidths[index];
            } catch (Exception e) {
                return lastCharWidth = 0;
            }
        }
    }

    public static final void drawStringWhite(Graphics g, String text,
                                       int x, int y, int alignment) {
        // The previous colour is put back afterwards, so the caller's Graphics is left as it was.
        int c = g.getColor();
        g.setColor(0xFFFFFF);
        drawAligned(g, text, x, y, alignment);
        g.setColor(c);
    }

    /**
     * Draws left and top aligned, with each glyph advancing x by its width.
     */
    public static final void drawString(Graphics g, String s, int x, int y) {
        for (int i = 0, n = s.length(); i < n; ++i) {
            x += drawChar(g, s.charAt(i), x, y);
        }

    }

    public static final void drawAligned(
            Graphics g,
            String s,
            int x,
            int y,
            int alignment) {
        int x0 = x;
        int y0 = y;
        // Centre wins if both are set. A 40-pixel string centred at x=100 starts at 80.
        if ((alignment & Graphics.HCENTER) != 0) {
            x0 = x - stringWidth(s)/2;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            x0 = x - stringWidth(s);
        }

        // Vertical centre wins over bottom; with lineHeight 10, bottom at y=50 puts the top row at
        // 40.
        if ((alignment & Graphics.VCENTER) != 0) {
            y0 = y - lineHeight/2;
        } else if ((alignment & Graphics.BOTTOM) != 0) {
            y0 = y - lineHeight;
        }

        for (int i = 0, n = s.length(); i < n; ++i) {
            x0 += drawChar(g, s.charAt(i), x0, y0);
        }

    }

    /**
     * Plots each set pixel as a one-pixel line and returns the glyph width so callers can advance
     * x; an unknown char draws nothing and returns 0.
     */
    public static final int drawChar(Graphics g, char c, int x, int y) {
        Integer key = new Integer(c);

        try {
            int index = ((Integer) indexMap.get(key)).intValue();
            int width = glyphWidths[index];
            int offset = glyphOffsets[index];

            for (int row = 0, range = lineHeight; row < range; ++row) {
                byte[] line = glyphs[row];

                for (int col = 0; col < width; ++col) {
                    if (line[col + offset] != 0) {
                        g.drawLine(x + col, y + row, x + col, y + row);
                    }
                }
            }

            return width;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Breaks text into lines by pixel width, and the buffer holds at most 50 lines.
     */
    public static String[] wrapText(String text, int maxWidth) {
        String[] lines = new String[50];
        int lineIndex = 0;
        StringBuffer line = new StringBuffer();
        int len = text.length();
        int cx = 0;
        int spaceLimit = maxWidth - wrapMargin;

        for(int i = 0; i < len; ++i) {
            char ch = text.charAt(i);
            int cw = charWidth(ch);
            int ncx = cx + cw;
            // A char breaks the line if it would pass maxWidth, and a space breaks it sooner, past
            // maxWidth - wrapMargin. With 100 and 30, a space ending at 72 breaks.
            if (ncx > maxWidth || ch == ' ' && ncx > spaceLimit) {
                lines[lineIndex++] = line.toString();
                line = new StringBuffer();
                // A breaking space is dropped and the new line starts at 0, while any other
                // breaking char starts the new line.
                if (ch == ' ') {
                    ncx = 0;
                } else {
                    ncx = cw;
                    line.append(ch);
                }
            } else {
                line.append(ch);
            }

            cx = ncx;
        }

        // Keeps the last partial line, and an empty text yields an empty array.
        if (line.length() > 0) {
            lines[lineIndex++] = line.toString();
        }

        String[] result = new String[lineIndex];
        System.arraycopy(lines, 0, result, 0, lineIndex);
        return result;
    }
}
