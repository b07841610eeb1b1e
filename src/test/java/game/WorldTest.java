/*
 * Drives whole frames of play on the test maps 7_7 and 7_8 through Play.start and Play.frames,
 * asserting on tile values, actor states, player position and facing, and the World's next-map
 * fields. Each test resets the singletons first, so no test depends on another's order. Positions
 * are written with Play.x and Play.y, so x(3) is 56 and y(1) is 31. The spawn tile sets up each
 * scene, and faceDirection, heading or held keys steer the player from there.
 */
package game;

import static game.Play.x;
import static game.Play.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engine.objects.GameObject;
import engine.scene.TileMap;
import javax.microedition.lcdui.Canvas;

/** Loading maps, walking, doors, warps and what the game remembers, on the test maps 7_7 and 7_8. */
public class WorldTest {
    @Test
    public void loadingSetsUpTilesObjectsWarpsAndTheCamera() throws Exception {
        World world = Play.start(7, 7, 3, 1);
        Player player = Player.getInstance();
        TileMap tiles = TileMap.getInstance();
        // getTile takes a layer and pixel coordinates: on row 0 it reads 0 at column 5 and 3 at
        // column 4.
        assertEquals(0, tiles.getTile(0, x(5), 0));
        assertEquals(3, tiles.getTile(0, x(4), 0));
        // A point left of the map and a point at y 160, which is row 10, both read a value above
        // 2.
        assertTrue(tiles.getTile(0, -1, 5) > 2 && tiles.getTile(0, 5, 160) > 2);
        assertEquals(10, world.actors.length);
        assertEquals(6, world.warps.size());
        // Object 506 is loaded as an actor, yet it is neither listed as a warp nor attached to the
        // scene.
        assertFalse(world.warps.contains(Play.actor(506)) || GameObject.attached.contains(Play.actor(506)));
        Actor npc = Play.actor(507);
        assertTrue(GameObject.attached.contains(npc) && GameObject.attached.contains(npc.child));
        assertTrue(GameObject.attached.contains(npc.hintSprite));
        // The hint sprite sits 40 px above the NPC it belongs to.
        assertEquals(npc.posY - 40, npc.hintSprite.posY);
        assertEquals(x(3), player.posX);
        assertEquals(y(1), player.posY);
        Play.Recorder g = new Play.Recorder();
        world.paint(g);
        // The camera centres the player at (120, 160) on 240x320, and subtracting the tile offsets
        // 8 and 15 gives its 16x16 rect at (112, 145).
        assertTrue(g.hasRect(120 - 8, 160 - 15, 16, 16));
        // Other objects are drawn at their offset from the player, shifted by the same centre.
        assertTrue(g.hasRect(npc.posX - player.posX + 120 - 8, npc.posY - player.posY + 160 - 15, 16, 16));
    }

    @Test
    public void directionKeysWalkFourPixelsAFrameUntilAWall() throws Exception {
        Play.start(7, 7, 3, 1);
        Player player = Player.getInstance();
        player.keyPressed(Canvas.RIGHT);
        Play.frames(1);
        // One frame moves the player 4 px and sets faceDirection to 1 for right.
        assertEquals(x(3) + 4, player.posX);
        assertEquals(1, player.faceDirection);
        Play.frames(30);
        // From 60 to x(8) = 136 is 76 px, or 19 frames; a wall blocks the remaining frames.
        assertEquals(x(8), player.posX);
        player.keyReleased(Canvas.RIGHT);
        player.keyPressed(Canvas.UP);
        Play.frames(3);
        // The player cannot leave row 1 upward, so y stays at y(1).
        assertEquals(y(1), player.posY);
        // While the HUD is waiting, direction keys move nothing.
        Hud.waiting = true;
        player.keyPressed(Canvas.DOWN);
        Play.frames(3);
        assertEquals(y(1), player.posY);
    }

    @Test
    public void aDoorOpensStaysOpenAndClosesAfterThePlayerLeaves() throws Exception {
        Play.start(7, 7, 5, 0);
        Player player = Player.getInstance();
        Actor door = Play.actor(500);
        // With the player spawned on door 500, the door goes from state 1 to state 2 over the next
        // 10 frames without the map changing.
        Play.frames(1);
        assertEquals(1, door.getState());
        Play.frames(10);
        assertEquals(2, door.getState());
        assertEquals(7, World.getInstance().nextMapX);
        player.keyPressed(Canvas.DOWN);
        Play.frames(4);
        // After 4 frames of walking away the door is in state 3, and 5 more frames take it back to
        // 0.
        assertEquals(3, door.getState());
        Play.frames(5);
        assertEquals(0, door.getState());
    }

    @Test
    public void warpsSendThePlayerToTheirWarpOnTheOtherMap() throws Exception {
        World world = Play.start(7, 7, 5, 0);
        Player player = Player.getInstance();
        player.faceDirection = 2;
        // Facing down from the door tile for 12 frames warps the player to 7_8, whose first actor
        // is 520, landing at column 5 row 9 with its facing kept.
        Play.frames(12);
        assertEquals(8, world.nextMapY);
        assertEquals(520, world.actors[0].tileId);
        assertEquals(x(5), player.posX);
        assertEquals(y(9), player.posY);
        assertEquals(2, player.faceDirection);
        // Each warp below is entered by placing the player beside it and facing into it; at column
        // 1 row 6 facing down, the map stays 7_7.
        player.setPosition(x(9), y(4));
        player.faceDirection = 1;
        Play.frames(2);
        assertEquals(7, world.nextMapY);
        assertEquals(x(0), player.posX);
        assertEquals(1, player.faceDirection);
        player.setPosition(x(1), y(6));
        player.faceDirection = 2;
        Play.frames(2);
        assertEquals(7, world.nextMapY);
        player.setPosition(x(9), y(5));
        player.faceDirection = 1;
        Play.frames(2);
        assertEquals(8, world.nextMapY);
        assertEquals(x(5), player.posX);
    }

    @Test
    public void stairsUseTheRouteTableOrKeepTheSpawnFields() throws Exception {
        World world = Play.start(7, 7, 7, 8);
        Player player = Player.getInstance();
        player.faceDirection = 2;
        Play.frames(2);
        assertEquals(8, world.nextMapY);
        assertEquals(-1, world.nextTrigger);
        // With nextTrigger at -1, the player keeps the spawn position it had.
        assertEquals(x(7), player.posX);
        assertEquals(y(8), player.posY);
        world = Play.start(9, 2, 5, 6);
        player = Player.getInstance();
        player.faceDirection = 2;
        Play.frames(2);
        assertEquals(0, world.nextMapX);
        // On map 9_2 the route table sends the player to map x 0 at (96, 320) facing 0; 96 is not
        // column*16+8 for any column, so the position comes from the table and not from a tile.
        assertEquals(96, player.posX);
        assertEquals(320, player.posY);
        assertEquals(0, player.faceDirection);
    }

    @Test
    public void aCarrierSnapsThePlayerOnAndCarriesItOff() throws Exception {
        Play.start(7, 7, 4, 7);
        Player player = Player.getInstance();
        // With the player 6 px off the tile centre, one frame snaps it to x(4) and sets state 9.
        player.setPosition(x(4) + 6, y(7) - 6);
        Play.frames(1);
        assertEquals(9, player.getState());
        assertEquals(x(4), player.posX);
        // Four frames carry the player one row down to y(8) and release it in state 0, after which
        // it stays put.
        Play.frames(4);
        assertEquals(0, player.getState());
        assertEquals(y(8), player.posY);
        Play.frames(2);
        assertEquals(y(8), player.posY);
    }

    @Test
    public void comingBackFindsObjectsAsTheyWereLeft() throws Exception {
        World world = Play.start(7, 7, 6, 4);
        Player player = Player.getInstance();
        // Fire at column 6 row 4 takes object 508 to state 2 after 8 frames, and fire with heading
        // 1 at column 7 row 2 pushes 509 to the right.
        player.keyPressed(Canvas.FIRE);
        Play.frames(8);
        assertEquals(2, Play.actor(508).getState());
        player.setPosition(x(7), y(2));
        player.heading = 1;
        player.keyPressed(Canvas.FIRE);
        Play.frames(4);
        int pushed = Play.actor(509).posX;
        assertTrue(pushed > x(7));
        player.setPosition(x(2), y(4));
        player.keyPressed(Canvas.FIRE);
        Play.frames(1);
        player.setPosition(x(2), y(6));
        Play.frames(1);
        // After fire at column 2 row 4 and a move two rows down, no prompt is left open.
        assertNull(world.prompt);
        world.nextMapY = 8;
        world.nextTrigger = 0;
        // Setting the next map, calling setMode((byte) 9) and running one frame loads that map;
        // doing this twice leaves for 7_8 and returns to 7_7.
        GameController.getInstance().setMode((byte) 9);
        Play.frames(1);
        world.nextMapY = 7;
        GameController.getInstance().setMode((byte) 9);
        Play.frames(1);
        // Back on 7_7, 508 keeps its state and 509 its pushed x, and the NPC's hint sprite is no
        // longer attached.
        assertEquals(2, Play.actor(508).getState());
        assertEquals(pushed, Play.actor(509).posX);
        Actor npc = Play.actor(507);
        assertFalse(GameObject.attached.contains(npc.hintSprite));
    }
}
