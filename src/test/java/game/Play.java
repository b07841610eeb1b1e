/*
 * Builds test fixtures on the game's singletons: start wipes World, Player and GameController and
 * loads a chosen map, frames advances play synchronously, actor finds an object by tile id, and
 * Recorder captures drawing for assertions. x and y turn a tile column and row into the pixel
 * position the tests give objects on that tile.
 */
package game;

import java.lang.reflect.Field;
import java.util.Vector;

import core.Screen;
import javax.microedition.lcdui.Graphics;

/**
 * Test helpers: a fresh world on a map, frames of play as GameController runs them, and a Graphics
 * that records what is drawn.
 */
final class Play {
    /**
     * Horizontal tile centre: column 3 gives 3*16+8 = 56.
     */
    static int x(int column) {
        return column * 16 + 8;
    }

    /**
     * Bottom pixel row of a 16 px tile: row 1 gives 1*16+15 = 31.
     */
    static int y(int row) {
        return row * 16 + 15;
    }

    /** Forgets every singleton's state, then loads map (mapX, mapY) with the player at a tile. */
    static World start(int mapX, int mapY, int column, int row) throws Exception {
        // Nulling each static instance field by reflection makes the next getInstance build a
        // fresh object, so no state carries over between tests.
        Class[] singletons = {World.class, Player.class, GameController.class};
        for (int i = 0; i < singletons.length; ++i) {
            Field instance = singletons[i].getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These static HUD and World fields survive the reset above, so they are cleared by hand.
        Hud.icons.removeAllElements();
        Hud.waiting = false;
        World.promptId = -1;
        World.spawnDirection = 0;
        // Same 240x320 size as the emulated device; the camera and HUD positions asserted in the
        // tests depend on it.
        Screen.setSize((short) 240, (short) 320);
        World world = World.getInstance();
        world.nextMapX = (short) mapX;
        world.nextMapY = (short) mapY;
        world.spawnX = (short) x(column);
        world.spawnY = (short) y(row);
        // The target map and spawn point are written before load, which places the player there.
        world.load();
        return world;
    }

    static void frames(int count) {
        // Calls update directly with no sleep and no painting, so frame counts in the tests are
        // exact.
        for (int i = 0; i < count; ++i) {
            GameController.getInstance().update();
        }
    }

    static Actor actor(int tileId) {
        Actor[] actors = World.getInstance().actors;
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].tileId == tileId)
                return actors[i];
        }
        // An unknown id, or an empty actor array, fails the test instead of returning null.
        throw new AssertionError("no object " + tileId);
    }

    /** Each call is int[]: colour, x, y, width, height; a drawLine is a 1x1 pixel. */
    static final class Recorder extends Graphics {
        final Vector rects = new Vector();
        final Vector pixels = new Vector();
        private int colour;

        public void setColor(int colour) {
            this.colour = colour;
        }

        public int getColor() {
            return colour;
        }

        public void fillRect(int x, int y, int width, int height) {
            rects.addElement(new int[] {colour, x, y, width, height});
        }

        /**
         * Only the start point is kept, so a longer line counts as a single pixel.
         */
        public void drawLine(int x1, int y1, int x2, int y2) {
            pixels.addElement(new int[] {colour, x1, y1, 1, 1});
        }

        /**
         * Colour is ignored; a rect matches only on exact position and size.
         */
        boolean hasRect(int x, int y, int width, int height) {
            for (int i = 0; i < rects.size(); ++i) {
                int[] r = (int[]) rects.elementAt(i);
                if (r[1] == x && r[2] == y && r[3] == width && r[4] == height)
                    return true;
            }
            return false;
        }
    }
}
