/*
 * Boots the real MIDlet headless in MicroEmulator on a 240x320 device, waits for the GameCanvas
 * singleton to be shown, then feeds key and pointer events straight into that canvas and checks
 * GameEngine states, Screen.paused and actor positions. All tests share the static canvas, MIDlet
 * and patrol captured once in start, so each test begins in the state the previous one left, and
 * the a_, b_, c_ prefixes fix that order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import core.Screen;
import engine.objects.GameObject;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the MIDlet in MicroEmulator as the README does, headless, and drives its canvas. Quitting
 * ends the MIDlet, so that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasTest {
    private static GameCanvas canvas;
    private static MIDlet midlet;
    // A patrol of the start map.
    private static Actor patrol;

    @BeforeClass
    public static void start() throws Exception {
        // The system class loader lets the test reach the classes the MIDlet runs with.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.GameMIDLet"});
        // Polls at most 100 times at 100 ms, about 10 s, until the singleton exists and is shown;
        // if that times out, canvas can still be null and the first test fails on it.
        for (int i = 0; i < 100 && (GameCanvas.getInstance() == null || !GameCanvas.getInstance().isShown()); ++i) {
            Thread.sleep(100);
        }
        canvas = GameCanvas.getInstance();
        midlet = MIDletBridge.getCurrentMIDlet();
        // Looked up by tile id among the actors of the map loaded at startup; Play.actor throws if
        // none matches, which fails the whole class.
        patrol = Play.actor(112);
    }

    @Test
    public void a_startShowsTheFirstMapFullScreenAndRunsTheLoopAtTheFrameDelay() throws Exception {
        assertTrue(canvas.isShown());
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(2, GameEngine.getInstance().getState());
        assertEquals(0, World.getInstance().nextMapX);
        assertTrue(GameObject.attached.contains(Player.getInstance()));
        // The player walks right along row 2 for about 3 s before a wall stops it.
        int from = Player.getInstance().posX;
        long started = System.currentTimeMillis();
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        Thread.sleep(1000);
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        // The player moves 4 px a frame, as WorldTest shows, so the distance divided by 4 counts
        // the frames the loop ran; for example, 240 px is 60 frames.
        int frames = (Player.getInstance().posX - from) / 4;
        long elapsed = System.currentTimeMillis() - started;
        assertTrue(frames > 0);
        // The loop must not run faster than one frame per frame delay; 2 frames of slack allow for
        // a frame in flight at the press and at the release.
        assertTrue(frames <= elapsed / Screen.getFrameDelay() + 2);
    }

    @Test
    public void b_hidingOrASoftKeyPausesAndTheLeftButtonResumes() throws Exception {
        canvas.hideNotify();
        assertEquals(13, GameEngine.getInstance().getState());
        assertTrue(Screen.paused);
        int x = patrol.posX;
        // Waiting 300 ms without the patrol moving shows that the paused loop no longer updates
        // actors.
        Thread.sleep(300);
        assertEquals(x, patrol.posX);
        // (60, 240) falls inside the left 50x40 dialog box at (38, 225), the box that TextTest
        // finds drawn in the pause dialog.
        canvas.pointerPressed(60, 240);
        canvas.pointerReleased(60, 240);
        assertEquals(2, GameEngine.getInstance().getState());
        assertFalse(Screen.paused);
        // Key code -7 pauses again and -6 resumes, reaching the same states as hiding the canvas
        // and pressing the left box.
        canvas.keyPressed(-7);
        assertEquals(13, GameEngine.getInstance().getState());
        canvas.keyPressed(-6);
        assertEquals(2, GameEngine.getInstance().getState());
    }

    @Test
    public void c_aTouchElsewhereDoesNothingAndTheRightButtonQuits() throws Exception {
        // While playing, a touch mid-screen leaves the state at 2, but a touch at (220, 300)
        // pauses.
        canvas.pointerPressed(120, 100);
        canvas.pointerReleased(120, 100);
        assertEquals(2, GameEngine.getInstance().getState());
        canvas.pointerPressed(220, 300);
        canvas.pointerReleased(220, 300);
        assertEquals(13, GameEngine.getInstance().getState());
        // (160, 230) lies in the right dialog box at (150, 225); the press alone quits, with no
        // release, and the loop then waits up to 5 s for the MIDlet context to be torn down.
        canvas.pointerPressed(160, 230);
        assertEquals(1, GameEngine.getInstance().getState());
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(midlet) != null; ++i) {
            Thread.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
