// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with numbered item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub keeps only the slots, whereas Minecraft's class also holds a custom name and a lock
 * that can stop the container opening.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer slots;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        slots = new SimpleContainer(size);
    }

    @Override
    public int m_6643_() {
        return slots.m_6643_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slots.m_8020_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        slots.m_6836_(slot, stack);
        m_6596_();
    }
}
