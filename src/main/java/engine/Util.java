/*
 * Wraps one shared Random and the box geometry the game uses: a box is offsets plus a size
 * relative to an object's position, and two objects collide when their placed boxes overlap on
 * both axes.
 */
package engine;

import java.util.Random;

import core.HitRegion;

/**
 * Random numbers and box tests. A box is {x offset, y offset, width, height} from a position.
 */
public final class Util {
    private static final Random random = new Random();

    /** Returns 0..n-1. */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /** Returns min..max, both ends included. */
    public static int randomRange(int min, int max) {
        // For min 2 and max 4 this is 2 + random(3), giving 2, 3 or 4.
        return min + random(max - min + 1);
    }

    /** True when box a placed at (ax, ay) and box b placed at (bx, by) share a pixel. */
    public static boolean overlaps(int ax, int ay, int bx, int by, short[] a, short[] b) {
        int left = ax + a[0];
        int top = ay + a[1];
        int otherLeft = bx + b[0];
        int otherTop = by + b[1];
        // The strict comparisons mean boxes that only meet edge to edge do not overlap: a box
        // ending before x 16 and one starting at 16 fail the first test.
        return left < otherLeft + b[2] && otherLeft < left + a[2] && top < otherTop + b[3] && otherTop < top + a[3];
    }

    /** True when the point (px, py) lies in the box placed at (x, y). */
    public static boolean contains(int px, int py, int x, int y, short[] box) {
        return HitRegion.contains(px, py, x + box[0], y + box[1], box[2], box[3]);
    }
}
