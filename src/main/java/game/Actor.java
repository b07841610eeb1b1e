/*
 * Actor is one map object whose behaviour is picked by kind and subtype, both read from a short[]
 * record in setup. setup fills the fields from that record and then calls setState. For several
 * kinds setState also writes the new state to World through storeFlag, keyed by tileId. Each
 * frame, update dispatches on kind. Kind 0 runs updateBehavior for patrols, pushable blocks, beams
 * and openable objects. Kind 1 compares the Player's box and facing with this actor and, on a
 * match, fills World's next-map fields and switches GameController to mode 9. setup must run
 * before update, setState or probeRange, because it loads the body animation and allocates
 * scratchA and scratchB. The class shares state with the World, Player, GameController and Hud
 * singletons and statics.
 */
package game;

import javax.microedition.lcdui.Graphics;

import engine.Util;
import engine.objects.GameObject;
import engine.scene.TileMap;

public final class Actor extends GameObject {
    /**
     * Count of clear tiles found by probeRange; paint multiplies it by 16 to get the beam length
     * in pixels.
     */
    public int length;
    public short tileId;
    public byte subtype;
    /**
     * Slide phase for subtypes 9 and 10: setup resets it to 0, chooseDirection sets 1 to start
     * sliding, and updateBehavior sets 2 once the slide is blocked.
     */
    public byte phase;
    public int extent;
    public boolean enabled;
    /**
     * Taken from data[11] and data[12] for kind 0 only.
     */
    public short rewardA;
    public short rewardB;
    /**
     * Pixels walked by subtypes 2 and 3, kept between 0 and 64 in steps of 4; for subtype 8 it
     * counts pushes, from 0 to 2.
     */
    private int progress;
    /**
     * Frame counter that timerExpired compares with interval; it is reset to 0 whenever the
     * interval elapses.
     */
    private int timer;
    /**
     * Threshold drawn from Util.randomRange(20, 40), first in setup and again after each expiry.
     */
    private int interval;
    /**
     * Beam pulse for subtype 14; it cycles 0 to 4 and widens the rectangles that paint draws.
     */
    private int stage;
    public short itemId;
    public short variant;
    public short amount;
    public byte kind;
    /**
     * Set for kind 2 from data[7]; setup also passes it to the child's setAnimation for kind 0.
     */
    private boolean locked;
    /**
     * Index into directionMap, giving the direction the player must face for a warp to fire.
     */
    public byte facing;
    /**
     * warpX, warpY and warpMode are copied into World.nextMapX, nextMapY and nextTrigger when a
     * warp fires.
     */
    private short warpX;
    private short warpY;
    private short warpMode;
    /**
     * Pairs each facing with the opposite step around the cycle, (f + 2) % 4, so facing 1 needs
     * Player.faceDirection 3.
     */
    private byte[] directionMap;
    /**
     * Becomes 1 after markTriggered and is never reset in this class; subtype 1 then re-attaches
     * its Hud icon once the player walks away.
     */
    private byte triggered;
    /**
     * Floating marker created once by showHint, 40 pixels above the actor, using hintKind as its
     * animation.
     */
    public GameObject hintSprite;
    public byte hintKind;
    /**
     * Created lazily by showAlert; subtypes 4 to 7 and 15 detach it once the player leaves or the
     * state moves off 0.
     */
    public GameObject alertSprite;
    // Six values per entry: tile id, the two map values to match, then the values copied into World's spawn fields.
    private short[] routeTable;

    public Actor() {
        // Initialised here rather than in setup, so repeated setup calls keep the triggered flag
        // and the route table.
        this.directionMap = new byte[]{2, 3, 0, 1};
        this.triggered = 0;
        // -1 until setup stores the real tile id used as the World storage key.
        this.tileId = -1;
        // A single six-value entry, so the route search in update can match at most this one
        // route.
        this.routeTable = new short[]{8, 9, 2, 96, 320, 0};
    }

    /**
     * Record layout: [0] kind, [1] body animation, [2] initial state, [3] and [4] position, [5]
     * active when 1, [6] subtype, then kind-specific values from [7] on.
     */
    public final void setup(final short[] data, final int tileId) {
        this.tileId = (short)tileId;
        this.kind = (byte)data[0];
        this.body.loadAnimation(data[1], false);
        this.body.start();
        this.subtype = (byte)data[6];
        // heading must be set before setState, which reads it for these subtypes: data[2] = 4
        // gives heading 1 here, setState then gives state 1 and animation 1 * 3 + 1 = 4.
        if (this.kind == 0 && (this.subtype == 1 || this.subtype == 18)) {
            this.heading = (byte)(data[2] % 3);
        }
        // For kind 0 this runs before the subtype-specific headings below, so those headings only
        // affect later frames and never the first animation choice.
        this.setState((byte)data[2]);
        this.posX = data[3];
        this.posY = data[4];
        // Any value other than 1 in data[5] leaves the actor inactive; showHint and showAlert then
        // create nothing.
        if (data[5] == 1) {
            this.setActive(true);
        }
        else {
            this.setActive(false);
        }
        switch (this.kind) {
            case 0: {
                this.layer = (byte)data[7];
                this.hintKind = (byte)data[8];
                // showHint creates and attaches the marker; refreshHint then detaches it again if
                // World reports this tileId as cleared. Calling them in the other order would
                // leave a cleared actor showing its hint.
                this.showHint();
                this.refreshHint();
                if (data[9] == 0) {
                    this.enabled = false;
                }
                else {
                    this.enabled = true;
                }
                this.rewardA = data[11];
                this.rewardB = data[12];
                this.progress = 0;
                // The first timerExpired call that returns true comes after 20 to 40 update calls.
                this.interval = Util.randomRange(20, 40);
                this.phase = 0;
                // Subtype 12 patrols on headings 0 and 2 and subtype 13 on headings 1 and 3; these
                // are the starting headings.
                if (this.subtype == 12) {
                    this.heading = 0;
                }
                else if (this.subtype == 13) {
                    this.heading = 1;
                }
                // Subtypes 2 and 3 take their heading from the saved state, so a restored walker
                // keeps moving along the same axis.
                if (this.subtype == 3) {
                    if (this.state == 4) {
                        this.heading = 1;
                    }
                }
                else if (this.subtype == 2) {
                    if (this.state == 5) {
                        this.heading = 2;
                    }
                    else if (this.state == 3) {
                        this.heading = 0;
                    }
                }
                // The child is created only on the first setup and reused afterwards. It is placed
                // on the actor and given animation 0 when the body typeId is 4, else animation 1.
                if ((this.subtype == 1 && this.body.typeId != 226) || this.subtype == 2 || this.subtype == 3 || this.subtype == 17) {
                    if (this.child == null) {
                        (this.child = new GameObject()).load(337, false);
                    }
                    this.child.setPosition(this.posX, this.posY);
                    if (this.body.typeId == 4) {
                        this.child.setAnimation((byte)0, (byte)0, this.locked);
                    }
                    else {
                        this.child.setAnimation((byte)1, (byte)0, this.locked);
                    }
                    this.child.attach();
                    break;
                }
                break;
            }
            case 1: {
                // The body animation id picks the draw layer: 320 goes to layer 2, every other id
                // to layer 1.
                if (data[1] == 320) {
                    this.layer = 2;
                }
                else {
                    this.layer = 1;
                }
                // Within this case data[0] equals kind, which is 1, so only active actors are
                // registered in World.warps.
                if (this.isActive() && data[0] > 0 && data[0] <= 3) {
                    World.getInstance().warps.addElement(this);
                }
                if (this.subtype == 3) {
                    this.enabled = true;
                }
                this.facing = (byte)data[7];
                this.warpX = data[8];
                this.warpY = data[9];
                this.warpMode = data[10];
                break;
            }
            case 3: {
                this.layer = 1;
                this.itemId = data[7];
                this.variant = data[8];
                // Variant codes 9 to 12 are remapped to 1, 0, 2 and 3; any other value is kept
                // unchanged.
                switch (this.variant) {
                    case 9: {
                        this.variant = 1;
                        break;
                    }
                    case 10: {
                        this.variant = 0;
                        break;
                    }
                    case 11: {
                        this.variant = 2;
                        break;
                    }
                    case 12: {
                        this.variant = 3;
                        break;
                    }
                }
                this.amount = data[9];
                this.enabled = true;
                break;
            }
            case 2: {
                if (data[7] == 0) {
                    this.locked = false;
                    break;
                }
                this.locked = true;
                break;
            }
        }
        // New arrays are made on every setup, so scratch values from an earlier record never carry
        // over.
        this.scratchA = new short[3];
        this.scratchB = new short[3];
    }

    public final void reset() {
        // The null check lets reset run on an actor without a body.
        if (this.body != null) {
            this.body.stop();
        }
    }

    /**
     * Chooses the animation for a new state and, for some kinds, records the state in World under
     * tileId slot 0. Kind 2 only stores the value.
     */
    public final void setState(final byte state) {
        switch (this.kind) {
            case 0: {
                // Pushable subtype 8 always uses animation 0. Clearing progress here lets the next
                // push cycle count from 0 again; the state is not written to World.
                if (this.subtype == 8) {
                    this.setAnimation((byte)0, (byte)(-1), false);
                    this.progress = 0;
                    this.state = state;
                    return;
                }
                // Plain kind 0 subtypes use the state number directly as the animation index and
                // save it.
                if (this.subtype != 1 && this.subtype != 18) {
                    this.setAnimation(state, (byte)(-1), false);
                    this.state = state;
                    World.getInstance().storeFlag(this.tileId, 0, this.state, true);
                    break;
                }
                // Subtypes 1 and 18 take an argument encoded as state * 3 + heading and keep only
                // the state. The animation is state * 3 + heading, with heading 3 using column 1.
                // Examples: state 0 with heading 3 gives animation 1; state 1 with heading 2 gives
                // 5. For states 2 and up the animation is left unchanged.
                this.state = (byte)(state / 3);
                if (this.state == 0) {
                    if (this.heading == 3) {
                        this.setAnimation((byte)1, (byte)(-1), false);
                        break;
                    }
                    this.setAnimation(this.heading, (byte)(-1), false);
                    break;
                }
                else if (this.state == 1) {
                    if (this.heading == 3) {
                        this.setAnimation((byte)(this.state * 3 + 1), (byte)(-1), false);
                        break;
                    }
                    this.setAnimation((byte)(this.state * 3 + this.heading), (byte)(-1), false);
                    break;
                }
                break;
            }
            case 1: {
                // Kind 1 subtype 0 uses a four-state cycle. States 1 and 3 get the -2 second
                // argument, and update waits for body.isFinished in those states before moving on.
                if (this.subtype == 0) {
                    switch (state) {
                        case 0: {
                            this.setAnimation(state, (byte)(-1), false);
                            break;
                        }
                        case 1: {
                            this.setAnimation(state, (byte)(-2), false);
                            break;
                        }
                        case 2: {
                            this.setAnimation(state, (byte)(-1), false);
                            break;
                        }
                        case 3: {
                            this.setAnimation(state, (byte)(-2), false);
                            break;
                        }
                    }
                }
                else {
                    this.setAnimation(state, (byte)(-1), false);
                    // Only warp subtype 3 saves its state, so update can read it back as state 2
                    // to allow the warp.
                    if (this.subtype == 3) {
                        World.getInstance().storeFlag(this.tileId, 0, state, true);
                    }
                }
                this.state = state;
                break;
            }
            case 2: {
                this.state = state;
                break;
            }
            case 3: {
                // Kind 3 always plays with -2 and saves the state under tileId slot 0.
                this.setAnimation(state, (byte)(-2), false);
                this.state = state;
                World.getInstance().storeFlag(this.tileId, 0, this.state, true);
                break;
            }
        }
    }

    /**
     * Per-frame step: kind-specific logic first, then animate. The only path that skips animate is
     * an inactive kind 1 with body typeId 320.
     */
    public final void update() {
        switch (this.kind) {
            case 0: {
                this.updateBehavior();
                break;
            }
            case 1: {
                // Cycle: 0 goes to 1 when the player's collision box overlaps this one, 1 to 2
                // when the animation finishes, 2 to 3 when the player is no longer overlapping,
                // and 3 to 0 when that animation finishes. The else-if chain allows one transition
                // per frame.
                if (this.subtype == 0) {
                    if (this.state == 0 && Util.overlaps(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox())) {
                        this.setState((byte)1);
                    }
                    else if (this.state == 2 && !Util.overlaps(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox())) {
                        this.setState((byte)3);
                    }
                    else if (this.state == 1 && this.body.isFinished()) {
                        this.setState((byte)2);
                    }
                    else if (this.state == 3 && this.body.isFinished()) {
                        this.setState((byte)0);
                    }
                }
                // A warp can fire for subtype 0 once its animation has finished, for subtype 1 at
                // any time, and for subtype 3 only in state 2.
                if ((this.subtype == 0 && this.body.isFinished()) || this.subtype == 1 || (this.subtype == 3 && this.getState() == 2)) {
                    if (this.body.typeId == 320 && !this.isActive()) {
                        return;
                    }
                    // Body typeIds 320 and 310 fire regardless of facing. Every other typeId needs
                    // the player facing directionMap[facing]. The test uses this body's getBounds,
                    // not its collision box.
                    if ((Player.getInstance().faceDirection == this.directionMap[this.facing] && this.body.typeId != 320 && this.body.typeId != 310) || this.body.typeId == 320 || this.body.typeId == 310) {
                        if (Util.overlaps(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, Player.getInstance().body.getCollisionBox(), this.body.getBounds())) {
                            // Only the destination is recorded here; mode 9 on GameController
                            // carries out the change of map.
                            World.getInstance().nextMapX = this.warpX;
                            World.getInstance().nextMapY = this.warpY;
                            World.getInstance().nextTrigger = this.warpMode;
                            GameController.getInstance().setMode((byte)9);
                            break;
                        }
                        break;
                    }
                    break;
                }
                else {
                    if (this.subtype == 2) {
                        // Same test as above, except that typeId 310 gets no facing exemption on
                        // this path.
                        if ((Player.getInstance().faceDirection == this.directionMap[this.facing] && this.body.typeId != 320) || this.body.typeId == 320) {
                            if (Util.overlaps(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, Player.getInstance().body.getCollisionBox(), this.body.getBounds())) {
                                // Reads World.nextMapX and nextMapY before they are overwritten
                                // below, so it matches against the values already there. The first
                                // matching entry sets the spawn point and ends the scan; with no
                                // match the spawn fields keep their values.
                                for (int i = 0; i < this.routeTable.length / 6; ++i) {
                                    if (this.routeTable[i * 6] == this.tileId && this.routeTable[i * 6 + 1] == World.getInstance().nextMapX && this.routeTable[i * 6 + 2] == World.getInstance().nextMapY) {
                                        World.getInstance().spawnX = this.routeTable[i * 6 + 3];
                                        World.getInstance().spawnY = this.routeTable[i * 6 + 4];
                                        World.spawnDirection = (byte)this.routeTable[i * 6 + 5];
                                        break;
                                    }
                                }
                                World.getInstance().nextMapX = this.warpX;
                                World.getInstance().nextMapY = this.warpY;
                                // Route warps always clear the trigger to -1, whereas the other
                                // warps pass warpMode.
                                World.getInstance().nextTrigger = -1;
                                GameController.getInstance().setMode((byte)9);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        // Skipped while the player is already in state 9 or 10, so the action is
                        // not restarted on every frame of the overlap. No mode change is requested
                        // here; the player is snapped onto the actor and only nextTrigger is set.
                        if (this.subtype == 4 && Player.getInstance().getState() != 9 && Player.getInstance().getState() != 10 && Util.overlaps(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, Player.getInstance().body.getCollisionBox(), this.body.getBounds())) {
                            Player.getInstance().setPosition(this.posX, this.posY);
                            Player.getInstance().child.setPosition(this.posX, this.posY);
                            Player.getInstance().startAction((byte)9, this.heading);
                            World.getInstance().nextTrigger = this.warpMode;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        this.animate();
    }

    /**
     * Kind 0 per-frame logic, switched on subtype; subtypes with no case here do nothing each
     * frame.
     */
    private void updateBehavior() {
        switch (this.subtype) {
            case 1: {
                if (this.state == 1) {
                    // In state 1 the actor moves by scratchB[0] each frame and closes its own
                    // prompt once the player stops touching it.
                    this.move(this.scratchB[0]);
                    if (World.getInstance().prompt != null && World.getInstance().prompt.owner.equals(this) && !Player.getInstance().isTouching(this, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox())) {
                        World.getInstance().closePrompt();
                    }
                }
                // Closes the prompt this actor owns, and resets World.promptId to -1, when the
                // actor goes inactive or the player is no longer touching it.
                if (World.getInstance().prompt != null && World.getInstance().prompt.owner.equals(this) && (!this.isActive() || !Player.getInstance().isTouching(this, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox()))) {
                    World.promptId = -1;
                    World.getInstance().closePrompt();
                }
                if (this.hintSprite != null && this.isActive() && this.hintSprite.owner.equals(this) && !Player.getInstance().isTouching(this, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox())) {
                    this.attachHint();
                }
                // Re-attaches only the first Hud icon owned by this actor; the return also skips
                // the break, which has no effect here.
                if (Hud.icons != null && Hud.icons.size() > 0) {
                    if (this.triggered == 1 && !Player.getInstance().isTouching(this, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox())) {
                        for (int i = 0; i < Hud.icons.size(); ++i) {
                            if (((GameObject)Hud.icons.elementAt(i)).owner.equals(this)) {
                                ((GameObject)Hud.icons.elementAt(i)).attach();
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                if (this.isActive()) {
                    // Patrol while the player is outside the collision box. The actor steps 4
                    // pixels if the tile 4 pixels ahead is 0; otherwise it reverses, heading 2
                    // turning to 0 and any other heading to 2.
                    if (!Util.contains(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, this.body.getCollisionBox())) {
                        if (this.isTileAt(this.heading, 4, (byte)0)) {
                            this.move(4);
                            break;
                        }
                        if (this.heading == 2) {
                            this.heading = 0;
                            break;
                        }
                        this.heading = 2;
                        break;
                    }
                    else if (Player.getInstance().getState() != 8) {
                        Player.getInstance().startAction((byte)8, this.heading);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 13: {
                if (this.isActive()) {
                    // Same patrol on the other axis: heading 3 turns to 1 and any other heading to
                    // 3.
                    if (!Util.contains(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, this.body.getCollisionBox())) {
                        if (this.isTileAt(this.heading, 4, (byte)0)) {
                            this.move(4);
                            break;
                        }
                        if (this.heading == 3) {
                            this.heading = 1;
                            break;
                        }
                        this.heading = 3;
                        break;
                    }
                    else if (Player.getInstance().getState() != 8) {
                        Player.getInstance().startAction((byte)8, this.heading);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 2: {
                if (this.timerExpired()) {
                    // At each timer expiry a random state is drawn from {0, 1, 2, 3, 5}, and the
                    // heading follows it: 3 and 0 face 0, 5 and 2 face 2, and state 1 faces 3 or 1
                    // at random.
                    this.setState(new byte[]{0, 1, 2, 3, 5}[Util.random(5)]);
                    if (this.state == 3 || this.state == 0) {
                        this.heading = 0;
                    }
                    else if (this.state == 5 || this.state == 2) {
                        this.heading = 2;
                    }
                    else if (Util.random(2) == 0) {
                        this.heading = 3;
                    }
                    else {
                        this.heading = 1;
                    }
                }
                // State 3 walks 4 pixels per frame until progress reaches 64, which takes 16
                // frames, then rests in state 0. State 5 walks back until progress is 0, then
                // rests in state 2, so the walker stays within a 64-pixel stretch.
                if (this.state == 3) {
                    if (this.progress < 64) {
                        this.move(4);
                        this.progress += 4;
                        break;
                    }
                    this.setState((byte)0);
                    break;
                }
                else if (this.state == 5) {
                    if (this.progress > 0) {
                        this.move(4);
                        this.progress -= 4;
                        break;
                    }
                    this.setState((byte)2);
                    break;
                }
                else {
                    break;
                }
            }
            case 3: {
                if (this.timerExpired()) {
                    // As subtype 2 but with states {0, 1, 2, 4}; state 4 always receives heading 1
                    // or 3 from the random branch.
                    this.setState(new byte[]{0, 1, 2, 4}[Util.random(4)]);
                    if (this.state == 0) {
                        this.heading = 0;
                    }
                    else if (this.state == 2) {
                        this.heading = 2;
                    }
                    else if (Util.random(2) == 0) {
                        this.heading = 3;
                    }
                    else {
                        this.heading = 1;
                    }
                }
                // Heading 1 walks outward until progress reaches 64, then state 0; heading 3 walks
                // back to 0, then state 2.
                if (this.state == 4) {
                    if (this.heading == 1) {
                        if (this.progress < 64) {
                            this.move(4);
                            this.progress += 4;
                            break;
                        }
                        this.setState((byte)0);
                        break;
                    }
                    else if (this.heading == 3) {
                        if (this.progress > 0) {
                            this.move(4);
                            this.progress -= 4;
                            break;
                        }
                        this.setState((byte)2);
                        break;
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
            }
            case 16: {
                // A player standing inside this box is given action 5 in the player's own heading,
                // unless already in state 5.
                if (Util.contains(Player.getInstance().posX, Player.getInstance().posY, this.posX, this.posY, this.body.getCollisionBox()) && Player.getInstance().getState() != 5) {
                    Player.getInstance().startAction((byte)5, Player.getInstance().heading);
                    break;
                }
                break;
            }
            case 14: {
                // length is recomputed every frame, so the beam shortens or grows at once. stage
                // runs 0, 1, 2, 3, 4, 0, which is a five-frame pulse.
                this.probeRange();
                if (this.stage < 4) {
                    ++this.stage;
                    break;
                }
                this.stage = 0;
                break;
            }
            case 9: {
                // Active only after chooseDirection sets phase 1. The actor moves 4 pixels per
                // frame together with its owner, which must be a GameObject. Body typeIds 302 and
                // 298 also accept tile 1 ahead; the others accept only tile 2.
                if (this.phase == 1) {
                    if ((this.body.typeId == 302 || this.body.typeId == 298) && this.isTileAt(this.heading, 4, (byte)1)) {
                        this.move(4);
                        ((GameObject)this.owner).move(4);
                        break;
                    }
                    if (this.isTileAt(this.heading, 4, (byte)2)) {
                        this.move(4);
                        ((GameObject)this.owner).move(4);
                        break;
                    }
                    // When the way is blocked, the final position is stored in World, the phase
                    // closes at 2 and the animation drops to state 0.
                    this.sendPosition();
                    this.phase = 2;
                    this.setState((byte)0);
                }
                break;
            }
            case 10: {
                // Identical to subtype 9; the two differ only in the direction chooseDirection
                // gives them.
                if (this.phase == 1) {
                    if ((this.body.typeId == 302 || this.body.typeId == 298) && this.isTileAt(this.heading, 4, (byte)1)) {
                        this.move(4);
                        ((GameObject)this.owner).move(4);
                        break;
                    }
                    if (this.isTileAt(this.heading, 4, (byte)2)) {
                        this.move(4);
                        ((GameObject)this.owner).move(4);
                        break;
                    }
                    this.sendPosition();
                    this.phase = 2;
                    this.setState((byte)0);
                }
                break;
            }
            case 8: {
                if (this.state == 1) {
                    // Each push moves 8 pixels if the tile 8 pixels ahead is 0, at most twice, and
                    // saves the position after every step. Entering state 0 then clears progress
                    // for the next push.
                    if (this.progress < 2 && this.isTileAt(this.heading, 8, (byte)0)) {
                        ++this.progress;
                        this.move(8);
                        this.sendPosition();
                        break;
                    }
                    this.setState((byte)0);
                    break;
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 15: {
                // The alert is detached once the actor leaves state 0, or while in state 0 if the
                // player is no longer touching it.
                if (this.alertSprite != null && this.isActive() && this.alertSprite.owner.equals(this) && (this.state != 0 || !Player.getInstance().isTouching(this, Player.getInstance().body.getCollisionBox(), this.body.getCollisionBox()))) {
                    this.detachAlert();
                }
                // When the state 1 animation finishes the actor settles in state 2. Subtypes 6 and
                // 7 store that state with false as the last argument, the others with true.
                if (this.state == 1 && this.body.isFinished()) {
                    this.setState((byte)2);
                    if (this.subtype == 6 || this.subtype == 7) {
                        World.getInstance().storeFlag(this.tileId, 0, this.state, false);
                    }
                    else {
                        World.getInstance().storeFlag(this.tileId, 0, this.state, true);
                    }
                    if (this.subtype == 7 || this.subtype == 6) {
                        // When Util.random(2) is positive, that amount is added to the player's
                        // gold and a popup record {amount, x, y - 20, 0} is queued on the player.
                        final int reward = Util.random(2);
                        if (reward > 0) {
                            Player.getInstance().addGold(reward);
                            final int[] popup = new int[4];
                            popup[0] = reward;
                            popup[1] = this.posX;
                            popup[2] = this.posY - 20;
                            popup[3] = 0;
                            Player.getInstance().floatingTexts.addElement(popup);
                        }
                    }
                    // Cleared whenever an opening finishes, whatever the subtype.
                    Hud.waiting = false;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Starts a slide by choosing a direction and setting phase 1, which updateBehavior then acts
     * on. Subtype 9 tests heading 1 and otherwise falls back to 3; any other subtype tests heading
     * 2 and otherwise falls back to 0 with state 1. The fallback direction is not checked here;
     * updateBehavior stops at once if it is blocked.
     */
    public final void chooseDirection() {
        if (this.subtype == 9) {
            this.setState((byte)1);
            if (this.body.typeId == 302 || this.body.typeId == 298) {
                if (this.isTileAt((byte)1, 4, (byte)1)) {
                    this.heading = 1;
                }
                else if (this.isTileAt((byte)1, 4, (byte)2)) {
                    this.heading = 1;
                }
                else {
                    this.heading = 3;
                }
            }
            else if (this.isTileAt((byte)1, 4, (byte)2)) {
                this.heading = 1;
            }
            else {
                this.heading = 3;
            }
        }
        else if (this.body.typeId == 302 || this.body.typeId == 298) {
            if (this.isTileAt((byte)2, 4, (byte)1)) {
                this.setState((byte)2);
                this.heading = 2;
            }
            else if (this.isTileAt((byte)2, 4, (byte)2)) {
                this.setState((byte)2);
                this.heading = 2;
            }
            else {
                this.setState((byte)1);
                this.heading = 0;
            }
        }
        else if (this.isTileAt((byte)2, 4, (byte)2)) {
            this.setState((byte)2);
            this.heading = 2;
        }
        else {
            this.setState((byte)1);
            this.heading = 0;
        }
        this.phase = 1;
    }

    /**
     * Counts the tiles clear of the actor, starting with the one nearest it. getDirection()
     * must return 0..3 here, because probeStep returns true for any other value and the loop would
     * then never end.
     */
    public final void probeRange() {
        // Starts from zero on every call, so an object entering the beam cuts it short on the same
        // frame.
        this.length = 0;
        while (this.probeStep(this.body.getDirection(), TileMap.TILE * (this.length + 1))) {
            ++this.length;
        }
    }

    // Checks one step of the beam: an actor of another subtype in the way is claimed and stops it,
    // otherwise it goes on while the tile there is empty.
    private boolean probeStep(final byte direction, final int distance) {
        // Direction 0 adds to y, 1 adds to x, 2 subtracts from y and 3 subtracts from x. With
        // length 2 and direction 1, the probe point is TILE * 3 to the right.
        int x = this.posX;
        int y = this.posY;
        switch (direction) {
            case 0: {
                y += distance;
                break;
            }
            case 1: {
                x += distance;
                break;
            }
            case 2: {
                y -= distance;
                break;
            }
            case 3: {
                x -= distance;
                break;
            }
            default: {
                return true;
            }
        }
        final byte tile = TileMap.getInstance().getTile(0, x, y);
        // Scans every World actor, including this one, which is skipped because it has the same
        // subtype. Setting other.owner marks the actor the beam hit.
        for (int n = 0; n < World.getInstance().actors.length; ++n) {
            final Actor other = World.getInstance().actors[n];
            if (other.subtype != this.subtype && other.body.getCollisionBox() != null && Util.contains(x, y, other.posX, other.posY, other.body.getCollisionBox())) {
                other.owner = this;
                return false;
            }
        }
        return tile == 0;
    }

    /**
     * Advances on each call; with interval 25 the 25th call returns true, after which the counter
     * restarts against a new random interval.
     */
    private boolean timerExpired() {
        if (++this.timer >= this.interval) {
            this.timer = 0;
            this.interval = Util.randomRange(20, 40);
            return true;
        }
        return false;
    }

    /**
     * Probe offsets: right and left add half the collision box width ([2]) to distance, up
     * subtracts the box height ([3]) as well, and down uses distance alone. Any other direction
     * leaves found at 0, so only a test for tile 0 succeeds.
     */
    private boolean isTileAt(final byte direction, final int distance, final byte tile) {
        byte found = 0;
        switch (direction) {
            case 0: {
                found = TileMap.getInstance().getTile(0, this.posX, this.posY + distance);
                break;
            }
            case 1: {
                found = TileMap.getInstance().getTile(0, this.posX + distance + this.body.getCollisionBox()[2] / 2, this.posY);
                break;
            }
            case 2: {
                found = TileMap.getInstance().getTile(0, this.posX, this.posY - this.body.getCollisionBox()[3] - distance);
                break;
            }
            case 3: {
                found = TileMap.getInstance().getTile(0, this.posX - distance - this.body.getCollisionBox()[2] / 2, this.posY);
                break;
            }
        }
        return found == tile;
    }

    /**
     * Draws the beam for subtype 14 from length and stage in two passes: a rectangle stage + 5
     * pixels wide, then one stage + 3 wide over it, both centred. With stage 2 these are 7 and 5
     * pixels, starting 3 and 2 pixels left of the centre line.
     */
    public final void paint(final Graphics graphics, final int offsetX, final int offsetY) {
        switch (this.body.getDirection()) {
            case 0: {
                graphics.setColor(65280);
                // Addition binds tighter than the shift, so the downward beam is (length + 1) << 4
                // pixels: length 3 gives 64.
                graphics.fillRect(this.posX - offsetX - (this.stage + 5) / 2, (this.posY - this.body.getBounds()[3]) - offsetY + 20, this.stage + 5, this.length + 1 << 4);
                graphics.setColor(16777215);
                graphics.fillRect(this.posX - offsetX - (this.stage + 3) / 2, (this.posY - this.body.getBounds()[3]) - offsetY + 20, this.stage + 3, this.length + 1 << 4);
                break;
            }
            case 1: {
                graphics.setColor(65280);
                // The sideways and upward beams use length << 4 with no extra tile and start 7 or
                // 8 pixels from the actor's x.
                graphics.fillRect(this.posX - offsetX + 7, this.posY - this.body.getBounds()[3] - offsetY - (this.stage + 5) / 2 + 13, this.length << 4, this.stage + 5);
                graphics.setColor(16777215);
                graphics.fillRect(this.posX - offsetX + 7, this.posY - this.body.getBounds()[3] - offsetY - (this.stage + 3) / 2 + 13, this.length << 4, this.stage + 3);
                break;
            }
            case 2: {
                graphics.setColor(65280);
                graphics.fillRect(this.posX - offsetX - (this.stage + 5) / 2, this.posY - this.body.getBounds()[3] - offsetY - (this.length << 4) + 8, this.stage + 5, this.length << 4);
                graphics.setColor(16777215);
                graphics.fillRect(this.posX - offsetX - (this.stage + 3) / 2, this.posY - this.body.getBounds()[3] - offsetY - (this.length << 4) + 8, this.stage + 3, this.length << 4);
                break;
            }
            case 3: {
                graphics.setColor(65280);
                graphics.fillRect(this.posX - offsetX - 8 - (this.length << 4), this.posY - this.body.getBounds()[3] - offsetY - (this.stage + 5) / 2 + 13, this.length << 4, this.stage + 5);
                graphics.setColor(16777215);
                graphics.fillRect(this.posX - offsetX - 8 - (this.length << 4), this.posY - this.body.getBounds()[3] - offsetY - (this.stage + 3) / 2 + 13, this.length << 4, this.stage + 3);
                break;
            }
        }
    }

    /**
     * Saves x in coordinate slot 0 and y in slot 1 under tileId.
     */
    public final void sendPosition() {
        World.getInstance().storeCoord(this.tileId, 0, this.posX);
        World.getInstance().storeCoord(this.tileId, 1, this.posY);
    }

    /**
     * Saves the active flag in slot 1, the state in slot 0 and the heading in slot 2, all with the
     * last argument true.
     */
    public final void sendState() {
        final byte active = (byte)(this.isActive() ? 1 : 0);
        World.getInstance().storeFlag(this.tileId, 1, active, true);
        World.getInstance().storeFlag(this.tileId, 0, this.state, true);
        World.getInstance().storeFlag(this.tileId, 2, this.heading, true);
    }

    public final void move(final int step) {
        super.move(step);
    }

    public final void markTriggered(final byte flag) {
        this.triggered = 1;
    }

    public final byte isTriggered() {
        return this.triggered;
    }

    /**
     * The alert is created once, offsetY above the actor. An existing alert is attached on
     * every call, even if the actor is no longer active.
     */
    public final void showAlert(final int offsetY) {
        // The alert's position is fixed when it is created, so later calls do not follow the
        // actor.
        if (this.alertSprite == null && this.isActive()) {
            (this.alertSprite = new GameObject()).load(259, false);
            this.alertSprite.body.start();
            this.alertSprite.setAnimation((byte)7, (byte)(-1), true);
            this.alertSprite.setPosition(this.posX, this.posY - offsetY);
            this.alertSprite.owner = this;
        }
        if (this.alertSprite != null) {
            this.alertSprite.attach();
        }
    }

    private void showHint() {
        // Does nothing when hintKind is 0 or the actor is inactive; an existing marker is still
        // re-attached by attachHint below.
        if (this.hintKind != 0 && this.hintSprite == null && this.isActive()) {
            (this.hintSprite = new GameObject()).load(259, false);
            this.hintSprite.body.start();
            this.hintSprite.setAnimation(this.hintKind, (byte)(-1), true);
            this.hintSprite.setPosition(this.posX, this.posY - 40);
            this.hintSprite.owner = this;
        }
        this.attachHint();
    }

    public final void refreshHint() {
        // Detaches the hint once World reports this tileId as cleared, but keeps the sprite so it
        // can be attached again.
        if (World.getInstance().isCleared(this.tileId)) {
            this.detachHint();
        }
    }

    private void attachHint() {
        if (this.hintSprite != null) {
            this.hintSprite.attach();
        }
    }

    /**
     * Removes the actor, then its hint, calls release, then removes its alert.
     */
    public final void detach() {
        super.detach();
        this.detachHint();
        this.release();
        this.detachAlert();
    }

    public final void detachHint() {
        if (this.hintSprite != null) {
            this.hintSprite.detach();
        }
    }

    public final void detachAlert() {
        if (this.alertSprite != null) {
            this.alertSprite.detach();
        }
    }

    public final void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        // The child follows only while it is active; an inactive child keeps its old position.
        if (this.child != null && this.child.isActive()) {
            this.child.setPosition(posX, posY);
        }
    }

}
