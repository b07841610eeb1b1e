/*
 * Static HUD state and drawing: it ages the player's floating texts on each tick and paints the
 * gold count, those texts in world space and, when paused, a dialog with two buttons.
 */
package game;

import java.util.Vector;

import core.Screen;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the gold, the floating "+N" texts and the pause dialog with BitmapFont.
 */
public final class Hud {
    // Icons owned by the NPCs that gave them; the world draws those attached.
    public static Vector icons = new Vector();
    // True while an opening container holds the player.
    public static boolean waiting;

    /** Floating texts rise 1 px a frame and are dropped after 20 frames. */
    public static void update() {
        Vector texts = Player.getInstance().floatingTexts;
        // Walking backwards lets removeElementAt drop an entry without skipping the one after it.
        for (int i = texts.size() - 1; i >= 0; --i) {
            int[] text = (int[]) texts.elementAt(i);
            // An entry added at age 0 is removed on the update that takes its age to 21, by which
            // time it has risen 21 px.
            --text[2];
            if (++text[3] > 20)
                texts.removeElementAt(i);
        }
    }

    public static void paint(Graphics g, boolean paused) {
        World world = World.getInstance();
        g.setColor(0xFFFF00);
        BitmapFont.drawAligned(g, String.valueOf(Player.getInstance().gold), Screen.width - 4, 4, Graphics.RIGHT);
        Vector texts = Player.getInstance().floatingTexts;
        for (int i = 0; i < texts.size(); ++i) {
            int[] text = (int[]) texts.elementAt(i);
            // The stored position is in world pixels, so the camera offset that World.paint
            // computed earlier in this same paint is subtracted.
            BitmapFont.drawAligned(g, "+" + text[0], text[1] - world.cameraX, text[2] - world.cameraY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (!paused)
            return;
        // The buttons are the touch areas GameCanvas checks in state 13.
        g.setColor(0x202040);
        // The dialog uses fixed coordinates, not Screen.width or Screen.height.
        g.fillRect(20, 120, 200, 160);
        g.setColor(0x404080);
        g.fillRect(38, 225, 50, 40);
        g.fillRect(150, 225, 50, 40);
        String[] lines = BitmapFont.wrapText("The game is paused. Resume it, or quit?", 180);
        for (int i = 0; i < lines.length; ++i) {
            BitmapFont.drawStringWhite(g, lines[i], 30, 130 + i * (BitmapFont.lineHeight + 2), 0);
        }
        g.setColor(0xFFFFFF);
        BitmapFont.drawAligned(g, "Resume", 63, 245, Graphics.HCENTER | Graphics.VCENTER);
        BitmapFont.drawAligned(g, "Quit", 175, 245, Graphics.HCENTER | Graphics.VCENTER);
    }
}
