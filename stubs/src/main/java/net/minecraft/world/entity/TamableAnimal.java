// Stand-in for Minecraft's TamableAnimal: an animal a player may own; a tame one that is not sitting follows its
// owner (walking when more than 10 blocks away, teleporting beside them beyond 12 when it lags).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Real TamableAnimal leaves following to a follow-owner goal the mob registers; here every tame,
 * unsitting animal follows in its own server AI step, and its teleport lands within a block of the
 * owner with no check that the spot is safe.
 */
public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private UUID owner;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame. */
    public boolean m_21824_() {
        return tame;
    }

    /** setTame. */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** getOwnerUUID. */
    public UUID m_21805_() {
        return owner;
    }

    /** setOwnerUUID. */
    public void m_21816_(UUID owner) {
        this.owner = owner;
    }

    /** isOwnedBy. */
    public boolean m_21830_(LivingEntity entity) {
        return entity.m_20148_().equals(owner);
    }

    /** isOrderedToSit. */
    public boolean m_21827_() {
        return orderedToSit;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        Player player = owner == null ? null : level.m_46003_(owner);
        if (!tame || orderedToSit || player == null || player.m_5833_() || f_19797_ % 10 != 0) {
            return;
        }
        double distance = m_20280_(player);
        if (distance >= 144.0 && m_21573_().m_26571_()) {
            m_7678_(player.m_20185_() + random.m_188503_(3) - 1, player.m_20186_(), player.m_20189_() + random.m_188503_(3) - 1, m_146908_(), m_146909_());
        } else if (distance > 100.0) {
            m_21573_().m_5624_(player, 1.0);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        tag.m_128379_("Tame", tame);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        m_7105_(tag.m_128471_("Tame"));
        orderedToSit = tag.m_128471_("Sitting");
    }
}
