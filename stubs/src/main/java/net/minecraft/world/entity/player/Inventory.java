// Stand-in for Minecraft's Inventory: a player's 36 slots (0-8 the hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    /** selected: the hotbar slot in hand. */
    public int f_35977_;

    public Inventory() {
        super(41);
    }

    /** getSelected. */
    public ItemStack m_36056_() {
        return m_8020_(f_35977_);
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int slot = 0; slot < 36; slot++) {
            if (m_8020_(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    /** contains: a stack of that item and tag. */
    public boolean m_36063_(ItemStack wanted) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            if (!m_8020_(slot).m_41619_() && ItemStack.m_150942_(m_8020_(slot), wanted)) {
                return true;
            }
        }
        return false;
    }

    /** add: merges into stacks of the same item, then the free slots; false when nothing fit. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            ItemStack existing = m_8020_(slot);
            if (existing.m_41619_()) {
                m_6836_(slot, stack.m_41620_(stack.m_41613_()));
            } else if (ItemStack.m_150942_(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }
}
