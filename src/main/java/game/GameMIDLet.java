/*
 * On start, it makes the game canvas current; pausing does nothing, and destroy only reports the
 * MIDlet as destroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas, which runs the main loop.
 */
public final class GameMIDLet extends MIDlet {
    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.createInstance(this));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
