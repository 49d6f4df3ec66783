// Stand-in for Minecraft's SoundEvents: the sounds the mod and the host's blocks play.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11749_ = register("block.chest.open");
    public static final SoundEvent f_11725_ = register("block.barrel.open");
    public static final SoundEvent f_11889_ = register("block.ender_chest.open");
    public static final SoundEvent f_12409_ = register("block.shulker_box.open");
    public static final SoundEvent f_12055_ = register("block.iron_door.close");
    public static final SoundEvent f_12056_ = register("block.iron_door.open");
    public static final SoundEvent f_12626_ = register("block.wooden_door.close");
    public static final SoundEvent f_12627_ = register("block.wooden_door.open");
    public static final SoundEvent f_12011_ = register("block.iron_trapdoor.close");
    public static final SoundEvent f_12012_ = register("block.iron_trapdoor.open");
    public static final SoundEvent f_12628_ = register("block.wooden_trapdoor.close");
    public static final SoundEvent f_12629_ = register("block.wooden_trapdoor.open");
    public static final SoundEvent f_11872_ = register("block.fence_gate.close");
    public static final SoundEvent f_11873_ = register("block.fence_gate.open");

    private SoundEvents() {
    }

    /** Registers a sound of the "minecraft" namespace (the host's block sound sets use it too). */
    public static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation(path);
        SoundEvent existing = BuiltInRegistries.f_256894_.m_7745_(id);
        return existing != null ? existing : BuiltInRegistries.f_256894_.register(path, new SoundEvent(id));
    }
}
