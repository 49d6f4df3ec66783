// Stand-in for Minecraft's Entity: a thing in a level with its kind, position, rotation, motion, bounding box, name,
// synced data and removal. It falls and slides, stopped by the blocks' collision shapes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.m_216335_(id * 341873128712L);
    /** entityData. */
    protected final SynchedEntityData f_19804_;
    /** tickCount. */
    public int f_19797_;
    /** horizontalCollision: its last move was stopped sideways. */
    public boolean f_19862_;
    /** hurtMarked: the server changed its motion, which its client must take over. */
    public boolean f_19864_;
    /** xo: x at the start of the tick, which renderers interpolate from. */
    public double f_19790_;
    /** yo. */
    public double f_19791_;
    /** zo. */
    public double f_19792_;
    /** yRotO. */
    public float f_19859_;
    /** xRotO. */
    public float f_19860_;
    private boolean noGravity;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private Pose pose = Pose.STANDING;
    private float eyeHeight;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean invisible;
    private boolean silent;
    private boolean invulnerable;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        this.eyeHeight = m_6431_(pose, m_6972_(pose));
    }

    /** getId: its number in the session, which clients use. */
    public int m_19879_() {
        return id;
    }

    /** getType. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getUUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** level(). */
    public Level m_9236_() {
        return level;
    }

    /** getName: its custom name, else the name of its kind. */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    /** getDisplayName. */
    public Component m_5446_() {
        return m_7755_();
    }

    /** hasCustomName. */
    public boolean m_8077_() {
        return customName != null;
    }

    /** setCustomName. */
    public void m_6593_(Component name) {
        customName = name;
    }

    /** isCustomNameVisible: its name tag shows even when not looked at. */
    public boolean m_20151_() {
        return customNameVisible;
    }

    /** setCustomNameVisible. */
    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    /** position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** getX. */
    public double m_20185_() {
        return x;
    }

    /** getY. */
    public double m_20186_() {
        return y;
    }

    /** getZ. */
    public double m_20189_() {
        return z;
    }

    /** setPos: put there by hand (it stops falling). */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
        onGround = level != null && !level.m_45772_(m_20191_().m_82386_(0.0, -1.0E-3, 0.0));
    }

    /** setOldPosAndRot: the interpolation starts where it is now. */
    public void m_146867_() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** moveTo(x, y, z, yaw, pitch). */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw % 360.0F);
        m_146926_(pitch);
    }

    /** moveTo(position): keeps its rotation. */
    public void m_20219_(Vec3 position) {
        m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yRot, xRot);
    }

    /** getDimensions: its kind's size, whatever the pose. */
    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    /** getBoundingBox: its size around its feet. */
    public AABB m_20191_() {
        EntityDimensions size = m_6972_(pose);
        double half = size.f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + size.f_20378_, z + half);
    }

    /** getBbWidth. */
    public float m_20205_() {
        return m_6972_(pose).f_20377_;
    }

    /** getBbHeight. */
    public float m_20206_() {
        return m_6972_(pose).f_20378_;
    }

    /** getStandingEyeHeight: 85% of its height unless its kind says otherwise. */
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    /** getEyeHeight. */
    public float m_20192_() {
        return eyeHeight;
    }

    /** getEyeY. */
    public double m_20188_() {
        return y + eyeHeight;
    }

    /** getEyePosition. */
    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight, z);
    }

    /** distanceTo. */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(entity). */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z). */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getYRot. */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot. */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot. */
    public void m_146922_(float yaw) {
        this.yRot = yaw;
    }

    /** setXRot. */
    public void m_146926_(float pitch) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** getDirection: the horizontal direction it faces. */
    public Direction m_6350_() {
        return Direction.m_122364_(yRot);
    }

    /** getLookAngle: the unit vector the entity faces; yaw 0 looks south (+z). */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** onGround. */
    public boolean m_20096_() {
        return onGround;
    }

    /** getDeltaMovement: its motion per tick. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement. */
    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z). */
    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** isNoGravity. */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity. */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** isPickable: whether the crosshair can land on it (living things can). */
    public boolean m_6087_() {
        return false;
    }

    /** getPose. */
    public Pose m_20089_() {
        return pose;
    }

    /** setPose: its eye height follows. */
    public void m_20124_(Pose pose) {
        this.pose = pose;
        eyeHeight = m_6431_(pose, m_6972_(pose));
    }

    /** isCrouching. */
    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    /** isShiftKeyDown: it sneaks. */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** isDiscrete: sneaking, which hides its name tag behind walls. */
    public boolean m_20163_() {
        return m_6144_();
    }

    /** getNameTagOffsetY: where its name tag floats, above its head. */
    public float m_278726_() {
        return m_20206_() + 0.5F;
    }

    /** setShiftKeyDown. */
    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    /** isSprinting. */
    public boolean m_20142_() {
        return sprinting;
    }

    /** setSprinting. */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isInvisible. */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible. */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** setSilent. */
    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    /** isInvulnerable: only the kill command hurts it. */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setInvulnerable. */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInWater: water at its feet. */
    public boolean m_20069_() {
        return level != null && level.m_6425_(m_20183_()) == FluidState.WATER;
    }

    /** isInWaterOrBubble: in water (a bubble column is water too). */
    public boolean m_20072_() {
        return m_20069_();
    }

    /** getSoundSource: the volume slider its sounds go by. */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    /** playSound: from where it is, unless it is silent. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) {
            level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
        }
    }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** kill. */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    /** remove: it leaves its level for good (the level logs it). */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) {
                level.removeEntity(this, reason);
            }
        }
    }

    /** discard. */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** isRemoved. */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** isAlive. */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** broadcastToPlayer: whether that player's client is told about it. */
    public boolean m_6459_(ServerPlayer player) {
        return true;
    }

    /** shouldBeSaved: kept when its level is saved. */
    public boolean m_142391_() {
        return removalReason == null;
    }

    /** playerTouch: a player stands against it. */
    public void m_6123_(Player player) {
    }

    /** defineSynchedData: its kind's synced entries with their first values. */
    protected void m_8097_() {
    }

    /** addAdditionalSaveData: what its kind saves. */
    protected void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData. */
    protected void m_7378_(CompoundTag tag) {
    }

    /** Entity.save: its kind's id, place, motion, rotation, UUID, name and flags, then what its kind adds. */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("id", String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type)));
        tag.m_128365_("Pos", list(DoubleTag.m_128500_(x), DoubleTag.m_128500_(y), DoubleTag.m_128500_(z)));
        tag.m_128365_("Motion", list(DoubleTag.m_128500_(deltaMovement.f_82479_), DoubleTag.m_128500_(deltaMovement.f_82480_),
                DoubleTag.m_128500_(deltaMovement.f_82481_)));
        tag.m_128365_("Rotation", list(FloatTag.m_128566_(yRot), FloatTag.m_128566_(xRot)));
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("Invulnerable", invulnerable);
        m_7380_(tag);
        return tag;
    }

    /** Entity.load: what save wrote. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        m_6034_(number(pos, 0), number(pos, 1), number(pos, 2));
        deltaMovement = new Vec3(number(motion, 0), number(motion, 1), number(motion, 2));
        m_146922_((float) number(rotation, 0));
        m_146926_((float) number(rotation, 1));
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        invulnerable = tag.m_128471_("Invulnerable");
        m_7378_(tag);
    }

    private static ListTag list(net.minecraft.nbt.Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    private static double number(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof DoubleTag value ? value.value()
                : index < list.size() && list.get(index) instanceof FloatTag value ? value.value() : 0.0;
    }

    /** isPassenger: the stand-in has no vehicles. */
    public boolean m_20159_() {
        return false;
    }

    /** isSwimming: the stand-in's entities never swim, not even in water blocks. */
    public boolean m_6069_() {
        return false;
    }

    /** isSpectator. */
    public boolean m_5833_() {
        return false;
    }

    /** getRandom. */
    public RandomSource m_217043_() {
        return random;
    }

    /** tick. */
    public void m_8119_() {
        m_146867_();
        f_19797_++;
        tickMovement();
    }

    /** One tick of its own motion: a plain entity falls and slides to a stop. */
    protected void tickMovement() {
        deltaMovement = deltaMovement.m_82520_(0.0, noGravity ? 0.0 : -0.04, 0.0);
        move(deltaMovement);
        double friction = onGround ? 0.588 : 0.98;
        deltaMovement = new Vec3(deltaMovement.f_82479_ * friction, deltaMovement.f_82480_ * 0.98, deltaMovement.f_82481_ * friction);
    }

    /** maxUpStep: how high it walks up without jumping. */
    protected float stepHeight() {
        return 0.0F;
    }

    /** move: goes that far unless blocks stop it; on the ground it steps up to stepHeight() on the way. */
    protected void move(Vec3 motion) {
        if (level == null) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            return;
        }
        AABB box = m_20191_();
        Vec3 allowed = collide(box, motion);
        boolean sideways = allowed.f_82479_ != motion.f_82479_ || allowed.f_82481_ != motion.f_82481_;
        if (stepHeight() > 0 && sideways && (onGround || motion.f_82480_ < 0 && allowed.f_82480_ != motion.f_82480_)) {
            Vec3 up = collide(box, new Vec3(0.0, stepHeight(), 0.0));
            AABB raised = box.m_82383_(up);
            Vec3 across = collide(raised, new Vec3(motion.f_82479_, 0.0, motion.f_82481_));
            Vec3 down = collide(raised.m_82383_(across), new Vec3(0.0, -up.f_82480_ + Math.min(0.0, motion.f_82480_), 0.0));
            Vec3 stepped = up.m_82549_(across).m_82549_(down);
            if (stepped.m_165925_() > allowed.m_165925_() + 1.0E-7) {
                allowed = stepped;
            }
        }
        x += allowed.f_82479_;
        y += allowed.f_82480_;
        z += allowed.f_82481_;
        boolean blockedX = allowed.f_82479_ != motion.f_82479_;
        boolean blockedZ = allowed.f_82481_ != motion.f_82481_;
        boolean blockedY = allowed.f_82480_ != motion.f_82480_;
        f_19862_ = blockedX || blockedZ;
        onGround = blockedY && motion.f_82480_ < 0;
        deltaMovement = new Vec3(blockedX ? 0.0 : deltaMovement.f_82479_, blockedY ? 0.0 : deltaMovement.f_82480_, blockedZ ? 0.0 : deltaMovement.f_82481_);
    }

    /** How far the box gets along that motion among the blocks' collision boxes: up or down first, then x, then z. */
    private Vec3 collide(AABB box, Vec3 motion) {
        List<AABB> solids = new ArrayList<>();
        AABB swept = box.m_82369_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(swept.f_82288_, swept.f_82289_ - 1.0, swept.f_82290_),
                BlockPos.m_274561_(swept.f_82291_, swept.f_82292_, swept.f_82293_))) {
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            AABB bounds = shape.bounds();
            if (bounds != null) {
                solids.add(bounds.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            }
        }
        double dy = motion.f_82480_;
        for (AABB solid : solids) {
            if (overlaps(solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_) && overlaps(solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_)) {
                dy = clip(dy, solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_);
            }
        }
        box = box.m_82386_(0.0, dy, 0.0);
        double dx = motion.f_82479_;
        for (AABB solid : solids) {
            if (overlaps(solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_) && overlaps(solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_)) {
                dx = clip(dx, solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_);
            }
        }
        box = box.m_82386_(dx, 0.0, 0.0);
        double dz = motion.f_82481_;
        for (AABB solid : solids) {
            if (overlaps(solid.f_82289_, solid.f_82292_, box.f_82289_, box.f_82292_) && overlaps(solid.f_82288_, solid.f_82291_, box.f_82288_, box.f_82291_)) {
                dz = clip(dz, solid.f_82290_, solid.f_82293_, box.f_82290_, box.f_82293_);
            }
        }
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return min < otherMax - 1.0E-7 && max > otherMin + 1.0E-7;
    }

    /** The part of a move along one axis that stops at a solid ahead of the box on that axis. */
    private static double clip(double move, double solidMin, double solidMax, double boxMin, double boxMax) {
        if (move > 0 && solidMin >= boxMax - 1.0E-7) {
            return Math.min(move, solidMin - boxMax);
        }
        if (move < 0 && solidMax <= boxMin + 1.0E-7) {
            return Math.max(move, solidMax - boxMin);
        }
        return move;
    }

    /** Its kind, name and place, as the host logs it. */
    @Override
    public String toString() {
        return BuiltInRegistries.f_256780_.m_7981_(type) + " " + m_7755_().getString()
                + String.format(Locale.ROOT, " at %.2f %.2f %.2f", x, y, z);
    }

    /** RemovalReason: why an entity left its level. */
    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
