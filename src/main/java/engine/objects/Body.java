/*
 * Keeps an animation index, a loop mode and a frame counter, advances them once per animate call
 * while started, and reports when the last frame is reached. Every body shares one box for drawing
 * and collision, and its colour depends only on the type id.
 */
package engine.objects;

import javax.microedition.lcdui.Graphics;

/**
 * A blank placeholder body: the game ships no art, so every animation is FRAMES frames long and
 * every body the same box, drawn as a filled rectangle in a colour taken from its type.
 */
public final class Body {
    private static final int FRAMES = 5;
    // {x offset, y offset, width, height}: posX is the centre and posY the bottom pixel row.
    private static final short[] BOX = {-8, -15, 16, 16};
    public int typeId;
    private byte animation;
    private byte loops;
    private int frame;
    private boolean running;
    private boolean finished;

    /** The flag would mirror the art; there is none. */
    public void loadAnimation(int typeId, boolean mirrored) {
        this.typeId = typeId;
        setAnimation((byte) 0, (byte) -1);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** True once the current animation has shown its last frame. */
    public boolean isFinished() {
        return finished;
    }

    /** 0 down, 1 right, 2 up, 3 left, from the current animation index. */
    public byte getDirection() {
        // Only the low two bits count, so animation 6 gives 2, up.
        return (byte) (animation & 3);
    }

    public short[] getCollisionBox() {
        // The same static array goes to every caller, so writing into it would change every body's
        // box.
        return BOX;
    }

    public short[] getBounds() {
        return BOX;
    }

    /** Loop count -1 repeats; any other count plays once and holds the last frame. */
    void setAnimation(byte animation, byte loops) {
        this.animation = animation;
        this.loops = loops;
        frame = 0;
        finished = false;
    }

    void animate() {
        if (!running)
            return;
        if (frame < FRAMES - 1)
            ++frame;
        else if (loops == -1)
            frame = 0;
        // With FRAMES 5, a one-shot animation sets finished on its fourth animate call, when frame
        // reaches 4; a looping one keeps finished set after that, since only setAnimation clears
        // it.
        if (frame == FRAMES - 1)
            finished = true;
    }

    void draw(Graphics g, int x, int y) {
        g.setColor((typeId * 0x9E3779) & 0xFFFFFF | 0x404040);
        g.fillRect(x + BOX[0], y + BOX[1], BOX[2], BOX[3]);
    }
}
