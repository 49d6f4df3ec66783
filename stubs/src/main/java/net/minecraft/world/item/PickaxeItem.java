// Stand-in for Minecraft's PickaxeItem: a pickaxe.
package net.minecraft.world.item;

public class PickaxeItem extends TieredItem {
    public PickaxeItem(int maxDamage) {
        super(maxDamage);
    }
}
