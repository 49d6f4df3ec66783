// Stand-in for Minecraft's BuiltInRegistries: the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * These registries start empty, unlike Minecraft's, which come filled with the game's entries.
 */
public final class BuiltInRegistries {
    /** SOUND_EVENT. */
    public static final Registry<SoundEvent> f_256894_ = new Registry<>();
    /** BLOCK. */
    public static final Registry<Block> f_256975_ = new Registry<>();

    /** ENTITY_TYPE. */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();

    /** ITEM. */
    public static final Registry<Item> f_257033_ = new Registry<>();

    private BuiltInRegistries() {
    }
}
