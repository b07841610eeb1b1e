/*
 * Holds one map's tile bytes as a lazily created singleton that World reloads on every map change.
 * Player probes it to see whether it can walk, and World paints it each frame. Until load runs,
 * the array is empty, so paint draws nothing.
 */
package engine.scene;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The map's tiles, 16 px square. Tile 0 is open ground, 1 and 2 are ground that only some objects
 * cross, and anything else blocks.
 */
public final class TileMap {
    public static final int TILE = 16;
    // Ground, sand, water; any other tile is drawn as a wall.
    private static final int[] COLOURS = {0x306030, 0xC0A060, 0x3060C0, 0x707070};
    private static TileMap instance;
    private int width;
    private int height;
    private byte[] tiles = new byte[0];

    public static TileMap getInstance() {
        if (instance == null)
            instance = new TileMap();
        return instance;
    }

    /**
     * Reads short width, short height (in tiles) and width*height tile bytes, row by row.
     */
    public void load(DataInputStream in) throws IOException {
        width = in.readShort();
        height = in.readShort();
        tiles = new byte[width * height];
        in.readFully(tiles);
    }

    /**
     * The tile under pixel (x, y). Outside the map it is 3, a wall, so probes stop at the edge.
     */
    public byte getTile(int layer, int x, int y) {
        if (x < 0 || y < 0 || x >= width * TILE || y >= height * TILE)
            return 3;
        // The index is row-major: with width 20, pixel (35, 18) is column 2, row 1, element 22.
        return tiles[(y / TILE) * width + x / TILE];
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < tiles.length; ++i) {
            // Masking with 0xFF reads the byte as 0..255, so negative bytes become large values
            // and are capped to the wall colour.
            g.setColor(COLOURS[Math.min(tiles[i] & 0xFF, 3)]);
            g.fillRect((i % width) * TILE - offsetX, (i / width) * TILE - offsetY, TILE, TILE);
        }
    }
}
