// Stand-in for Minecraft's ChunkPos: the position of one 16 x 16 column of blocks.
package net.minecraft.world.level;

public class ChunkPos {
    private final int x;
    private final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    /** asLong: x in the low 32 bits, z in the high 32 bits. */
    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getMinBlockX. */
    public int m_45604_() {
        return x << 4;
    }

    /** getMinBlockZ. */
    public int m_45605_() {
        return z << 4;
    }

    /** getMaxBlockX. */
    public int m_45608_() {
        return (x << 4) + 15;
    }

    /** getMiddleBlockX. */
    public int m_151390_() {
        return (x << 4) + 8;
    }

    /** getMiddleBlockZ. */
    public int m_151393_() {
        return (z << 4) + 8;
    }

    /** getMaxBlockZ. */
    public int m_45609_() {
        return (z << 4) + 15;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos c && x == c.x && z == c.z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
