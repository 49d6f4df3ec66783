// Stand-in for Minecraft's FluidState: the fluid in a block (water, lava, or none).
package net.minecraft.world.level.material;

public final class FluidState {
    /** Fluids.EMPTY's state. */
    public static final FluidState EMPTY = new FluidState("empty");
    /** Fluids.WATER's source state. */
    public static final FluidState WATER = new FluidState("water");
    /** Fluids.LAVA's source state. */
    public static final FluidState LAVA = new FluidState("lava");

    private final String name;

    private FluidState(String name) {
        this.name = name;
    }

    /** isEmpty. */
    public boolean m_76178_() {
        return this == EMPTY;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
