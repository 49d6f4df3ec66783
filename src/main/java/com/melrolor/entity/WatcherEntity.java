/*
 * Scripted mob that imitates a player, taking one mode at a time set by the public setters:
 * observer, scripted activity, step-by-step routine, voice mimic, ambush, false rescue, death
 * duplicate, and leaving. Each setter goes through startMode, which first undoes the previous step
 * through endStep; the per-tick AI override then dispatches to the handler for the current mode. A
 * non-null replay list takes priority over any mode and moves the body frame by frame. Handlers
 * finish through leave, which switches to LEAVING so the mob walks away, or through vanish, which
 * removes it. Three synced values tell clients whose look to copy, whether it is speaking, and
 * whether it is moving.
 */
package com.melrolor.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WatcherEntity extends PathfinderMob {
    /**
     * These three accessors get their starting values in the data-definition override. DATA_MOVING
     * is rewritten on every AI tick.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_MIMIC =
            SynchedEntityData.m_135353_(WatcherEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> DATA_SPEAKING =
            SynchedEntityData.m_135353_(WatcherEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MOVING =
            SynchedEntityData.m_135353_(WatcherEntity.class, EntityDataSerializers.f_135035_);
    /**
     * OBSERVER_TICKS is the observer's life; BEDROOM_TICKS replaces it in setBedroomVisit. Because
     * startMode resets life, setBedroomVisit must be called after setAmbientObserver or its value
     * is overwritten.
     */
    private static final int OBSERVER_TICKS = 1200;
    private static final int BEDROOM_TICKS = 200;

    private Mode mode = Mode.NONE;
    /**
     * Id of the player the current mode tracks; each tick it is resolved against the mob's level,
     * and a handler treats a missing player as its cue to end.
     */
    private UUID player;
    /**
     * Countdown decremented only by the handlers that read it (observer, activity, voice, ambush,
     * rescue, leaving). Routine and duplicate start at 0 and never read it.
     */
    private int life;
    /**
     * modeTicks counts up from the last startMode or leave and paces re-pathing; phaseTicks counts
     * within a single step or phase and is zeroed whenever a step or mode begins.
     */
    private int modeTicks;
    private int phaseTicks;
    private boolean hideWhenSeen;
    private boolean bedroomVisit;
    private boolean sawSleeping;
    /**
     * Chosen hiding spot. Once set, the observer only waits to become unseen and never chooses
     * another.
     */
    private BlockPos cover;
    private ScriptedActivity activity;
    /**
     * Focus and starting spot for a scripted activity. When they are equal, the activity runs in
     * place ("here").
     */
    private BlockPos activityPos = BlockPos.f_121853_;
    private BlockPos origin = BlockPos.f_121853_;
    private int activityDuration;
    /**
     * Game time at which a death duplicate vanishes; it is compared against the level's game time.
     */
    private long expiresAt;
    /**
     * leading makes a voice mimic walk ahead of the listener. fleeing makes routine exits and
     * LEAVING sprint.
     */
    private boolean leading;
    private boolean fleeing;
    /**
     * Frames are consumed 4 ticks per pair. replay is null whenever no replay is running.
     */
    private List<ReplayFrame> replay;
    private int replayTick;
    private boolean transientCopy;
    /**
     * When set, only the player with this id passes the per-viewer check.
     */
    private UUID witness;
    private List<RoutineStep> steps = List.of();
    /**
     * Up to 9 distinct item types, copied, which HOTBAR_SCROLL cycles through and believable
     * loadouts draw from.
     */
    private final List<ItemStack> hotbar = new ArrayList<>();
    private RoutineReaction reaction = RoutineReaction.FREEZE;
    private int stepIndex;
    private int moveLimit;
    private boolean acting;
    private boolean reacted;
    /**
     * Remaining ticks of a routine reaction. While it is above 0, the reaction takes over from
     * walking and acting.
     */
    private int reactionTicks;
    /**
     * Point that tickRoutine looks at after each step tick; null means no forced look.
     */
    private Vec3 lookPoint;
    /**
     * Kept so endStep can close the container and clear the crack overlay before any mode change
     * or removal.
     */
    private BlockPos openContainer;
    private BlockPos crack;
    /**
     * Current monster target during a false rescue. attackCooldown is the number of ticks before
     * the next hit.
     */
    private LivingEntity victim;
    private int attackCooldown;

    /**
     * Zeroes a per-slot value on every equipment slot. The cast assumes ground navigation, which
     * PathfinderMob's default provides.
     */
    public WatcherEntity(EntityType<? extends WatcherEntity> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) this.m_21409_(slot, 0.0F);
        this.m_21553_(false);
        ((GroundPathNavigation) this.m_21573_()).m_26477_(true);
    }

    /**
     * Goal 0 keeps it afloat in liquids; goal 1 lets routines and paths pass through doors. All
     * other behaviour is driven by hand from the tick override.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));
    }

    @Override
    protected void m_8097_() {
        // Each accessor must be defined here before it is read or written, or the synced-data
        // calls on it fail.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MIMIC, Optional.empty());
        this.f_19804_.m_135372_(DATA_SPEAKING, false);
        this.f_19804_.m_135372_(DATA_MOVING, false);
    }

    public void setMimicPlayer(UUID mimic) {
        // A null id is stored as empty, and getMimicPlayer turns empty back into null.
        this.f_19804_.m_135381_(DATA_MIMIC, Optional.ofNullable(mimic));
    }

    public UUID getMimicPlayer() {
        return this.f_19804_.m_135370_(DATA_MIMIC).orElse(null);
    }

    public boolean isMovingForAnimation() {
        return this.f_19804_.m_135370_(DATA_MOVING);
    }

    public boolean isVoiceMimicSpeaking() {
        return this.f_19804_.m_135370_(DATA_SPEAKING);
    }

    public void setAmbientObserver(ServerPlayer observed) {
        startMode(Mode.OBSERVER, observed, OBSERVER_TICKS);
    }

    public void setHideWhenSeen() {
        this.hideWhenSeen = true;
    }

    public void setBedroomVisit() {
        this.bedroomVisit = true;
        this.life = BEDROOM_TICKS;
    }

    /**
     * Duration is raised to at least 20 ticks, so passing 5 gives a life of 20. activityDuration
     * keeps that starting life, so elapsed = activityDuration - life reads 1 on the first tick
     * after the decrement. origin is where the mob stands when this is called.
     */
    public void setScriptedActivity(ServerPlayer target, ScriptedActivity activity, BlockPos focus, int durationTicks) {
        startMode(Mode.ACTIVITY, target, Math.max(20, durationTicks));
        this.activity = activity;
        this.activityPos = focus.m_7949_();
        this.activityDuration = this.life;
        this.origin = this.m_20183_();
    }

    public void setReplay(List<ReplayFrame> frames) {
        // An empty list is stored as null, so no replay starts and the current mode keeps running.
        this.replay = frames.isEmpty() ? null : new ArrayList<>(frames);
        this.replayTick = 0;
    }

    public void setTransientReplayCopy() {
        this.transientCopy = true;
    }

    public void setPrivateReplayWitness(UUID witness) {
        this.witness = witness;
    }

    /**
     * A life of 0 is unused here; the duplicate ends by game time instead, and movement physics
     * are switched off while in this mode.
     */
    public void setDeathDuplicate(ServerPlayer owner, long expiresAtGameTime) {
        startMode(Mode.DUPLICATE, owner, 0);
        this.expiresAt = expiresAtGameTime;
    }

    public UUID getDeathDuplicateOwner() {
        return this.mode == Mode.DUPLICATE ? this.player : null;
    }

    /**
     * Life is the clip length plus 100 ticks of slack. The speaking flag stays set until
     * finishVoiceMimic.
     */
    public void setVoiceMimic(ServerPlayer listener, int durationTicks, boolean leading) {
        startMode(Mode.VOICE, listener, durationTicks + 100);
        this.leading = leading;
        this.f_19804_.m_135381_(DATA_SPEAKING, true);
    }

    public void finishVoiceMimic() {
        // Skips work when the entity is already removed. It leaves only if still in VOICE, so a
        // mode set in the meantime is not replaced.
        if (this.m_213877_()) return;
        this.f_19804_.m_135381_(DATA_SPEAKING, false);
        if (this.mode == Mode.VOICE) leave(false);
    }

    /**
     * Same weapon search as the combat loadout, but no fallback shield is made up.
     */
    public void setAmbushLoadout(ServerPlayer mimic) {
        equipCombat(mimic, false);
    }

    public void setAmbushTarget(ServerPlayer target) {
        // Ambush lasts up to 900 ticks and starts with the target already set.
        startMode(Mode.AMBUSH, target, 900);
        this.m_6710_(target);
    }

    public void setFalseRescueTarget(ServerPlayer target) {
        startMode(Mode.RESCUE, target, 600);
    }

    /**
     * Rebuilds the hotbar from the identity's first 9 slots. If the identity's main hand is empty
     * or holds a block, it picks a random hotbar item, preferring tiered or m_41614_ stacks. For
     * example, hotbar [dirt, pickaxe] with dirt in hand gives busy [pickaxe], so the pickaxe is
     * held.
     */
    public void setBelievableLoadout(ServerPlayer identity) {
        this.hotbar.clear();
        addHotbar(identity);
        ItemStack main = identity.m_21205_();
        if ((main.m_41619_() || main.m_41720_() instanceof BlockItem) && !this.hotbar.isEmpty()) {
            List<ItemStack> busy = this.hotbar.stream()
                    .filter(stack -> stack.m_41720_() instanceof TieredItem || stack.m_41614_()).toList();
            List<ItemStack> pool = busy.isEmpty() ? this.hotbar : busy;
            main = pool.get(this.m_217043_().m_188503_(pool.size()));
        }
        this.m_8061_(EquipmentSlot.MAINHAND, main.m_41777_());
        this.m_8061_(EquipmentSlot.OFFHAND, identity.m_21206_().m_41777_());
    }

    public void equipBelievableIdleItem(ServerPlayer target) {
        // Takes a single-count copy of the first matching stack anywhere in the target's
        // inventory, falling back to a fresh stack of one fixed item.
        ItemStack idle = findItem(target, stack -> stack.m_150930_(Items.f_42573_) || stack.m_150930_(Items.f_42676_)
                || stack.m_150930_(Items.f_42522_) || stack.m_150930_(Items.f_42000_) || stack.m_41614_());
        this.m_8061_(EquipmentSlot.MAINHAND, idle.m_41619_() ? new ItemStack(Items.f_42676_) : idle);
    }

    public void equipBelievableCombatItems(ServerPlayer target) {
        equipCombat(target, true);
    }

    /**
     * A null reaction becomes FREEZE. The identity's hotbar is added only when the mimic id is set
     * and that player is found in this level, so setMimicPlayer must come first. Then the current
     * main hand and each step's two hands are added, deduplicated up to 9.
     */
    public void setRoutine(ServerPlayer target, List<RoutineStep> steps, RoutineReaction reaction) {
        startMode(Mode.ROUTINE, target, 0);
        this.steps = List.copyOf(steps);
        this.reaction = reaction == null ? RoutineReaction.FREEZE : reaction;
        this.stepIndex = 0;
        this.acting = false;
        this.reacted = false;
        this.fleeing = false;
        this.hotbar.clear();
        UUID mimic = getMimicPlayer();
        Player identity = mimic == null ? null : this.m_9236_().m_46003_(mimic);
        if (identity != null) addHotbar(identity);
        addToHotbar(this.m_21205_());
        for (RoutineStep step : this.steps) {
            addToHotbar(step.mainHand());
            addToHotbar(step.offHand());
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // modeTicks advances even during a replay, so re-path timers do not restart when the
        // replay ends.
        this.modeTicks++;
        boolean moving;
        // A replay overrides the mode handler entirely; in NONE mode without a replay, the switch
        // does nothing.
        if (this.replay != null) {
            moving = tickReplay();
        } else {
            Player target = this.player == null ? null : this.m_9236_().m_46003_(this.player);
            switch (this.mode) {
                case OBSERVER -> tickObserver(target);
                case ACTIVITY -> tickActivity(target);
                case ROUTINE -> tickRoutine(target);
                case VOICE -> tickVoice(target);
                case AMBUSH -> tickAmbush(target);
                case RESCUE -> tickRescue(target);
                case DUPLICATE -> {
                    if (this.m_9236_().m_46467_() >= this.expiresAt) vanish();
                }
                case LEAVING -> tickLeaving(target);
            }
            // Outside a replay, "moving" means the navigation has not finished its path.
            moving = !this.m_21573_().m_26571_();
        }
        this.f_19804_.m_135381_(DATA_MOVING, moving);
    }

    /**
     * Each frame pair takes 4 ticks. With 3 frames, replayTick 0–3 blends frames 0 and 1, 4–7
     * blends frames 1 and 2, and at 8 the index reaches 2, so the mob snaps to the last frame. A
     * one-frame list snaps at once.
     */
    private boolean tickReplay() {
        List<ReplayFrame> frames = this.replay;
        int index = this.replayTick / 4;
        if (index >= frames.size() - 1) {
            Vec3 last = frames.get(frames.size() - 1).position();
            this.m_6034_(last.f_82479_, last.f_82480_, last.f_82481_);
            this.replay = null;
            setCrouching(false);
            this.m_6858_(false);
            // A kept copy stays in place and its mode resumes next tick; a transient copy, or one
            // with no mode, is removed.
            if (this.transientCopy || this.mode == Mode.NONE) vanish();
            return false;
        }
        ReplayFrame from = frames.get(index);
        ReplayFrame to = frames.get(index + 1);
        // delta runs 0, 0.25, 0.5 and 0.75. replayTick advances only on interpolating ticks.
        double delta = (this.replayTick++ % 4) / 4.0D;
        Vec3 start = from.position();
        Vec3 end = to.position();
        this.m_6034_(Mth.m_14139_(delta, start.f_82479_, end.f_82479_), Mth.m_14139_(delta, start.f_82480_, end.f_82480_),
                Mth.m_14139_(delta, start.f_82481_, end.f_82481_));
        float yaw = Mth.m_14189_((float) delta, from.yaw(), to.yaw());
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(Mth.m_14139_(delta, from.pitch(), to.pitch()));
        this.m_146922_(yaw);
        this.m_5618_(yaw);
        this.m_5616_(yaw);
        // The look target is a point 4 blocks along the blended yaw and pitch, turned at speed 360
        // so the head follows in one tick.
        look(this.m_146892_().m_82520_(-Math.sin(yawRadians) * Math.cos(pitchRadians) * 4.0D, -Math.sin(pitchRadians) * 4.0D,
                Math.cos(yawRadians) * Math.cos(pitchRadians) * 4.0D), 360.0F);
        setCrouching(from.crouching());
        this.m_6858_(from.sprinting());
        // The hand is re-equipped only when the frame's stack differs, so an unchanged item is not
        // replaced every tick.
        if (!ItemStack.m_41728_(this.m_21205_(), from.mainHand())) {
            this.m_8061_(EquipmentSlot.MAINHAND, from.mainHand().m_41777_());
        }
        // Moving counts as true when the two frame positions are more than 1.0E-4 apart by this
        // distance measure.
        return start.m_82557_(end) > 1.0E-4D;
    }

    private void tickObserver(Player target) {
        // Short-circuiting means life counts down only while the target exists and is alive.
        if (target == null || !target.m_6084_() || --this.life <= 0) {
            vanish();
            return;
        }
        double distance = this.m_20280_(target);
        // A bedroom visitor stays while the target is asleep. Once the target has been seen asleep
        // and is awake, or comes within 9.0, or looks at it, it vanishes. Other observers vanish
        // within 36.0.
        if (this.bedroomVisit) {
            if (target.m_5803_()) {
                this.sawSleeping = true;
            } else if (this.sawSleeping || distance < 9.0D || seenBy(target)) {
                vanish();
                return;
            }
        } else if (distance < 36.0D) {
            vanish();
            return;
        }
        if (this.cover != null) {
            // With cover chosen, it waits until it is out of the target's sight or the path ends,
            // and vanishes either way.
            if (!target.m_142582_(this) || this.m_21573_().m_26571_()) vanish();
            return;
        }
        // The first time it is looked at, it sprints to a spot the target cannot see, or vanishes
        // if none of the tries finds one.
        if (this.hideWhenSeen && seenBy(target)) {
            this.cover = findCover(target);
            if (this.cover == null) {
                vanish();
                return;
            }
            this.m_6858_(true);
            walkTo(this.cover, 1.2D);
            return;
        }
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    private void tickActivity(Player target) {
        // The activity leaves when the target comes within 9.0, as well as on timeout or when the
        // target is missing.
        if (target == null || this.activity == null || --this.life <= 0 || this.m_20280_(target) < 9.0D) {
            leave(false);
            return;
        }
        int elapsed = this.activityDuration - this.life;
        BlockPos focus = this.activityPos;
        boolean here = focus.equals(this.origin);
        switch (this.activity) {
            case PEEK -> {
                // Crouched for 44 of every 60 ticks: elapsed 0–43 crouched, 44–59 standing.
                setCrouching(elapsed % 60 < 44);
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            case WORK -> {
                if (reach(focus, 4.0D, elapsed)) {
                    lookAt(focus);
                    // phaseTicks counts only while in reach, so the first tick in reach hits and
                    // then every 6th tick does.
                    if (this.phaseTicks++ % 6 == 0) hit(focus);
                }
            }
            case INSPECT -> {
                if (here) {
                    // In place, it looks 1 block ahead and 1.4 below eye level, as if at its own
                    // inventory.
                    look(ahead(1.0D, -1.4D), 30.0F);
                } else if (reach(focus, 4.0D, elapsed)) {
                    lookAt(focus);
                    // The container is opened once and stays open until endStep closes it.
                    if (this.openContainer == null) setContainerOpen(focus, true);
                    if (this.phaseTicks++ % 30 == 0) this.m_6674_(InteractionHand.MAIN_HAND);
                }
            }
            case EAT -> {
                // Held continuously; useHand does nothing while already using, or when the item
                // has no use.
                useHand(InteractionHand.MAIN_HAND);
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            case GUARD -> {
                if (here || reach(focus, 4.0D, elapsed)) {
                    // Raises the shield from the off hand when it holds a shield, otherwise from
                    // the main hand.
                    useHand(shieldHand());
                    this.m_21563_().m_24960_(target, 30.0F, 30.0F);
                }
            }
            case WRITE -> {
                if (reach(focus, 3.5D, elapsed)) {
                    lookAt(focus);
                    if (this.phaseTicks++ % 25 == 0) this.m_6674_(InteractionHand.MAIN_HAND);
                }
            }
            case FISH -> {
                if (reach(focus, 6.0D, elapsed)) {
                    lookAt(focus);
                    if (this.phaseTicks++ % 80 == 0) cast();
                }
            }
            case OFFER -> {
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
                // Only two swings, at elapsed 10 and 40, while facing the target.
                if (elapsed == 10 || elapsed == 40) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case WALK -> {
                if (reach(focus, 1.5D, elapsed)) this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            case HUMAN_MISTAKE -> tickMistake(target, focus, elapsed);
        }
    }

    // Wrong tool or wrong way, a pause and a head shake, then the correction.
    private void tickMistake(Player target, BlockPos focus, int elapsed) {
        // The first two fifths is the wrong attempt and the next 30 ticks are the pause; for
        // example, duration 200 gives turn 80, attempting at 0–79, swapping hands at 80, shaking
        // at 80–109, and correcting from 110. block is re-read each tick, so breaking the block
        // switches branches.
        int turn = this.activityDuration * 2 / 5;
        boolean block = !this.m_9236_().m_8055_(focus).m_60795_();
        if (elapsed < turn) {
            if (reach(focus, block ? 4.0D : 1.5D, elapsed)) {
                lookAt(focus);
                if (block && elapsed % 8 == 0) hit(focus);
            }
        } else if (elapsed < turn + 30) {
            if (elapsed == turn) swapHands();
            this.m_21573_().m_26573_();
            look(shakePoint(focusPoint(focus), elapsed), 30.0F);
        } else if (block) {
            if (reach(focus, 4.0D, elapsed)) {
                lookAt(focus);
                if (elapsed % 8 == 0) hit(focus);
            }
        } else if (reach(this.origin, 1.5D, elapsed)) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
    }

    private void tickRoutine(Player target) {
        // A routine with no steps left, or one reloaded from disk with no steps, vanishes on its
        // next tick.
        if (target == null || this.stepIndex >= this.steps.size()) {
            vanish();
            return;
        }
        // Checked once: the first time the target comes within 25.0, react fires and never fires
        // again.
        if (!this.reacted && this.m_20280_(target) < 25.0D) react();
        if (this.reactionTicks > 0) {
            tickReaction(target);
        } else if (this.acting) {
            act(this.steps.get(this.stepIndex));
        } else {
            walkStep(this.steps.get(this.stepIndex));
        }
        // Applied after the step logic so the step's chosen look point wins over any look set
        // inside it.
        if (this.lookPoint != null) look(this.lookPoint, 30.0F);
    }

    private void walkStep(RoutineStep step) {
        BlockPos destination = step.destination();
        // On a step's first tick it equips the step's hands and sets a time limit of 60 plus 12
        // per unit of distance; a destination 10 away gives 180 ticks.
        if (this.phaseTicks == 0) {
            this.m_8061_(EquipmentSlot.MAINHAND, step.mainHand().m_41777_());
            this.m_8061_(EquipmentSlot.OFFHAND, step.offHand().m_41777_());
            this.moveLimit = 60 + (int) (Math.sqrt(this.m_20275_(destination.m_123341_() + 0.5D,
                    destination.m_123342_(), destination.m_123343_() + 0.5D)) * 12.0D);
        }
        // Arrival is being within 0.8 horizontally, or within 2.0 after the path has ended, with
        // the vertical gap under 1.5.
        boolean arrived = near(destination, 0.8D)
                || this.phaseTicks > 0 && this.m_21573_().m_26571_() && near(destination, 2.0D);
        // Reaching the exit while fleeing removes the mob; fleeing also gives up after 100 ticks.
        if (arrived || this.phaseTicks >= this.moveLimit || this.fleeing && this.phaseTicks > 100) {
            if (this.fleeing) {
                vanish();
                return;
            }
            this.m_21573_().m_26573_();
            this.m_6858_(false);
            setCrouching(step.movement() == RoutineMovement.SNEAK);
            this.acting = true;
            this.phaseTicks = 0;
            return;
        }
        RoutineMovement movement = this.fleeing ? RoutineMovement.SPRINT : step.movement();
        boolean sprint = movement == RoutineMovement.SPRINT || movement == RoutineMovement.SPRINT_JUMP;
        setCrouching(movement == RoutineMovement.SNEAK);
        this.m_6858_(sprint);
        // Re-paths every 20 ticks with speed 0.5 for sneaking, 1.2 for sprinting and 1.0
        // otherwise.
        if (this.phaseTicks % 20 == 0) walkTo(destination, movement == RoutineMovement.SNEAK ? 0.5D : sprint ? 1.2D : 1.0D);
        if (movement == RoutineMovement.SPRINT_JUMP && this.m_20096_() && !this.m_21573_().m_26571_()) {
            this.m_21569_().m_24901_();
        }
        this.phaseTicks++;
    }

    private void act(RoutineStep step) {
        int tick = this.phaseTicks;
        // A step with ticks of 0 or less still lasts one tick.
        int total = Math.max(1, step.ticks());
        BlockPos focus = step.focus();
        Vec3 point = focus == null ? null : focusPoint(focus);
        // The focus look point is set on tick 0; the cases below may overwrite it.
        if (tick == 0) this.lookPoint = point;
        switch (step.action()) {
            case WAIT -> {
                if (point == null && tick % 40 == 39) this.lookPoint = randomLook();
            }
            case INVENTORY -> {
                this.lookPoint = ahead(1.0D, -1.4D);
                if (tick == total / 2) swapHands();
            }
            case LOOK_AROUND -> {
                if (tick % 18 == 0) this.lookPoint = point != null && tick % 36 == 0 ? point : randomLook();
            }
            case CROUCH_SIGNAL -> setCrouching(tick / 4 % 2 == 0 && tick < total - 4);
            case MINE, DIG -> {
                if (focus != null) {
                    if (tick % 5 == 0) hit(focus);
                    // Crack stage runs 0–9 as tick * 10 / total; total 40 at tick 20 gives stage
                    // 5. The block breaks on the last tick.
                    if (inReach(focus)) crack(focus, tick * 10 / total);
                    if (tick == total - 1) breakBlock(focus);
                }
            }
            case REPAIR -> {
                if (focus != null && tick % 8 == 0) hit(focus);
            }
            case HOTBAR_SCROLL -> {
                if (tick % 6 == 0 && !this.hotbar.isEmpty()) {
                    // Slot index is (tick / 6 + stepIndex) % size, so size 3 and stepIndex 1 shows
                    // slots 1, 2, 0 at ticks 0, 6, 12.
                    this.m_8061_(EquipmentSlot.MAINHAND, this.hotbar.get((tick / 6 + this.stepIndex) % this.hotbar.size()).m_41777_());
                }
            }
            case TORCH, PLACE -> {
                // Swings and places once, a third of the way through the step.
                if (focus != null && tick == total / 3) {
                    this.m_6674_(InteractionHand.MAIN_HAND);
                    place(focus);
                }
            }
            case EAT, DRINK, AIM -> {
                // When the item cannot be used, a swing stands in for it.
                if (tick == 0 && !useHand(InteractionHand.MAIN_HAND)) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case BLOCK -> {
                if (tick == 0) useHand(shieldHand());
            }
            case USE_CANCEL -> {
                if (tick == 0 && !useHand(InteractionHand.MAIN_HAND)) this.m_6674_(InteractionHand.MAIN_HAND);
                // Releases the use at half the step or at tick 20, whichever is earlier.
                if (tick == Math.min(total / 2, 20)) this.m_5810_();
            }
            // The look point moves 0.8 up or down, flipping every 5 ticks.
            case NOD -> this.lookPoint = (point == null ? ahead(4.0D, 0.0D) : point).m_82520_(0.0D, tick / 5 % 2 == 0 ? 0.8D : -0.8D, 0.0D);
            case SHAKE_HEAD -> this.lookPoint = shakePoint(point == null ? ahead(4.0D, 0.0D) : point, tick);
            case PANIC -> {
                this.m_6858_(true);
                if (tick % 3 == 0) {
                    this.lookPoint = (point == null ? ahead(4.0D, 0.0D) : point).m_82520_(this.m_217043_().m_188500_() * 4.0D - 2.0D,
                            this.m_217043_().m_188500_() * 2.0D - 1.0D, this.m_217043_().m_188500_() * 4.0D - 2.0D);
                }
                if (tick % 12 == 0) {
                    // Every 12 ticks it walks to a random spot up to 2 blocks away on each
                    // horizontal axis.
                    walkTo(this.m_20183_().m_7918_(this.m_217043_().m_188503_(5) - 2, 0, this.m_217043_().m_188503_(5) - 2), 1.2D);
                }
            }
            case OPEN_DOOR, CLOSE_DOOR -> {
                if (focus != null && tick == 4) useDoor(focus, step.action() == RoutineAction.OPEN_DOOR);
            }
            case CONTAINER -> {
                if (focus != null && tick == 2) setContainerOpen(focus, true);
                // When total is under 4 this never matches, and endStep closes the container
                // instead.
                if (tick == total - 4) closeContainer();
            }
            case FURNACE, CRAFT -> {
                if (tick % 10 == 0) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case FISH -> {
                if (tick == 0) cast();
                if (tick == total - 2) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case JUMP -> {
                if (tick % 10 == 0 && this.m_20096_()) this.m_21569_().m_24901_();
            }
            case PICKUP -> {
                setCrouching(tick < total - 4);
                if (focus != null && tick == total / 2) pickUp(focus);
            }
            case SWING_AIR -> {
                if (tick % 6 == 0) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case TRADE -> {
                if (tick == total / 3 || tick == total * 2 / 3) this.m_6674_(InteractionHand.MAIN_HAND);
            }
            case WAVE -> {
                if (tick < total / 2 && tick % 5 == 0) this.m_6674_(InteractionHand.MAIN_HAND);
            }
        }
        // endStep runs before stepIndex advances, so crouch, use and container state never carry
        // into the next step.
        if (++this.phaseTicks >= total) {
            endStep();
            this.stepIndex++;
            this.acting = false;
            this.phaseTicks = 0;
        }
    }

    private void react() {
        this.reacted = true;
        // IGNORE only marks the reaction as used. The others first cancel the current step.
        if (this.reaction == RoutineReaction.IGNORE) return;
        endStep();
        if (this.reaction == RoutineReaction.FLEE) {
            this.fleeing = true;
            this.stepIndex = this.steps.size() - 1;
            this.acting = false;
            this.phaseTicks = 0;
            return;
        }
        // FREEZE lasts 80 ticks, BACK_AWAY 50, and ACKNOWLEDGE, the only remaining value, 40.
        this.reactionTicks = this.reaction == RoutineReaction.FREEZE ? 80 : this.reaction == RoutineReaction.BACK_AWAY ? 50 : 40;
    }

    private void tickReaction(Player target) {
        // tick is the value before decrement, so ACKNOWLEDGE sees 40 down to 1: it swings at 32
        // and crouches at ticks 20–23 and 12–15.
        int tick = this.reactionTicks--;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (this.reaction == RoutineReaction.ACKNOWLEDGE) {
            if (tick == 32) this.m_6674_(InteractionHand.MAIN_HAND);
            setCrouching(tick < 24 && tick > 8 && tick / 4 % 2 == 0);
        } else if (this.reaction == RoutineReaction.BACK_AWAY && tick % 20 == 10) {
            Vec3 away = away(target, 5.0D);
            this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 0.8D);
        }
        if (this.reactionTicks == 0) {
            endStep();
            // Only an acknowledgement resumes the routine; the others go straight to the exit.
            if (this.reaction != RoutineReaction.ACKNOWLEDGE) this.stepIndex = this.steps.size() - 1;
            this.acting = false;
            this.phaseTicks = 0;
        }
    }

    private void tickVoice(Player target) {
        if (target == null || --this.life <= 0) {
            finishVoiceMimic();
            return;
        }
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = this.m_20280_(target);
        // A leading mimic re-paths 6 blocks beyond the listener every 20 ticks while within 64.0;
        // beyond 196.0 it stands still.
        if (this.leading && distance < 64.0D && this.modeTicks % 20 == 1) {
            Vec3 ahead = away(target, 6.0D);
            this.m_21573_().m_26519_(ahead.f_82479_, ahead.f_82480_, ahead.f_82481_, 1.0D);
        } else if (distance > 196.0D) {
            this.m_21573_().m_26573_();
        }
    }

    private void tickAmbush(Player target) {
        // Also ends when the target fails m_5833_ or moves beyond 2304.0; it then leaves
        // sprinting.
        if (target == null || !target.m_6084_() || target.m_5833_() || --this.life <= 0 || this.m_20280_(target) > 2304.0D) {
            this.m_6710_(null);
            leave(true);
            return;
        }
        attack(target);
    }

    private void tickRescue(Player target) {
        if (target == null || --this.life <= 0) {
            this.m_6710_(null);
            leave(false);
            return;
        }
        if (this.victim == null || !this.victim.m_6084_()) {
            // Picks the nearest living Monster within 16 of the target's box. phaseTicks restarts
            // so each calm phase counts from 0.
            this.victim = this.m_9236_().m_6443_(Monster.class, target.m_20191_().m_82400_(16.0D), LivingEntity::m_6084_)
                    .stream().min(Comparator.comparingDouble(monster -> this.m_20280_(monster))).orElse(null);
            if (this.victim != null) this.phaseTicks = 0;
        }
        if (this.victim != null) {
            attack(this.victim);
            return;
        }
        this.m_6710_(null);
        this.m_6858_(false);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // Calm phase: it stands still near the target or follows it every 20 ticks, swings at tick
        // 30, and leaves at 60.
        int calm = this.phaseTicks++;
        if (this.m_20280_(target) < 16.0D) {
            this.m_21573_().m_26573_();
        } else if (calm % 20 == 0) {
            this.m_21573_().m_5624_(target, 1.0D);
        }
        if (calm == 30) this.m_6674_(InteractionHand.MAIN_HAND);
        if (calm >= 60) leave(false);
    }

    private void tickLeaving(Player target) {
        // Vanishes when the 100-tick leave runs out, or when it is beyond 576.0 and out of the
        // target's sight.
        if (target == null || --this.life <= 0 || this.m_20280_(target) > 576.0D && !target.m_142582_(this)) {
            vanish();
            return;
        }
        this.m_6858_(this.fleeing);
        if (this.modeTicks % 20 == 1) {
            Vec3 away = away(target, 16.0D);
            this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, this.fleeing ? 1.2D : 1.0D);
        }
    }

    /**
     * Re-paths every 10 ticks. A hit needs the cooldown at 0, distance under 7.0 and line of
     * sight; each hit starts a 12-tick cooldown.
     */
    private void attack(LivingEntity enemy) {
        this.m_6710_(enemy);
        this.m_21563_().m_24960_(enemy, 30.0F, 30.0F);
        this.m_6858_(true);
        if (this.modeTicks % 10 == 1) this.m_21573_().m_5624_(enemy, 1.2D);
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        } else if (this.m_20280_(enemy) < 7.0D && this.m_142582_(enemy)) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_7327_(enemy);
            this.attackCooldown = 12;
        }
    }

    /**
     * endStep runs before the mode changes, so leftovers of the old mode are undone. target must
     * not be null.
     */
    private void startMode(Mode mode, ServerPlayer target, int life) {
        endStep();
        this.mode = mode;
        this.player = target.m_20148_();
        this.life = life;
        this.modeTicks = 0;
        this.phaseTicks = 0;
    }

    /**
     * Leaving lasts at most 100 ticks, and sprinting when sprint is true.
     */
    private void leave(boolean sprint) {
        endStep();
        this.mode = Mode.LEAVING;
        this.life = 100;
        this.modeTicks = 0;
        this.fleeing = sprint;
    }

    /**
     * Cleanup runs first so the crack overlay and any open container are reset before removal.
     */
    private void vanish() {
        endStep();
        this.m_146870_();
    }

    private void endStep() {
        if (this.m_6117_()) this.m_5810_();
        closeContainer();
        if (this.crack != null) {
            // Sending stage -1 for the recorded spot clears the crack overlay.
            this.m_9236_().m_6801_(this.m_19879_(), this.crack, -1);
            this.crack = null;
        }
        this.m_21573_().m_26573_();
        setCrouching(false);
        this.m_6858_(false);
        this.lookPoint = null;
    }

    /**
     * Seen means the direction from the target's eyes to the mob lies within the target's view,
     * with a dot product over 0.94, and the line of sight is clear.
     */
    private boolean seenBy(Player target) {
        Vec3 toward = this.m_146892_().m_82546_(target.m_146892_()).m_82541_();
        return target.m_20154_().m_82526_(toward) > 0.94D && target.m_142582_(this);
    }

    /**
     * 24 random tries within 6 blocks horizontally and 2 vertically. A spot needs two open blocks
     * and a solid top face below, and counts as cover when a ray from the target's eyes to head
     * height hits a block.
     */
    private BlockPos findCover(Player target) {
        Level level = this.m_9236_();
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos feet = this.m_20183_().m_7918_(this.m_217043_().m_188503_(13) - 6, this.m_217043_().m_188503_(5) - 2,
                    this.m_217043_().m_188503_(13) - 6);
            if (!level.m_46805_(feet) || !level.m_8055_(feet).m_60795_() || !level.m_8055_(feet.m_7494_()).m_60795_()
                    || !level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
            Vec3 head = Vec3.m_82539_(feet).m_82520_(0.0D, 1.5D, 0.0D);
            HitResult sight = level.m_45547_(new ClipContext(target.m_146892_(), head, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
            if (sight.m_6662_() != HitResult.Type.MISS) return feet;
        }
        return null;
    }

    /**
     * In reach, it stops and returns true. Otherwise it re-paths when elapsed % 20 == 1, which is
     * the first elapsed tick and every 20th after.
     */
    private boolean reach(BlockPos pos, double distance, int elapsed) {
        if (this.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= distance * distance) {
            this.m_21573_().m_26573_();
            return true;
        }
        if (elapsed % 20 == 1) walkTo(pos, 1.0D);
        return false;
    }

    private boolean near(BlockPos pos, double horizontal) {
        double dx = pos.m_123341_() + 0.5D - this.m_20185_();
        double dz = pos.m_123343_() + 0.5D - this.m_20189_();
        return dx * dx + dz * dz < horizontal * horizontal && Math.abs(pos.m_123342_() - this.m_20186_()) < 1.5D;
    }

    private boolean inReach(BlockPos pos) {
        // Measured from the eye point to the block centre, against 36.0.
        return this.m_146892_().m_82557_(Vec3.m_82512_(pos)) <= 36.0D;
    }

    private void walkTo(BlockPos pos, double speed) {
        this.m_21573_().m_26519_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, speed);
    }

    /**
     * Horizontal direction from the target to the mob, projected distance out from the mob. When
     * the two stand on the same spot, +X is used so the result is still defined.
     */
    private Vec3 away(Player target, double distance) {
        Vec3 direction = this.m_20182_().m_82546_(target.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (direction.m_82556_() < 1.0E-4D) direction = new Vec3(1.0D, 0.0D, 0.0D);
        return this.m_20182_().m_82549_(direction.m_82541_().m_82490_(distance));
    }

    private void look(Vec3 point, float speed) {
        this.m_21563_().m_24950_(point.f_82479_, point.f_82480_, point.f_82481_, speed, speed);
    }

    private void lookAt(BlockPos pos) {
        look(focusPoint(pos), 30.0F);
    }

    // An open spot is looked at as where a standing player's head would be.
    private Vec3 focusPoint(BlockPos pos) {
        Vec3 center = Vec3.m_82512_(pos);
        return this.m_9236_().m_8055_(pos).m_60795_() ? center.m_82520_(0.0D, 1.0D, 0.0D) : center;
    }

    /**
     * A point in front along the body yaw; rise moves it up or down, e.g. -1.4 looks down at the
     * hands.
     */
    private Vec3 ahead(double distance, double rise) {
        double yaw = Math.toRadians(this.f_20883_);
        return this.m_146892_().m_82520_(-Math.sin(yaw) * distance, rise, Math.cos(yaw) * distance);
    }

    private Vec3 randomLook() {
        // Random look point 6 blocks out, within 90 degrees either side of the head yaw and 2
        // blocks up or down.
        double yaw = Math.toRadians(this.f_20885_ + (this.m_217043_().m_188500_() - 0.5D) * 180.0D);
        return this.m_146892_().m_82520_(-Math.sin(yaw) * 6.0D, (this.m_217043_().m_188500_() - 0.5D) * 4.0D, Math.cos(yaw) * 6.0D);
    }

    private Vec3 shakePoint(Vec3 base, int tick) {
        Vec3 direction = base.m_82546_(this.m_146892_());
        // Moves the point sideways, perpendicular to the line of sight by 0.35 of its length,
        // flipping every 4 ticks.
        return base.m_82549_(new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82490_(tick / 4 % 2 == 0 ? 0.35D : -0.35D));
    }

    private void setCrouching(boolean crouching) {
        // Returns early when nothing changes, so pose is not re-sent every tick.
        if (this.m_6047_() == crouching) return;
        this.m_20124_(crouching ? Pose.CROUCHING : Pose.STANDING);
        this.m_20260_(crouching);
    }

    private boolean useHand(InteractionHand hand) {
        // Returns false when the held stack has no use value, and callers then swing instead.
        if (this.m_21120_(hand).m_41779_() <= 0) return false;
        if (!this.m_6117_()) this.m_6672_(hand);
        return true;
    }

    private InteractionHand shieldHand() {
        return this.m_21206_().m_41720_() instanceof ShieldItem ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private void swapHands() {
        ItemStack main = this.m_21205_();
        this.m_8061_(EquipmentSlot.MAINHAND, this.m_21206_());
        this.m_8061_(EquipmentSlot.OFFHAND, main);
    }

    private void hit(BlockPos pos) {
        this.m_6674_(InteractionHand.MAIN_HAND);
        BlockState state = this.m_9236_().m_8055_(pos);
        // The swing always happens; the hit sound plays only for a real block in reach.
        if (!state.m_60795_() && inReach(pos)) {
            this.m_9236_().m_5594_(null, pos, state.m_60827_().m_56778_(), SoundSource.BLOCKS, 0.5F, 0.75F);
        }
    }

    private void crack(BlockPos pos, int stage) {
        this.m_9236_().m_6801_(this.m_19879_(), pos, stage);
        // Only the last cracked spot is remembered, so endStep clears just that one overlay.
        this.crack = pos;
    }

    private void breakBlock(BlockPos pos) {
        Level level = this.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Breaks only a real block in reach whose m_60800_ value is not negative and that fails
        // m_155947_, dropping items as this mob.
        if (inReach(pos) && !state.m_60795_() && state.m_60800_(level, pos) >= 0.0F && !state.m_155947_()) {
            level.m_46953_(pos, true, this);
        }
    }

    // The held block goes on the focus, or beside the actor's feet when it stands there itself.
    private void place(BlockPos focus) {
        if (!(this.m_21205_().m_41720_() instanceof BlockItem item) || !inReach(focus)) return;
        Level level = this.m_9236_();
        BlockState state = item.m_40614_().m_49966_();
        BlockPos above = focus.m_7494_();
        // Tries the spot above the focus first, then its four horizontal neighbours, and places in
        // the first one that fits.
        List<BlockPos> spots = new ArrayList<>(List.of(above));
        for (Direction direction : Direction.Plane.HORIZONTAL) spots.add(above.m_121945_(direction));
        for (BlockPos spot : spots) {
            boolean solid = !state.m_60812_(level, spot).m_83281_();
            // A spot must be replaceable and able to hold the state. A solid shape also needs no
            // living entity in that space, so it never places into itself or a player.
            if (level.m_8055_(spot).m_247087_() && state.m_60710_(level, spot)
                    && (!solid || level.m_45976_(LivingEntity.class, new AABB(spot)).isEmpty())) {
                level.m_7731_(spot, state, 3);
                level.m_5594_(null, spot, state.m_60827_().m_56777_(), SoundSource.BLOCKS, 1.0F, 0.8F);
                this.m_21205_().m_41774_(1);
                return;
            }
        }
    }

    private void useDoor(BlockPos pos, boolean open) {
        this.m_6674_(InteractionHand.MAIN_HAND);
        Level level = this.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Acts only on a door whose state passes m_52817_, within reach, and always swings first.
        if (state.m_60734_() instanceof DoorBlock door && DoorBlock.m_52817_(state) && inReach(pos)) {
            door.m_153165_(this, level, state, pos, open);
        }
    }

    private void setContainerOpen(BlockPos pos, boolean open) {
        Level level = this.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Opening requires reach; closing skips the check so an open container is always closed.
        if (open && !inReach(pos)) return;
        if (state.m_60734_() instanceof ChestBlock) {
            level.m_7696_(pos, state.m_60734_(), 1, open ? 1 : 0);
            level.m_5594_(null, pos, open ? SoundEvents.f_11749_ : SoundEvents.f_11747_, SoundSource.BLOCKS, 0.5F, 0.95F);
        } else if (state.m_60734_() instanceof BarrelBlock && state.m_61138_(BlockStateProperties.f_61446_)) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 3);
            level.m_5594_(null, pos, open ? SoundEvents.f_11725_ : SoundEvents.f_11724_, SoundSource.BLOCKS, 0.5F, 0.95F);
        } else {
            return;
        }
        // Recorded only after a chest or barrel really opened, so closeContainer never touches
        // other blocks.
        if (open) this.openContainer = pos;
    }

    private void closeContainer() {
        BlockPos pos = this.openContainer;
        // The field is cleared before closing, so a second call does nothing.
        this.openContainer = null;
        if (pos != null) setContainerOpen(pos, false);
    }

    private void cast() {
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11941_, SoundSource.NEUTRAL, 0.5F, 0.4F);
    }

    // Only fresh drops are taken, like the ones its own mining just left.
    private void pickUp(BlockPos focus) {
        this.m_6674_(InteractionHand.MAIN_HAND);
        for (ItemEntity item : this.m_9236_().m_45976_(ItemEntity.class, new AABB(focus).m_82400_(2.0D))) {
            // Takes drops at most 1200 ticks old within reach; they are removed, not added to any
            // inventory.
            if (item.f_19797_ > 1200 || !inReach(item.m_20183_())) continue;
            this.m_7938_(item, item.m_32055_().m_41613_());
            item.m_146870_();
        }
    }

    private void equipCombat(ServerPlayer source, boolean shield) {
        // Sword first, then axe, then a fixed fallback weapon. A shield comes from the source, or
        // is made up only when shield is true; the off hand stays as it is if none is found.
        ItemStack weapon = findItem(source, stack -> stack.m_41720_() instanceof SwordItem);
        if (weapon.m_41619_()) weapon = findItem(source, stack -> stack.m_41720_() instanceof AxeItem);
        this.m_8061_(EquipmentSlot.MAINHAND, weapon.m_41619_() ? new ItemStack(Items.f_42383_) : weapon);
        ItemStack guard = findItem(source, stack -> stack.m_41720_() instanceof ShieldItem);
        if (guard.m_41619_() && shield) guard = new ItemStack(Items.f_42740_);
        if (!guard.m_41619_()) this.m_8061_(EquipmentSlot.OFFHAND, guard);
    }

    /**
     * Returns a single-count copy of the first matching slot across the whole inventory, or the
     * shared empty stack when none matches.
     */
    private static ItemStack findItem(Player source, Predicate<ItemStack> wanted) {
        Inventory inventory = source.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && wanted.test(stack)) {
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(1);
                return copy;
            }
        }
        return ItemStack.f_41583_;
    }

    private void addHotbar(Player source) {
        Inventory inventory = source.m_150109_();
        for (int slot = 0; slot < 9; slot++) addToHotbar(inventory.m_8020_(slot));
    }

    private void addToHotbar(ItemStack stack) {
        if (stack.m_41619_() || this.hotbar.size() >= 9) return;
        // Deduplicates by item type and stores copies, so later changes to the player's stacks do
        // not reach the hotbar.
        if (this.hotbar.stream().noneMatch(held -> held.m_150930_(stack.m_41720_()))) this.hotbar.add(stack.m_41777_());
    }

    @Override
    public void m_7023_(Vec3 travel) {
        // Physics movement is skipped during replay and as a duplicate: replay sets the position
        // directly, and a duplicate stays where it was placed.
        if (this.replay == null && this.mode != Mode.DUPLICATE) super.m_7023_(travel);
    }

    @Override
    public boolean m_6459_(ServerPlayer viewer) {
        // With no witness, the default per-viewer rule applies; with one, only that player's id
        // passes.
        return this.witness == null ? super.m_6459_(viewer) : this.witness.equals(viewer.m_20148_());
    }

    @Override
    public boolean m_142391_() {
        // Also false for transient copies, running replays and the routine and voice modes.
        return super.m_142391_() && !this.transientCopy && this.replay == null
                && this.mode != Mode.ROUTINE && this.mode != Mode.VOICE;
    }

    @Override
    public boolean m_6785_(double distanceToPlayer) {
        // Returns true only in NONE mode; every scripted mode answers false.
        return this.mode == Mode.NONE;
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        // Eye height follows the pose, so crouching lowers where it looks from and where inReach
        // measures from.
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    /**
     * Not saved: replay, routine steps, hotbar, witness, transient flag, leading, victim and tick
     * counters. A reloaded routine therefore vanishes at once, and a reloaded voice mimic runs on
     * with the speaking flag reset.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID mimic = getMimicPlayer();
        if (mimic != null) tag.m_128362_("Mimic", mimic);
        if (this.player != null) tag.m_128362_("Player", this.player);
        tag.m_128405_("Mode", this.mode.ordinal());
        tag.m_128405_("Life", this.life);
        tag.m_128379_("HideWhenSeen", this.hideWhenSeen);
        tag.m_128379_("BedroomVisit", this.bedroomVisit);
        tag.m_128379_("Fleeing", this.fleeing);
        tag.m_128356_("Expires", this.expiresAt);
        if (this.activity != null) {
            tag.m_128405_("Activity", this.activity.ordinal());
            tag.m_128356_("ActivityPos", this.activityPos.m_121878_());
            tag.m_128356_("Origin", this.origin.m_121878_());
            tag.m_128405_("ActivityDuration", this.activityDuration);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setMimicPlayer(tag.m_128403_("Mimic") ? tag.m_128342_("Mimic") : null);
        this.player = tag.m_128403_("Player") ? tag.m_128342_("Player") : null;
        Mode[] modes = Mode.values();
        // Saved ordinals are clamped, so an out-of-range value falls back to the last constant
        // rather than throwing.
        this.mode = modes[Mth.m_14045_(tag.m_128451_("Mode"), 0, modes.length - 1)];
        this.life = tag.m_128451_("Life");
        this.hideWhenSeen = tag.m_128471_("HideWhenSeen");
        this.bedroomVisit = tag.m_128471_("BedroomVisit");
        this.fleeing = tag.m_128471_("Fleeing");
        this.expiresAt = tag.m_128454_("Expires");
        if (tag.m_128441_("Activity")) {
            ScriptedActivity[] activities = ScriptedActivity.values();
            this.activity = activities[Mth.m_14045_(tag.m_128451_("Activity"), 0, activities.length - 1)];
            this.activityPos = BlockPos.m_122022_(tag.m_128454_("ActivityPos"));
            this.origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
            this.activityDuration = tag.m_128451_("ActivityDuration");
        }
    }

    /**
     * Stored by ordinal, so reordering or inserting constants changes what saved entities reload
     * as.
     */
    private enum Mode {
        NONE, OBSERVER, ACTIVITY, ROUTINE, VOICE, AMBUSH, RESCUE, DUPLICATE, LEAVING
    }

    /**
     * Also stored by ordinal along with the activity fields; the same ordering rule applies.
     */
    public enum ScriptedActivity {
        PEEK, WORK, INSPECT, EAT, GUARD, WRITE, FISH, OFFER, WALK, HUMAN_MISTAKE
    }

    public enum RoutineAction {
        WAIT, INVENTORY, LOOK_AROUND, CROUCH_SIGNAL, MINE, DIG, HOTBAR_SCROLL, TORCH, PLACE, EAT, DRINK, BLOCK, AIM,
        NOD, SHAKE_HEAD, PANIC, OPEN_DOOR, CLOSE_DOOR, CONTAINER, FURNACE, CRAFT, FISH, JUMP, PICKUP, REPAIR,
        SWING_AIR, TRADE, USE_CANCEL, WAVE
    }

    public enum RoutineMovement {
        WALK, SNEAK, SPRINT, SPRINT_JUMP
    }

    // Declaration order matters: persistent strangers store the ordinal.
    public enum RoutineReaction {
        IGNORE, ACKNOWLEDGE, FREEZE, BACK_AWAY, FLEE
    }

    /**
     * One sample per 4 replay ticks; only the first frame of each pair drives crouch, sprint and
     * held item.
     */
    public record ReplayFrame(Vec3 position, float yaw, float pitch, boolean crouching, boolean sprinting, ItemStack mainHand) {
    }

    /**
     * focus may be null, which turns off focus-based looks and block work. ticks below 1 still
     * runs for one tick.
     */
    public record RoutineStep(BlockPos destination, BlockPos focus, RoutineAction action, int ticks,
                              ItemStack mainHand, ItemStack offHand, RoutineMovement movement) {
    }
}
