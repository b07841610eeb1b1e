/*
 * Base for the scenes the canvas runs: every input hook is an empty default, so a subclass
 * overrides only the events it handles.
 */
package core;

/**
 * A scene that the canvas runs. Only one is active at a time; input it does not handle is dropped.
 */
public abstract class Scene {
    protected boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }
}
