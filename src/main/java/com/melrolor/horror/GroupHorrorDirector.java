/*
 * Runs at most one staged episode at a time: for a chosen witness, a real player in the same level
 * is hidden from them and a WatcherEntity copy of that player is spawned, which every other player
 * in the level is told to hide. Natural starts come from the end-of-tick handler on a randomized
 * schedule, and forced starts come through forceOneMissingPerson; both go through startEpisode.
 * While an episode is active, tickEpisode rechecks its conditions each tick and renews client
 * leases every five ticks. Any failed check or send, and certain logins, logouts or dimension
 * changes, route to cleanup, which sends zero leases and clears the shared active field.
 */
package com.melrolor.horror;

import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public final class GroupHorrorDirector {

    /**
     * Inclusive bounds on how many eligible players must share the witness's level, checked at
     * start and again on every tick.
     */
    private static final int MIN_REAL_PLAYERS = 3;
    private static final int MAX_REAL_PLAYERS = 6;
    private static final int MIN_DURATION_SECONDS = 12;
    private static final int MAX_DURATION_SECONDS = 25;
    /**
     * Added to every lease so a client keeps the hide across the gap between renewals; a 240-tick
     * episode sends a 300-tick first lease.
     */
    private static final int LEASE_SAFETY_TICKS = 60;
    private static final long NATURAL_DELAY_MIN = 12_000L;
    private static final long NATURAL_DELAY_MAX = 21_600L;

    /**
     * The single running episode, or null; startEpisode refuses while it is set.
     */
    private static ActiveEpisode active;
    /**
     * Long.MIN_VALUE means no natural attempt is scheduled; the first tick after startup or stop
     * only schedules one.
     */
    private static long nextNaturalAttempt = Long.MIN_VALUE;
    /**
     * Guards initialize so the listeners are registered once even if it is called again.
     */
    private static boolean initialized;

    private GroupHorrorDirector() {
    }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(GroupHorrorDirector::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(GroupHorrorDirector::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(GroupHorrorDirector::onPlayerLogin);
        MinecraftForge.EVENT_BUS.addListener(GroupHorrorDirector::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(GroupHorrorDirector::onPlayerChangedDimension);
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts on the END phase only, so each server tick does the work once.
        if (event.phase == TickEvent.Phase.END) tickServer(event.getServer());
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Static fields outlive a server instance, so the episode is closed and the schedule reset
        // before a later server reuses them.
        cleanup(event.getServer(), active);
        active = null;
        nextNaturalAttempt = Long.MIN_VALUE;
    }

    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Any player's login ends a running episode, whoever logs in.
            if (active != null) cleanup(player.m_20194_(), active);
        }
    }

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ActiveEpisode episode = active;
        // Only the witness or the missing player logging out matters here; other departures are
        // caught by the player-count check in tickEpisode.
        if (episode != null && (episode.witness.equals(player.m_20148_())
                || episode.missing.equals(player.m_20148_()))) {
            cleanup(player.m_20194_(), episode);
        }
    }

    private static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ActiveEpisode episode = active;
        if (episode == null) return;
        // Ends the episode if either participant moves, or if anyone leaves or enters the
        // episode's level.
        if (episode.witness.equals(player.m_20148_())
                || episode.missing.equals(player.m_20148_())
                || episode.level.m_46472_().equals(event.getFrom())
                || episode.level.m_46472_().equals(event.getTo())) {
            cleanup(player.m_20194_(), episode);
        }
    }

    public static boolean forceOneMissingPerson(ServerPlayer witness) {
        return startEpisode(witness, true);
    }

    private static void tickServer(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        ActiveEpisode episode = active;
        if (episode != null) {
            tickEpisode(server, episode, now);
            return;
        }

        RandomSource random = server.m_129783_().f_46441_;
        if (nextNaturalAttempt == Long.MIN_VALUE) {
            nextNaturalAttempt = now + naturalDelay(random);
            return;
        }
        if (now < nextNaturalAttempt) return;
        // Rescheduling before trying means a skipped or failed attempt waits a full new delay
        // rather than retrying every tick.
        nextNaturalAttempt = now + naturalDelay(random);
        List<ServerPlayer> group = realPlayers(server);
        // Even when due, an attempt proceeds only when m_188503_(4) returns 0.
        if (group.isEmpty() || random.m_188503_(4) != 0) return;

        // Wraps around from a random start: with 4 players and start 2 it tries indices 2, 3, 0,
        // 1, stopping at the first successful start.
        int start = random.m_188503_(group.size());
        for (int offset = 0; offset < group.size(); offset++) {
            if (startEpisode(group.get((start + offset) % group.size()), false)) return;
        }
    }

    private static boolean startEpisode(ServerPlayer witness, boolean forced) {
        if (active != null || !eligible(witness)
                || !ServerPlayNetworking.canSend(witness, MelroLor.HIDE_PLAYER_PACKET)) {
            return false;
        }
        MinecraftServer server = witness.m_20194_();
        if (server == null) return false;

        List<ServerPlayer> group = realPlayers(server);
        if (group.stream().noneMatch(player -> player.m_20148_().equals(witness.m_20148_()))) {
            return false;
        }
        // Every other player in the level must be able to receive the hide packet.
        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            if (!viewer.m_20148_().equals(witness.m_20148_())
                    && viewer.m_284548_() == witness.m_284548_()
                    && !ServerPlayNetworking.canSend(viewer, MelroLor.HIDE_PLAYER_PACKET)) {
                return false;
            }
        }

        List<ServerPlayer> localGroup = group.stream()
                .filter(player -> player.m_284548_() == witness.m_284548_())
                .toList();
        // Counts only eligible players in the witness's level; two or seven there refuses the
        // start.
        if (localGroup.size() < MIN_REAL_PLAYERS || localGroup.size() > MAX_REAL_PLAYERS) {
            return false;
        }
        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : localGroup) {
            if (player.m_20148_().equals(witness.m_20148_())
                    || player.m_284548_() != witness.m_284548_()) continue;
            double distance = witness.m_20280_(player);
            // Natural starts need a m_20280_ value of at least 144 and a failed m_142582_ check;
            // forced starts accept 100 and up, needing the failed check only below 576. Both cap
            // at 3,136.
            boolean safeSeparation = forced
                    ? distance >= 100.0D && (distance >= 576.0D || !witness.m_142582_(player))
                    : distance >= 144.0D && !witness.m_142582_(player);
            if (safeSeparation && distance <= 3_136.0D) {
                candidates.add(player);
            }
        }
        if (candidates.isEmpty()) return false;

        RandomSource random = witness.m_217043_();
        // With a draw bound of 14, 12 seconds gives 240 ticks and 240 / 4 + 1 = 61 requested
        // frames.
        int seconds = MIN_DURATION_SECONDS
                + random.m_188503_(MAX_DURATION_SECONDS - MIN_DURATION_SECONDS + 1);
        int durationTicks = seconds * 20;
        int requestedFrames = durationTicks / 4 + 1;
        int first = random.m_188503_(candidates.size());
        for (int offset = 0; offset < candidates.size(); offset++) {
            ServerPlayer missing = candidates.get((first + offset) % candidates.size());
            WatcherEntity fake = WatcherDirector.prepareRecentReplayCopy(
                    missing, requestedFrames);
            if (fake == null) continue;
            fake.setPrivateReplayWitness(witness.m_20148_());
            // A copy that is too far, too close on a natural start, or failing m_45786_ is removed
            // with m_146870_ before the next candidate is tried.
            if (fake.m_20280_(witness) > 6_400.0D
                    || (!forced && fake.m_20280_(witness) < 25.0D)
                    || !witness.m_284548_().m_45786_(fake)) {
                fake.m_146870_();
                continue;
            }
            // The pacing claim is taken only once a usable copy exists; if it is refused, the
            // whole start fails rather than moving on to other candidates.
            if (!forced && !UneasePacing.claimNatural(witness)) {
                fake.m_146870_();
                return false;
            }

            UUID episodeId = UUID.randomUUID();
            long now = server.m_129783_().m_46467_();
            ActiveEpisode episode = new ActiveEpisode(episodeId, witness.m_20148_(),
                    missing.m_20148_(), fake, witness.m_284548_(),
                    now + durationTicks);
            // Packets go out before the copy is added with m_7967_, and active is set last, so
            // cleanup can undo any failure along the way.
            int lease = durationTicks + LEASE_SAFETY_TICKS;
            for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
                if (viewer.m_20148_().equals(witness.m_20148_())
                        || viewer.m_284548_() != episode.level) continue;
                if (!sendVisibility(viewer, fake.m_20148_(), lease, episodeId)) {
                    cleanup(server, episode);
                    return false;
                }
            }
            if (!sendVisibility(witness, missing.m_20148_(), lease, episodeId)) {
                cleanup(server, episode);
                return false;
            }
            if (!witness.m_284548_().m_7967_(fake)) {
                cleanup(server, episode);
                return false;
            }
            active = episode;
            if (forced) UneasePacing.reserveAfter(witness);
            return true;
        }
        return false;
    }

    private static void tickEpisode(MinecraftServer server, ActiveEpisode episode, long now) {
        // Skips a stale episode that is closed or is no longer the active one.
        if (episode.closed || active != episode) return;
        ServerPlayer witness = server.m_6846_().m_11259_(episode.witness);
        ServerPlayer missing = server.m_6846_().m_11259_(episode.missing);
        int local = (int) realPlayers(server).stream()
                .filter(player -> player.m_284548_() == episode.level)
                .count();
        // Infinity is used when either player is offline, which avoids a null dereference; such an
        // episode then ends on the null checks below.
        double realDistance = witness != null && missing != null
                ? witness.m_20280_(missing) : Double.POSITIVE_INFINITY;
        if (now >= episode.endsAt || witness == null || missing == null
                || !eligible(witness) || !eligible(missing)
                || witness.m_284548_() != episode.level
                || missing.m_284548_() != episode.level
                || local < MIN_REAL_PLAYERS || local > MAX_REAL_PLAYERS
                || episode.fake.m_213877_()
                || episode.fake.m_9236_() != episode.level
                || realDistance < 100.0D
                || (realDistance < 576.0D && witness.m_142582_(missing))) {
            cleanup(server, episode);
            return;
        }

        // Leases are renewed every five ticks so clients drop the hide if the server stops sending.
        if (now % 5L == 0L) {
            // remaining is kept at 1 or more so a renewal never sends the zero lease that cleanup
            // uses; with endsAt 1000 and now 995 the lease is 5 + 60 = 65.
            long remaining = Math.max(1L, episode.endsAt - now);
            int lease = (int) Math.min(Integer.MAX_VALUE,
                    remaining + LEASE_SAFETY_TICKS);
            if (!sendVisibility(witness, episode.missing, lease, episode.id)) {
                cleanup(server, episode);
                return;
            }
            for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
                if (viewer.m_20148_().equals(episode.witness)) continue;
                // refreshFakeLease returns true for viewers in other levels, so only a failed send
                // within the episode's level ends it.
                if (!refreshFakeLease(viewer, episode) && viewer.m_284548_() == episode.level) {
                    cleanup(server, episode);
                    return;
                }
            }
        }
    }

    private static boolean refreshFakeLease(ServerPlayer viewer, ActiveEpisode episode) {
        // True means the send succeeded or there was nothing to send; false means the send was
        // impossible.
        if (episode == null || episode.closed || viewer == null
                || viewer.m_20148_().equals(episode.witness)) return true;
        if (viewer.m_284548_() != episode.level) return true;
        if (!ServerPlayNetworking.canSend(viewer, MelroLor.HIDE_PLAYER_PACKET)) {
            return false;
        }
        MinecraftServer server = viewer.m_20194_();
        if (server == null) return false;
        long remaining = Math.max(1L, episode.endsAt - server.m_129783_().m_46467_());
        int lease = (int) Math.min(Integer.MAX_VALUE, remaining + LEASE_SAFETY_TICKS);
        return sendVisibility(viewer, episode.fake.m_20148_(), lease, episode.id);
    }

    private static void cleanup(MinecraftServer server, ActiveEpisode episode) {
        // closed makes cleanup take effect once per episode; later calls return at once.
        if (server == null || episode == null || episode.closed) return;
        episode.closed = true;
        // active is cleared only if it still refers to this episode, so undoing an unpublished
        // episode from startEpisode leaves the field alone.
        if (active == episode) active = null;
        if (!episode.fake.m_213877_()) episode.fake.m_146870_();
        // A zero lease lifts the hide on the client.
        ServerPlayer witness = server.m_6846_().m_11259_(episode.witness);
        if (witness != null) sendVisibility(witness, episode.missing, 0, episode.id);
        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            sendVisibility(viewer, episode.fake.m_20148_(), 0, episode.id);
        }
    }

    private static boolean sendVisibility(ServerPlayer viewer, UUID subject,
                                          int durationTicks, UUID episode) {
        // Returns false without sending on any null argument or when the viewer can't receive the
        // packet; cleanup ignores the result.
        if (viewer == null || subject == null || episode == null
                || !ServerPlayNetworking.canSend(viewer, MelroLor.HIDE_PLAYER_PACKET)) {
            return false;
        }
        // Payload order: subject UUID, then lease ticks clamped to zero or more, then the episode
        // UUID.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130077_(subject);
        buffer.m_130130_(Math.max(0, durationTicks));
        buffer.m_130077_(episode);
        ServerPlayNetworking.send(viewer, MelroLor.HIDE_PLAYER_PACKET, buffer);
        return true;
    }

    private static boolean eligible(ServerPlayer player) {
        return player != null && player.m_6084_() && !player.m_5833_();
    }

    private static List<ServerPlayer> realPlayers(MinecraftServer server) {
        return server.m_6846_().m_11314_().stream()
                .filter(GroupHorrorDirector::eligible)
                .toList();
    }

    private static long naturalDelay(RandomSource random) {
        // The bound is 21,600 - 12,000 + 1 = 9,601, so draws of 0 to 9,600 give delays of 12,000
        // to 21,600 ticks.
        return NATURAL_DELAY_MIN + random.m_188503_(
                (int) (NATURAL_DELAY_MAX - NATURAL_DELAY_MIN + 1L));
    }

    /**
     * Fixed details of one episode, plus the closed flag that cleanup sets.
     */
    private static final class ActiveEpisode {
        private final UUID id;
        private final UUID witness;
        private final UUID missing;
        private final WatcherEntity fake;
        private final ServerLevel level;
        private final long endsAt;
        private boolean closed;

        private ActiveEpisode(UUID id, UUID witness, UUID missing,
                              WatcherEntity fake, ServerLevel level, long endsAt) {
            this.id = id;
            this.witness = witness;
            this.missing = missing;
            this.fake = fake;
            this.level = level;
            this.endsAt = endsAt;
        }
    }
}
