// Stand-in for Minecraft's SoundType: the break, step, place and hit sounds of a material.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * This holds only four sounds; Minecraft's SoundType also has a fall sound, a volume and a pitch.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType LADDER = new SoundType("ladder");
    public static final SoundType SCAFFOLDING = new SoundType("scaffolding");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType BAMBOO = new SoundType("bamboo");
    public static final SoundType NETHER_BRICKS = new SoundType("nether_bricks");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType POLISHED_DEEPSLATE = new SoundType("polished_deepslate");
    public static final SoundType DEEPSLATE_TILES = new SoundType("deepslate_tiles");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
    public static final SoundType TUFF = new SoundType("tuff");
    public static final SoundType CALCITE = new SoundType("calcite");
    public static final SoundType DRIPSTONE_BLOCK = new SoundType("dripstone_block");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");
    public static final SoundType SCULK = new SoundType("sculk");
    public static final SoundType MUD_BRICKS = new SoundType("mud_bricks");
    public static final SoundType CROP = new SoundType("block.crop.break", "block.grass.step", "item.crop.plant", "block.grass.hit");
    public static final SoundType NETHER_WART = new SoundType("block.nether_wart.break", "block.stone.step", "item.nether_wart.plant", "block.stone.hit");
    public static final SoundType EMPTY = new SoundType("intentionally_empty", "intentionally_empty", "intentionally_empty", "intentionally_empty");

    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    private SoundType(String material) {
        this("block." + material + ".break", "block." + material + ".step", "block." + material + ".place", "block." + material + ".hit");
    }

    /**
     * Each event is registered by name here; Minecraft's constructor takes ready SoundEvent
     * objects, with volume and pitch first.
     */
    private SoundType(String breakSound, String stepSound, String placeSound, String hitSound) {
        this.breakSound = SoundEvents.register(breakSound);
        this.stepSound = SoundEvents.register(stepSound);
        this.placeSound = SoundEvents.register(placeSound);
        this.hitSound = SoundEvents.register(hitSound);
    }

    /** getBreakSound. */
    public SoundEvent m_56775_() {
        return breakSound;
    }

    /** getStepSound. */
    public SoundEvent m_56776_() {
        return stepSound;
    }

    /** getPlaceSound. */
    public SoundEvent m_56777_() {
        return placeSound;
    }

    /** getHitSound: the sound of a hit while mining it. */
    public SoundEvent m_56778_() {
        return hitSound;
    }
}
