// Stand-in for Minecraft's TieredItem: a tool or weapon of one material tier (its durability); one to a stack.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(int maxDamage) {
        super(1, maxDamage);
    }
}
