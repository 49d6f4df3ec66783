// Stand-in for Minecraft's Heightmap: the kinds of column heights a level answers.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** Types: which blocks count as the top of a column (here every block but air). */
    public enum Types {
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
