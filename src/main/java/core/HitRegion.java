/*
 * Tests whether a point lies in a rectangle whose right and bottom edges are excluded; Util's box
 * checks build on it.
 */
package core;

public final class HitRegion {
    /**
     * True when (x, y) lies in the rectangle; the right and bottom edges are outside it.
     */
    public static boolean contains(int x, int y, int left, int top, int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
