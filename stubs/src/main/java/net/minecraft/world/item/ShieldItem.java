// Stand-in for Minecraft's ShieldItem: held in the off hand to block.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(int maxDamage) {
        super(1, maxDamage);
    }
}
