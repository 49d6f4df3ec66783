// Stand-in for Minecraft's LivingEntity: an entity with attributes, health, equipment and hands. It walks where its
// movement input points (at its speed, with the game's friction), jumps, uses items, takes damage and dies (Forge's
// LivingDeathEvent first).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import standin.HostLog;

public abstract class LivingEntity extends Entity {
    /** xxa: strafing input, left positive. */
    public float f_20900_;
    /** zza: forward input. */
    public float f_20902_;
    /** yBodyRot. */
    public float f_20883_;
    /** yHeadRot. */
    public float f_20885_;
    /** yBodyRotO: the body's turn at the start of the tick. */
    public float f_20884_;
    /** yHeadRotO. */
    public float f_20886_;
    /** swinging: an arm swings now. */
    public boolean f_20911_;
    /** swingingArm. */
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    private boolean jumping;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    private int invulnerableTime;
    /** hurtTime: ticks left of its hurt flash, 10 after a hit. */
    public int f_20916_;
    private int deathTime;
    private boolean dead;
    private int swingTime;
    private int noJumpDelay;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        for (Attribute attribute : supplier.attributes()) {
            attributes.put(attribute, new AttributeInstance(attribute, supplier.value(attribute)));
        }
        health = m_21233_();
    }

    /** createLivingAttributes: health and speed. */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_);
    }

    /** getAttribute: null when its kind has none. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getAttributeValue: an attribute its kind does not have is an error, as in the game. */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute + " on " + m_6095_());
        }
        return instance.m_22135_();
    }

    /** getHealth. */
    public float m_21223_() {
        return health;
    }

    /** setHealth: kept between 0 and the maximum. */
    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0.0F, m_21233_());
    }

    /** getMaxHealth. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** isDeadOrDying. */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !m_21224_();
    }

    /** isPickable: while it is in its level. */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** hurt: health lost, pushed away from the attacker; within half a second of a hit only a harder one counts. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || m_21224_() || m_20147_() && !source.bypassesInvulnerability()
                || this instanceof ServerPlayer player && (player.m_5833_() || player.m_7500_()) && !source.bypassesInvulnerability()) {
            return false;
        }
        float damage = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            damage = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            f_20916_ = 10;
        }
        lastHurt = amount;
        m_21153_(health - damage);
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        HostLog.line("hurt", this + " took " + (damage == Float.MAX_VALUE ? "all" : damage) + " (" + source + "), health " + health);
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /** knockback: pushed away from (x, z) that hard. */
    private void knockback(double strength, double x, double z) {
        Vec3 away = new Vec3(x, 0.0, z);
        if (away.m_82556_() < 1.0E-5) {
            return;
        }
        away = away.m_82541_().m_82490_(strength);
        Vec3 motion = m_20184_();
        m_20256_(new Vec3(motion.f_82479_ / 2.0 - away.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - away.f_82481_));
        f_19864_ = true;
    }

    /** die: Forge's LivingDeathEvent first (canceled, it lives on); then its death message (to everyone for a player) and its drops. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            return;
        }
        dead = true;
        m_20124_(Pose.DYING);
        String key = "death.attack." + source.m_19385_();
        Component message = source.m_7639_() == null ? Component.m_237110_(key, m_5446_()) : Component.m_237110_(key, m_5446_(), source.m_7639_().m_5446_());
        HostLog.line("death", this + ": " + message.getString());
        if (this instanceof Player && level instanceof ServerLevel server) {
            server.m_7654_().m_6846_().m_240416_(message, false);
        }
        dropDeathLoot(source);
    }

    /** What it drops when it dies. */
    protected void dropDeathLoot(DamageSource source) {
    }

    @Override
    public void m_6074_() {
        m_6469_(level.m_269111_().m_287172_(), Float.MAX_VALUE);
    }

    /** A dead player comes back to life: full health, standing, still. */
    public void revive() {
        dead = false;
        deathTime = 0;
        invulnerableTime = 0;
        health = m_21233_();
        m_20124_(Pose.STANDING);
        m_20256_(Vec3.f_82478_);
    }

    /** getItemBySlot. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getMainHandItem. */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem. */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getItemInHand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** isUsingItem. */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** getUseItem. */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** getUsedItemHand. */
    public InteractionHand m_7655_() {
        return usedHand;
    }

    /** startUsingItem: the item in that hand, for its use duration (food is eaten at the end). */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            usedHand = hand;
            useItemRemaining = stack.m_41779_();
        }
    }

    /** stopUsingItem. */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** swing(hand). */
    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    /** swing(hand, updateSelf): the arm swings unless it is half way through a swing. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }

    /** getAttackAnim: how far through its arm swing it is, 0..1. */
    public float m_21324_(float partialTick) {
        return f_20911_ ? Math.min(1.0F, Math.max(0.0F, swingTime - 1 + partialTick) / 6.0F) : 0.0F;
    }

    /** take: it picks up that many of an item entity (every player nearby sees it). */
    public void m_7938_(Entity item, int count) {
        if (!item.m_213877_()) {
            HostLog.line("pickup", this + " took " + count + " of " + item.m_7755_().getString());
        }
    }

    /** isSleeping. */
    public boolean m_5803_() {
        return m_20089_() == Pose.SLEEPING;
    }

    /** hasLineOfSight: no block between its eyes and the other's, within 128 blocks. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != level || other.m_146892_().m_82557_(m_146892_()) > 128.0 * 128.0) {
            return false;
        }
        return level.m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** setYBodyRot. */
    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    /** setYHeadRot. */
    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    @Override
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        super.m_7678_(x, y, z, yaw, pitch);
        f_20883_ = m_146908_();
        f_20885_ = m_146908_();
    }

    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.setModifier("sprinting", sprinting ? 0.3 : 0.0);
        }
    }

    @Override
    protected float stepHeight() {
        return 0.6F;
    }

    /** getSpeed: how fast its movement input takes it. */
    protected float speed() {
        return (float) m_21133_(Attributes.f_22279_);
    }

    /** isFallFlying: the stand-in has no elytra. */
    public boolean m_21255_() {
        return false;
    }

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        tickHeadTurn();
        if (f_20911_ && ++swingTime >= 6) {
            f_20911_ = false;
            swingTime = 0;
        }
        if (m_6117_()) {
            tickUsingItem();
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (m_21224_() && ++deathTime >= 20 && !(this instanceof Player)) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** Its head and body turn with it (a mob turns its own). */
    protected void tickHeadTurn() {
        f_20885_ = m_146908_();
        f_20883_ = m_146908_();
    }

    private void tickUsingItem() {
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
        } else if (--useItemRemaining <= 0) {
            if (useItem.m_41614_()) {
                // eaten: the eating sound for those near, one less of the food
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11912_, SoundSource.NEUTRAL, 1.0F, 1.0F);
                useItem.m_41774_(1);
            }
            m_5810_();
        }
    }

    /** aiStep: what it decides (a mob's AI), its jump, then its travel. */
    @Override
    protected void tickMovement() {
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (m_21224_()) {
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
            jumping = false;
        } else {
            serverAiStep();
        }
        if (jumping && m_20096_() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        m_7023_(new Vec3(f_20900_, 0.0, f_20902_));
    }

    /** serverAiStep: a mob's goals, navigation and controls. */
    protected void serverAiStep() {
    }

    /** Whether it jumps when next on the ground (a mob's jump control sets it). */
    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** jumpFromGround: up 0.42 a tick, and a push forward when sprinting. */
    protected void jumpFromGround() {
        Vec3 motion = m_20184_();
        double yaw = Math.toRadians(m_146908_());
        double boost = m_20142_() ? 0.2 : 0.0;
        m_20256_(new Vec3(motion.f_82479_ - Math.sin(yaw) * boost, 0.42, motion.f_82481_ + Math.cos(yaw) * boost));
    }

    /** travel: the movement input at its speed (less in the air), turned by its facing; then gravity and friction. */
    public void m_7023_(Vec3 input) {
        boolean ground = m_20096_();
        float accel = ground ? speed() : m_20142_() ? 0.026F : 0.02F;
        double length = input.m_82556_();
        Vec3 motion = m_20184_();
        if (length > 1.0E-7) {
            Vec3 push = (length > 1.0 ? input.m_82541_() : input).m_82490_(accel);
            double yaw = Math.toRadians(m_146908_());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            motion = motion.m_82520_(push.f_82479_ * cos - push.f_82481_ * sin, 0.0, push.f_82481_ * cos + push.f_82479_ * sin);
        }
        m_20256_(motion);
        move(motion);
        double friction = ground ? 0.546 : 0.91;
        motion = m_20184_();
        m_20256_(new Vec3(motion.f_82479_ * friction, (motion.f_82480_ - (m_20068_() ? 0.0 : 0.08)) * 0.98, motion.f_82481_ * friction));
    }

    /** addAdditionalSaveData: its health and equipment. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        CompoundTag items = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!m_6844_(slot).m_41619_()) {
                items.m_128365_(slot.name(), m_6844_(slot).m_41739_(new CompoundTag()));
            }
        }
        tag.m_128365_("Equipment", items);
    }

    /** readAdditionalSaveData. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        CompoundTag items = tag.m_128469_("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (items.m_128441_(slot.name())) {
                m_8061_(slot, ItemStack.m_41712_(items.m_128469_(slot.name())));
            }
        }
    }
}
