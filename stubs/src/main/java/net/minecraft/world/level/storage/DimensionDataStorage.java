// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, one NBT file per id in its data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import standin.HostLog;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path runDirectory;
    private final String folder;

    /** The data folder is that path (such as world/data) under the run folder. */
    public DimensionDataStorage(Path runDirectory, String folder) {
        this.runDirectory = runDirectory;
        this.folder = folder;
    }

    /** computeIfAbsent: the data of that id, read from its file at the first ask, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String id) {
        SavedData data = cache.get(id);
        if (data == null) {
            data = read(load, id);
            if (data == null) {
                data = create.get();
            }
            cache.put(id, data);
        }
        return (T) data;
    }

    /** get: the data of that id, read from its file at the first ask, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String id) {
        SavedData data = cache.get(id);
        if (data == null) {
            data = read(load, id);
            if (data != null) {
                cache.put(id, data);
            }
        }
        return (T) data;
    }

    private <T extends SavedData> T read(Function<CompoundTag, T> load, String id) {
        Path file = runDirectory.resolve(path(id));
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return load.apply(NbtIo.readCompressed(file).m_128469_("data"));
        } catch (IOException | RuntimeException failure) {
            HostLog.line("host", "error loading saved data " + path(id) + ": " + failure);
            return null;
        }
    }

    /** save: writes each data that changed, one host line per file. */
    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                try {
                    data.save(runDirectory.resolve(path(id)));
                    HostLog.line("saved", path(id));
                } catch (IOException failure) {
                    HostLog.line("host", "error saving " + path(id) + ": " + failure);
                }
            }
        });
    }

    private String path(String id) {
        return folder + "/" + id + ".dat";
    }
}
