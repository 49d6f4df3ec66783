// Stand-in for Minecraft's ClientLevel: the local client's view of a dimension: the blocks of the server's level of that
// dimension, save those the client alone was made to see (until the server changes that block), and the entities the
// server would send this player (handed out as the server's own objects; players as client copies).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel server;
    private final ServerPlayer viewer;
    /** Blocks this client alone sees: what it shows, and the server's block it covers. */
    private final Map<BlockPos, BlockState[]> ghosts = new HashMap<>();
    private final Map<BlockPos, SignCopy> signs = new HashMap<>();
    private final Map<UUID, RemotePlayer> remotePlayers = new LinkedHashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Map<Integer, String> cracks = new HashMap<>();

    public ClientLevel(Minecraft minecraft, ServerLevel server, ServerPlayer viewer) {
        super(server.m_46472_(), 0L, true);
        this.minecraft = minecraft;
        this.server = server;
        this.viewer = viewer;
    }

    /** The server's level this one shows. */
    public ServerLevel serverLevel() {
        return server;
    }

    /** The players' copies follow the server's players that this player is sent. */
    public void tick() {
        players.clear();
        for (ServerPlayer player : server.m_6907_()) {
            if (player == viewer && minecraft.f_91074_ != null && minecraft.f_91074_.f_108545_ == this) {
                players.add(minecraft.f_91074_);
            } else if (player != viewer && player.m_6459_(viewer)) {
                RemotePlayer copy = remotePlayers.computeIfAbsent(player.m_20148_(), id -> new RemotePlayer(this, player));
                copy.copyFromServer();
                players.add(copy);
            }
        }
        remotePlayers.values().removeIf(copy -> !players.contains(copy));
    }

    /** getGameTime: the server's. */
    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    /** players. */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }

    /** entitiesForRendering: the players, then the server's entities this player is sent. */
    public Iterable<Entity> m_104735_() {
        List<Entity> shown = new ArrayList<>(players);
        for (Entity entity : server.entities()) {
            if (!entity.m_213877_() && entity.m_6459_(viewer)) {
                shown.add(entity);
            }
        }
        return shown;
    }

    /** getEntity(id): among those it was sent. */
    @Override
    public Entity m_6815_(int id) {
        for (Entity entity : m_104735_()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    /** getBlockState: the block this client alone sees there, else the server's. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState real = server.m_8055_(pos);
        BlockState[] ghost = ghosts.get(pos);
        if (ghost == null) {
            return real;
        }
        if (ghost[1] != real) {
            ghosts.remove(pos);
            return real;
        }
        return ghost[0];
    }

    /** setBlock: a block only this client sees, until the server changes that block. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.m_7949_();
        if (!m_46805_(at) || m_8055_(at) == state) {
            return false;
        }
        BlockState real = server.m_8055_(at);
        if (state == real) {
            ghosts.remove(at);
        } else {
            ghosts.put(at, new BlockState[] {state, real});
        }
        HostLog.line("block -> " + minecraft.playerName(), m_46472_().m_135782_().m_135815_() + " " + at + " = " + state
                + (state == real ? " (as on the server again)" : " (this client only)"));
        return true;
    }

    /** getBlockEntity: the server's, but a sign is this client's own copy, made again when the server changes its text. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity real = server.m_7702_(pos);
        BlockPos at = pos.m_7949_();
        if (!(real instanceof SignBlockEntity sign)) {
            signs.remove(at);
            return real;
        }
        SignCopy known = signs.get(at);
        if (known == null || known.source() != sign || !known.front().equals(sign.m_277142_()) || !known.back().equals(sign.m_277159_())) {
            SignBlockEntity copy = new SignBlockEntity(at, sign.m_58900_());
            copy.m_276956_(sign.m_277142_(), true);
            copy.m_276956_(sign.m_277159_(), false);
            copy.setLevel(this);
            known = new SignCopy(sign, sign.m_277142_(), sign.m_277159_(), copy);
            signs.put(at, known);
        }
        return known.copy();
    }

    /** destroyBlockProgress: cracks this client shows. */
    @Override
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        String shown = pos + (progress >= 0 && progress < 10 ? " stage " + progress : " cleared");
        if (!shown.equals(cracks.put(breakerId, shown))) {
            HostLog.line("block cracks -> " + minecraft.playerName(), shown);
        }
    }

    /** playLocalSound: heard on this client only. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        minecraft.m_91106_().play(sound, source, new Vec3(x, y, z), volume, pitch);
    }

    /** playSound(except, pos, ...): the local player's own sounds play on its client. */
    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound(except, x, y, z, ...). */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == minecraft.f_91074_) {
            m_7785_(x, y, z, sound, source, volume, pitch, false);
        }
    }

    /** addParticle: shown by this client's particle engine. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    /** getMapData: as the server sent it. */
    @Override
    public MapItemSavedData m_7489_(String id) {
        return server.m_7489_(id);
    }

    private record SignCopy(SignBlockEntity source, SignText front, SignText back, SignBlockEntity copy) {
    }
}
