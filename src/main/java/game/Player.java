/*
 * Singleton player updated once per tick by GameController. Key events only record intent, the
 * held direction and a FIRE flag, and the next update acts on them. Each update either plays out
 * an action started through startAction, moving 4 px while the tile ahead is open, or walks with
 * the held key. It then alerts idle containers it touches and, if FIRE was pressed, acts on the
 * first matching actor.
 */
package game;

import java.util.Vector;

import engine.Util;
import engine.objects.GameObject;
import engine.scene.TileMap;
import javax.microedition.lcdui.Canvas;

/**
 * The player: walks with the direction keys, acts on what it touches with FIRE, and carries out
 * actions that the map objects start.
 */
public final class Player extends GameObject {
    private static Player instance;
    public byte faceDirection;
    // Each entry is int[4]: value, x, y, age.
    public final Vector floatingTexts = new Vector();
    public int gold;
    // The direction key held, or -1.
    private int held = -1;
    private boolean fire;

    private Player() {
        load(1, false);
        body.start();
        layer = 1;
        (child = new GameObject()).load(2, false);
    }

    public static Player getInstance() {
        if (instance == null)
            instance = new Player();
        return instance;
    }

    public void addGold(int amount) {
        gold += amount;
    }

    public boolean isTouching(GameObject other, short[] box, short[] otherBox) {
        return Util.overlaps(posX, posY, other.posX, other.posY, box, otherBox);
    }

    /**
     * The state becomes the action, and the player moves 4 px a frame along the heading until the
     * action's animation finishes.
     */
    public void startAction(byte action, byte heading) {
        state = action;
        this.heading = heading;
        // Loop count 0 plays once, so the action ends after four animate calls, moving up to 16
        // px; the action number is also the animation index, so its low two bits set getDirection.
        setAnimation(action, (byte) 0, false);
    }

    /** The child stays at the player's position. */
    public void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        if (child != null)
            child.setPosition(posX, posY);
    }

    public void keyPressed(int gameAction) {
        if (gameAction == Canvas.FIRE)
            fire = true;
        else if (direction(gameAction) >= 0)
            held = direction(gameAction);
    }

    public void keyReleased(int gameAction) {
        // Releasing a key other than the held one changes nothing: after pressing RIGHT, then
        // LEFT, then releasing RIGHT, the player keeps walking left.
        if (direction(gameAction) == held)
            held = -1;
    }

    // Game actions DOWN, RIGHT, UP and LEFT are directions 0 to 3.
    private static int direction(int gameAction) {
        switch (gameAction) {
            case Canvas.DOWN:
                return 0;
            case Canvas.RIGHT:
                return 1;
            case Canvas.UP:
                return 2;
            case Canvas.LEFT:
                return 3;
        }
        return -1;
    }

    public void update() {
        if (state != 0) {
            if (isOpen(heading))
                move(4);
            animate();
            // The action ends on the update that shows its last frame, so walking resumes on the
            // next update.
            if (body.isFinished())
                state = 0;
        } else if (held >= 0 && !Hud.waiting) {
            // An open prompt does not hold the player: walking away from the NPC closes it.
            faceDirection = heading = (byte) held;
            if (isOpen(heading))
                move(4);
        }
        Actor[] actors = World.getInstance().actors;
        for (int i = 0; i < actors.length; ++i) {
            Actor actor = actors[i];
            // This runs on every update, so showAlert is called again on each tick while the
            // player stands on an idle container.
            if (isContainer(actor) && actor.state == 0 && isTouching(actor, body.getCollisionBox(), actor.body.getCollisionBox()))
                actor.showAlert(24);
        }
        if (fire) {
            // Cleared before act, so one FIRE press acts at most once, even when nothing is
            // touched.
            fire = false;
            act(actors);
        }
    }

    // Acts on the first enabled, active object it touches that answers FIRE.
    private void act(Actor[] actors) {
        for (int i = 0; i < actors.length; ++i) {
            Actor actor = actors[i];
            // Every branch below needs kind 0; an object that matches none of the subtypes is
            // skipped, and the search goes on.
            if (actor.kind != 0 || !actor.enabled || !actor.isActive() || !isTouching(actor, body.getCollisionBox(), actor.body.getCollisionBox()))
                continue;
            if (isContainer(actor)) {
                if (actor.state == 0) {
                    actor.setState((byte) 1);
                    Hud.waiting = true;
                }
                // Returning even when the container is already open keeps FIRE from reaching an
                // object further down the array.
                return;
            } else if (actor.subtype == 8) {
                if (actor.state == 0) {
                    actor.heading = heading;
                    actor.setState((byte) 1);
                }
                return;
            } else if (actor.subtype == 9 || actor.subtype == 10) {
                if (actor.phase != 1) {
                    actor.owner = this;
                    // The player then takes the heading that chooseDirection leaves on the actor,
                    // so both face the same way.
                    actor.chooseDirection();
                    heading = actor.heading;
                }
                return;
            } else if (actor.subtype == 1) {
                // Only one prompt can be open; FIRE on an NPC while a prompt is up does nothing.
                if (World.getInstance().prompt == null)
                    talk(actor);
                return;
            }
        }
    }

    // Opens the prompt above the NPC, hides its hint and gives it one HUD icon, detached until it
    // re-attaches it.
    private void talk(Actor npc) {
        World world = World.getInstance();
        (world.prompt = above(npc, 259)).attach();
        World.promptId = npc.tileId;
        npc.detachHint();
        npc.markTriggered((byte) 1);
        for (int i = 0; i < Hud.icons.size(); ++i) {
            if (((GameObject) Hud.icons.elementAt(i)).owner.equals(npc))
                return;
        }
        Hud.icons.addElement(above(npc, 260));
    }

    // A sprite 20 px above the NPC, owned by it and drawn over the other objects.
    private static GameObject above(Actor npc, int typeId) {
        GameObject sprite = new GameObject();
        sprite.load(typeId, false);
        sprite.setPosition(npc.posX, npc.posY - 20);
        sprite.owner = npc;
        sprite.layer = 3;
        return sprite;
    }

    private static boolean isContainer(Actor actor) {
        return actor.kind == 0 && (actor.subtype >= 4 && actor.subtype <= 7 || actor.subtype == 15);
    }

    // True when the tile the box's leading edge reaches after a 4 px step is open ground.
    private boolean isOpen(int direction) {
        short[] box = body.getCollisionBox();
        int x = posX;
        int y = posY;
        switch (direction) {
            case 0:
                y += box[1] + box[3] + 3;
                break;
            case 1:
                x += box[0] + box[2] + 3;
                break;
            case 2:
                y += box[1] - 4;
                break;
            default:
                x += box[0] - 4;
        }
        // With the shared box {-8,-15,16,16}, the probe for heading 0 is posY + 4, the bottom row
        // after the step, and for heading 3 it is posX - 12, the new left column; only one point
        // of the leading edge is checked, at posX or posY.
        return TileMap.getInstance().getTile(0, x, y) == 0;
    }
}
