// Stand-in for Minecraft's Items: the items the mod names, registered under their ids, with the game's stack sizes and
// durabilities; an item that places a block is a BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

/**
 * Bow, fishing rod, leather boots, buckets, minecart, boat and potion are plain Item instances
 * here, carrying only a stack size and a durability, unlike the game, where each has its own item
 * class with its own use behaviour. Air is likewise a plain Item rather than the game's air item.
 * Food items only set an edible flag and hold no nutrition or saturation values, unlike the game's
 * food properties.
 */
public final class Items {
    /** AIR: the item of an empty stack. */
    public static final Item f_41852_ = register("air", new Item(64, 0));
    /** OAK_LOG. */ public static final Item f_41837_ = register("oak_log", new BlockItem(Blocks.f_49999_));
    /** WHITE_WOOL. */ public static final Item f_41870_ = register("white_wool", new BlockItem(Blocks.f_50041_));
    /** GLASS. */ public static final Item f_41904_ = register("glass", new BlockItem(Blocks.GLASS));
    /** BAMBOO. */ public static final Item f_41911_ = register("bamboo", new BlockItem(Blocks.BAMBOO));
    /** RAIL. */ public static final Item f_41964_ = register("rail", new BlockItem(Blocks.f_50156_));
    /** LEVER. */ public static final Item f_41966_ = register("lever", new BlockItem(Blocks.LEVER));
    /** TORCH (a standing torch). */ public static final Item f_42000_ = register("torch", new BlockItem(Blocks.f_50081_));
    /** DIRT. */ public static final Item f_42329_ = register("dirt", new BlockItem(Blocks.f_50493_));
    /** SCAFFOLDING. */ public static final Item f_42340_ = register("scaffolding", new BlockItem(Blocks.f_50616_));
    /** REPEATER. */ public static final Item f_42350_ = register("repeater", new BlockItem(Blocks.f_50146_));
    /** COMPARATOR. */ public static final Item f_42351_ = register("comparator", new BlockItem(Blocks.COMPARATOR));
    /** IRON_SWORD. */ public static final Item f_42383_ = register("iron_sword", new SwordItem(250));
    /** IRON_SHOVEL (a ShovelItem in the game). */ public static final Item f_42384_ = register("iron_shovel", new TieredItem(250));
    /** IRON_PICKAXE. */ public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(250));
    /** IRON_AXE. */ public static final Item f_42386_ = register("iron_axe", new AxeItem(250));
    /** IRON_HOE (a HoeItem in the game). */ public static final Item f_42387_ = register("iron_hoe", new TieredItem(250));
    /** STICK. */ public static final Item f_42398_ = register("stick", new Item(64, 0));
    /** BOWL. */ public static final Item f_42399_ = register("bowl", new Item(64, 0));
    /** STRING (it places tripwire). */ public static final Item f_42401_ = register("string", new BlockItem(Blocks.TRIPWIRE));
    /** FEATHER. */ public static final Item f_42402_ = register("feather", new Item(64, 0));
    /** WHEAT_SEEDS (it plants wheat). */ public static final Item f_42404_ = register("wheat_seeds", new BlockItem(Blocks.f_50092_));
    /** WHEAT. */ public static final Item f_42405_ = register("wheat", new Item(64, 0));
    /** BREAD. */ public static final Item f_42406_ = register("bread", new Item(64, 0).food());
    /** APPLE. */ public static final Item f_42410_ = register("apple", new Item(64, 0).food());
    /** BOW. */ public static final Item f_42411_ = register("bow", new Item(1, 384));
    /** ARROW. */ public static final Item f_42412_ = register("arrow", new Item(64, 0));
    /** COAL. */ public static final Item f_42413_ = register("coal", new Item(64, 0));
    /** CHARCOAL. */ public static final Item f_42414_ = register("charcoal", new Item(64, 0));
    /** IRON_INGOT. */ public static final Item f_42416_ = register("iron_ingot", new Item(64, 0));
    /** STONE_PICKAXE. */ public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(131));
    /** STONE_AXE. */ public static final Item f_42428_ = register("stone_axe", new AxeItem(131));
    /** GOLDEN_APPLE. */ public static final Item f_42436_ = register("golden_apple", new Item(64, 0).food());
    /** BUCKET. */ public static final Item f_42446_ = register("bucket", new Item(16, 0));
    /** WATER_BUCKET. */ public static final Item f_42447_ = register("water_bucket", new Item(1, 0));
    /** MINECART. */ public static final Item f_42449_ = register("minecart", new Item(1, 0));
    /** REDSTONE (it places redstone wire). */ public static final Item f_42451_ = register("redstone", new BlockItem(Blocks.REDSTONE_WIRE));
    /** OAK_BOAT. */ public static final Item f_42453_ = register("oak_boat", new Item(1, 0));
    /** LEATHER_BOOTS. */ public static final Item f_42463_ = register("leather_boots", new Item(1, 65));
    /** COOKED_PORKCHOP. */ public static final Item f_42486_ = register("cooked_porkchop", new Item(64, 0).food());
    /** BONE. */ public static final Item f_42500_ = register("bone", new Item(64, 0));
    /** SUGAR. */ public static final Item f_42501_ = register("sugar", new Item(64, 0));
    /** PAPER. */ public static final Item f_42516_ = register("paper", new Item(64, 0));
    /** BOOK. */ public static final Item f_42517_ = register("book", new Item(64, 0));
    /** COMPASS. */ public static final Item f_42522_ = register("compass", new Item(64, 0));
    /** FISHING_ROD. */ public static final Item f_42523_ = register("fishing_rod", new Item(1, 64));
    /** CLOCK. */ public static final Item f_42524_ = register("clock", new Item(64, 0));
    /** COD. */ public static final Item f_42526_ = register("cod", new Item(64, 0).food());
    /** SALMON. */ public static final Item f_42527_ = register("salmon", new Item(64, 0).food());
    /** INK_SAC. */ public static final Item f_42532_ = register("ink_sac", new Item(64, 0));
    /** LAPIS_LAZULI. */ public static final Item f_42534_ = register("lapis_lazuli", new Item(64, 0));
    /** FILLED_MAP. */ public static final Item f_42573_ = register("filled_map", new MapItem());
    /** COOKED_BEEF. */ public static final Item f_42580_ = register("cooked_beef", new Item(64, 0).food());
    /** CHICKEN. */ public static final Item f_42581_ = register("chicken", new Item(64, 0).food());
    /** COOKED_CHICKEN. */ public static final Item f_42582_ = register("cooked_chicken", new Item(64, 0).food());
    /** ROTTEN_FLESH. */ public static final Item f_42583_ = register("rotten_flesh", new Item(64, 0).food());
    /** NETHER_WART. */ public static final Item f_42588_ = register("nether_wart", new BlockItem(Blocks.NETHER_WART));
    /** POTION. */ public static final Item f_42589_ = register("potion", new Item(1, 0));
    /** GLASS_BOTTLE. */ public static final Item f_42590_ = register("glass_bottle", new Item(64, 0));
    /** SPIDER_EYE. */ public static final Item f_42591_ = register("spider_eye", new Item(64, 0).food());
    /** BLAZE_POWDER. */ public static final Item f_42593_ = register("blaze_powder", new Item(64, 0));
    /** COBBLESTONE. */ public static final Item f_42594_ = register("cobblestone", new BlockItem(Blocks.f_50652_));
    /** EXPERIENCE_BOTTLE. */ public static final Item f_42612_ = register("experience_bottle", new Item(64, 0));
    /** WRITABLE_BOOK. */ public static final Item f_42614_ = register("writable_book", new Item(1, 0));
    /** WRITTEN_BOOK. */ public static final Item f_42615_ = register("written_book", new Item(16, 0));
    /** CARROT (it plants carrots). */ public static final Item f_42619_ = register("carrot", new BlockItem(Blocks.CARROTS).food());
    /** OAK_PLANKS. */ public static final Item f_42647_ = register("oak_planks", new BlockItem(Blocks.f_50705_));
    /** LEAD. */ public static final Item f_42655_ = register("lead", new Item(64, 0));
    /** BAKED_POTATO. */ public static final Item f_42674_ = register("baked_potato", new Item(64, 0).food());
    /** MAP. */ public static final Item f_42676_ = register("map", new Item(64, 0));
    /** SHIELD. */ public static final Item f_42740_ = register("shield", new ShieldItem(336));
    /** IRON_NUGGET. */ public static final Item f_42749_ = register("iron_nugget", new Item(64, 0));
    /** OAK_SAPLING. */ public static final Item f_42799_ = register("oak_sapling", new BlockItem(Blocks.OAK_SAPLING));
    /** RAW_IRON. */ public static final Item f_151050_ = register("raw_iron", new Item(64, 0));
    /** SPYGLASS. */ public static final Item f_151059_ = register("spyglass", new Item(1, 0));
    /** RECOVERY_COMPASS. */ public static final Item f_220211_ = register("recovery_compass", new Item(64, 0));

    private Items() {
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(id, item);
    }
}
