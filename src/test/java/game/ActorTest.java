/*
 * Scenario tests that load a region of test map 7_9 with Play.start, drive input through Player's
 * key methods and advance time with Play.frames, then check the state of actors, the player, the
 * HUD and World.
 */
package game;

import static game.Play.x;
import static game.Play.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engine.objects.GameObject;
import javax.microedition.lcdui.Canvas;

/** The map objects that act, on the test map 7_9, through the player's keys and GameController. */
public class ActorTest {
    @Test
    public void talkingToAnNpcOpensAPromptUntilThePlayerWalksAway() throws Exception {
        World world = Play.start(7, 9, 2, 2);
        Player player = Player.getInstance();
        Actor npc = Play.actor(600);
        // The prompt is expected after one frame, so the start position must already touch NPC
        // 600.
        player.keyPressed(Canvas.FIRE);
        Play.frames(1);
        assertSame(npc, world.prompt.owner);
        assertTrue(GameObject.attached.contains(world.prompt));
        assertEquals(600, World.promptId);
        assertFalse(GameObject.attached.contains(npc.hintSprite));
        assertEquals(1, npc.isTriggered());
        assertEquals(1, Hud.icons.size());
        GameObject icon = (GameObject) Hud.icons.elementAt(0);
        assertSame(npc, icon.owner);
        // The icon is created but not attached; it is drawn only once the prompt closes.
        assertFalse(GameObject.attached.contains(icon));
        player.keyPressed(Canvas.DOWN);
        // Four frames of walking down are expected to take the player out of reach, which closes
        // the prompt, records 600 as cleared and attaches the icon.
        Play.frames(4);
        assertNull(world.prompt);
        assertEquals(-1, World.promptId);
        assertTrue(world.isCleared(600));
        assertTrue(GameObject.attached.contains(icon));
    }

    @Test
    public void patrolsTurnAtWallsAndPushThePlayerAndTrapsSlideIt() throws Exception {
        Play.start(7, 9, 3, 3);
        Player player = Player.getInstance();
        Actor down = Play.actor(610);
        Actor across = Play.actor(611);
        Play.frames(1);
        assertEquals(y(1) + 4, down.posY);
        assertEquals(x(7) + 4, across.posX);
        Play.frames(12);
        assertEquals(2, down.heading);
        assertEquals(1, across.heading);
        Play.frames(12);
        assertEquals(3, across.heading);
        // Placing the player 2 px above the patrol makes them overlap; the patrol is expected to
        // start action 8 on the player, in the patrol's own heading.
        player.setPosition(down.posX, down.posY - 2);
        Play.frames(1);
        assertEquals(8, player.getState());
        assertEquals(down.heading, player.heading);
        player.setPosition(x(6), y(7));
        player.heading = 1;
        player.state = 0;
        Play.frames(1);
        // Action 5 is then expected to slide the player, which ends four frames later at x(7).
        assertEquals(5, player.getState());
        Play.frames(4);
        assertEquals(x(7), player.posX);
    }

    @Test
    public void wanderersPickNewStatesAndStayWithin64Pixels() throws Exception {
        Play.start(7, 9, 3, 3);
        Actor down = Play.actor(604);
        Actor across = Play.actor(605);
        int states = 0;
        for (int frame = 0; frame < 600; ++frame) {
            byte before = down.getState();
            Play.frames(1);
            // Counts the ticks on which the wanderer's state changed; more than five in 600 frames
            // shows that it keeps choosing.
            if (down.getState() != before)
                ++states;
            assertTrue(down.posY >= y(1) && down.posY <= y(1) + 64 && down.posX == x(10));
            assertTrue(across.posX >= x(7) && across.posX <= x(7) + 64 && across.posY == y(6));
        }
        assertTrue(states > 5);
    }

    @Test
    public void theBeamReachesTheFirstObjectInItsWayAndIsDrawnGreenAndWhite() throws Exception {
        World world = Play.start(7, 9, 8, 3);
        Actor beam = Play.actor(606);
        Play.frames(1);
        assertEquals(4, beam.length);
        assertSame(beam, Play.actor(607).owner);
        Play.Recorder g = new Play.Recorder();
        world.paint(g);
        // Beams paint after every layer in World.paint, so the last two recorded rectangles are
        // the beam's: a green outer one and a white inner one.
        int[] last = (int[]) g.rects.elementAt(g.rects.size() - 1);
        int[] outer = (int[]) g.rects.elementAt(g.rects.size() - 2);
        assertEquals(0x00FF00, outer[0]);
        assertEquals(0xFFFFFF, last[0]);
        assertEquals(64, last[3]);
        assertEquals(outer[4] - 2, last[4]);
    }

    @Test
    public void raftsCarryThePlayerOverWaterAndBlocksArePushedTwice() throws Exception {
        World world = Play.start(7, 9, 1, 8);
        Player player = Player.getInstance();
        Actor raft = Play.actor(608);
        player.keyPressed(Canvas.FIRE);
        Play.frames(1);
        // FIRE on a raft makes the player its owner and gives the player the raft's heading.
        assertSame(player, raft.owner);
        assertEquals(1, player.heading);
        Play.frames(20);
        assertEquals(2, raft.phase);
        assertEquals(x(5) - 4, raft.posX);
        // After 20 frames the raft is in phase 2, with the player at its x.
        assertEquals(raft.posX, player.posX);
        player.setPosition(x(12) - 16, y(9));
        player.keyPressed(Canvas.FIRE);
        Play.frames(20);
        assertEquals(y(7) - 12, Play.actor(609).posY);
        player.setPosition(x(2), y(4));
        player.heading = 1;
        player.keyPressed(Canvas.FIRE);
        Play.frames(4);
        // Block 603 is expected to stop at x(3) and return to state 0 after four frames.
        assertEquals(x(3), Play.actor(603).posX);
        assertEquals(0, Play.actor(603).getState());
        // Reloading the same map checks that the raft's and the block's positions are kept across
        // the reload.
        world.load();
        assertEquals(x(5) - 4, Play.actor(608).posX);
        assertEquals(x(3), Play.actor(603).posX);
    }

    @Test
    public void aContainerAlertsOpensWithTheHudWaitingAndPaysGold() throws Exception {
        World world = Play.start(7, 9, 5, 2);
        Player player = Player.getInstance();
        Actor chest = Play.actor(601);
        Play.frames(1);
        assertTrue(GameObject.attached.contains(chest.alertSprite));
        player.keyPressed(Canvas.FIRE);
        Play.frames(1);
        assertEquals(1, chest.getState());
        assertTrue(Hud.waiting);
        player.keyPressed(Canvas.RIGHT);
        Play.frames(1);
        // With Hud.waiting set, the held RIGHT key must not move the player.
        assertEquals(x(5), player.posX);
        while (chest.getState() == 1)
            Play.frames(1);
        assertEquals(2, chest.getState());
        assertFalse(Hud.waiting);
        assertFalse(GameObject.attached.contains(chest.alertSprite));
        // The chest pays 0 or 1 gold, and each payment adds one floating text.
        assertTrue(player.gold == 0 || player.gold == 1);
        assertEquals(player.gold, player.floatingTexts.size());
        world.load();
        assertEquals(2, Play.actor(601).getState());
    }
}
