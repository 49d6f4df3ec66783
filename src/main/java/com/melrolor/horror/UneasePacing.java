/*
 * Rate-limits natural scare events per player with a randomized cooldown held in a static map
 * keyed by player UUID. claimNatural grants a slot only once the player's cooldown has passed, and
 * then starts a new one. reserveAfter extends the cooldown without granting anything. The two
 * listeners that initialize registers drop a player's entry on logout and clear every entry when
 * the server stops.
 */
package com.melrolor.horror;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class UneasePacing {
    /**
     * Cooldown bounds are 20 × 180 = 3600 and 20 × 300 = 6000, in the same units as the value read
     * as now.
     */
    private static final int QUIET_MIN = 20 * 180;
    private static final int QUIET_MAX = 20 * 300;
    private static final Map<UUID, Long> QUIET_UNTIL = new HashMap<>();

    private static boolean initialized;

    private UneasePacing() {
    }

    public static void initialize() {
        // Guard keeps the listeners from being registered a second time if initialize is called
        // again.
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(UneasePacing::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(UneasePacing::onServerStopped);
    }

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        QUIET_UNTIL.remove(event.getEntity().m_20148_());
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        QUIET_UNTIL.clear();
    }

    public static boolean claimNatural(ServerPlayer player) {
        if (player == null || player.m_5833_()) {
            return false;
        }
        long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
        // A player with no entry gets Long.MIN_VALUE, so the first claim always passes the check
        // below.
        long quietUntil = QUIET_UNTIL.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
        if (now < quietUntil) {
            return false;
        }
        // m_188503_ is given QUIET_MAX - QUIET_MIN + 1 = 2401, so if it yields 0 to 2400 the
        // cooldown spans 3600 to 6000 inclusive.
        int quiet = QUIET_MIN + player.m_217043_().m_188503_(QUIET_MAX - QUIET_MIN + 1);
        QUIET_UNTIL.put(player.m_20148_(), now + quiet);
        return true;
    }

    public static void reserveAfter(ServerPlayer player) {
        if (player == null) {
            return;
        }
        long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
        int quiet = QUIET_MIN + player.m_217043_().m_188503_(QUIET_MAX - QUIET_MIN + 1);
        // Math::max keeps whichever end is later, so a longer cooldown already set by claimNatural
        // is never shortened here; a player with no entry simply gets now + quiet.
        QUIET_UNTIL.merge(player.m_20148_(), now + quiet, Math::max);
    }
}
