// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level; the stand-in's level holds the blocks itself.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
