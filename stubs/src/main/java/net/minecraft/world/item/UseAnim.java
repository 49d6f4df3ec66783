// Stand-in for Minecraft's UseAnim: how an entity shows that it is using an item.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
