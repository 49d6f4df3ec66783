// Stand-in for Minecraft's AbstractContainerMenu: the slots of a screen and the stack on the cursor, which the server
// keeps in step with the player's client (each change one host line).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final Container container;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private Consumer<String> synchronizer;

    protected AbstractContainerMenu(Container container) {
        this.container = container;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            remoteSlots.add(ItemStack.f_41583_);
        }
    }

    /** setSynchronizer: where the changes go (the player's client); none are sent before. */
    public void setSynchronizer(Consumer<String> synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** getCarried. */
    public ItemStack m_142621_() {
        return carried;
    }

    /** broadcastChanges: each slot that differs from what the client last got is sent, then the carried stack. */
    public void m_38946_() {
        if (synchronizer == null) {
            return;
        }
        for (int slot = 0; slot < remoteSlots.size(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!same(remoteSlots.get(slot), stack)) {
                remoteSlots.set(slot, stack.m_41777_());
                synchronizer.accept("slot " + slot + " = " + (stack.m_41619_() ? "empty" : stack));
            }
        }
        if (!same(remoteCarried, carried)) {
            remoteCarried = carried.m_41777_();
            synchronizer.accept("carried = " + (carried.m_41619_() ? "empty" : carried));
        }
    }

    private static boolean same(ItemStack first, ItemStack second) {
        return first.m_41619_() ? second.m_41619_()
                : !second.m_41619_() && first.m_41613_() == second.m_41613_() && ItemStack.m_150942_(first, second);
    }
}
