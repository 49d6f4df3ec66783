// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its players.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, seed);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.runDirectory(),
                dimension == f_46429_ ? "world/DIM-1/data" : dimension == f_46430_ ? "world/DIM1/data" : "world/data");
    }

    /** getServer. */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage: the level's saved data, under world/data (world/DIM-1/data, world/DIM1/data for nether and end). */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public long m_46467_() {
        return server.gameTime();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** isRaining. */
    public boolean m_46471_() {
        return raining;
    }

    /** getDayTime: the overworld's clock, which every level shares. */
    public long m_46468_() {
        return server.dayTime();
    }

    /** isNight: the sky darkens by 4 or more (the sun's height, more under rain and thunder); never without a daylight cycle. */
    public boolean m_46462_() {
        if (m_46472_() != f_46428_) {
            return false;
        }
        double frac = ((m_46468_() / 24000.0 - 0.25) % 1.0 + 1.0) % 1.0;
        double timeOfDay = (frac * 2.0 + 0.5 - Math.cos(frac * Math.PI) / 2.0) / 3.0;
        double brightness = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * Math.PI * 2.0)));
        double weather = (raining ? 11.0 / 16.0 : 1.0) * (raining && thundering ? 11.0 / 16.0 : 1.0);
        return (int) ((1.0 - brightness * weather) * 11.0) >= 4;
    }

    /** sendParticles: to every player within 32 blocks, one host line for the lot; how many players it reached. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Vec3 at = new Vec3(x, y, z);
        List<String> seenBy = players.stream().filter(player -> player.m_20182_().m_82557_(at) < 32.0 * 32.0)
                .map(player -> player.m_36316_().getName()).toList();
        if (!seenBy.isEmpty()) {
            HostLog.line("particles", count + " " + particle + " at " + at + " seen by " + String.join(", ", seenBy));
        }
        return seenBy.size();
    }

    public void setWeather(boolean rain, boolean thunder) {
        raining = rain;
        thundering = thunder;
        standin.HostLog.line("weather", rain ? thunder ? "thunder" : "rain" : "clear");
    }

    /** tick: the players, then the other entities, move; then each player touches the entities beside it. When every
     *  player has slept 100 ticks the night is over: the clock goes on to the next morning and they wake. */
    public void m_8793_() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.m_8119_();
        }
        List<ServerPlayer> sleepers = players.stream().filter(player -> !player.m_5833_()).toList();
        if (!sleepers.isEmpty() && sleepers.stream().allMatch(player -> player.sleepTimer() >= 100)) {
            long morning = (m_46468_() / 24000L + 1L) * 24000L;
            server.setDayTime(morning);
            HostLog.line("time", "set to " + morning + ", the night slept through");
            sleepers.forEach(Player::stopSleeping);
        }
        for (Entity entity : List.copyOf(entities())) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.m_6084_() && !player.m_5833_()) {
                for (Entity entity : m_6443_(Entity.class, player.m_20191_().m_82377_(1.0, 0.5, 1.0), entity -> !(entity instanceof ServerPlayer))) {
                    entity.m_6123_(player);
                }
            }
        }
    }

    /** getMapData: from the overworld's data storage, or null when there is none. */
    @Override
    public MapItemSavedData m_7489_(String id) {
        return server.m_129783_().m_8895_().m_164858_(MapItemSavedData::load, id);
    }

    /** getEntity(uuid): an entity or player of this level, or null. */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return m_46003_(id);
    }

    /** getSharedSpawnPos: where players respawn, on top of the ground at 0 0. */
    public BlockPos m_220360_() {
        return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    /** Writes the blocks set and the entities that are to be saved to entities.dat beside the level's data (when the server stops). */
    public void saveEntities() {
        ListTag saved = new ListTag();
        for (Entity entity : entities()) {
            if (entity.m_142391_()) {
                saved.add(entity.save(new CompoundTag()));
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", saved);
        root.m_128365_("Blocks", savedBlocks());
        try {
            Files.createDirectories(entitiesFile().getParent());
            NbtIo.writeCompressed(root, entitiesFile());
        } catch (IOException failure) {
            HostLog.line("host", "error saving entities " + entitiesFile() + ": " + failure);
        }
    }

    /** Reads back the blocks and entities saved by saveEntities (when the server starts). */
    public void loadEntities() {
        if (!Files.exists(entitiesFile())) {
            return;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(entitiesFile());
            loadBlocks(root.m_128437_("Blocks", 10));
            ListTag saved = root.m_128437_("Entities", 10);
            for (int index = 0; index < saved.size(); index++) {
                CompoundTag tag = saved.m_128728_(index);
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
                Entity entity = type == null ? null : type.m_20615_(this);
                if (entity != null) {
                    entity.load(tag);
                    m_7967_(entity);
                }
            }
        } catch (IOException failure) {
            HostLog.line("host", "error loading entities " + entitiesFile() + ": " + failure);
        }
    }

    private Path entitiesFile() {
        String folder = m_46472_() == f_46429_ ? "world/DIM-1" : m_46472_() == f_46430_ ? "world/DIM1" : "world";
        return m_7654_().runDirectory().resolve(folder).resolve("entities.dat");
    }
}
