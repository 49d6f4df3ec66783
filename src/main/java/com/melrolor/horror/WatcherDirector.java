package com.melrolor.horror;
import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;
import com.melrolor.voice.VoiceMimicBridge;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class WatcherDirector {
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();

    private static UUID activeTarget;

    private static long nextTargetSwitch;

    private static long nextSharedEvent;

    private static int targetChanges;

    private static final UUID LOCALHOST_PROFILE_ID =
            UUID.nameUUIDFromBytes("the_world_remembers:localhost".getBytes(StandardCharsets.UTF_8));

    private static ServerPlayer tabListGhost;

    private record EvidenceSign(BlockPos pos, UUID target, String[] targetLines) {}

    private static final List<EvidenceSign> EVIDENCE_SIGNS = new ArrayList<>();

    private record PendingFakeChat(UUID viewer, long dueTime, String sender, String message) {}

    private static final List<PendingFakeChat> PENDING_FAKE_CHAT = new ArrayList<>();

    private record PendingBlockCorrection(BlockPos pos, BlockState placedState,
                                          BlockState originalState, long dueTime) {}

    private static final List<PendingBlockCorrection> PENDING_BLOCK_CORRECTIONS = new ArrayList<>();

    private record PendingReconnect(UUID target, UUID viewer, long dueTime) {}

    private static final List<PendingReconnect> PENDING_RECONNECTS = new ArrayList<>();

    private static final Map<ServerLevel, Map<Long, Long>> AVOIDED_CHUNKS =
            new WeakHashMap<>();

    private static final String[] SOLO_FRIEND_NAMES = {
            "MossyKey", "quietorbit", "BirchSignal", "LateMiner", "north_window",
            "OldSpawn", "CaveLunch", "stoneagain", "SleepyAxe", "secondtorch",
    };

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
    };

    private static final class DeathSnapshot {
        private final Vec3 position;
        private final float yaw;
        private final float pitch;
        private final ItemStack[] equipment;
        private final List<WatcherEntity.ReplayFrame> recentFrames;
        private boolean confirmed;
        private boolean distorted;

        private DeathSnapshot(Vec3 position, float yaw, float pitch,
                              ItemStack[] equipment,
                              List<WatcherEntity.ReplayFrame> recentFrames) {
            this.position = position;
            this.yaw = yaw;
            this.pitch = pitch;
            this.equipment = equipment;
            this.recentFrames = recentFrames;
        }
    }

    private static final Map<UUID, DeathSnapshot> PENDING_DEATHS = new HashMap<>();

    private static final Set<String> DISTORTED_DEATH_NAMES = new HashSet<>();

    private static final String[][] SIGN_MESSAGES = {
            {"YOU CAME BACK", "", "", ""},
            {"THIS IS NOT", "YOUR HOME", "ANYMORE", ""},
            {"I KEPT WATCH", "WHILE YOU", "WERE GONE", ""},
            {"YOU LIVE HERE", "OFTEN", "", ""},
            {"THE WORLD", "KNOWS THIS", "PLACE NOW", ""},
            {"I MOVED IT", "YOU JUST DID", "NOT NOTICE", ""},
            {"CHECK AGAIN", "IT WAS THERE", "BEFORE", ""},
            {"THEY SAW", "SOMETHING ELSE", "", ""},
            {"ONLY YOU", "CAN READ THIS", "", ""},
            {"ASK THEM", "WHAT THIS SAYS", "", ""},
            {"YOUR FRIEND", "DOES NOT SEE", "THIS VERSION", ""},
            {"STOP COUNTING", "YOUR ITEMS", "", ""},
            {"I PUT IT BACK", "SOMEWHERE ELSE", "", ""},
            {"YOU SEARCHED", "THAT CHEST", "ALREADY", ""},
            {"I KNOW WHICH", "BED IS YOURS", "", ""},
            {"DO NOT SLEEP", "FACING THE", "WINDOW", ""},
            {"THE DOOR WAS", "OPEN BEFORE", "YOU ARRIVED", ""},
            {"YOU LEFT", "THE TORCHES", "LIKE THAT", ""},
            {"I FINISHED", "YOUR TUNNEL", "", ""},
            {"MINE ONE MORE", "BLOCK", "", ""},
            {"THERE IS SPACE", "BEHIND THIS", "WALL", ""},
            {"I HEARD YOU", "UNDERGROUND", "", ""},
            {"THE CAVE", "REPEATS YOUR", "FOOTSTEPS", ""},
            {"YOU MISSED", "THE OTHER", "TUNNEL", ""},
            {"I TOOK THE ORE", "BEFORE YOU", "SAW IT", ""},
            {"THE BATS KNOW", "THE WAY OUT", "", ""},
            {"YOUR BASE IS", "QUIETER WHEN", "YOU LEAVE", ""},
            {"I USED YOUR", "BLOCKS", "", ""},
            {"YOU BUILT", "HALF OF THIS", "", ""},
            {"I REMEMBER", "YOUR OLD SKIN", "", ""},
            {"THAT WAS YOUR", "NAME ONCE", "", ""},
            {"I CAN LOOK", "LIKE ANY OF", "YOU", ""},
            {"DO NOT FOLLOW", "THE PRINTS", "", ""},
            {"THE TRAIL ENDS", "BEFORE I DO", "", ""},
            {"I STOOD WITH", "THE ANIMALS", "", ""},
            {"THEY DID NOT", "RUN FROM ME", "", ""},
            {"I COPIED", "EVERY STEP", "", ""},
            {"TURN AROUND", "MORE SLOWLY", "", ""},
            {"I CROUCHED", "WHEN YOU", "LOOKED", ""},
            {"YOU SAW ME", "MOVE THIS TIME", "", ""},
            {"YOUR ARMOR", "STILL FITS", "", ""},
            {"YOU DROPPED IT", "I KEPT IT", "", ""},
            {"I WAS HOLDING", "YOUR PICKAXE", "", ""},
            {"LISTEN FOR", "ONE EXTRA", "FOOTSTEP", ""},
            {"COUNT THE", "PLAYERS AGAIN", "", ""},
            {"ONE NAME IS", "BORROWED", "", ""},
            {"THE TAB LIST", "IS NOT THE", "WORLD", ""},
            {"THE PHOTO", "WAS NOT TAKEN", "ALONE", ""},
            {"I WAS CLOSER", "THAN THE", "CAMERA", ""},
            {"YOU LOOKED", "DIRECTLY AT", "NOTHING", ""},
            {"THE WINDOW", "LOOKS BOTH", "WAYS", ""},
            {"I OPENED IT", "FROM INSIDE", "", ""},
            {"SOMEONE USED", "YOUR FURNACE", "", ""},
            {"THE FUEL DID", "NOT BURN", "", ""},
            {"YOUR FARM", "GREW WRONG", "", ""},
            {"I REPLANTED", "WHAT I NEEDED", "", ""},
            {"THE WORLD", "SAVES ME TOO", "", ""},
            {"YOU CANNOT", "LOG ME OUT", "", ""},
            {"LOCALHOST", "IS NOT A NAME", "IT IS A PLACE", ""},
            {"YOU ARE", "CONNECTED TO", "ME", ""},
            {"THIS CHUNK", "LOADED BEFORE", "YOU DID", ""},
            {"I HAVE YOUR", "COORDINATES", "", ""},
            {"WE DISAGREE", "ABOUT WHERE", "HOME IS", ""},
            {"KEEP THIS SIGN", "THE OTHERS", "WILL DENY IT", ""},
    };

    private static final String[][] OTHER_PLAYER_SIGN_MESSAGES = {
            {"WELCOME HOME", "", "", ""},
            {"COMMUNITY", "STORAGE", "", ""},
            {"WHEAT", "CARROTS", "POTATOES", ""},
            {"MINE ENTRANCE", "KEEP LEFT", "", ""},
            {"NOTHING HERE", "", "", ""},
            {"BE BACK SOON", "", "", ""},
            {"THIS SIGN IS", "BLANK", "", ""},
            {"ASK THEM WHY", "THEY ARE", "STARING", ""},
            {"THEY WROTE", "THIS THEMSELF", "", ""},
            {"DO NOT TRUST", "THE PERSON", "READING THIS", ""},
            {"THE MESSAGE", "IS THE SAME", "FOR EVERYONE", ""},
            {"YOUR FRIEND", "HAS BEEN HERE", "BEFORE", ""},
            {"THEY TOOK", "THE MISSING", "ITEMS", ""},
            {"THEY OPENED", "THE DOOR", "", ""},
            {"NO ONE ELSE", "IS ONLINE", "", ""},
            {"THERE ARE", "ONLY TWO OF", "YOU", ""},
            {"IGNORE THE", "OTHER SIGN", "", ""},
            {"THE COORDS", "WERE CORRECT", "", ""},
            {"THE COORDS", "WERE A LIE", "", ""},
            {"SAFE PATH", "THIS WAY", "", ""},
            {"TURN BACK", "CAVE CLOSED", "", ""},
            {"FREE SUPPLIES", "BELOW", "", ""},
            {"THEY HEARD", "NOTHING", "", ""},
            {"YOU HEARD IT", "TOO", "", ""},
            {"NORMAL SIGN", "PLEASE MOVE ON", "", ""},
            {"THE TARGET", "DOES NOT KNOW", "", ""},
            {"DO NOT TELL", "THE TARGET", "", ""},
            {"WATCH THEM", "WHEN THEY", "SLEEP", ""},
            {"THEIR VERSION", "IS DIFFERENT", "", ""},
            {"COMPARE OUR", "WORDS", "", ""},
            {"THEY WILL LIE", "ABOUT THIS", "", ""},
            {"LOCALHOST", "LEFT HOURS AGO", "", ""},
            {"LOCALHOST", "NEVER JOINED", "", ""},
            {"PLAYER COUNT", "IS CORRECT", "", ""},
            {"ONE OF YOU", "IS A COPY", "", ""},
            {"THAT IS NOT", "THEIR SKIN", "", ""},
            {"FOLLOW THE", "FOOTPRINTS", "", ""},
            {"DO NOT FOLLOW", "THE FOOTPRINTS", "", ""},
            {"THE TUNNEL", "WAS ALWAYS", "THERE", ""},
            {"YOU BUILT", "THIS TOGETHER", "", ""},
            {"THE SIGN SAYS", "WELCOME HOME", "", ""},
            {"TELL THEM IT", "IS EMPTY", "", ""},
            {"KEEP READING", "ACT NORMAL", "", ""},
            {"IT IS BEHIND", "THEM NOW", "", ""},
    };

    private WatcherDirector() {
    }

    public static void initialize() {
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onServerChat);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, WatcherDirector::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onPlayerRespawn);
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        tickWorld(level);
    }

    private static void onServerChat(ServerChatEvent event) {
        hearPlayer(event.getPlayer(), event.getRawText());
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        capturePendingDeath(player);
        if (player.m_20194_() != null) {
            player.m_20194_().execute(() -> confirmPlayerDeath(player));
        }
    }

    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered()
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        handleRespawnDisagreement(player);
    }

    private static void tickWorld(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            punishCreativeMode(player);
        }

        VoiceMimicBridge.tick(level);

        if (level.m_46472_() != Level.f_46428_) {
            // Outside the overworld only an ongoing possession keeps ticking.
            long time = level.m_46467_();
            for (ServerPlayer player : level.m_6907_()) {
                Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
                if (memory.possessionVictim != null || time < memory.possessionUntil) {
                    tickPossession(level, player, memory, time);
                }
            }
            return;
        }

        long time = level.m_46467_();
        OccupancyTraces.tick(level);
        tickPendingFakeChat(level, time);
        tickBlockCorrections(level, time);
        tickPendingReconnects(level, time);
        if (time % 10L == 0L) {
            tickChunkAvoidance(level, time);
        }

        if (time % 200L == 0L) {
            ensureTabListEntry(level);
        }

        if (time % 100L == 0L) {
            refreshEvidenceSigns(level);
        }
        ServerPlayer target = updateTarget(level, time);

        for (ServerPlayer player : level.m_6907_()) {
            Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
            memory.observe(player);
            if (time % 20L == 0L) {
                tickPrivateInstruction(level, player, time);
            }
            tickPossession(level, player, memory, time);
            if (target == null || !player.m_20148_().equals(target.m_20148_())) {
                continue;
            }
            tickPresence(level, player, memory, time);
            if (time % 20L == 0L) {
                tickSocialHorror(level, player, memory, time);
            }

            if (time % 200L == 0L && !player.m_5833_() && isNight(level) && time - memory.lastEncounter >= 20L * 90L) {
                boolean chanceRolled = level.f_46441_.m_188503_(18) == 0;
                if (chanceRolled
                        && level.m_45976_(WatcherEntity.class, player.m_20191_().m_82400_(96.0D)).isEmpty()
                        && UneasePacing.claimNatural(player)
                        && spawnFor(player, false)) {
                    memory.lastEncounter = time;
                }
            }
        }

        if (level.m_6907_().size() > 1 && time >= nextSharedEvent) {
            if (target != null && UneasePacing.claimNatural(target)) {
                triggerSharedEvent(level);
            } else {
                nextSharedEvent = time + 20L * 60L;
            }
        }
    }

    private static ServerPlayer updateTarget(ServerLevel level, long time) {
        // Spectators are never chosen as target.
        List<ServerPlayer> players = level.m_6907_().stream()
                .filter(player -> !player.m_5833_()).toList();
        if (players.isEmpty()) {
            activeTarget = null;
            return null;
        }
        ServerPlayer current = players.stream()
                .filter(p -> p.m_20148_().equals(activeTarget)).findFirst().orElse(null);
        if (current != null && time < nextTargetSwitch) {
            return current;
        }
        List<ServerPlayer> choices = new ArrayList<>(players);
        if (choices.size() > 1 && activeTarget != null) {
            choices.removeIf(player -> player.m_20148_().equals(activeTarget));
        }
        ServerPlayer selected = choices.get(level.f_46441_.m_188503_(choices.size()));
        activeTarget = selected.m_20148_();
        nextTargetSwitch = time + 20L * (600 + level.f_46441_.m_188503_(601));
        if (nextSharedEvent == 0L) {
            nextSharedEvent = time + 20L * (1500 + level.f_46441_.m_188503_(1201));
        }
        if (targetChanges++ > 0) {
            sendLocalhostChat(selected, "they told you about me");
        }
        return selected;
    }

    public static void forceTargetSwitch(ServerLevel level) {
        // Clear the cooldown so the update below picks a new target.
        nextTargetSwitch = 0L;
        updateTarget(level, level.m_46467_());
    }

    public static void triggerSharedEvent(ServerLevel level) {
        ServerPlayer target = updateTarget(level, level.m_46467_());
        if (target == null) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.2F, 0.72F);
            UneasePacing.reserveAfter(player);
        }
        spawnFor(target, true);
        nextSharedEvent = level.m_46467_() + 20L * (1500 + level.f_46441_.m_188503_(1201));
    }

    public static void triggerPresence(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        beginPresence(player.m_284548_(), player, memory, player.m_284548_().m_46467_());
    }

    public static boolean triggerOccupancyTrace(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        boolean generated = OccupancyTraces.generate(player, memory.chapter(),
                memory.rememberedHome, memory.learnedHotbar);
        if (generated) {
            memory.occupancyTraceCount++;
        }
        return generated;
    }

    public static void triggerFakePlayerBehavior(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        runFakePlayerBehavior(player.m_284548_(), player, memory);
    }

    public static boolean triggerHumanMistake(ServerPlayer player) {
        return spawnHumanMistake(player.m_284548_(), player);
    }

    public static boolean triggerFriendshipStep(ServerPlayer player) {
        com.melrolor.horror.SocialHorrorData data = com.melrolor.horror.SocialHorrorData.get(player.m_284548_());
        com.melrolor.horror.SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        boolean happened = runFriendshipBeat(player.m_284548_(), player, social, player.m_284548_().m_46467_());
        if (happened) {
            data.changed();
        }
        return happened;
    }

    public static boolean triggerReplacementStep(ServerPlayer player) {
        com.melrolor.horror.SocialHorrorData data = com.melrolor.horror.SocialHorrorData.get(player.m_284548_());
        com.melrolor.horror.SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        boolean happened = runReplacementBeat(player.m_284548_(), player,
                MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_())),
                social, player.m_284548_().m_46467_());
        if (happened) {
            data.changed();
        }
        return happened;
    }

    public static boolean triggerPrivateInstruction(ServerPlayer player) {
        com.melrolor.horror.SocialHorrorData data = com.melrolor.horror.SocialHorrorData.get(player.m_284548_());
        com.melrolor.horror.SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        social.instructionKind = -1;
        boolean issued = issuePrivateInstruction(player.m_284548_(), player, social, player.m_284548_().m_46467_());
        if (issued) {
            data.changed();
        }
        return issued;
    }

    public static boolean triggerInvisibleConversation(ServerPlayer player) {
        com.melrolor.horror.SocialHorrorData data = com.melrolor.horror.SocialHorrorData.get(player.m_284548_());
        com.melrolor.horror.SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        return scheduleInvisibleConversation(player.m_284548_(), player, social,
                player.m_284548_().m_46467_());
    }

    public static boolean triggerPerspectiveTheft(ServerPlayer player) {
        if (!ServerPlayNetworking
                .canSend(player, MelroLor.PERSPECTIVE_THEFT_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        WatcherEntity watcher = createSpecialWatcher(level, player, 10, 22);
        if (watcher == null) {
            return false;
        }
        configureLocalhost(watcher);
        if (!level.m_7967_(watcher)) {
            return false;
        }
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(watcher.m_19879_());
        buffer.m_130130_(80);
        ServerPlayNetworking.send(player,
                MelroLor.PERSPECTIVE_THEFT_PACKET, buffer);
        return true;
    }
}
