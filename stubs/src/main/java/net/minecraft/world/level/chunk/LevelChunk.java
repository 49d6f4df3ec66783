// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level; in the stand-in every chunk is loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    /** getPos. */
    public ChunkPos m_7697_() {
        return pos;
    }
}
