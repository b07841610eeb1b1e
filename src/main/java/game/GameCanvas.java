/*
 * Runs the game on one full-screen canvas made once per app. The constructor sets the screen,
 * starts the engine as the current scene and launches a thread on run. run updates the engine,
 * paints synchronously and sleeps the rest of each frame while the engine state is above 1, then
 * destroys the MIDlet. Keys and touches go to the engine, and touches first become soft-key codes.
 */
package game;

import core.HitRegion;
import core.Scene;
import core.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private GameEngine engine;
    private static GameCanvas instance = null;
    private long frameStart = 0;
    private long frameEnd = 0;
    private long frameTime = 0;
    public static GameCanvas activeCanvas;
    private static Scene currentScene;
    private static GameMIDLet midlet;
    private int softKey = 0;

    /**
     * Only the first call builds the canvas; later calls return it and ignore their argument.
     */
    public static GameCanvas createInstance(GameMIDLet parentMIDlet) {
        if (instance == null)
            instance = new GameCanvas(parentMIDlet);
        return instance;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    private GameCanvas(GameMIDLet parentMIDlet)
    {
        activeCanvas = this;
        setFullScreenMode(true);
        midlet = parentMIDlet;
        // 66 ms per frame, about 15 frames per second.
        Screen.setFrameDelay(66);
        Screen.setSize((short) getWidth(), (short) getHeight());
        engine = GameEngine.getInstance();
        engine.init();
        // Deactivates any earlier scene before the engine becomes current.
        if (currentScene != null) {
            currentScene.setActive(false);
            currentScene = null;
        }
        if (engine != null) {
            engine.setActive(true);
            currentScene = engine;
        }
        // Start a thread for our engine to process updates.
        new Thread(this).start();
    }

    protected final void hideNotify()
    {
        // Pauses the engine when the canvas is hidden, unless it is already paused or has stopped.
        if (!Screen.paused && engine.getState() > 1)
            engine.pause();
    }

    protected final void paint(Graphics g)
    {
        if (engine.getState() > 1)
            engine.paint(g);
    }

    public final void run()
    {
        // Main loop!
        while (engine.getState() > 1) {
            // Engine "update" should be called before game's "painting" method.
            frameStart = System.currentTimeMillis();
            engine.update();
            repaint();
            // Blocks until paint finishes, so the measured frame time includes drawing.
            serviceRepaints();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // The cap keeps the sleep from going negative: with a 66 ms delay, 20 ms of work
            // sleeps 46, and 90 ms sleeps 0.
            if (frameTime > Screen.getFrameDelay()) frameTime = Screen.getFrameDelay();
            try {
                Thread.sleep(Screen.getFrameDelay() - frameTime);
            } catch (InterruptedException e) {
            }
        }
        midlet.destroyApp(true);
    }

    protected final void keyPressed(int keyCode) {
        if (engine != null)
            engine.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (engine != null)
            engine.keyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        // Reset so a touch outside both regions sends key code 0.
        softKey = 0;
        // Touches on the soft key areas map to the left (-6) and right (-7) soft keys.
        if (engine.getState() == 13) {
            // select hit region
            if (HitRegion.contains(x, y, 38, 225, 50, 40))
                softKey = -6;
            else if (HitRegion.contains(x, y, 150, 225, 50, 40))
                softKey = -7;
        } else {
            // Regions used when the engine state is not 13.
            if (HitRegion.contains(x, y, 0, 280, 40, 40))
                softKey = -6;
            else if (HitRegion.contains(x, y, 200, 280, 40, 40))
                softKey = -7;
        }
        keyPressed(softKey);

        if (engine != null)
            engine.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // Releases the soft key chosen on the matching press.
        keyReleased(softKey);

        if (engine != null)
            engine.pointerReleased(x, y);
    }
}
