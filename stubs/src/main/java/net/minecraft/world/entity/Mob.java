// Stand-in for Minecraft's Mob: a living entity with an AI: goals, navigation, look and jump controls, a target,
// equipment drop chances, loot pick-up and despawning far from players.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    /** goalSelector. */
    protected final GoalSelector f_21345_ = new GoalSelector();
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final LookControl lookControl;
    private final JumpControl jumpControl;
    private final PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private float speed;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl(this);
        navigation = new GroundPathNavigation(this, level);
        m_8099_();
    }

    /** createMobAttributes: a living entity's, and how far it follows (16 blocks). */
    public static AttributeSupplier.Builder m_21552_() {
        return m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    /** registerGoals. */
    protected void m_8099_() {
    }

    /** getNavigation. */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getLookControl. */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getJumpControl. */
    public JumpControl m_21569_() {
        return jumpControl;
    }

    /** setTarget: the entity it attacks. */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** getTarget. */
    public LivingEntity m_5448_() {
        return target;
    }

    /** doHurtTarget: its attack damage, as a mob attack. */
    public boolean m_7327_(Entity victim) {
        return victim.m_6469_(level.m_269111_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** setDropChance: the chance that the item in that slot drops when it dies (0.085 unless set). */
    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** setCanPickUpLoot: it picks up items it walks over into an empty hand. */
    public void m_21553_(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    /** setPersistenceRequired: it never despawns. */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** isPersistenceRequired. */
    public boolean m_21532_() {
        return persistenceRequired;
    }

    /** isLeashed: the stand-in has no leads. */
    public boolean m_21523_() {
        return false;
    }

    /** removeWhenFarAway: whether it may despawn that far (squared) from the nearest player. */
    public boolean m_6785_(double distanceToPlayer) {
        return true;
    }

    /** customServerAiStep: what its kind does each tick after its goals and navigation. */
    protected void m_8024_() {
    }

    /** The walking speed its navigation asks for. */
    public void setSpeed(float speed) {
        this.speed = speed;
        f_20902_ = speed;
    }

    @Override
    protected float speed() {
        return speed;
    }

    @Override
    protected void serverAiStep() {
        checkDespawn();
        if (m_213877_()) {
            return;
        }
        f_21345_.tick();
        navigation.tick();
        m_8024_();
        lookControl.tick();
        jumpControl.tick();
        if (canPickUpLoot && m_21205_().m_41619_()) {
            for (ItemEntity item : level.m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.0, 1.0))) {
                if (!item.m_213877_() && !item.m_32055_().m_41619_()) {
                    m_7938_(item, item.m_32055_().m_41613_());
                    m_8061_(EquipmentSlot.MAINHAND, item.m_32055_());
                    item.m_146870_();
                    break;
                }
            }
        }
    }

    /** checkDespawn: unless persistent, gone beyond 128 blocks of every player, and now and then beyond 32. */
    private void checkDespawn() {
        if (persistenceRequired) {
            return;
        }
        double nearest = Double.MAX_VALUE;
        for (Player player : level.m_6907_()) {
            if (!player.m_5833_()) {
                nearest = Math.min(nearest, m_20280_(player));
            }
        }
        if (nearest == Double.MAX_VALUE || !m_6785_(nearest)) {
            return;
        }
        if (nearest > 128.0 * 128.0 || nearest > 32.0 * 32.0 && random.m_188503_(800) == 0) {
            m_146870_();
        }
    }

    /** Its body turns with its motion (or toward its head when still), its head kept within 75 degrees of it. */
    @Override
    protected void tickHeadTurn() {
        Vec3 motion = m_20184_();
        if (motion.m_165925_() > 2.5E-7) {
            f_20883_ = m_146908_();
        }
        float turn = Mth.m_14177_(f_20885_ - f_20883_);
        if (Math.abs(turn) > 75.0F) {
            f_20883_ = f_20885_ - Math.signum(turn) * 75.0F;
        }
    }

    /** getLookAngle: where its head looks. */
    @Override
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(m_146909_());
        double yaw = Math.toRadians(-f_20885_);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** dropCustomDeathLoot: each piece of equipment by its drop chance. */
    @Override
    protected void dropDeathLoot(DamageSource source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_() && random.m_188501_() < dropChances.getOrDefault(slot, 0.085F)) {
                ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack.m_41777_());
                item.m_32010_(10);
                level.m_7967_(item);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
    }
}
