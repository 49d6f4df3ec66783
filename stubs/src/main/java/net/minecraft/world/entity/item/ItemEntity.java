// Stand-in for Minecraft's ItemEntity: a stack of items lying in the world. It falls and slides, a player touching
// it picks it up once its pick-up delay is over, and it despawns after five minutes (6000 ticks).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    /** thrower: who dropped it, or null. */
    private UUID f_31988_;
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** A stack at that place with a small random toss, as blocks and mobs drop them. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(random.m_188501_() * 360.0F);
        m_20256_(new Vec3(random.m_188500_() * 0.2 - 0.1, 0.2, random.m_188500_() * 0.2 - 0.1));
        item = stack;
    }

    /** getItem. */
    public ItemStack m_32055_() {
        return item;
    }

    /** setPickUpDelay: ticks before a player may pick it up. */
    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    /** getAge: ticks it has lain in the world. */
    public int m_32059_() {
        return age;
    }

    /** setThrower. */
    public void m_32052_(UUID thrower) {
        f_31988_ = thrower;
    }

    @Override
    public Component m_7755_() {
        return m_8077_() ? super.m_7755_() : item.m_41786_();
    }

    /** tick: gone when empty; it falls and slides, its pick-up delay runs down, and it despawns at 6000 ticks old. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (++age >= LIFETIME) {
            m_146870_();
        }
    }

    /** playerTouch: picked up (as much as fits in the inventory) once the pick-up delay is over. */
    @Override
    public void m_6123_(Player player) {
        int count = item.m_41613_();
        if (pickupDelay > 0 || m_213877_() || player.m_5833_() || !player.m_6084_()) {
            return;
        }
        player.m_150109_().m_36054_(item);
        if (item.m_41613_() < count) {
            int taken = count - item.m_41613_();
            boolean emptied = item.m_41619_();
            if (emptied) {
                item.m_41764_(count);
            }
            player.m_7938_(this, taken);
            if (emptied) {
                m_146870_();
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (f_31988_ != null) {
            tag.m_128362_("Thrower", f_31988_);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        f_31988_ = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }
}
