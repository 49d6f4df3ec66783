// Stand-in for Minecraft's SavedData: data kept with a level, written to its file when it changed.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private static final int DATA_VERSION = 3465;
    private boolean dirty;

    /** save: writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty. */
    public void m_77762_() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** save(File): the data under "data" (with the game's DataVersion) as a compressed NBT file; clean after. */
    public void save(Path file) throws IOException {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", DATA_VERSION);
        dirty = false;
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
    }
}
