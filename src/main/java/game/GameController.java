/*
 * Singleton that steps the game once per tick: first the player, then every actor in array order,
 * then the HUD texts.
 */
package game;

/**
 * Runs one frame of play. Mode 9 asks for a map change, carried out on the next update rather than
 * inside the actor loop that asked for it.
 */
public final class GameController {
    private static GameController instance;
    private byte mode;

    public static GameController getInstance() {
        if (instance == null)
            instance = new GameController();
        return instance;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void update() {
        World world = World.getInstance();
        if (mode == 9) {
            // The mode is cleared before loading so the next tick plays again; this tick skips all
            // updates because the actor array has just been replaced.
            mode = 0;
            world.load();
            return;
        }
        Player.getInstance().update();
        for (int i = 0; i < world.actors.length; ++i) {
            world.actors[i].update();
        }
        Hud.update();
    }
}
