/*
 * Base game object: a position, a heading, a draw layer and a Body that it hands animation and
 * drawing to. The static attached list is shared by every object and is what World paints, so
 * attach and detach decide what is drawn, not the active flag. move goes through setPosition, so
 * Player's override, which drags its child along, applies to every step.
 */
package engine.objects;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A positioned object with a body. Attached objects are the ones the world draws.
 */
public class GameObject {
    /** The world's list of drawn objects. */
    public static final Vector attached = new Vector();
    public int posX;
    public int posY;
    public byte heading;
    public byte state;
    public byte layer;
    public GameObject child;
    public Object owner;
    public short[] scratchA;
    public short[] scratchB;
    public final Body body = new Body();
    private boolean active = true;

    public void load(int typeId, boolean mirrored) {
        body.loadAnimation(typeId, mirrored);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public byte getState() {
        return state;
    }

    /** The last flag would restart shared art; placeholders have none. */
    public void setAnimation(byte animation, byte loops, boolean restart) {
        body.setAnimation(animation, loops);
    }

    public void animate() {
        body.animate();
    }

    /** Moves step pixels along the heading: 0 down, 1 right, 2 up, 3 left. */
    public void move(int step) {
        // Any heading outside 0..3 leaves the object where it is.
        switch (heading) {
            case 0:
                setPosition(posX, posY + step);
                break;
            case 1:
                setPosition(posX + step, posY);
                break;
            case 2:
                setPosition(posX, posY - step);
                break;
            case 3:
                setPosition(posX - step, posY);
                break;
        }
    }

    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void attach() {
        // The contains check keeps an object from being listed, and so drawn, twice.
        if (!attached.contains(this))
            attached.addElement(this);
    }

    public void detach() {
        attached.removeElement(this);
    }

    /** Detaches the child. */
    public void release() {
        if (child != null)
            child.detach();
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        // Subtracting the camera offset turns world coordinates into screen coordinates.
        body.draw(g, posX - offsetX, posY - offsetY);
    }
}
