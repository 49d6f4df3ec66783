/*
 * Tracks which other players should be hidden on this client and for how long. Entries are keyed
 * by player and then by episode id, so separate hide requests for one player expire on their own.
 * They arrive from a server packet or from the public hide and show methods, and each client tick
 * counts every episode down and drops it when it runs out. The table belongs to the level and
 * dimension last observed; a change of either, a login, a disconnect or leaving the world clears
 * it.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class MissingPersonClient {
    /**
     * Cap for any stored countdown; 36,000 ticks is 30 minutes at 20 ticks per second.
     */
    private static final int MAX_HIDE_TICKS = 36_000;
    public static final UUID LEGACY_EPISODE = new UUID(0L, 0L);
    /**
     * Player id to episode id to remaining ticks; an inner map is removed once empty, so a present
     * player key always has at least one episode.
     */
    private static final Map<UUID, Map<UUID, Integer>> HIDDEN = new HashMap<>();

    private static ClientLevel observedLevel;
    private static ResourceKey<Level> observedDimension;
    private static boolean initialized;

    private MissingPersonClient() {
    }

    public static void initialize() {
        // Keeps the receiver from being registered twice.
        if (initialized) {
            return;
        }
        initialized = true;
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.HIDE_PLAYER_PACKET,
                (client, handler, buffer, responseSender) -> {
                    UUID playerId = buffer.m_130259_();
                    int ticks = buffer.m_130242_();
                    // Packets without an episode id fall back to the legacy episode.
                    UUID episodeId = buffer.readableBytes() >= 16
                            ? buffer.m_130259_()
                            : LEGACY_EPISODE;
                    client.execute(() -> apply(client, playerId, episodeId, ticks));
                }
        );
    }

    public static void onClientTick(Minecraft client) {
        tick(client);
    }

    public static void onLogin(Minecraft client) {
        reset(client);
    }

    public static void onDisconnect() {
        reset(null);
    }

    public static boolean hide(UUID playerId, int ticks) {
        return hide(playerId, LEGACY_EPISODE, ticks);
    }

    public static boolean hide(UUID playerId, UUID episodeId, int ticks) {
        // Raises zero or negative counts to 1, so this overload hides for at least one tick
        // instead of taking apply's removal path.
        return apply(Minecraft.m_91087_(), playerId, episodeId, Math.max(1, ticks));
    }

    public static boolean show(UUID playerId) {
        return show(playerId, LEGACY_EPISODE);
    }

    public static boolean show(UUID playerId, UUID episodeId) {
        Map<UUID, Integer> episodes = HIDDEN.get(playerId);
        // remove yields null for an absent episode, so an unknown player and an unknown episode
        // both give false.
        if (episodes == null || episodes.remove(sanitizeEpisode(episodeId)) == null) {
            return false;
        }
        if (episodes.isEmpty()) {
            HIDDEN.remove(playerId);
        }
        return true;
    }

    public static boolean isHidden(UUID playerId) {
        Map<UUID, Integer> episodes = HIDDEN.get(playerId);
        return episodes != null && !episodes.isEmpty();
    }

    public static boolean isTabHidden(UUID playerId) {
        Map<UUID, Integer> episodes = HIDDEN.get(playerId);
        // Only the legacy episode counts here; a player hidden solely under other episodes is
        // hidden but not tab-hidden.
        return episodes != null && episodes.containsKey(LEGACY_EPISODE);
    }

    /**
     * Reports the longest remaining episode, or 0 for a player with no entry.
     */
    public static int remainingTicks(UUID playerId) {
        Map<UUID, Integer> episodes = HIDDEN.get(playerId);
        if (episodes == null) {
            return 0;
        }
        int maximum = 0;
        for (int remainingTicks : episodes.values()) {
            maximum = Math.max(maximum, remainingTicks);
        }
        return maximum;
    }

    public static void clear() {
        HIDDEN.clear();
    }

    private static boolean apply(Minecraft client, UUID playerId, UUID episodeId, int ticks) {
        if (client == null || client.f_91073_ == null || client.f_91074_ == null || playerId == null) {
            return false;
        }
        // Clears the table first if the level or dimension changed, so new entries never mix with
        // those from an earlier world.
        synchronizeWorld(client);
        // The local player is never stored; any entry for it is dropped and the call returns
        // false.
        if (playerId.equals(client.f_91074_.m_20148_())) {
            HIDDEN.remove(playerId);
            return false;
        }

        UUID sanitizedEpisode = sanitizeEpisode(episodeId);
        // A non-positive count acts as a show for that episode.
        if (ticks <= 0) {
            return show(playerId, sanitizedEpisode);
        }
        HIDDEN.computeIfAbsent(playerId, ignored -> new HashMap<>())
                .put(sanitizedEpisode, Math.min(ticks, MAX_HIDE_TICKS));
        return true;
    }

    private static void tick(Minecraft client) {
        if (client.f_91073_ == null || client.f_91074_ == null) {
            reset(null);
            return;
        }
        // After a world change the table is cleared and nothing counts down on that tick.
        if (client.f_91073_ != observedLevel || !Objects.equals(client.f_91073_.m_46472_(), observedDimension)) {
            reset(client);
            return;
        }

        Iterator<Map.Entry<UUID, Map<UUID, Integer>>> playerIterator = HIDDEN.entrySet().iterator();
        while (playerIterator.hasNext()) {
            Map.Entry<UUID, Map<UUID, Integer>> playerEntry = playerIterator.next();
            if (playerEntry.getKey().equals(client.f_91074_.m_20148_())) {
                playerIterator.remove();
                continue;
            }

            Iterator<Map.Entry<UUID, Integer>> episodeIterator = playerEntry.getValue().entrySet().iterator();
            while (episodeIterator.hasNext()) {
                Map.Entry<UUID, Integer> episodeEntry = episodeIterator.next();
                // An entry at 1 is removed instead of reaching 0; one stored at 3 is decremented
                // twice and removed on the third tick.
                if (episodeEntry.getValue() <= 1) {
                    episodeIterator.remove();
                } else {
                    episodeEntry.setValue(episodeEntry.getValue() - 1);
                }
            }
            if (playerEntry.getValue().isEmpty()) {
                playerIterator.remove();
            }
        }
    }

    private static void synchronizeWorld(Minecraft client) {
        if (client.f_91073_ != observedLevel
                || !Objects.equals(client.f_91073_.m_46472_(), observedDimension)) {
            reset(client);
        }
    }

    private static void reset(Minecraft client) {
        HIDDEN.clear();
        // After a null reset the observed level is null, so the next tick or apply inside a world
        // sees a mismatch and records the current one.
        observedLevel = client == null ? null : client.f_91073_;
        observedDimension = observedLevel == null ? null : observedLevel.m_46472_();
    }

    private static UUID sanitizeEpisode(UUID episodeId) {
        return episodeId == null ? LEGACY_EPISODE : episodeId;
    }
}
