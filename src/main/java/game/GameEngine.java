/*
 * Singleton scene that loads the world on init and, while in state 2, drives GameController on
 * each update. Painting always draws the world and the HUD, adding the dialog only in state 13.
 * Codes -6 and -7 are the soft keys; the canvas turns any other key into a game action, which goes
 * to Player.
 */
package game;

import core.Scene;
import core.Screen;
import javax.microedition.lcdui.Graphics;

/**
 * The game scene. States: 2 playing, 13 the pause dialog, 1 or less quits the main loop.
 */
public final class GameEngine extends Scene {
    private static GameEngine instance;
    private byte state;

    public static GameEngine getInstance() {
        if (instance == null)
            instance = new GameEngine();
        return instance;
    }

    public void init() {
        World.getInstance().load();
        state = 2;
    }

    public byte getState() {
        return state;
    }

    public void pause() {
        Screen.paused = true;
        state = 13;
    }

    public void update() {
        // In the pause state the world is frozen but still painted.
        if (state == 2)
            GameController.getInstance().update();
    }

    public void paint(Graphics g) {
        World.getInstance().paint(g);
        Hud.paint(g, state == 13);
    }

    /**
     * In play either soft key pauses; in the dialog the left one resumes and the right one quits.
     * Code 0 comes from a touch outside the soft keys and is not a key.
     */
    public void keyPressed(int keyCode) {
        if (state == 13) {
            if (keyCode == -6) {
                Screen.paused = false;
                state = 2;
            } else if (keyCode == -7) {
                // Quitting sets state 1, which the main loop treats as an exit.
                state = 1;
            }
        } else if (keyCode == -6 || keyCode == -7) {
            pause();
        } else if (keyCode != 0) {
            Player.getInstance().keyPressed(GameCanvas.getInstance().getGameAction(keyCode));
        }
    }

    public void keyReleased(int keyCode) {
        // Released soft keys are ignored, just as keyPressed never passes them to the player.
        if (keyCode != 0 && keyCode != -6 && keyCode != -7)
            Player.getInstance().keyReleased(GameCanvas.getInstance().getGameAction(keyCode));
    }
}
