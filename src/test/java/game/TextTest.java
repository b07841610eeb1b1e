/*
 * Checks BitmapFont and Hud against the shipped font by drawing into Play.Recorder and reading
 * back pixel extents instead of images. span reduces the recorded pixels to leftmost x, rightmost
 * x and top y, which the tests compare with widths from charWidth and stringWidth. The HUD test
 * loads a map with Play.start and steps frames to watch floating texts rise and expire.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.Screen;
import javax.microedition.lcdui.Graphics;

/** Text from the shipped font.bin: measuring, aligning, wrapping, and the HUD that uses them. */
public class TextTest {
    private static int[] span(Play.Recorder g) {
        // Starts at the extremes so that any pixel narrows them; with no pixels the result stays
        // {MAX, MIN, MAX}, and every bound check below then fails.
        int[] span = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        for (int i = 0; i < g.pixels.size(); ++i) {
            int[] p = (int[]) g.pixels.elementAt(i);
            span[0] = Math.min(span[0], p[1]);
            span[1] = Math.max(span[1], p[1]);
            span[2] = Math.min(span[2], p[2]);
        }
        return span;
    }

    @Test
    public void measuresEveryCharacterAndCentresOnTheMiddle() {
        assertTrue(BitmapFont.charWidth('W') > 0);
        assertEquals(BitmapFont.charWidth('W'), BitmapFont.stringWidth("W"));
        String text = "HUD";
        int width = BitmapFont.stringWidth(text);
        assertEquals(BitmapFont.charWidth('H') + BitmapFont.charWidth('U') + BitmapFont.charWidth('D'), width);
        Play.Recorder g = new Play.Recorder();
        BitmapFont.drawAligned(g, text, 100, 50, Graphics.HCENTER | Graphics.BOTTOM);
        int[] span = span(g);
        // With HCENTER the text starts at x minus half its width: a width of 20 at x 100 must keep
        // its pixels within 90..109.
        assertTrue(span[0] >= 100 - width / 2 && span[1] < 100 - width / 2 + width);
        // With BOTTOM, y is the bottom edge, so no pixel may sit more than one line height above
        // 50.
        assertTrue(span[2] >= 50 - BitmapFont.lineHeight);
        Play.Recorder white = new Play.Recorder();
        BitmapFont.drawStringWhite(white, text, 100, 50, Graphics.HCENTER | Graphics.BOTTOM);
        // The white variant must draw the same shape, only recoloured.
        assertArrayEquals(span, span(white));
        assertEquals(0xFFFFFF, ((int[]) white.pixels.elementAt(0))[0]);
    }

    @Test
    public void wrapsWithinTheWidthDroppingOnlyBreakingSpaces() {
        String text = "The game is paused. Resume it, or quit?";
        String[] lines = BitmapFont.wrapText(text, 100);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(BitmapFont.stringWidth(lines[i]) <= 100);
            // Rejoining with single spaces must give back the original text, so wrapping drops
            // only the spaces it breaks at and no other character.
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void hudDrawsGoldRightAlignedRisingTextsAndThePauseDialog() throws Exception {
        Play.start(7, 9, 3, 3);
        Player player = Player.getInstance();
        player.addGold(120);
        // Index 1 and 2 of an entry are its x and y; one frame later its y has dropped by 1.
        player.floatingTexts.addElement(new int[] {1, player.posX, player.posY - 20, 0});
        Play.frames(1);
        assertEquals(player.posY - 21, ((int[]) player.floatingTexts.elementAt(0))[2]);
        Play.Recorder g = new Play.Recorder();
        Hud.paint(g, false);
        int[] span = span(g);
        // The gold ends at 120, so its last glyph is '0'; right-aligning to Screen.width - 4 (236)
        // puts the rightmost pixel within one '0' width left of 236.
        assertTrue(span[1] < Screen.width - 4);
        assertTrue(span[1] >= Screen.width - 4 - BitmapFont.charWidth('0'));
        int texts = g.pixels.size();
        // After 20 more frames the floating text has expired, so the HUD draws fewer pixels than
        // it did with the text.
        Play.frames(20);
        assertEquals(0, player.floatingTexts.size());
        g = new Play.Recorder();
        Hud.paint(g, false);
        assertTrue(g.pixels.size() < texts);
        g = new Play.Recorder();
        Hud.paint(g, true);
        // When paused, the dialog adds two 50x40 boxes at (38, 225) and (150, 225) plus its text.
        assertTrue(g.hasRect(38, 225, 50, 40) && g.hasRect(150, 225, 50, 40));
        assertTrue(g.pixels.size() > texts);
    }
}
