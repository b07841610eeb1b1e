/*
 * Singleton that owns the current map's actors and carries their state across map changes. load
 * lets the current actors send their state, clears the drawn list and the warps, then reads the
 * next map. It rebuilds each actor through restore, with stored values patched into its record,
 * and finally places and attaches the player. stored maps packed keys to values, and cleared
 * remembers the tile ids whose prompt was closed.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import core.Screen;
import engine.objects.GameObject;
import engine.scene.TileMap;
import javax.microedition.lcdui.Graphics;

/**
 * The current map, its objects, and what the game remembers of every object by tile id.
 */
public final class World {
    private static World instance;
    public static byte spawnDirection;
    public static int promptId = -1;
    public Actor[] actors = new Actor[0];
    // Active warps in map order; warp number n of a map is element n.
    public final Vector warps = new Vector();
    public GameObject prompt;
    public short nextMapX;
    public short nextMapY;
    // The warp the player arrives on, or -1 for the spawn fields.
    public short nextTrigger = -1;
    public short spawnX = 40;
    public short spawnY = 47;
    public int cameraX;
    public int cameraY;
    // Flag slots 0..2 under tileId * 8 + slot, coordinate slots under tileId * 8 + 4 + slot.
    private final Hashtable stored = new Hashtable();
    private final Hashtable cleared = new Hashtable();

    public static World getInstance() {
        if (instance == null)
            instance = new World();
        return instance;
    }

    /** Every flag is kept; the last argument is the callers' form and changes nothing here. */
    public void storeFlag(int tileId, int slot, int value, boolean keep) {
        // For tile id 600 and slot 2 the key is 4802; coordinates use offsets 4 and 5, so each
        // id's eight keys never collide with another id's.
        stored.put(new Integer(tileId * 8 + slot), new Integer(value));
    }

    public void storeCoord(int tileId, int slot, int value) {
        stored.put(new Integer(tileId * 8 + 4 + slot), new Integer(value));
    }

    private Integer stored(int tileId, int slot) {
        return (Integer) stored.get(new Integer(tileId * 8 + slot));
    }

    /** True for an object whose prompt was closed. */
    public boolean isCleared(int tileId) {
        return cleared.containsKey(new Integer(tileId));
    }

    public void closePrompt() {
        // The prompt must be set and owned by an Actor; load never empties cleared, so isCleared
        // keeps reporting this id across later map loads.
        Integer tileId = new Integer(((Actor) prompt.owner).tileId);
        cleared.put(tileId, tileId);
        prompt.detach();
        prompt = null;
    }

    /**
     * Leaves the current map, each object sending its state, and loads /map_nextMapX_nextMapY.bin,
     * read with DataInputStream:
     * short width, short height (in tiles), width*height tile bytes row by row, short count, then
     * per object short tileId, short length and length shorts: the record Actor.setup reads.
     * A record whose tile id has stored values is set up with them. The player then stands on warp
     * number nextTrigger, facing that warp's facing, or at the spawn fields when it is -1.
     */
    public void load() {
        for (int i = 0; i < actors.length; ++i) {
            // This runs while the old actors are still current, before the array is replaced.
            actors[i].sendState();
        }
        // Emptying attached drops every drawn object, including the player and its child, which
        // are attached again at the end.
        GameObject.attached.removeAllElements();
        warps.removeAllElements();
        // The prompt is dropped without closePrompt, so its NPC is not recorded as cleared.
        prompt = null;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map_" + nextMapX + "_" + nextMapY + ".bin"));
            TileMap.getInstance().load(in);
            Actor[] loaded = new Actor[in.readShort()];
            for (int i = 0; i < loaded.length; ++i) {
                short tileId = in.readShort();
                short[] data = new short[in.readShort()];
                for (int j = 0; j < data.length; ++j) {
                    data[j] = in.readShort();
                }
                loaded[i] = restore(tileId, data);
            }
            in.close();
            // The array is swapped only after the whole file is read, so a read failure leaves the
            // old actors in place.
            actors = loaded;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        Player player = Player.getInstance();
        if (nextTrigger == -1) {
            player.setPosition(spawnX, spawnY);
            player.faceDirection = player.heading = spawnDirection;
        } else {
            Actor warp = (Actor) warps.elementAt(nextTrigger);
            player.setPosition(warp.posX, warp.posY);
            player.faceDirection = player.heading = warp.facing;
        }
        player.attach();
        player.child.attach();
    }

    // Record slots: [2] state, [3]/[4] position, [5] active; NPCs (kind 0, subtypes 1 and 18)
    // pack state*3 plus heading into [2].
    private Actor restore(short tileId, short[] data) {
        Integer value;
        Integer heading = stored(tileId, 2);
        if ((value = stored(tileId, 0)) != null) {
            data[2] = value.shortValue();
            if (data[0] == 0 && (data[6] == 1 || data[6] == 18))
                data[2] = (short) (value.intValue() * 3 + heading.intValue());
        }
        if ((value = stored(tileId, 1)) != null)
            data[5] = value.shortValue();
        if ((value = stored(tileId, 4)) != null)
            data[3] = value.shortValue();
        if ((value = stored(tileId, 5)) != null)
            data[4] = value.shortValue();
        Actor actor = new Actor();
        actor.setup(data, tileId);
        if (heading != null)
            actor.heading = heading.byteValue();
        // Only active actors are attached and so drawn; inactive ones stay in the array and
        // GameController still updates them.
        if (actor.isActive())
            actor.attach();
        return actor;
    }

    /**
     * Draws the tiles, the attached objects by layer and the beams, seen from a camera centred on
     * the player.
     */
    public void paint(Graphics g) {
        Player player = Player.getInstance();
        // With the player at (100, 80) on a 240 by 320 screen, the camera is at (-20, -80), which
        // puts the player at screen centre.
        cameraX = player.posX - Screen.width / 2;
        cameraY = player.posY - Screen.height / 2;
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        TileMap.getInstance().paint(g, cameraX, cameraY);
        // One pass over attached per layer, so a higher layer always covers a lower one; objects
        // with a layer outside 0..3 are never drawn.
        for (int layer = 0; layer < 4; ++layer) {
            for (int i = 0; i < GameObject.attached.size(); ++i) {
                GameObject object = (GameObject) GameObject.attached.elementAt(i);
                if (object.layer == layer)
                    object.draw(g, cameraX, cameraY);
            }
        }
        // Subtype 14 actors draw themselves after every layer, above all objects.
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].subtype == 14 && actors[i].isActive())
                actors[i].paint(g, cameraX, cameraY);
        }
    }
}
