// Stand-in for Minecraft's SimpleContainer: a fixed number of slots.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] slots;

    public SimpleContainer(int size) {
        slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return slots.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        slots[slot] = stack;
        m_6596_();
    }

    /**
     * Does nothing in this stub; Minecraft's SimpleContainer.setChanged notifies the container's
     * listeners.
     */
    @Override
    public void m_6596_() {
    }
}
