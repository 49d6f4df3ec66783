// Stand-in for Forge's ForgeRegistries: the game's registries as Forge names them.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.f_256780_;

    private ForgeRegistries() {
    }
}
