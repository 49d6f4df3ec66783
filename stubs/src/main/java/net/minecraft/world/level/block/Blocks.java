// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;

public final class Blocks {
    /** AIR. */
    public static final Block f_50016_ = register("air", new AirBlock());
    /** STONE. */
    public static final Block f_50069_ = register("stone", new Block(SoundType.STONE, 1.5F));
    /** GRASS_BLOCK. */
    public static final Block f_50440_ = register("grass_block", new Block(SoundType.GRASS, 0.6F));
    /** DIRT. */
    public static final Block f_50493_ = register("dirt", new Block(SoundType.GRAVEL, 0.5F));
    /** COBBLESTONE. */
    public static final Block f_50652_ = register("cobblestone", new Block(SoundType.STONE, 2.0F));
    /** OAK_PLANKS. */
    public static final Block f_50705_ = register("oak_planks", new Block(SoundType.WOOD, 2.0F));
    public static final Block BEDROCK = register("bedrock", new Block(SoundType.STONE, -1.0F));
    public static final Block CHEST = register("chest", new ChestBlock(SoundType.WOOD, 2.5F, SoundEvents.f_11749_));
    /** BARREL. */
    public static final Block f_50618_ = register("barrel", new BarrelBlock(SoundType.WOOD, 2.5F, SoundEvents.f_11725_));
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock(SoundType.STONE, 22.5F, SoundEvents.f_11889_));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(SoundType.STONE, 2.0F, SoundEvents.f_12409_));
    /** OAK_DOOR. */
    public static final Block f_50154_ = register("oak_door",
            new DoorBlock(SoundType.WOOD, 3.0F, true, SoundEvents.f_12627_, SoundEvents.f_12626_));
    /** IRON_DOOR. */
    public static final Block f_50166_ = register("iron_door",
            new DoorBlock(SoundType.METAL, 5.0F, false, SoundEvents.f_12056_, SoundEvents.f_12055_));
    /** OAK_TRAPDOOR. */
    public static final Block f_50216_ = register("oak_trapdoor",
            new TrapDoorBlock(SoundType.WOOD, 3.0F, true, SoundEvents.f_12629_, SoundEvents.f_12628_));
    /** IRON_TRAPDOOR. */
    public static final Block f_50376_ = register("iron_trapdoor",
            new TrapDoorBlock(SoundType.METAL, 5.0F, false, SoundEvents.f_12012_, SoundEvents.f_12011_));
    /** OAK_FENCE_GATE. */
    public static final Block f_50192_ = register("oak_fence_gate",
            new FenceGateBlock(SoundType.WOOD, 2.0F, true, SoundEvents.f_11873_, SoundEvents.f_11872_));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.f_256975_.register(id, block);
    }
}
