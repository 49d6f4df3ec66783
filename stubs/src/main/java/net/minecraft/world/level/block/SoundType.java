// Stand-in for Minecraft's SoundType: the break, step and place sounds of a material.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");

    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;

    private SoundType(String material) {
        this.breakSound = SoundEvents.register("block." + material + ".break");
        this.stepSound = SoundEvents.register("block." + material + ".step");
        this.placeSound = SoundEvents.register("block." + material + ".place");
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
}
