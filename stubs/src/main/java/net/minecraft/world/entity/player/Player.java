// Stand-in for Minecraft's Player: a living entity with a profile, an inventory (its hands and armour are inventory
// slots), an ender chest and the open screen.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.HostLog;

public abstract class Player extends LivingEntity {
    /** inventoryMenu. */
    public final InventoryMenu f_36095_;
    /** containerMenu: the screen open now, the inventory menu when no other is. */
    public AbstractContainerMenu f_36096_;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private int sleepTimer;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, true, this);
        this.f_36096_ = f_36095_;
    }

    /** addAdditionalSaveData: also the inventory (each stack with its slot) and the selected hotbar slot. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                CompoundTag item = inventory.m_8020_(slot).m_41739_(new CompoundTag());
                item.m_128344_("Slot", (byte) slot);
                items.add(item);
            }
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    /** readAdditionalSaveData: the inventory as saved. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            inventory.m_6836_(slot, ItemStack.f_41583_);
        }
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int index = 0; index < items.size(); index++) {
            inventory.m_6836_(items.m_128728_(index).m_128445_("Slot") & 255, ItemStack.m_41712_(items.m_128728_(index)));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }

    /** getStandingEyeHeight: 1.62, 1.27 crouching. */
    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    /** tick, then its pose: asleep until day comes (counting its sleep), else crouching while it sneaks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_5803_()) {
            sleepTimer = Math.min(100, sleepTimer + 1);
            if (level instanceof ServerLevel server && !server.m_46462_()) {
                stopSleeping();
            }
        } else if (!m_21224_()) {
            m_20124_(m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    /** It lies down on the bed at that block. */
    public void startSleeping(BlockPos bed) {
        m_6034_(bed.m_123341_() + 0.5, bed.m_123342_() + 0.5625, bed.m_123343_() + 0.5);
        m_20124_(Pose.SLEEPING);
        sleepTimer = 0;
        HostLog.line("sleep", profile.getName() + " lies down in the bed at " + bed);
    }

    /** It gets up. */
    public void stopSleeping() {
        m_20124_(Pose.STANDING);
        HostLog.line("sleep", profile.getName() + " wakes up");
    }

    /** How long it has slept, up to 100 ticks. */
    public int sleepTimer() {
        return m_5803_() ? sleepTimer : 0;
    }

    /** attack: a hit with its attack damage. */
    public void m_5706_(Entity target) {
        target.m_6469_(level.m_269111_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** getGameProfile. */
    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** getInventory. */
    public Inventory m_150109_() {
        return inventory;
    }

    /** drop(stack, dropAround, includeThrowerName): thrown from the eyes along the view, picked up again after 40 ticks. */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) {
            item.m_32052_(m_20148_());
        }
        if (!dropAround) {
            item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        }
        level.m_7967_(item);
        return item;
    }

    /** getEnderChestInventory. */
    public PlayerEnderChestContainer m_36327_() {
        return enderChestInventory;
    }

    /** getItemBySlot: the selected hotbar slot, the off hand (40) or an armour slot (36-39) of the inventory. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(inventorySlot(slot));
    }

    /** setItemSlot. */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(inventorySlot(slot), stack);
    }

    private int inventorySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_;
            case OFFHAND -> 40;
            default -> 36 + slot.ordinal() - EquipmentSlot.FEET.ordinal();
        };
    }
}
