// Stand-in for Minecraft's HolderGetter: finds a registry's entries by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface HolderGetter<T> {
    /** The entry of that id, or null (the game answers an optional holder). */
    T lookup(ResourceLocation id);
}
