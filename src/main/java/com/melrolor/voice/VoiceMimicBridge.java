/*
 * Keeps the set of players who opted in to voice mimicry and forwards calls to one installed
 * Backend, which LocalhostVoicePlugin supplies through install. Each forwarding method reads the
 * volatile backend once into a local, then does nothing or returns false or 0 when none is
 * installed. Turning consent off, or disconnecting, removes the player from the set before the
 * backend deletes their data, so the backend's own hasConsent checks already fail while it
 * deletes.
 */
package com.melrolor.voice;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class VoiceMimicBridge {
    /**
     * A concurrent set, because hasConsent is also read on LocalhostVoicePlugin's playback threads
     * and inside its channel filter.
     */
    private static final Set<UUID> CONSENTED = ConcurrentHashMap.newKeySet();
    private static volatile Backend backend;

    private VoiceMimicBridge() {
    }

    public interface Backend {
        void tick(ServerLevel level);

        boolean forceReplay(ServerPlayer listener);

        void deletePlayerData(UUID playerId);

        int storedClipCount(UUID playerId);
    }

    public static void install(Backend installed) {
        backend = installed;
    }

    public static boolean isAvailable() {
        return backend != null;
    }

    public static boolean hasConsent(UUID playerId) {
        return CONSENTED.contains(playerId);
    }

    public static boolean setConsent(ServerPlayer player, boolean enabled) {
        if (enabled) {
            // Opting in is refused while no backend exists, so the set only gains players when
            // recording can actually happen.
            if (backend == null) {
                player.m_213846_(Component.m_237113_("Simple Voice Chat is not available, so voice mimicry remains disabled.")
                        .m_130940_(ChatFormatting.RED));
                return false;
            }
            CONSENTED.add(player.m_20148_());
            player.m_213846_(Component.m_237113_("Voice mimicry ON: short clips may be held in RAM and replayed during this session. Nothing is saved to disk. Use /voiceconsent off at any time.")
                    .m_130940_(ChatFormatting.YELLOW));
            return true;
        }
        // Turning consent off succeeds even without a backend; the player leaves the set and gets
        // the confirmation either way.
        CONSENTED.remove(player.m_20148_());
        Backend current = backend;
        if (current != null) {
            current.deletePlayerData(player.m_20148_());
        }
        player.m_213846_(Component.m_237113_("Voice mimicry OFF. Every buffered clip from your voice has been deleted.")
                .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Same removal-then-delete order as turning consent off, but without sending the player a
     * message.
     */
    public static void disconnect(UUID playerId) {
        CONSENTED.remove(playerId);
        Backend current = backend;
        if (current != null) {
            current.deletePlayerData(playerId);
        }
    }

    public static void tick(ServerLevel level) {
        Backend current = backend;
        if (current != null) {
            current.tick(level);
        }
    }

    public static boolean forceReplay(ServerPlayer listener) {
        Backend current = backend;
        // Because of the short-circuit order, the backend is never asked to replay for a listener
        // who is not in the consent set.
        return current != null && CONSENTED.contains(listener.m_20148_()) && current.forceReplay(listener);
    }

    public static int storedClipCount(UUID playerId) {
        Backend current = backend;
        return current == null ? 0 : current.storedClipCount(playerId);
    }
}
