/*
 * Keeps the screen settings in static fields, so every reader sees the last value set; World reads
 * width and height on each paint to centre its camera, and GameEngine sets and clears the pause
 * flag.
 */
package core;

/**
 * Screen settings shared by the main loop and the engine: the frame delay, the pause flag and the
 * screen size that the camera centres on.
 */
public final class Screen {
    public static boolean paused;
    public static short width;
    public static short height;
    private static int frameDelay;

    public static void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public static int getFrameDelay() {
        return frameDelay;
    }

    public static void setSize(short screenWidth, short screenHeight) {
        width = screenWidth;
        height = screenHeight;
    }
}
