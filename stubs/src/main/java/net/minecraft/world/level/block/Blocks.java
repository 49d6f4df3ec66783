// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Constructs and registers each block as the class loads, in field order, so block-state ids come
 * out in that order too. Every block here keeps one shape for all its states, while Minecraft
 * turns many of these shapes by facing, connections or other properties, and some of these blocks
 * carry fewer properties than Minecraft's.
 */
public final class Blocks {
    // The shapes of several boxes, in sixteenths (a cauldron is hollow; scaffolding is a top and four legs).
    private static final VoxelShape CAULDRON = Block.m_49796_(0, 0, 0, 2, 16, 16).or(Block.m_49796_(14, 0, 0, 16, 16, 16))
            .or(Block.m_49796_(0, 0, 0, 16, 16, 2)).or(Block.m_49796_(0, 0, 14, 16, 16, 16)).or(Block.m_49796_(0, 3, 0, 16, 4, 16));
    private static final VoxelShape SCAFFOLDING = Block.m_49796_(0, 14, 0, 16, 16, 16).or(Block.m_49796_(0, 0, 0, 2, 16, 2))
            .or(Block.m_49796_(14, 0, 0, 16, 16, 2)).or(Block.m_49796_(0, 0, 14, 2, 16, 16)).or(Block.m_49796_(14, 0, 14, 16, 16, 16));
    /**
     * One orientation only: this anvil has no facing property, while Minecraft's anvil switches
     * between this top and one turned a quarter turn by facing, with a two-box neck in place of
     * the single middle box.
     */
    private static final VoxelShape ANVIL = Block.m_49796_(2, 0, 2, 14, 4, 14).or(Block.m_49796_(4, 4, 4, 12, 10, 12)).or(Block.m_49796_(0, 10, 3, 16, 16, 13));
    private static final VoxelShape BREWING_STAND = Block.m_49796_(1, 0, 1, 15, 2, 15).or(Block.m_49796_(7, 0, 7, 9, 14, 9));
    /**
     * Minecraft's lectern outline also has the slanted book rest, turned by facing; here the base
     * and post are the outline and collision alike.
     */
    private static final VoxelShape LECTERN = Block.m_49796_(0, 0, 0, 16, 2, 16).or(Block.m_49796_(4, 2, 4, 12, 14, 12));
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
    /** WATER. */ public static final Block f_49990_ = register("water", new LiquidBlock(FluidState.WATER));
    /** LAVA. */ public static final Block f_49991_ = register("lava", new LiquidBlock(FluidState.LAVA));
    /** GRAVEL. */ public static final Block f_49994_ = register("gravel", new Block(SoundType.GRAVEL, 0.6F));
    /** IRON_ORE. */ public static final Block f_49996_ = register("iron_ore", new Block(SoundType.STONE, 3.0F));
    /** COAL_ORE. */ public static final Block f_49997_ = register("coal_ore", new Block(SoundType.STONE, 3.0F));
    /** OAK_LOG. */ public static final Block f_49999_ = register("oak_log", new Block(SoundType.WOOD, 2.0F));
    /** STRIPPED_OAK_LOG. */ public static final Block f_50010_ = register("stripped_oak_log", new Block(SoundType.WOOD, 2.0F));
    /** POWERED_RAIL. */ public static final Block f_50030_ = register("powered_rail", new BaseRailBlock(SoundType.METAL, 0.7F, BlockStateProperties.f_61448_));
    /** WHITE_WOOL. */ public static final Block f_50041_ = register("white_wool", new Block(SoundType.WOOL, 0.8F));
    /** SANDSTONE. */ public static final Block f_50062_ = register("sandstone", new Block(SoundType.STONE, 0.8F));
    /** CUT_SANDSTONE. */ public static final Block f_50064_ = register("cut_sandstone", new Block(SoundType.STONE, 0.8F));
    /** BRICKS. */ public static final Block f_50076_ = register("bricks", new Block(SoundType.STONE, 2.0F));
    /** BOOKSHELF. */ public static final Block f_50078_ = register("bookshelf", new Block(SoundType.WOOD, 1.5F));
    /** MOSSY_COBBLESTONE. */ public static final Block f_50079_ = register("mossy_cobblestone", new Block(SoundType.STONE, 2.0F));
    /** TORCH. */ public static final Block f_50081_ = register("torch", new TorchBlock(SoundType.WOOD, false));
    /** WALL_TORCH. */ public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(SoundType.WOOD));
    /** CRAFTING_TABLE. */ public static final Block f_50091_ = register("crafting_table", new Block(SoundType.WOOD, 2.5F));
    /** WHEAT. */ public static final Block f_50092_ = register("wheat", new CropBlock(SoundType.CROP));
    /** FARMLAND. */ public static final Block f_50093_ = register("farmland", new FarmBlock(SoundType.GRAVEL, 0.6F));
    /** FURNACE. */ public static final Block f_50094_ = register("furnace", new AbstractFurnaceBlock(SoundType.STONE, 3.5F));
    /** OAK_SIGN. */ public static final Block f_50095_ = register("oak_sign", new StandingSignBlock(SoundType.WOOD, 1.0F));
    /** RED_WOOL. */ public static final Block f_50108_ = register("red_wool", new Block(SoundType.WOOL, 0.8F));
    /** OAK_FENCE (its post, 1.5 high). */ public static final Block f_50132_ = register("oak_fence", new Block(SoundType.WOOD, 2.0F).shape(Block.m_49796_(6, 0, 6, 10, 24, 10)));
    /** SOUL_TORCH. */ public static final Block f_50139_ = register("soul_torch", new TorchBlock(SoundType.WOOD, false));
    /** SOUL_WALL_TORCH. */ public static final Block f_50140_ = register("soul_wall_torch", new WallTorchBlock(SoundType.WOOD));
    /** NETHER_PORTAL. */ public static final Block f_50142_ = register("nether_portal", new Block(SoundType.GLASS, -1.0F).noCollision().shape(Block.m_49796_(0, 0, 6, 16, 16, 10)));
    /** REPEATER. */ public static final Block f_50146_ = register("repeater", new Block(SoundType.WOOD, 0.0F, BlockStateProperties.f_61448_).shape(Block.m_49796_(0, 0, 0, 16, 2, 16)));
    /** LADDER. */ public static final Block f_50155_ = register("ladder", new LadderBlock(SoundType.LADDER, 0.4F));
    /** RAIL. */ public static final Block f_50156_ = register("rail", new BaseRailBlock(SoundType.METAL, 0.7F));
    /** REDSTONE_TORCH. */ public static final Block f_50174_ = register("redstone_torch", new TorchBlock(SoundType.WOOD, true));
    /** IRON_BARS (its post). */ public static final Block f_50183_ = register("iron_bars", new Block(SoundType.METAL, 5.0F).shape(Block.m_49796_(7, 0, 7, 9, 16, 9)));
    /** NETHER_BRICKS. */ public static final Block f_50197_ = register("nether_bricks", new Block(SoundType.NETHER_BRICKS, 2.0F));
    /** ENCHANTING_TABLE. */ public static final Block f_50201_ = register("enchanting_table", new Block(SoundType.STONE, 5.0F).shape(Block.m_49796_(0, 0, 0, 16, 12, 16)));
    /** STONE_BRICKS. */ public static final Block f_50222_ = register("stone_bricks", new Block(SoundType.STONE, 1.5F));
    /** CRACKED_STONE_BRICKS. */ public static final Block f_50224_ = register("cracked_stone_bricks", new Block(SoundType.STONE, 1.5F));
    /** BREWING_STAND. */ public static final Block f_50255_ = register("brewing_stand", new Block(SoundType.METAL, 0.5F).shape(BREWING_STAND));
    /** END_PORTAL. */ public static final Block f_50257_ = register("end_portal", new Block(SoundType.STONE, -1.0F).noCollision().shape(Block.m_49796_(0, 6, 0, 16, 12, 16)));
    /** REDSTONE_LAMP. */ public static final Block f_50261_ = register("redstone_lamp", new Block(SoundType.GLASS, 0.3F, BlockStateProperties.f_61443_));
    /** ANVIL. */ public static final Block f_50322_ = register("anvil", new Block(SoundType.ANVIL, 5.0F).shape(ANVIL));
    /** REDSTONE_BLOCK. */ public static final Block f_50330_ = register("redstone_block", new Block(SoundType.METAL, 5.0F));
    /** QUARTZ_BLOCK. */ public static final Block f_50333_ = register("quartz_block", new Block(SoundType.STONE, 0.8F));
    /** ANDESITE. */ public static final Block f_50334_ = register("andesite", new Block(SoundType.STONE, 1.5F));
    /** HAY_BLOCK. */ public static final Block f_50335_ = register("hay_block", new Block(SoundType.GRASS, 0.5F));
    /** OAK_SLAB (a bottom slab). */ public static final Block f_50398_ = register("oak_slab", new Block(SoundType.WOOD, 2.0F).shape(Block.m_49796_(0, 0, 0, 16, 8, 16)));
    /** MAGMA_BLOCK. */ public static final Block f_50450_ = register("magma_block", new Block(SoundType.STONE, 0.5F));
    /** RED_NETHER_BRICKS. */ public static final Block f_50452_ = register("red_nether_bricks", new Block(SoundType.NETHER_BRICKS, 2.0F));
    /** SMOOTH_QUARTZ. */ public static final Block f_50472_ = register("smooth_quartz", new Block(SoundType.STONE, 2.0F));
    /** BLACK_CONCRETE. */ public static final Block f_50505_ = register("black_concrete", new Block(SoundType.STONE, 1.8F));
    /** COARSE_DIRT. */ public static final Block f_50546_ = register("coarse_dirt", new Block(SoundType.GRAVEL, 0.5F));
    /** SCAFFOLDING (its top and four legs). */ public static final Block f_50616_ = register("scaffolding", new Block(SoundType.SCAFFOLDING, 0.0F).shape(SCAFFOLDING));
    /** LOOM. */ public static final Block f_50617_ = register("loom", new Block(SoundType.WOOD, 2.5F));
    /** SMOKER. */ public static final Block f_50619_ = register("smoker", new AbstractFurnaceBlock(SoundType.STONE, 3.5F));
    /** CARTOGRAPHY_TABLE. */ public static final Block f_50621_ = register("cartography_table", new Block(SoundType.WOOD, 2.5F));
    /** GRINDSTONE. */ public static final Block f_50623_ = register("grindstone", new Block(SoundType.STONE, 2.0F).shape(Block.m_49796_(2, 0, 2, 14, 16, 14)));
    /** LECTERN. */ public static final Block f_50624_ = register("lectern", new Block(SoundType.WOOD, 2.5F, BlockStateProperties.f_61448_).shape(LECTERN));
    /** SMITHING_TABLE. */ public static final Block f_50625_ = register("smithing_table", new Block(SoundType.WOOD, 2.5F));
    /** STONECUTTER. */ public static final Block f_50679_ = register("stonecutter", new Block(SoundType.STONE, 3.5F).shape(Block.m_49796_(0, 0, 0, 16, 9, 16)));
    /** BELL (standing on the floor). */ public static final Block f_50680_ = register("bell", new Block(SoundType.ANVIL, 5.0F, BlockStateProperties.f_61448_).shape(Block.m_49796_(0, 0, 4, 16, 16, 12)));
    /** CAMPFIRE (lit when placed). */ public static final Block f_50683_ = register("campfire", lit(new Block(SoundType.WOOD, 2.0F, BlockStateProperties.f_61443_).shape(Block.m_49796_(0, 0, 0, 16, 7, 16))));
    /** SOUL_CAMPFIRE (lit when placed). */ public static final Block f_50684_ = register("soul_campfire", lit(new Block(SoundType.WOOD, 2.0F, BlockStateProperties.f_61443_).shape(Block.m_49796_(0, 0, 0, 16, 7, 16))));
    /** SPRUCE_PLANKS. */ public static final Block f_50741_ = register("spruce_planks", new Block(SoundType.WOOD, 2.0F));
    /** BIRCH_PLANKS. */ public static final Block f_50742_ = register("birch_planks", new Block(SoundType.WOOD, 2.0F));
    /** DARK_OAK_PLANKS. */ public static final Block f_50745_ = register("dark_oak_planks", new Block(SoundType.WOOD, 2.0F));
    /** WATER_CAULDRON (hollow: four walls and a floor). */ public static final Block f_152476_ = register("water_cauldron", new Block(SoundType.STONE, 2.0F, BlockStateProperties.f_61418_).shape(CAULDRON));
    /** TUFF. */ public static final Block f_152496_ = register("tuff", new Block(SoundType.TUFF, 1.5F));
    /** CALCITE. */ public static final Block f_152497_ = register("calcite", new Block(SoundType.CALCITE, 0.75F));
    /** POWDER_SNOW (entities sink in). */ public static final Block f_152499_ = register("powder_snow", new Block(SoundType.POWDER_SNOW, 0.25F).noCollision());
    /** DRIPSTONE_BLOCK. */ public static final Block f_152537_ = register("dripstone_block", new Block(SoundType.DRIPSTONE_BLOCK, 1.5F));
    /** DEEPSLATE. */ public static final Block f_152550_ = register("deepslate", new Block(SoundType.DEEPSLATE, 3.0F));
    /** COBBLED_DEEPSLATE. */ public static final Block f_152551_ = register("cobbled_deepslate", new Block(SoundType.DEEPSLATE, 3.5F));
    /** POLISHED_DEEPSLATE. */ public static final Block f_152555_ = register("polished_deepslate", new Block(SoundType.POLISHED_DEEPSLATE, 3.5F));
    /** DEEPSLATE_TILES. */ public static final Block f_152559_ = register("deepslate_tiles", new Block(SoundType.DEEPSLATE_TILES, 3.5F));
    /** DEEPSLATE_BRICKS. */ public static final Block f_152589_ = register("deepslate_bricks", new Block(SoundType.DEEPSLATE_BRICKS, 3.5F));
    /** CRACKED_DEEPSLATE_BRICKS. */ public static final Block f_152594_ = register("cracked_deepslate_bricks", new Block(SoundType.DEEPSLATE_BRICKS, 3.5F));
    /** CRACKED_DEEPSLATE_TILES. */ public static final Block f_152595_ = register("cracked_deepslate_tiles", new Block(SoundType.DEEPSLATE_TILES, 3.5F));
    /** MUD_BRICKS. */ public static final Block f_220844_ = register("mud_bricks", new Block(SoundType.MUD_BRICKS, 1.5F));
    /** SCULK. */ public static final Block f_220855_ = register("sculk", new Block(SoundType.SCULK, 0.2F));
    // The blocks of the items the mod names that are blocks.
    public static final Block GLASS = register("glass", new Block(SoundType.GLASS, 0.3F));
    /**
     * Minecraft's bamboo outline is wider than this, by stalk thickness, and its shapes are
     * shifted by a random offset per position; here the narrow centred collision post is also the
     * outline.
     */
    public static final Block BAMBOO = register("bamboo", new Block(SoundType.BAMBOO, 1.0F).shape(Block.m_49796_(6.5, 0, 6.5, 9.5, 16, 9.5)));
    /**
     * A single floor shape: Minecraft's lever picks its shape by the face it is attached to and
     * its facing, and this lever has neither property.
     */
    public static final Block LEVER = register("lever", new Block(SoundType.STONE, 0.5F, BlockStateProperties.f_61448_).noCollision().shape(Block.m_49796_(5, 0, 4, 11, 3, 12)));
    public static final Block COMPARATOR = register("comparator", new Block(SoundType.WOOD, 0.0F, BlockStateProperties.f_61448_).shape(Block.m_49796_(0, 0, 0, 16, 2, 16)));
    public static final Block TRIPWIRE = register("tripwire", new Block(SoundType.STONE, 0.0F, BlockStateProperties.f_61448_).noCollision().shape(Block.m_49796_(0, 1, 0, 16, 2.5, 16)));
    /**
     * A full flat square: Minecraft's wire is a centre dot plus arms toward the neighbours it
     * connects to.
     */
    public static final Block REDSTONE_WIRE = register("redstone_wire", new Block(SoundType.STONE, 0.0F).noCollision().shape(Block.m_49796_(0, 0, 0, 16, 1, 16)));
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock(SoundType.NETHER_WART));
    public static final Block CARROTS = register("carrots", new CropBlock(SoundType.CROP));
    public static final Block OAK_SAPLING = register("oak_sapling", new BushBlock(SoundType.GRASS));
    // A bed for the host's players to sleep in.
    public static final Block RED_BED = register("red_bed", new BedBlock(SoundType.WOOD, 0.2F));

    private Blocks() {
    }

    /** A block whose default state is lit (campfires). */
    private static Block lit(Block block) {
        block.m_49959_(block.m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
        return block;
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.f_256975_.register(id, block);
    }
}
