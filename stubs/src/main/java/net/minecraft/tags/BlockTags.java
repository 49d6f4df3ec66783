// Stand-in for Minecraft's BlockTags: the block tags the mod asks about, with their vanilla members (those in the stand-in).
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();

    /** GOLD_ORES: gold_ore, nether_gold_ore, deepslate_gold_ore. */
    public static final TagKey<Block> f_13043_ = create("gold_ores");
    /** BASE_STONE_OVERWORLD: stone, granite, diorite, andesite, tuff, deepslate. */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld", Blocks.f_50069_, Blocks.f_50334_, Blocks.f_152496_, Blocks.f_152550_);
    /** LOGS: the logs, woods and stems and their stripped forms. */
    public static final TagKey<Block> f_13106_ = create("logs", Blocks.f_49999_, Blocks.f_50010_);
    /** IRON_ORES: iron_ore, deepslate_iron_ore. */
    public static final TagKey<Block> f_144258_ = create("iron_ores", Blocks.f_49996_);
    /** DIAMOND_ORES. */
    public static final TagKey<Block> f_144259_ = create("diamond_ores");
    /** REDSTONE_ORES. */
    public static final TagKey<Block> f_144260_ = create("redstone_ores");
    /** LAPIS_ORES. */
    public static final TagKey<Block> f_144261_ = create("lapis_ores");
    /** COAL_ORES: coal_ore, deepslate_coal_ore. */
    public static final TagKey<Block> f_144262_ = create("coal_ores", Blocks.f_49997_);
    /** EMERALD_ORES. */
    public static final TagKey<Block> f_144263_ = create("emerald_ores");
    /** COPPER_ORES. */
    public static final TagKey<Block> f_144264_ = create("copper_ores");
    /** DEEPSLATE_ORE_REPLACEABLES: deepslate, tuff. */
    public static final TagKey<Block> f_144267_ = create("deepslate_ore_replaceables", Blocks.f_152550_, Blocks.f_152496_);

    private BlockTags() {
    }

    private static TagKey<Block> create(String id, Block... members) {
        TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(id));
        MEMBERS.put(tag, Set.of(members));
        return tag;
    }

    /** Whether the block is in the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<Block> members = MEMBERS.get(tag);
        return members != null && members.contains(block);
    }
}
