// Stand-in for Minecraft's Items: the items the mod names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    /** AIR: the item of an empty stack. */
    public static final Item f_41852_ = register("air", new Item(64, 0));

    private Items() {
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(id, item);
    }
}
