/*
 * Runs a server-side horror director. Once per tick for each level it advances timed queues such
 * as fake chat, block restores, fake reconnect notices and mob avoidance zones. In the overworld
 * it also picks one non-spectator player as the current target and fires randomized scares around
 * them: impersonating watcher entities, private sign text, altered blocks and items, fake chat and
 * photos, and client-side effects sent as custom packets. Forge listeners added by initialize
 * supply ticks, chat, deaths, respawns and server stop. Per-player behaviour is learned into a
 * Memory object, while friendship and replacement progress lives in SocialHorrorData. Timer-driven
 * scares first ask UneasePacing.claimNatural, but the public trigger methods run a single effect
 * immediately and skip those timers. All state sits in static fields shared by every level and
 * player, and is wiped only when the server stops.
 */
package com.melrolor.horror;
import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;
import com.melrolor.voice.VoiceMimicBridge;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class WatcherDirector {
    /**
     * One Memory per player id. Entries are created lazily through computeIfAbsent, with the
     * player's current block position as the first anchor. Nothing removes them except the
     * server-stop reset, so a memory survives logout, death and dimension changes for the rest of
     * the server run.
     */
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();

    /**
     * Id of the one player the overworld scares focus on, or null when no non-spectator was
     * present at the last update. While it is set, hearPlayer ignores chat from any other player.
     */
    private static UUID activeTarget;

    /**
     * Game time before which updateTarget keeps the current target. selectTarget pushes it 18000
     * ticks ahead and forceTargetSwitch zeroes it, which forces a new pick.
     */
    private static long nextTargetSwitch;

    /**
     * Game time of the next event that involves everyone in a multi-player overworld. Zero means
     * not yet scheduled; updateTarget fills it on the first target selection.
     */
    private static long nextSharedEvent;

    /**
     * Counts target selections since server start. Because updateTarget tests it with a
     * post-increment, the first selection is silent and each later one sends a chat line to the
     * newly chosen target.
     */
    private static int targetChanges;

    /**
     * nameUUIDFromBytes is deterministic for a given byte array, so the fake tab-list entry keeps
     * the same id on every run and for every client.
     */
    private static final UUID LOCALHOST_PROFILE_ID =
            UUID.nameUUIDFromBytes("the_world_remembers:localhost".getBytes(StandardCharsets.UTF_8));

    /**
     * A player object built without a network connection. ensureTabListEntry creates it once,
     * lazily, and reuses it for every broadcast. It is cleared on server stop because it holds a
     * reference to the level and server it was built with.
     */
    private static ServerPlayer tabListGhost;

    /**
     * A sign whose real block text is blank. The target and a copy of that player's lines are kept
     * so refreshEvidenceSigns can resend every viewer's private version later.
     */
    private record EvidenceSign(BlockPos pos, UUID target, String[] targetLines) {}

    /**
     * Signs that are resent every 100 overworld ticks. An entry is dropped only once its position
     * no longer holds a sign block entity.
     */
    private static final List<EvidenceSign> EVIDENCE_SIGNS = new ArrayList<>();

    /**
     * One queued chat line for one viewer. tickPendingFakeChat shows it once game time reaches
     * dueTime, using sender as the displayed name.
     */
    private record PendingFakeChat(UUID viewer, long dueTime, String sender, String message) {}

    /**
     * Filled by scheduleFakeChat. scheduleInvisibleConversation refuses to add a script while any
     * line for the same viewer is still waiting here.
     */
    private static final List<PendingFakeChat> PENDING_FAKE_CHAT = new ArrayList<>();

    /**
     * The block a scripted actor placed, the state it replaced, the game time at which it is put
     * back and the dimension it belongs to. Keeping the dimension lets levels other than the one
     * where it was placed skip the entry.
     */
    private record PendingBlockCorrection(BlockPos pos, BlockState placedState,
                                          BlockState originalState, long dueTime, ResourceKey<Level> dimension) {}

    // Blocks placed by a "human mistake" that are later put back to their original state.
    private static final List<PendingBlockCorrection> PENDING_BLOCK_CORRECTIONS = new ArrayList<>();

    /**
     * A fake join line that viewer is owed about target, queued by triggerFalseDisconnectFreeze so
     * it arrives when the client-side hiding ends.
     */
    private record PendingReconnect(UUID target, UUID viewer, long dueTime) {}

    /**
     * Drained only by the overworld tick, once dueTime has passed. The line is shown only if both
     * players are online and in the same dimension at that moment.
     */
    private static final List<PendingReconnect> PENDING_RECONNECTS = new ArrayList<>();

    /**
     * Per-level map from a packed chunk position to the game time at which avoidance ends. Weak
     * keys let a level's map be collected once nothing else holds the level. markAvoidedChunk
     * keeps each inner map at no more than four chunks.
     */
    private static final Map<ServerLevel, Map<Long, Long>> AVOIDED_CHUNKS =
            new WeakHashMap<>();

    // Friend names used when no other player is in the level.
    private static final String[] SOLO_FRIEND_NAMES = {"MossyKey", "quietorbit", "BirchSignal", "LateMiner",
            "north_window", "OldSpawn", "CaveLunch", "stoneagain", "SleepyAxe", "secondtorch"};

    /**
     * Shared index order for Memory.previousArmor and Memory.lostArmor: index i in those arrays
     * always refers to ARMOR_SLOTS[i]. spawnWearingLostArmor relies on the same order when it
     * equips the remembered pieces.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
    };

    /**
     * What a player looked like at the moment of death: position, facing, a copy of every
     * equipment slot and up to 45 recent movement frames. confirmed is set when the deferred
     * confirmPlayerDeath task runs. distorted records whether that death's message was swallowed,
     * and only then does the respawn produce conflicting accounts.
     */
    private static final class DeathSnapshot {
        private final Vec3 position;
        private final float yaw;
        private final float pitch;
        private final ItemStack[] equipment;
        private final List<WatcherEntity.ReplayFrame> recentFrames;
        private boolean confirmed;
        private boolean distorted;

        private DeathSnapshot(final Vec3 position, final float yaw, final float pitch,
                              final ItemStack[] equipment, final List<WatcherEntity.ReplayFrame> recentFrames) {
            this.position = position;
            this.yaw = yaw;
            this.pitch = pitch;
            this.equipment = equipment;
            this.recentFrames = recentFrames;
        }
    }

    /**
     * At most one snapshot per player id. A new death overwrites the previous one, and the next
     * respawn removes it.
     */
    private static final Map<UUID, DeathSnapshot> PENDING_DEATHS = new HashMap<>();

    /**
     * Victim names taken from swallowed death messages. They are matched by plain name text, and
     * confirmPlayerDeath removes a name when it reads it, so each swallowed message marks at most
     * one confirmed death.
     */
    private static final Set<String> DISTORTED_DEATH_NAMES = new HashSet<>();

    /**
     * Texts shown only to the player a sign was placed for. Each row holds four lines;
     * sendPrivateSignVersions would pad a shorter row with empty strings.
     */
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

    /**
     * Texts shown to every other viewer of an evidence sign. The row is derived from the viewer's
     * id and the sign's position, so the same viewer sees the same row for the same sign on every
     * refresh, while different viewers usually see different rows.
     */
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

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private WatcherDirector() {
    }

    /**
     * Adds one set of Forge listeners. Each call adds another set, so this must run once,
     * otherwise every event would be handled twice. The death listener uses LOWEST priority, so
     * the death snapshot is taken after all higher-priority listeners have run.
     */
    public static void initialize() {
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onServerChat);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, WatcherDirector::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onPlayerRespawn);
        MinecraftForge.EVENT_BUS.addListener(WatcherDirector::onServerStopped);
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Client levels and the START phase are filtered out, so tickWorld runs exactly once per
        // server level per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        tickWorld(level);
    }

    private static void onServerChat(ServerChatEvent event) {
        // hearPlayer checks whether the raw chat text mentions localhost; other messages have no
        // effect.
        hearPlayer(event.getPlayer(), event.getRawText());
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The snapshot is taken right away, while position and equipment still reflect the moment
        // of death.
        capturePendingDeath(player);
        if (player.m_20194_() != null) {
            // Confirmation is queued as a server task instead of running inline. The rest of this
            // death, including any death message that allowGameMessage filters, is handled before
            // distorted is read. The null check skips players with no server attached.
            player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_(), () -> confirmPlayerDeath(player)));
        }
    }

    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Returning from the End counts as a respawn but is not one after death, so it leaves any
        // pending snapshot in place for the next real respawn.
        if (event.isEndConquered()
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        handleRespawnDisagreement(player);
    }

    // What one world's server remembered is not carried into the next world opened in the same game.
    private static void onServerStopped(ServerStoppedEvent event) {
        // Every static collection and counter goes back to its initial value here, including the
        // fake tab-list player, so a later server in the same game process starts clean.
        MEMORIES.clear();
        activeTarget = null;
        nextTargetSwitch = 0L;
        nextSharedEvent = 0L;
        targetChanges = 0;
        tabListGhost = null;
        EVIDENCE_SIGNS.clear();
        PENDING_FAKE_CHAT.clear();
        PENDING_BLOCK_CORRECTIONS.clear();
        PENDING_RECONNECTS.clear();
        PENDING_DEATHS.clear();
        DISTORTED_DEATH_NAMES.clear();
        // OccupancyTraces keeps its own pending work, which is cleared together with this class's
        // state.
        OccupancyTraces.clearPending();
    }

    /**
     * Hub called once per server level per tick. Creative mode is reverted and the voice, trace,
     * block-correction, fake-chat and chunk-avoidance work advances in every level. Target choice,
     * evidence signs, presence, social beats, natural encounters and shared events run only in the
     * overworld. Outside it, the only per-player work is possession.
     */
    private static void tickWorld(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            // Runs every tick for every player in every level, so creative mode cannot last longer
            // than one tick anywhere.
            punishCreativeMode(player);
        }

        VoiceMimicBridge.tick(level);
        // The level's game time drives every schedule in this class. Each of the many "time % n"
        // checks below fires on exact multiples of that game time.
        long time = level.m_46467_();
        OccupancyTraces.tick(level);
        tickBlockCorrections(level, time);
        tickPendingFakeChat(level, time);
        // Mob redirection only needs to run twice a second; tickChunkAvoidance also prunes expired
        // entries on these ticks.
        if (time % 10L == 0L) {
            tickChunkAvoidance(level, time);
        }

        if (level.m_46472_() != Level.f_46428_) {
            // Outside the overworld only the traces, corrections, fake chat and avoided chunks left there and an
            // ongoing possession keep ticking.
            for (ServerPlayer player : level.m_6907_()) {
                Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
                // Only players whose possession is still running or has not been cleaned up are
                // ticked here, so a possession that began in the overworld can finish or be closed
                // after a dimension change. Players with neither condition get no possession
                // checks outside the overworld.
                if (memory.possessionVictim != null || time < memory.possessionUntil) {
                    tickPossession(level, player, memory, time);
                }
            }
            return;
        }

        // Queued join notices are delivered only from the overworld tick, even when both players
        // are elsewhere.
        tickPendingReconnects(level, time);

        // Every 200 ticks the fake entry is resent to every player in the server's player list,
        // not just to players in this level.
        if (time % 200L == 0L) {
            ensureTabListEntry(level);
        }

        if (time % 100L == 0L) {
            // Every 100 ticks each evidence sign's private texts go out again and signs that were
            // broken are dropped from the list.
            refreshEvidenceSigns(level);
        }
        // Resolved once before the player loop, so every player in the loop is compared against
        // the same choice for this tick.
        ServerPlayer target = updateTarget(level, time);

        for (ServerPlayer player : level.m_6907_()) {
            Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
            // Every overworld player is observed every tick, target or not, so their memory keeps
            // learning while another player is targeted.
            memory.observe(player);
            if (time % 20L == 0L) {
                // Private instructions are checked once a second for every player. An instruction
                // already issued keeps being tracked after the target moves on.
                tickPrivateInstruction(level, player, time);
            }
            tickPossession(level, player, memory, time);
            // Everything below this point runs only for the current target.
            if (target == null || !player.m_20148_().equals(target.m_20148_())) {
                continue;
            }
            tickPresence(level, player, memory, time);
            if (time % 20L == 0L) {
                tickSocialHorror(level, player, memory, time);
            }

            // Every 200 ticks at night, a non-spectator target whose last encounter is at least
            // 1800 ticks old may meet a watcher. lastEncounter starts at Long.MIN_VALUE / 2, so
            // time minus it stays positive without overflow and the first check passes; for
            // example, at time 0 the difference is 2^62.
            if (time % 200L == 0L && !player.m_5833_() && isNight(level) && time - memory.lastEncounter >= 20L * 90L) {
                // The conditions short-circuit in order: a 1-in-18 roll, no watcher within 96
                // blocks, a pacing claim, then the spawn. The pacing claim is taken only after the
                // cheaper checks pass, and lastEncounter moves only when a watcher was actually
                // added.
                if (level.f_46441_.m_188503_(18) == 0
                        && level.m_45976_(WatcherEntity.class, player.m_20191_().m_82400_(96.0D)).isEmpty()
                        && UneasePacing.claimNatural(player)
                        && spawnFor(player, false)) {
                    memory.lastEncounter = time;
                }
            }
        }

        // Shared events need more than one player in this level. When there is no target or pacing
        // refuses, the next attempt is one minute (1200 ticks) away rather than a full new
        // interval.
        if (level.m_6907_().size() > 1 && time >= nextSharedEvent) {
            if (target != null && UneasePacing.claimNatural(target)) {
                triggerSharedEvent(level);
            } else {
                nextSharedEvent = time + 20L * 60L;
            }
        }
    }

    /**
     * Keeps the current target until nextTargetSwitch. After that it picks uniformly among
     * non-spectators, leaving out the previous target whenever someone else is eligible. The next
     * switch is set 600 to 1200 seconds ahead (12000 to 24000 ticks). If the old target left the
     * level or became a spectator, current is null and a new target is chosen at once, whatever
     * the timer says.
     */
    private static ServerPlayer updateTarget(ServerLevel level, long time) {
        // Spectators are never chosen as target.
        List<ServerPlayer> players = level.m_6907_().stream()
                .filter(player -> !player.m_5833_()).toList();
        if (players.isEmpty()) {
            activeTarget = null;
            // With no eligible player the target is cleared, so the target-only code in tickWorld
            // does nothing this tick.
            return null;
        }
        ServerPlayer current = players.stream()
                .filter(p -> p.m_20148_().equals(activeTarget)).findFirst().orElse(null);
        if (current != null && time < nextTargetSwitch) {
            return current;
        }
        List<ServerPlayer> choices = new ArrayList<>(players);
        // With a single eligible player the exclusion is skipped, so the same player is picked
        // again.
        if (choices.size() > 1 && activeTarget != null) {
            choices.removeIf(player -> player.m_20148_().equals(activeTarget));
        }
        // Index from a random draw below the list size, so every remaining candidate is equally
        // likely.
        ServerPlayer selected = choices.get(level.f_46441_.m_188503_(choices.size()));
        activeTarget = selected.m_20148_();
        nextTargetSwitch = time + 20L * (600 + level.f_46441_.m_188503_(601));
        // The first shared event is scheduled 1500 to 2700 seconds after the first target
        // selection. triggerSharedEvent sets every later one.
        if (nextSharedEvent == 0L) {
            nextSharedEvent = time + 20L * (1500 + level.f_46441_.m_188503_(1201));
        }
        // The post-increment makes the first call compare 0 and stay silent. Every later pick,
        // including re-picking the same sole player, sends the line to the chosen player.
        if (targetChanges++ > 0) {
            sendLocalhostChat(selected, "they told you about me");
        }
        return selected;
    }

    /**
     * Because current is only kept while time is below the timer, a zeroed timer always leads to a
     * fresh pick. The previous target is excluded whenever someone else is eligible.
     */
    public static void forceTargetSwitch(ServerLevel level) {
        // Clear the cooldown so the update below picks a new target.
        nextTargetSwitch = 0L;
        updateTarget(level, level.m_46467_());
    }

    /**
     * updateTarget may itself switch the target first if its timer has run out. Every player in
     * the level hears the sound at their own position and gets a pacing reservation, but only the
     * target gets the close watcher. The next shared event is then scheduled 1500 to 2700 seconds
     * ahead.
     */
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

    /**
     * Starts a full presence now, skipping pacing, the early-world delay and nextPresence.
     * beginPresence then reschedules nextPresence from the current time.
     */
    public static void triggerPresence(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        beginPresence(player.m_284548_(), player, memory, player.m_284548_().m_46467_());
    }

    /**
     * Passes the memory's chapter, learned home and hotbar copy to OccupancyTraces. The counter
     * only increases when a trace was really generated.
     */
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
        // Runs the same fake-player roll that a presence from chapter 2 on may trigger, including
        // its skin-mimic fallback.
        runFakePlayerBehavior(player.m_284548_(), player, memory);
    }

    public static boolean triggerHumanMistake(ServerPlayer player) {
        // Spawns a mistaken-looking actor right away, ignoring the replacement stage check used by
        // the random table.
        return spawnHumanMistake(player.m_284548_(), player);
    }

    /**
     * Advances the friendship story by one beat immediately. The saved data is marked dirty only
     * when the actor was added, and the regular beat timer is left untouched.
     */
    public static boolean triggerFriendshipStep(ServerPlayer player) {
        SocialHorrorData data = SocialHorrorData.get(player.m_284548_());
        SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        boolean happened = runFriendshipBeat(player.m_284548_(), player, social, player.m_284548_().m_46467_());
        if (happened) {
            data.changed();
        }
        return happened;
    }

    /**
     * Runs the next replacement beat now, regardless of friendship stage or timer. A memory is
     * created on demand because the last stage guards the remembered home.
     */
    public static boolean triggerReplacementStep(ServerPlayer player) {
        SocialHorrorData data = SocialHorrorData.get(player.m_284548_());
        SocialHorrorData.Record social = data.record(player.m_20148_());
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
        SocialHorrorData data = SocialHorrorData.get(player.m_284548_());
        SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        // Any pending instruction is discarded first. issuePrivateInstruction refuses while one is
        // active, so after this reset it always issues a new one.
        social.instructionKind = -1;
        boolean issued = issuePrivateInstruction(player.m_284548_(), player, social, player.m_284548_().m_46467_());
        if (issued) {
            data.changed();
        }
        return issued;
    }

    public static boolean triggerInvisibleConversation(ServerPlayer player) {
        SocialHorrorData data = SocialHorrorData.get(player.m_284548_());
        SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(player.m_284548_(), player, social);
        // Returns false without queuing anything when this viewer already has any fake chat
        // waiting.
        return scheduleInvisibleConversation(player.m_284548_(), player, social,
                player.m_284548_().m_46467_());
    }

    public static boolean triggerPerspectiveTheft(ServerPlayer player) {
        // The effect lives on the client, so it is skipped unless the client accepted this packet
        // channel.
        if (!ServerPlayNetworking
                .canSend(player, MelroLor.PERSPECTIVE_THEFT_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        // A localhost-named watcher is placed 10 to 22 blocks away. Its entity id is sent together
        // with the value 80, and the watcher must already be in the level before the client
        // receives its id.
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

    public static boolean triggerMiningEcho(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.MINING_ECHO_PACKET)) {
            return false;
        }
        FriendlyByteBuf buffer = PacketByteBufs.create();
        // Only the packet with the value 1800 is sent; nothing changes on the server.
        buffer.m_130130_(1800);
        ServerPlayNetworking.send(player, MelroLor.MINING_ECHO_PACKET, buffer);
        return true;
    }

    public static boolean triggerMissingTime(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.SCREEN_BLACKOUT_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        // A replay of the player's last 45 recorded frames is spawned first; with fewer than 8
        // frames a skin mimic 22 to 42 blocks away is used instead. The destination is searched
        // before the blackout is sent, so both use the position the player had before the move.
        spawnReplayCopy(level, player, memory, 45);
        Vec3 destination = findMissingTimeDestination(level, player);

        // Always send the blackout, even when no destination was found.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(60);
        ServerPlayNetworking.send(player, MelroLor.SCREEN_BLACKOUT_PACKET, buffer);
        // Motion is zeroed and flagged so the player does not carry momentum into the new
        // position.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        if (destination != null) {
            // The move keeps the player's facing, so only position changes across the blackout.
            player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
        }
        return true;
    }

    public static boolean triggerFrozenWitness(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.FROZEN_WITNESS_PACKET)) {
            return false;
        }
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        // A 40-frame replay copy appears, the client gets the value 80, and the player's motion is
        // zeroed the same way as for missing time.
        spawnReplayCopy(player.m_284548_(), player, memory, 40);
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(80);
        ServerPlayNetworking.send(player, MelroLor.FROZEN_WITNESS_PACKET, buffer);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        return true;
    }

    public static boolean triggerApproachingMapMarker(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.MAP_MARKER_PACKET)) {
            return false;
        }
        // The main hand is checked before the offhand, and an empty stack stands for no map.
        ItemStack mapStack = player.m_21205_().m_41720_() instanceof MapItem
                ? player.m_21205_()
                : (player.m_21206_().m_41720_() instanceof MapItem ? player.m_21206_() : ItemStack.f_41583_);
        if (mapStack.m_41619_()) {
            return false;
        }
        // Maps without an id or without saved data cannot be drawn on, so the effect fails.
        Integer mapId = MapItem.m_151131_(mapStack);
        if (mapId == null) {
            return false;
        }

        MapItemSavedData mapData = MapItem.m_151128_(mapId, player.m_284548_());
        if (mapData == null) {
            return false;
        }

        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        // The marker heads toward the remembered home, or toward the player's current position
        // when no home was learned yet.
        BlockPos centre = memory.rememberedHome != null ? memory.rememberedHome : player.m_20183_();
        double direction = player.m_217043_().m_188500_() * Math.PI * 2.0D;
        // The start distance doubles with each step of the map's f_77890_ value: 0 gives 58
        // blocks, 2 gives 232, 4 gives 928.
        double distance = 58.0D * (1 << mapData.f_77890_);
        double startX = centre.m_123341_() + Math.cos(direction) * distance;
        double startZ = centre.m_123343_() + Math.sin(direction) * distance;

        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(mapId);
        // The client reads an id, the value 1500, then the start x and z and the end x and z, in
        // exactly this order.
        buffer.m_130130_(30 * 50);
        buffer.writeDouble(startX);
        buffer.writeDouble(startZ);
        // The end point is the centre of the home block, hence the added 0.5.
        buffer.writeDouble(centre.m_123341_() + 0.5D);
        buffer.writeDouble(centre.m_123343_() + 0.5D);
        ServerPlayNetworking.send(player, MelroLor.MAP_MARKER_PACKET, buffer);
        return true;
    }

    public static boolean triggerImpossibleSubtitle(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.IMPOSSIBLE_SUBTITLE_PACKET)) {
            return false;
        }

        String[] captions = new String[] {
                "Player breathes",
                "Footsteps continue",
                "Something writes",
                "localhost approaches",
                "Chest closes behind you",
                "Second player whispers",
                "Block breaks inside wall",
                "Your voice echoes",
                "Bed creaks below"
        };
        // The caption source is 8 blocks behind the eyes along the look vector, then either 4
        // blocks lower or 2 blocks higher with equal chance.
        Vec3 origin = player.m_146892_().m_82546_(player.m_20154_().m_82490_(8.0D))
                .m_82520_(0.0D, player.m_217043_().m_188499_() ? -4.0D : 2.0D, 0.0D);
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130083_(Component.m_237113_(captions[player.m_217043_().m_188503_(captions.length)]));
        buffer.writeDouble(origin.f_82479_);
        buffer.writeDouble(origin.f_82480_);
        buffer.writeDouble(origin.f_82481_);
        ServerPlayNetworking.send(player, MelroLor.IMPOSSIBLE_SUBTITLE_PACKET, buffer);
        return true;
    }

    public static boolean triggerRespawnDisagreement(ServerPlayer player) {
        // The current position is reported as the death position, since no real death happened.
        sendRespawnDisagreement(player.m_284548_(), player, player.m_20183_());
        return true;
    }

    public static boolean triggerChunkAvoidance(ServerPlayer player) {
        // 4800 ticks of avoidance for the chunk the player stands in.
        markAvoidedChunk(player.m_284548_(), player.m_20183_(), 4800L);
        return true;
    }

    /**
     * Each other viewer whose client accepts the hide packet has the target hidden for 200 ticks,
     * sees a yellow leave line, and gets the matching join line queued for the moment the hiding
     * ends. Returns false when no viewer qualified, for example when the target is alone in the
     * level.
     */
    public static boolean triggerFalseDisconnectFreeze(ServerPlayer target) {
        ServerLevel level = target.m_284548_();
        int duration = 10 * 20;
        boolean sent = false;
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.m_20148_().equals(target.m_20148_()) || !ServerPlayNetworking.canSend(viewer, MelroLor.HIDE_PLAYER_PACKET)) {
                continue;
            }
            FriendlyByteBuf buffer = PacketByteBufs.create();
            buffer.m_130077_(target.m_20148_());
            buffer.m_130130_(duration);
            ServerPlayNetworking.send(viewer, MelroLor.HIDE_PLAYER_PACKET, buffer);
            viewer.m_213846_(Component.m_237113_(target.m_36316_().getName() + " left the game").m_130940_(ChatFormatting.YELLOW));
            // The join time equals the hide duration, so the fake join lines up with the target
            // reappearing on that client.
            PENDING_RECONNECTS.add(new PendingReconnect(target.m_20148_(), viewer.m_20148_(), level.m_46467_() + duration));
            sent = true;
        }
        return sent;
    }

    public static boolean triggerDeathDuplicate(ServerPlayer player) {
        // Uses the player's live position, facing and a copy of current equipment instead of a
        // death snapshot.
        return spawnDeathDuplicate(player, player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player));
    }

    /**
     * Builds, but does not add to the level, a transient copy that replays the player's most
     * recent frames. The count is clamped to 2 to 150. Returns null when history is shorter than
     * requested, when the dimension list is out of step with the frames, or when any frame lies in
     * another dimension or an unloaded chunk, overlaps blocks, or jumps more than 3 blocks
     * sideways or 4 vertically from the frame before.
     */
    public static WatcherEntity prepareRecentReplayCopy(ServerPlayer identity, int requestedFrames) {
        if (identity == null || !identity.m_6084_() || identity.m_5833_()) {
            return null;
        }
        Memory memory = MEMORIES.get(identity.m_20148_());
        int frameCount = Mth.m_14045_(requestedFrames, 2, 150);
        // The two history lists are trimmed together in Memory.observe. A size mismatch means they
        // no longer line up, so the copy is refused.
        if (memory == null || memory.movementHistory.size() < frameCount || memory.movementDimensions.size() != memory.movementHistory.size()) {
            return null;
        }
        int start = memory.movementHistory.size() - frameCount;
        ServerLevel level = identity.m_284548_();
        for (int index = start; index < memory.movementHistory.size(); index++) {
            if (!memory.movementDimensions.get(index).equals(level.m_46472_())) {
                return null;
            }
            WatcherEntity.ReplayFrame frame = memory.movementHistory.get(index);
            if (!level.m_46805_(BlockPos.m_274446_(frame.position()))) {
                return null;
            }
            Vec3 framePosition = frame.position();
            // A 0.6 by 1.8 block body is placed at each frame's feet. A frame where that body
            // would overlap blocks could not be walked, so the replay is rejected.
            AABB replayBody = new AABB(
                    framePosition.f_82479_ - 0.3D,
                    framePosition.f_82480_,
                    framePosition.f_82481_ - 0.3D,
                    framePosition.f_82479_ + 0.3D,
                    framePosition.f_82480_ + 1.8D,
                    framePosition.f_82481_ + 0.3D);
            if (!level.m_45772_(replayBody)) {
                return null;
            }
            if (index > start) {
                Vec3 previous = memory.movementHistory.get(index - 1).position();
                Vec3 delta = frame.position().m_82546_(previous);
                // The horizontal squared step over 9 means more than 3 blocks between consecutive
                // frames, which covers teleports and other large jumps.
                if (delta.m_165925_() > 9.0D || Math.abs(delta.f_82480_) > 4.0D) {
                    return null;
                }
            }
        }
        // The frames are copied into a new list, so trimming the history later does not change the
        // replay.
        List<WatcherEntity.ReplayFrame> frames = new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()));
        WatcherEntity copy = MelroLor.WATCHER.get().m_20615_(level);
        if (copy == null) {
            return null;
        }
        // Marked transient before anything else is set; the caller decides whether and when to add
        // it.
        copy.setTransientReplayCopy();
        copy.setMimicPlayer(identity.m_20148_());
        copy.m_6593_(Component.m_237113_(identity.m_36316_().getName()));
        copy.m_20340_(true);
        copyPlayerEquipment(identity, copy);
        copy.setReplay(frames);
        WatcherEntity.ReplayFrame first = frames.get(0);
        // The copy starts on the first frame with that frame's facing, so the replay begins where
        // the recording does.
        copy.m_7678_(first.position().f_82479_, first.position().f_82480_, first.position().f_82481_, first.yaw(), first.pitch());
        return copy;
    }

    /**
     * Spawns a copy that replays up to maximumFrames of the newest frames without any of the
     * checks in prepareRecentReplayCopy. With fewer than 8 frames, a skin mimic is used instead.
     */
    private static boolean spawnReplayCopy(ServerLevel level, ServerPlayer player, Memory memory, int maximumFrames) {
        if (memory.movementHistory.size() < 8) {
            return spawnSkinMimic(level, player);
        }

        // The start index is clamped at zero so a short history is replayed in full instead of
        // failing.
        int start = Math.max(0, memory.movementHistory.size() - maximumFrames);
        List<WatcherEntity.ReplayFrame> frames = new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()));
        if (frames.isEmpty()) {
            return false;
        }

        WatcherEntity copy = MelroLor.WATCHER.get().m_20615_(level);
        if (copy == null) {
            return false;
        }

        copy.setMimicPlayer(player.m_20148_());
        copy.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        copy.m_20340_(true);
        copyPlayerEquipment(player, copy);
        copy.setReplay(frames);
        WatcherEntity.ReplayFrame first = frames.get(0);
        copy.m_7678_(first.position().f_82479_, first.position().f_82480_, first.position().f_82481_, first.yaw(), first.pitch());
        return level.m_7967_(copy);
    }

    /**
     * Tries up to 80 random columns 3.5 to 8 blocks from the player. Each column is scanned from 2
     * blocks above down to 3 below the player's feet, which makes 480 checks at most. A spot needs
     * a loaded chunk, two empty blocks, a solid floor that is not one of six excluded blocks, and
     * the player's box fitting there without collision. Returns null if every check fails.
     */
    private static Vec3 findMissingTimeDestination(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double distance = 3.5D + level.f_46441_.m_188500_() * 4.5D;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos feet = new BlockPos(x, player.m_20183_().m_123342_() + dy, z);
                if (!level.m_46805_(feet)) {
                    continue;
                }
                BlockState feetState = level.m_8055_(feet);
                BlockState headState = level.m_8055_(feet.m_7494_());
                BlockState floor = level.m_8055_(feet.m_7495_());
                // Feet, head and floor are all tested in one expression, so a rejected spot moves
                // on to the next height in the same column.
                if (!feetState.m_60795_() || !headState.m_60795_() || !floor.m_60783_(level, feet.m_7495_(), Direction.UP)
                        || floor.m_60713_(Blocks.f_50450_) || floor.m_60713_(Blocks.f_50683_) || floor.m_60713_(Blocks.f_50684_)
                        || floor.m_60713_(Blocks.f_152499_) || floor.m_60713_(Blocks.f_50142_) || floor.m_60713_(Blocks.f_50257_)) {
                    continue;
                }
                // Vec3.m_82539_ gives the bottom centre of the feet block, and the player's
                // current box is shifted by the offset from its position to that point before
                // testing.
                Vec3 candidate = Vec3.m_82539_(feet);
                AABB moved = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
                if (level.m_45756_(player, moved)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Sends a 3 by 3 patch of fake blocks 4 blocks ahead of the player, centred on the facing
     * direction, covering only cells that are empty in the real world. The client receives type 0,
     * the value 100, the count, and then a position and a block-state id for each cell.
     */
    public static boolean triggerGhostBlocks(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }

        Direction forward = player.m_6350_();
        Direction side = forward.m_122427_();
        List<BlockPos> positions = new ArrayList<>();
        BlockPos base = player.m_20183_().m_5484_(forward, 4);
        for (int width = -1; width <= 1; width++) {
            for (int height = 0; height <= 2; height++) {
                BlockPos pos = base.m_5484_(side, width).m_6630_(height);
                if (player.m_284548_().m_8055_(pos).m_60795_()) {
                    // Stored as immutable copies, so the list does not depend on the positions
                    // produced by the offset calls.
                    positions.add(pos.m_7949_());
                }
            }
        }
        // When every cell is occupied nothing is sent, and the method reports failure.
        if (positions.isEmpty()) {
            return false;
        }

        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(0);
        buffer.m_130130_(100);
        buffer.m_130130_(positions.size());
        for (BlockPos pos : positions) {
            buffer.m_130064_(pos);
            buffer.m_130130_(Block.m_49956_(Blocks.f_50745_.m_49966_()));
        }
        ServerPlayNetworking.send(player, MelroLor.CLIENT_HORROR_PACKET, buffer);
        return true;
    }

    public static boolean triggerFakeLogout(ServerPlayer target) {
        if (!ServerPlayNetworking.canSend(target, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }

        // Every other player in the level is listed; the fake leave lines go only to the target.
        List<ServerPlayer> others = target.m_284548_().m_6907_().stream()
                .filter(player -> !player.m_20148_().equals(target.m_20148_()))
                .toList();
        if (others.isEmpty()) {
            return false;
        }

        for (ServerPlayer other : others) {
            target.m_213846_(Component.m_237113_(other.m_36316_().getName() + " left the game")
                    .m_130940_(ChatFormatting.YELLOW));
        }
        // Type 1 with the value 200 goes to the target after the leave lines.
        sendClientHorror(target, 1, 200);
        return true;
    }

    public static boolean armFakePauseMenu(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }
        // Type 2 with the value 12000. Only the arming happens here; what the client does with it
        // is not handled on the server.
        sendClientHorror(player, 2, 12000);
        return true;
    }

    public static boolean triggerSleepParalysis(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }

        // Type 3 with 140 goes out first. A bedroom-visit watcher 5 to 9 blocks away is then added
        // if a spot was found, and the chat line is sent in either case.
        sendClientHorror(player, 3, 140);
        WatcherEntity visitor = createSpecialWatcher(player.m_284548_(), player, 5, 9);
        if (visitor != null) {
            visitor.setBedroomVisit();
            player.m_284548_().m_7967_(visitor);
        }
        sendLocalhostChat(player, "do not wake up yet");
        return true;
    }

    /**
     * Shared layout for the three client horror types: two values written in this order, type then
     * duration. The client must read them in the same order.
     */
    private static void sendClientHorror(ServerPlayer player, int type, int duration) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(type);
        buffer.m_130130_(duration);
        ServerPlayNetworking.send(player, MelroLor.CLIENT_HORROR_PACKET, buffer);
    }

    public static boolean triggerEvidenceDisagreement(ServerPlayer player) {
        // The target gets a private sign and ghost blocks while everyone else is told the opposite
        // in chat. The result is true if either of the target-side effects worked, even if no one
        // else was online.
        boolean sign = placeMessageSign(player.m_284548_(), player);
        boolean blocks = triggerGhostBlocks(player);
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (!other.m_20148_().equals(player.m_20148_())) {
                sendLocalhostChat(other, "tell them the wall was always there");
            }
        }
        return sign || blocks;
    }

    /**
     * Builds a 7 by 7 by 5 room whose shell is one of two blocks and whose inside is cleared. It
     * sits 36 to 64 blocks away horizontally and 18 to 35 blocks below the player, never lower
     * than six above the level's minimum height. The room gets a doorway, three furnishings, a
     * barrel holding the oldest stolen item and a sign. It is refused when the centre chunk is not
     * loaded or a player is within 12 blocks of the centre.
     */
    public static boolean reconstructRoom(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        ServerLevel level = player.m_284548_();
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int distance = 36 + level.f_46441_.m_188503_(29);
        int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
        int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
        // Worked example: a player at y 64 with a roll of 10 gives 64 - 18 - 10 = 36, unless the
        // level's floor plus 6 is higher.
        int y = Math.max(level.m_141937_() + 6, player.m_20183_().m_123342_() - 18 - level.f_46441_.m_188503_(18));
        BlockPos center = new BlockPos(x, y, z);
        // The centre block's box grown by 12 is a 25-block cube, so the room is never built right
        // next to any player.
        if (!level.m_46805_(center) || !level.m_45976_(ServerPlayer.class, new AABB(center).m_82400_(12.0D)).isEmpty()) {
            return false;
        }

        BlockState wall = level.f_46441_.m_188499_() ? Blocks.f_152559_.m_49966_() : Blocks.f_50741_.m_49966_();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    // Worked example: dx 3 on any layer is wall, dy 0 is floor and dy 4 is
                    // ceiling; dx 1, dz 0, dy 2 is interior and is set to the empty state.
                    boolean shell = dy == 0 || dy == 4 || Math.abs(dx) == 3 || Math.abs(dz) == 3;
                    level.m_7731_(center.m_7918_(dx, dy, dz), shell ? wall : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        // The two-high opening in the dz = -3 wall is cut after the shell loop, so it overrides
        // the wall blocks placed there.
        level.m_7731_(center.m_7918_(0, 1, -3), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(0, 2, -3), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-1, 1, 1), Blocks.f_50108_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-1, 1, 2), Blocks.f_50041_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(2, 1, 2), Blocks.f_50091_.m_49966_(), 3);
        BlockPos barrelPos = center.m_7918_(2, 1, -1);
        level.m_7731_(barrelPos, Blocks.f_50618_.m_49966_(), 3);
        // The barrel only gets an item when its block entity exists and something has been stolen.
        // remove(0) takes the oldest stolen stack out of memory for good.
        if (level.m_7702_(barrelPos) instanceof Container barrel && !memory.stolenItems.isEmpty()) {
            barrel.m_6836_(0, memory.stolenItems.remove(0).m_41777_());
            barrel.m_6596_();
        }
        BlockPos signPos = center.m_7918_(0, 1, 2);
        level.m_7731_(signPos, Blocks.f_50095_.m_49966_(), 3);
        if (level.m_7702_(signPos) instanceof SignBlockEntity sign) {
            SignText text = new SignText()
                    .m_276913_(0, Component.m_237113_("I REMEMBERED"))
                    .m_276913_(1, Component.m_237113_("THE ROOM"))
                    .m_276913_(2, Component.m_237113_("DIFFERENTLY"));
            sign.m_276956_(text, true);
            sign.m_277031_(true);
            sign.m_6596_();
        }
        // Marking the room built stops beginPresence from rolling for a second one for this
        // player, and the room centre joins the landmark candidates.
        memory.reconstructedRoomBuilt = true;
        memory.reconstructedRoom = center;
        memory.frequentPlaces.add(center);
        return true;
    }

    /**
     * Runs at most once per level save: the saved data under the mystery key records that the room
     * exists. The 9 by 11 by 6 room is placed 90 to 160 blocks away and 18 to 31 blocks below the
     * surface height at that column, but never lower than eight above the level's minimum height.
     */
    public static boolean generatePermanentMystery(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        PermanentMysteryData data = level.m_8895_().m_164861_(PermanentMysteryData::load, PermanentMysteryData::new, "the_world_remembers_mystery");
        if (data.isGenerated()) return false;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int distance = 90 + level.f_46441_.m_188503_(71);
        int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
        int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
        // The chunk at the chosen column is requested before the height is read, so the heightmap
        // lookup has that chunk's data.
        level.m_46745_(new BlockPos(x, 0, z));
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int y = Math.max(level.m_141937_() + 8, surface - 18 - level.f_46441_.m_188503_(14));
        BlockPos center = new BlockPos(x, y, z);

        // Hollow room with a solid shell and a window pattern on the walls.
        for (int dx = -4; dx <= 4; dx++) {
            // Shell cells are floor (dy 0), ceiling (dy 5) and walls (|dx| 4 or |dz| 5).
            // Everything inside is set to the empty state.
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = 0; dy <= 5; dy++) {
                    boolean shell = dy == 0 || dy == 5 || Math.abs(dx) == 4 || Math.abs(dz) == 5;
                    BlockState state = shell ? Blocks.f_152555_.m_49966_() : Blocks.f_50016_.m_49966_();
                    // Wall cells on layer 2 whose dx + dz is even get a different block. Java's %
                    // gives 0 for even negative sums and -1 for odd ones, so the test still picks
                    // every other cell on all four walls. For example, dx 4, dz 0 matches and dx
                    // 4, dz 1 does not.
                    if ((Math.abs(dx) == 4 || Math.abs(dz) == 5) && dy == 2 && (dx + dz) % 2 == 0) state = Blocks.f_50183_.m_49966_();
                    level.m_7731_(center.m_7918_(dx, dy, dz), state, 3);
                }
            }
        }
        // Three two-high pillars stand in the dz = 2 row, at dx -2, 0 and 2.
        for (int pillarX : new int[] {-2, 0, 2}) {
            level.m_7731_(center.m_7918_(pillarX, 1, 2), Blocks.f_50505_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(pillarX, 2, 2), Blocks.f_50505_.m_49966_(), 3);
        }
        BlockPos barrelPos = center.m_7918_(0, 1, -3);
        level.m_7731_(barrelPos, Blocks.f_50618_.m_49966_(), 3);
        if (level.m_7702_(barrelPos) instanceof Container container) {
            ItemStack book = new ItemStack(Items.f_42615_);
            // The book goes into slot 0. A stolen item goes into slot 4 only if this player
            // already has a memory, since get is used here instead of computeIfAbsent.
            writeBook(book, "i built this before you found the world. the room at home was only practice.");
            container.m_6836_(0, book);
            Memory memory = MEMORIES.get(player.m_20148_());
            if (memory != null && !memory.stolenItems.isEmpty()) container.m_6836_(4, memory.stolenItems.remove(0).m_41777_());
            container.m_6596_();
        }
        // Marked as generated before the memory is updated, so the saved flag is set even if the
        // steps after it do nothing.
        data.markGenerated(center);
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.frequentPlaces.add(center);
        sendLocalhostChat(player, "one room was here before either of us");
        return true;
    }

    /**
     * Per-tick work for the current target only: sleep checks, animal staring during a presence
     * window, replies to chat, fake sounds, base sabotage, occupancy traces and the next presence.
     * Each scare timer follows the same pattern: a short retry when pacing refuses, a long
     * randomized delay when the scare runs.
     */
    private static void tickPresence(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        checkSleepingVisit(level, player, memory, time);
        if (time < memory.presenceUntil) {
            makeAnimalsStare(level, player);
        }
        // A reply queued by hearPlayer is written into a held book or onto a sign once its delay
        // has passed.
        if (memory.pendingResponse != null && time >= memory.responseDue) deliverResponse(level, player, memory);
        if (time >= memory.nextFakeSound && !player.m_5833_()) {
            if (UneasePacing.claimNatural(player)) {
                playFalseSound(level, player);
                // After a sound, the next one comes 300 to 600 seconds later. A refusal from
                // pacing only waits 600 ticks (30 seconds) before asking again.
                memory.nextFakeSound = time + 20L * (300 + level.f_46441_.m_188503_(301));
            } else {
                memory.nextFakeSound = time + 600L;
            }
        }
        updateBaseSabotage(level, player, memory);
        if (!player.m_5833_() && time >= memory.nextOccupancyTrace) {
            if (UneasePacing.claimNatural(player)) {
                // The timer is advanced before trying, so a failed trace still waits 300 to 660
                // seconds, while a pacing refusal retries after 1200 ticks.
                memory.nextOccupancyTrace = time + 20L * (300 + level.f_46441_.m_188503_(361));
                if (OccupancyTraces.generate(player, memory.chapter(), memory.rememberedHome, memory.learnedHotbar)) memory.occupancyTraceCount++;
            } else {
                memory.nextOccupancyTrace = time + 1200L;
            }
        }
        if (time >= memory.nextPresence && !player.m_5833_()) {
            // Game time below 1200 means the world is younger than one minute.
            if (time < 1200L) {
                // Too early in the world for a full presence; retry at a fixed time.
                memory.nextPresence = 1800L;
                return;
            } else if (UneasePacing.claimNatural(player)) {
                beginPresence(level, player, memory, time);
            } else {
                // When pacing refuses, the next try is 60 to 120 seconds later instead of a full
                // presence interval.
                memory.nextPresence = time + 20L * (60L + level.f_46441_.m_188503_(61));
            }
        }
    }

    // While possessed, the player is steered toward the victim and attacks once close.
    private static void tickPossession(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        // An active possession ends at once when the victim is offline, in another level, dead, or
        // more than 32 blocks away (compared as squared distance against 1024).
        if (time < memory.possessionUntil) {
            ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(memory.possessionVictim);
            if (victim == null || victim.m_9236_() != level || !victim.m_6084_() || victim.m_20280_(player) > 32.0 * 32.0) {
                finishPossession(player, memory);
                return;
            }
            double distance = player.m_20270_(victim);
            // Beyond 2.7 blocks the player is steered toward the path waypoint. Sprinting is
            // turned on past 6 blocks, and a jump is requested on the ground when the waypoint is
            // over 0.35 above the feet or the f_19862_ flag is set.
            if (distance > 2.7) {
                Vec3 waypoint = getPossessionWaypoint(level, player, victim, memory, time);
                // The waypoint's height is replaced with the eye height, so the turn toward it is
                // horizontal and the view does not tilt toward path nodes.
                facePossessedPlayer(player, new Vec3(waypoint.f_82479_, player.m_20188_(), waypoint.f_82481_));
                boolean sprint = distance > 6.0;
                boolean jump = player.m_20096_() && (waypoint.f_82480_ > player.m_20186_() + 0.35 || player.f_19862_);
                player.m_6858_(sprint);
                sendPossessionControl(player, waypoint, true, sprint, jump);
            } else {
                // Within reach the player faces the victim's eyes, and the client is told to stop
                // moving while still holding the target point.
                facePossessedPlayer(player, victim.m_146892_());
                player.m_6858_(false);
                sendPossessionControl(player, victim.m_146892_(), false, false, false);
                // At most one swing every 18 ticks, and only with line of sight. The first swing
                // cannot come earlier than the 12 ticks set by startPossession.
                if (time >= memory.nextPossessedAttack && player.m_142582_(victim)) {
                    player.m_5706_(victim);
                    player.m_21011_(InteractionHand.MAIN_HAND, true);
                    memory.nextPossessedAttack = time + 18L;
                }
            }
            return;
        }
        // Cleanup for a possession whose time ran out: victim is still set, so finishPossession
        // runs once and clears it.
        if (memory.possessionVictim != null) finishPossession(player, memory);
        if (time < memory.nextPossessionCheck) return;
        // Start checks happen every 200 ticks. From chapter 3, with two or more players in the
        // level, a 1-in-300 roll and a pacing claim start one. On average that is one attempt
        // every 60000 ticks, about 50 minutes.
        memory.nextPossessionCheck = time + 200L;
        if (memory.chapter() < 3) return;
        if (level.m_6907_().size() < 2 || level.f_46441_.m_188503_(300) != 0) return;
        if (UneasePacing.claimNatural(player)) startPossession(level, player, memory);
    }

    /**
     * Victims are other living, non-spectator players within 24 blocks. The possession lasts 12 to
     * 18 seconds. The stored path and refresh timer are cleared so getPossessionWaypoint computes
     * a fresh path on the first tick.
     */
    private static boolean startPossession(ServerLevel level, ServerPlayer player, Memory memory) {
        List<ServerPlayer> victims = level.m_6907_().stream()
            .filter(other -> !other.m_20148_().equals(player.m_20148_())).filter(LivingEntity::m_6084_)
            .filter(other -> !other.m_5833_()).filter(other -> other.m_20280_(player) <= 24.0 * 24.0).toList();
        if (victims.isEmpty()) return false;
        ServerPlayer victim = victims.get(level.f_46441_.m_188503_(victims.size()));
        memory.possessionVictim = victim.m_20148_();
        memory.possessionUntil = level.m_46467_() + 20L * (12 + level.f_46441_.m_188503_(7));
        memory.nextPossessedAttack = level.m_46467_() + 12L;
        memory.possessionPath = null;
        memory.nextPathRefresh = 0L;
        sendLocalhostChat(player, "let me use your hands");
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11851_, SoundSource.HOSTILE, 0.7F, 0.45F);
        return true;
    }

    /**
     * Used both when a possession is interrupted and when it expires. It stops sprinting, cuts
     * horizontal motion to a quarter while keeping vertical motion, sends the closing line, clears
     * all possession fields and tells the client to release control.
     */
    private static void finishPossession(ServerPlayer player, Memory memory) {
        player.m_6858_(false);
        player.m_20256_(player.m_20184_().m_82542_(0.25, 1.0, 0.25));
        player.f_19864_ = true;
        sendLocalhostChat(player, "that was your hand");
        memory.possessionUntil = 0L;
        memory.possessionVictim = null;
        memory.possessionPath = null;
        sendPossessionStop(player);
    }

    private static void facePossessedPlayer(ServerPlayer player, Vec3 point) {
        Vec3 direction = point.m_82546_(player.m_146892_());
        // Horizontal length of the direction, used as the adjacent side for the pitch angle.
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // A zero-length direction has no defined angle, so the facing is left unchanged.
        if (horizontal < 0.001 && Math.abs(direction.f_82480_) < 0.001) return;
        // The atan2 result is converted to degrees (57.2957... is 180/π) and shifted by -90 to
        // match the game's yaw. Worked example: a point straight along +x gives atan2(0, 1) = 0,
        // so yaw is -90; a point along +z gives 90 - 90 = 0.
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.29577951308232) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontal) * 57.29577951308232);
        player.m_146922_(yaw);
        // Pitch is clamped to ±80 so the view never points straight up or down. Body and head yaw
        // are set too, so the whole body turns with the view.
        player.m_146926_(Mth.m_14036_(pitch, -80.0F, 80.0F));
        player.f_20885_ = yaw;
        player.f_20883_ = yaw;
    }

    /**
     * Layout: an active flag of true, the waypoint's x, y and z, then the move, sprint and jump
     * flags. The client must read these in the same order; a single false is the stop message.
     */
    private static void sendPossessionControl(ServerPlayer player, Vec3 waypoint, boolean move, boolean sprint, boolean jump) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.POSSESSION_CONTROL_PACKET)) return;
        FriendlyByteBuf buffer = PacketByteBufs.create();
        // The leading true tells the client this is a control update, not the stop message that
        // sendPossessionStop sends.
        buffer.writeBoolean(true);
        buffer.writeDouble(waypoint.f_82479_);
        buffer.writeDouble(waypoint.f_82480_);
        buffer.writeDouble(waypoint.f_82481_);
        buffer.writeBoolean(move);
        buffer.writeBoolean(sprint);
        buffer.writeBoolean(jump);
        ServerPlayNetworking.send(player, MelroLor.POSSESSION_CONTROL_PACKET, buffer);
    }

    private static void sendPossessionStop(ServerPlayer player) {
        // Without the channel there is nothing to release on the client, so nothing is sent.
        if (!ServerPlayNetworking.canSend(player, MelroLor.POSSESSION_CONTROL_PACKET)) return;
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.writeBoolean(false);
        ServerPlayNetworking.send(player, MelroLor.POSSESSION_CONTROL_PACKET, buffer);
    }

    // A short-lived hidden zombie is spawned at the possessed player's position to compute a path to the victim.
    private static Vec3 getPossessionWaypoint(ServerLevel level, ServerPlayer captor, ServerPlayer victim, Memory memory, long time) {
        // A new path is built when there is none, the old one is finished, or 10 ticks have passed
        // since the last build.
        if (memory.possessionPath == null || memory.possessionPath.m_77392_() || time >= memory.nextPathRefresh) {
            Zombie navigator = EntityType.f_20501_.m_20615_(level);
            if (navigator != null) {
                // The helper zombie is configured before being added, and is added, asked for a
                // path to the victim and discarded within the same call.
                navigator.m_6842_(true);
                navigator.m_20225_(true);
                navigator.m_20331_(true);
                navigator.m_7678_(captor.m_20185_(), captor.m_20186_(), captor.m_20189_(), captor.m_146908_(), 0.0F);
                if (level.m_7967_(navigator)) {
                    memory.possessionPath = navigator.m_21573_().m_6570_(victim, 1);
                    navigator.m_146870_();
                }
            }
            // Set even when the helper could not be created or added, so a failure is retried
            // after 10 ticks instead of on every tick.
            memory.nextPathRefresh = time + 10L;
        }
        Path path = memory.possessionPath;
        if (path != null && !path.m_77392_()) {
            BlockPos next = path.m_77400_();
            // Nodes within about 1.1 blocks of the player (squared distance below 1.2) are
            // skipped, so the waypoint stays ahead of the player rather than behind.
            while (!path.m_77392_() && captor.m_20182_().m_82557_(Vec3.m_82539_(next)) < 1.2) {
                path.m_77374_();
                if (!path.m_77392_()) next = path.m_77400_();
            }
            // Once the path has no nodes left, the victim's own position becomes the waypoint.
            return path.m_77392_() ? victim.m_20182_() : Vec3.m_82539_(next);
        }
        // Without a usable path, step toward the victim through the most open nearby direction.
        return findOpenPossessionStep(level, captor, victim);
    }

    /**
     * Tries ten headings around the flattened direction to the victim and takes a 1.55-block step
     * along each. The score is the squared distance from the step to the victim plus 0.025 per
     * degree of turn, so a straighter heading wins when distances are close. Worked example: a
     * 70-degree heading costs 1.75 extra. If no step fits, the player's own position is returned.
     */
    private static Vec3 findOpenPossessionStep(ServerLevel level, ServerPlayer captor, ServerPlayer victim) {
        Vec3 toward = victim.m_20182_().m_82546_(captor.m_20182_());
        toward = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
        // When the victim is almost straight above or below, there is no horizontal direction to
        // rotate, so the victim's position is used directly.
        if (toward.m_82556_() < 0.01) return victim.m_20182_();
        toward = toward.m_82541_();
        // Headings are listed nearest-first and alternate left and right, ending with a full turn
        // back.
        double[] angles = {0.0, 35.0, -35.0, 70.0, -70.0, 105.0, -105.0, 145.0, -145.0, 180.0};
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (double degrees : angles) {
            double radians = Math.toRadians(degrees);
            // A standard 2D rotation of the unit vector by the heading angle, in the x-z plane.
            double dx = toward.f_82479_ * Math.cos(radians) - toward.f_82481_ * Math.sin(radians);
            double dz = toward.f_82479_ * Math.sin(radians) + toward.f_82481_ * Math.cos(radians);
            double step = 1.55;
            double moveX = dx * step;
            double moveZ = dz * step;
            double yOffset = 0.0;
            // A step blocked at the same height is retried one block higher.
            if (!level.m_45756_(captor, captor.m_20191_().m_82386_(moveX, 0.0, moveZ))) {
                // Allow a single-block step up when standing on the ground.
                if (!captor.m_20096_() || !level.m_45756_(captor, captor.m_20191_().m_82386_(moveX, 1.0, moveZ))) continue;
                // The raised step is taken only when the one-block-higher box is also free.
                yOffset = 1.0;
            }
            Vec3 candidate = captor.m_20182_().m_82520_(moveX, yOffset, moveZ);
            BlockPos floor = BlockPos.m_274446_(candidate).m_7495_();
            // Require a solid floor under the step unless in water or stepping up.
            if (!captor.m_20069_() && !level.m_8055_(floor).m_60783_(level, floor, Direction.UP) && yOffset == 0.0) continue;
            // Squared distance keeps the ordering of plain distance without taking a root.
            double score = candidate.m_82557_(victim.m_20182_()) + Math.abs(degrees) * 0.025;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best != null ? best : captor.m_20182_();
    }

    /**
     * Skips the chapter, player-count, chance and pacing checks and the overworld-only rule. It
     * still fails without another living, non-spectator player within 24 blocks.
     */
    public static boolean forcePossession(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        return startPossession(player.m_284548_(), player, memory);
    }

    /**
     * Pins the target for 18000 ticks (15 minutes). targetChanges is not touched, so no chat line
     * is sent, and a memory is created so the target is observed from the next tick.
     */
    public static void selectTarget(ServerPlayer player) {
        activeTarget = player.m_20148_();
        nextTargetSwitch = player.m_284548_().m_46467_() + 18000L;
        MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
    }

    public static void setChapter(ServerPlayer player, int chapter) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        // forcedChapter replaces the computed chapter until server stop. The value is clamped to 0
        // to 4, the range of the chapter tables.
        memory.forcedChapter = Mth.m_14045_(chapter, 0, 4);
        // Setting the last announced chapter one below makes the next beginPresence place this
        // chapter's sign. For example, setChapter to 2 stores 1, and 2 > 1 triggers the sign.
        memory.lastAnnouncedChapter = memory.forcedChapter - 1;
    }

    private static void ensureTabListEntry(ServerLevel level) {
        // A connectionless player used only to show an entry in every viewer's tab list.
        if (tabListGhost == null) {
            // Created once and reused. The fixed profile id gives every client the same entry.
            tabListGhost = new ServerPlayer(level.m_7654_(), level, new GameProfile(LOCALHOST_PROFILE_ID, "localhost"));
            tabListGhost.m_143403_(GameType.SURVIVAL);
            tabListGhost.f_8943_ = 1;
        }
        // The info packet is rebuilt from the ghost on every call and sent to everyone in the
        // player list, including players in other dimensions.
        ClientboundPlayerInfoUpdatePacket packet = ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(tabListGhost));
        for (ServerPlayer viewer : level.m_7654_().m_6846_().m_11314_()) viewer.f_8906_.m_9829_(packet);
    }

    /**
     * Runs at most once per in-game day index (game time divided by 24000) while the target
     * sleeps. For example, time 30000 and time 47999 both give index 1, so a second sleep in that
     * span is ignored. lastSleepCheckNight starts at Long.MIN_VALUE, so the first night always
     * passes.
     */
    private static void checkSleepingVisit(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        if (!player.m_5803_()) return;
        long night = time / 24000L;
        if (memory.lastSleepCheckNight == night) return;
        memory.lastSleepCheckNight = night;
        memory.sleepCount++;
        // Sleep paralysis is rolled first, from chapter 3 on.
        if (memory.chapter() >= 3 && level.f_46441_.m_188503_(18) == 0) {
            // From chapter 3 a 1-in-18 roll leads to paralysis if pacing allows.
            if (UneasePacing.claimNatural(player)) triggerSleepParalysis(player);
            // Returns even when pacing refused, so a winning paralysis roll uses up that night's
            // chance of a visitor.
            return;
        }
        // Otherwise a 1-in-10 roll, then a pacing claim, decides whether a visitor appears.
        if (level.f_46441_.m_188503_(10) != 0) return;
        if (UneasePacing.claimNatural(player)) spawnBedroomVisitor(level, player);
    }

    /**
     * Refuses when any watcher is within 24 blocks. Doors and blocks whose name contains "glass"
     * within 12 blocks are shuffled, then each is tried in turn: a standing spot 1.7 blocks beyond
     * it, on the side away from the player, scanned from one block above down to three below. The
     * visitor faces the player, and the result of the first placement attempt is returned.
     */
    private static boolean spawnBedroomVisitor(ServerLevel level, ServerPlayer player) {
        if (!level.m_45976_(WatcherEntity.class, player.m_20191_().m_82400_(24.0)).isEmpty()) return false;
        List<BlockPos> barriers = nearbyBlocks(level, player.m_20183_(), 12, state -> state.m_60734_() instanceof DoorBlock || isGlassLike(state));
        // Fisher–Yates shuffle, so each barrier is equally likely to be tried first.
        for (int i = barriers.size() - 1; i > 0; i--) {
            int swap = level.f_46441_.m_188503_(i + 1);
            BlockPos temp = barriers.get(i);
            barriers.set(i, barriers.get(swap));
            barriers.set(swap, temp);
        }
        for (BlockPos barrier : barriers) {
            Vec3 direction = Vec3.m_82512_(barrier).m_82546_(player.m_20182_());
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            // A barrier directly above or below the player has no horizontal direction, so it is
            // skipped.
            if (direction.m_82556_() < 0.01) continue;
            Vec3 beyond = Vec3.m_82512_(barrier).m_82549_(direction.m_82490_(1.7));
            for (int y = barrier.m_123342_() + 1; y >= barrier.m_123342_() - 3; y--) {
                BlockPos feet = BlockPos.m_274561_(beyond.f_82479_, y, beyond.f_82481_);
                if (level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_()
                    && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) {
                    WatcherEntity visitor = MelroLor.WATCHER.get().m_20615_(level);
                    if (visitor == null) return false;
                    configureLocalhost(visitor);
                    visitor.setAmbientObserver(player);
                    visitor.setBedroomVisit();
                    // Yaw toward the player uses the same atan2-to-degrees conversion as
                    // facePossessedPlayer, measured from the centre of the spawn block.
                    float yaw = (float) (Mth.m_14136_(player.m_20189_() - (feet.m_123343_() + 0.5), player.m_20185_() - (feet.m_123341_() + 0.5)) * 57.29577951308232) - 90.0F;
                    visitor.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, yaw, 0.0F);
                    return level.m_7967_(visitor);
                }
            }
        }
        return false;
    }

    private static boolean isGlassLike(BlockState state) {
        // Any block whose registry path contains "glass", such as panes and stained variants,
        // counts as a window for the visitor.
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("glass");
    }

    /**
     * 240 ticks, i.e. 12 seconds, during which tickPresence keeps nearby animals turned toward the
     * target.
     */
    private static final int PRESENCE_DURATION_TICKS = 240;
    /**
     * Must match the number of ids runFakePlayerEvent handles, 0 through 68, since pickEvent draws
     * below this count.
     */
    private static final int FAKE_PLAYER_TYPES = 69;

    /**
     * Counts the presence (every sixth one raises the chapter), opens the 12-second stare window
     * and schedules the next presence. The delay shrinks with chapter: chapter 0 gives 150 to 389
     * seconds, chapter 3 gives 90 to 254, chapter 4 gives 70 to 209. The rest are independent
     * random extras gated by chapter, followed by one surface or underground event and a false
     * sound.
     */
    private static void beginPresence(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        memory.presenceCount++;
        int chapter = memory.chapter();
        memory.presenceUntil = time + PRESENCE_DURATION_TICKS;
        int minimumDelay = Math.max(70, 150 - chapter * 20);
        int delayRange = Math.max(100, 240 - chapter * 25);
        memory.nextPresence = time + 20L * (minimumDelay + level.f_46441_.m_188503_(delayRange));

        makeAnimalsStare(level, player);
        // Each chapter's sign is placed at most once, the first time a presence runs in that
        // chapter. The five rows line up with chapters 0 to 4.
        if (chapter > memory.lastAnnouncedChapter) {
            memory.lastAnnouncedChapter = chapter;
            String[][] chapterSigns = {
                    {"I AM LEARNING", "WHERE YOU GO", "", ""},
                    {"I KNOW YOUR", "ROUTINE NOW", "", ""},
                    {"I CAN MOVE", "LIKE YOU", "", ""},
                    {"I HAVE STARTED", "REBUILDING", "", ""},
                    {"YOU ARE THE", "COPY NOW", "", ""}
            };
            placeSign(level, player, chapterSigns[chapter]);
        }
        // Each of these rolls is independent, so one presence can fire several extras at the same
        // time.
        if (chapter >= 2 && level.f_46441_.m_188503_(3) == 0) {
            runFakePlayerBehavior(level, player, memory);
        }
        if (level.f_46441_.m_188503_(7) == 0) {
            takeBalancedPhoto(player, memory);
        }
        if (chapter >= 1 && level.f_46441_.m_188503_(8) == 0) {
            if (level.f_46441_.m_188499_()) {
                triggerGhostBlocks(player);
            } else {
                armFakePauseMenu(player);
            }
        }
        if (chapter >= 2 && level.f_46441_.m_188503_(8) == 0) {
            if (level.f_46441_.m_188499_()) {
                takeImpossiblePhoto(player);
            } else {
                triggerEvidenceDisagreement(player);
            }
        }
        // The room is only rolled while none has been built for this player.
        if (chapter >= 3 && !memory.reconstructedRoomBuilt && level.f_46441_.m_188503_(18) == 0) {
            reconstructRoom(player);
        }
        if (chapter >= 3 && level.f_46441_.m_188503_(18) == 0) {
            triggerFalseRescue(player);
        }
        if (chapter >= 4 && level.f_46441_.m_188503_(25) == 0) {
            triggerFakeLogout(player);
        }
        if (chapter >= 4 && level.f_46441_.m_188503_(80) == 0) {
            generatePermanentMystery(player);
        }
        if (chapter >= 1 && level.f_46441_.m_188503_(7) == 0) {
            triggerNaturalRealityFracture(level, player, chapter);
        }

        // The underground table is used when the player is more than 6 blocks under m_5736_() and
        // m_45527_ is false at their block; otherwise the surface table is used.
        boolean underground = player.m_20186_() < level.m_5736_() - 6 && !level.m_45527_(player.m_20183_());
        if (underground) {
            runUndergroundEvent(level, player, memory, time);
        } else {
            runSurfaceEvent(level, player, memory, time);
        }
        // A false sound is played after every presence, whatever the events above did.
        playFalseSound(level, player);
    }

    /**
     * Unlocks more effects as the chapter rises: chapter 1 draws from 0 and 1, chapter 2 from 0 to
     * 3, chapter 3 from 0 to 5, and chapter 4 from 0 to 7. The draw of 7 reaches the default
     * branch, chunk avoidance.
     */
    private static void triggerNaturalRealityFracture(ServerLevel level, ServerPlayer player, int chapter) {
        int bound = chapter == 1 ? 2 : chapter == 2 ? 4 : chapter == 3 ? 6 : 8;
        int selected = level.f_46441_.m_188503_(bound);
        boolean happened = switch (selected) {
            case 0 -> triggerMiningEcho(player);
            case 1 -> triggerImpossibleSubtitle(player);
            case 2 -> triggerApproachingMapMarker(player);
            case 3 -> triggerPerspectiveTheft(player);
            case 4 -> triggerMissingTime(player);
            case 5 -> triggerFrozenWitness(player);
            case 6 -> triggerFalseDisconnectFreeze(player);
            default -> triggerChunkAvoidance(player);
        };
        // Effects that need a client packet may fail. In that case the subtitle is tried instead,
        // unless the subtitle was the effect that failed.
        if (!happened && selected != 1) {
            triggerImpossibleSubtitle(player);
        }
    }

    private static void runSurfaceEvent(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        int chapter = memory.chapter();
        // Allowed event ids widen with chapter; chapters 3 and 4 share the full list, whose last
        // id, 27, reaches the default branch. Return values are ignored, so a failed event simply
        // does nothing.
        int[] allowed = chapter == 0 ? new int[] {0, 7, 10, 12, 22, 26}
                : chapter == 1 ? new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 12, 13, 14, 15, 22, 26}
                : chapter == 2 ? new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26}
                : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26, 27};
        // Category 100 keeps surface picks separate from underground (200) and fake-player (300)
        // picks in the shared recent-event list.
        switch (pickAllowedEvent(level, memory, 100, allowed)) {
            case 0 -> placeMessageSign(level, player);
            case 1 -> stealFromChest(level, player, memory);
            case 2 -> leaveDoorOpen(level, player);
            case 3 -> openNearbyAccess(level, player);
            case 4 -> extinguishNearbyLights(level, player);
            case 5 -> disturbVegetation(level, player);
            case 6 -> breakOutsideTorches(level, player, memory);
            case 7 -> takeWatchedPhoto(player);
            case 8 -> changeRandomBook(player);
            case 9 -> sendUnreliableCoordinates(level, player);
            case 10 -> sendPrivateMessage(player);
            case 11 -> {
                // Breaking a door is limited to once per 4800 ticks (4 minutes). When it is too
                // soon or no door was broken, a close watcher is spawned instead.
                if (time - memory.lastDoorBreak >= 4800L && breakDoorLoudly(level, player)) {
                    memory.lastDoorBreak = time;
                } else {
                    spawnFor(player, true);
                }
            }
            case 12 -> ringNearbyBell(level, player);
            case 13 -> closeNearbyAccess(level, player);
            case 14 -> toggleNearbyRedstone(level, player);
            case 15 -> corruptNearbyBlocks(level, player);
            case 16 -> returnStolenItem(level, player, memory);
            case 17 -> renameInventoryItem(player);
            case 18 -> shuffleHotbar(player);
            case 19 -> sendFakeDeathMessage(level, player);
            case 20 -> sendFakeAdvancement(player);
            case 21 -> silentLightning(level, player);
            case 22 -> makeNearbyMobsStare(level, player);
            case 23 -> buildSurfaceMarker(level, player, memory);
            case 24 -> spawnHidingWatcher(level, player);
            case 25 -> whisperAboutTarget(level, player);
            case 26 -> takeBalancedPhoto(player, memory);
            default -> triggerChatTakeover(player);
        }
    }

    private static void runUndergroundEvent(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        int chapter = memory.chapter();
        // Underground ids mean different events than surface ids. The list for chapter 3 and above
        // ends with 28, which reaches the default branch.
        int[] allowed = chapter == 0 ? new int[] {0, 6, 8, 10, 18, 26, 27}
                : chapter == 1 ? new int[] {0, 1, 2, 3, 5, 6, 7, 8, 10, 12, 13, 18, 26, 27}
                : chapter == 2 ? new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 26, 27}
                : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25, 26, 27, 28};
        switch (pickAllowedEvent(level, memory, 200, allowed)) {
            case 0 -> placeMessageSign(level, player);
            case 1 -> stealFromChest(level, player, memory);
            case 2 -> breakOutsideTorches(level, player, memory);
            case 3 -> stealFurnaceFuel(level, player, memory);
            case 4 -> stealNearbyOre(level, player);
            case 5 -> leaveCaveMarks(level, player);
            case 6 -> releaseBats(level, player);
            case 7 -> openNearbyAccess(level, player);
            case 8 -> takeWatchedPhoto(player);
            case 9 -> changeRandomBook(player);
            case 10 -> sendPrivateMessage(player);
            case 11 -> sendUnreliableCoordinates(level, player);
            case 12 -> {
                // Unlike the surface table, a refused door break here has no replacement event.
                if (time - memory.lastDoorBreak >= 4800L && breakDoorLoudly(level, player)) {
                    memory.lastDoorBreak = time;
                }
            }
            case 13 -> placeTorchTrail(level, player);
            case 14 -> carveParallelTunnel(level, player);
            case 15 -> placeAbandonedWorkbench(level, player);
            case 16 -> placeRailFragment(level, player);
            case 17 -> spreadSculkTrace(level, player);
            case 18 -> caveSoundSequence(level, player);
            case 19 -> returnStolenItem(level, player, memory);
            case 20 -> renameInventoryItem(player);
            case 21 -> shuffleHotbar(player);
            case 22 -> sendFakeDeathMessage(level, player);
            case 23 -> corruptNearbyBlocks(level, player);
            case 24 -> spawnHidingWatcher(level, player);
            case 25 -> buildWithStolenBlocks(level, player, memory);
            case 26 -> makeNearbyMobsStare(level, player);
            case 27 -> takeBalancedPhoto(player, memory);
            default -> triggerChatTakeover(player);
        }
    }

    /**
     * Up to three picks from the 69 fake-player behaviours, with the recent-event memory steering
     * away from repeats. If all three fail, a plain skin mimic is spawned.
     */
    private static void runFakePlayerBehavior(ServerLevel level, ServerPlayer player, Memory memory) {
        for (int attempt = 0; attempt < 3; attempt++) {
            int selected = pickEvent(level, memory, 300, FAKE_PLAYER_TYPES);
            if (runFakePlayerEvent(selected, level, player, memory)) {
                return;
            }
        }
        spawnSkinMimic(level, player);
    }

    private static boolean runFakePlayerEvent(int selected, ServerLevel level, ServerPlayer player, Memory memory) {
        return switch (selected) {
            case 0 -> spawnSkinMimic(level, player);
            case 1 -> spawnHoldingRecentItem(level, player, memory);
            case 2 -> spawnMovementReplay(level, player, memory);
            case 3 -> spawnHidingWatcher(level, player);
            case 4 -> mineWhileUnseen(level, player);
            case 5 -> buildWithStolenBlocks(level, player, memory);
            case 6 -> standAmongAnimals(level, player);
            case 7 -> spawnWearingLostArmor(level, player, memory);
            case 8 -> impersonateAnotherPlayer(level, player);
            case 9 -> leaveFalseTrail(level, player);
            // The same id spawns an attacker once the replacement story has reached stage 5 or
            // more, and a harmless mistake before that.
            case 10 -> SocialHorrorData.get(level).record(player.m_20148_()).replacementStage >= 5
                    ? spawnAttackingFake(level, player) : spawnHumanMistake(level, player);
            case 11 -> spawnCrouchPeeker(level, player);
            case 12 -> spawnWorkstationUser(level, player);
            case 13 -> spawnMiningActor(level, player);
            case 14 -> spawnContainerRummager(level, player);
            case 15 -> spawnFurnaceTender(level, player);
            case 16 -> spawnEatingActor(level, player);
            case 17 -> spawnGuardActor(level, player);
            case 18 -> spawnSignWriter(level, player);
            case 19 -> spawnFishingActor(level, player);
            case 20 -> spawnOfferingActor(level, player);
            case 21 -> spawnBellRunner(level, player);
            case 22 -> spawnFarmWorker(level, player);
            case 23 -> spawnMapReader(level, player);
            case 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43,
                 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
                 64, 65, 66, 67, 68 -> BelievablePlayerRoutines.trySpawn(level, player, memory.chapter(), selected - 24);
            default -> spawnHumanMistake(level, player);
        };
    }

    /**
     * Creates a placed watcher that looks like a random other player in the level, or like the
     * target when the target is alone. It carries that player's name, a copy of their equipment
     * and a believable loadout. The caller still has to set the activity and add it to the level.
     */
    private static WatcherEntity createActivityWatcher(
            ServerLevel level, ServerPlayer target, int minimumDistance, int maximumDistance) {
        WatcherEntity watcher = createSpecialWatcher(level, target, minimumDistance, maximumDistance);
        if (watcher == null) {
            return null;
        }
        List<ServerPlayer> identities = level.m_6907_().stream()
                .filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
        ServerPlayer identity = identities.isEmpty() ? target
                : identities.get(level.f_46441_.m_188503_(identities.size()));
        watcher.setMimicPlayer(identity.m_20148_());
        watcher.m_6593_(Component.m_237113_(identity.m_36316_().getName()));
        watcher.m_20340_(true);
        copyPlayerEquipment(identity, watcher);
        watcher.setBelievableLoadout(identity);
        return watcher;
    }

    private static boolean spawnCrouchPeeker(ServerLevel level, ServerPlayer target) {
        WatcherEntity watcher = createActivityWatcher(level, target, 5, 11);
        if (watcher == null) {
            return false;
        }
        // The peek happens at the watcher's own spawn spot and lasts 5 to 9 seconds.
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.PEEK,
                watcher.m_20183_(), 20 * (5 + level.f_46441_.m_188503_(5)));
        return level.m_7967_(watcher);
    }

    private static boolean spawnWorkstationUser(ServerLevel level, ServerPlayer target) {
        // Looks for any of six station blocks within 22 blocks horizontally and 4 vertically.
        // Without one, the actor reads a map instead.
        List<BlockPos> stations = nearbyBlocks(level, target.m_20183_(), 22,
                state -> state.m_60713_(Blocks.f_50091_) || state.m_60713_(Blocks.f_50679_)
                        || state.m_60713_(Blocks.f_50625_) || state.m_60713_(Blocks.f_50623_)
                        || state.m_60713_(Blocks.f_50617_) || state.m_60713_(Blocks.f_50621_));
        if (stations.isEmpty()) {
            return spawnMapReader(level, target);
        }
        BlockPos station = stations.get(level.f_46441_.m_188503_(stations.size()));
        WatcherEntity watcher = createActivityWatcher(level, target, 6, 15);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND,
                new ItemStack(Items.f_42386_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WORK, station,
                20 * (7 + level.f_46441_.m_188503_(7)));
        BlockState stationState = level.m_8055_(station);
        // The station's own block sound plays before the actor is added, so it is heard even if
        // the add fails.
        level.m_5594_(null, station, stationState.m_60827_().m_56777_(),
                SoundSource.BLOCKS, 0.55f, 0.8f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnMiningActor(ServerLevel level, ServerPlayer target) {
        // Base stone and three more blocks count as minable walls within 20 blocks. The actor
        // holds one of two tools at random and works for 6 to 12 seconds.
        List<BlockPos> stone = nearbyBlocks(level, target.m_20183_(), 20,
                state -> state.m_204336_(BlockTags.f_13061_)
                        || state.m_60713_(Blocks.f_152496_)
                        || state.m_60713_(Blocks.f_152550_)
                        || state.m_60713_(Blocks.f_50652_));
        if (stone.isEmpty()) {
            return false;
        }
        BlockPos wall = stone.get(level.f_46441_.m_188503_(stone.size()));
        WatcherEntity watcher = createActivityWatcher(level, target, 6, 16);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND,
                level.f_46441_.m_188499_()
                        ? new ItemStack(Items.f_42385_)
                        : new ItemStack(Items.f_42427_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WORK, wall,
                20 * (6 + level.f_46441_.m_188503_(7)));
        level.m_5594_(null, wall, SoundEvents.f_12442_,
                SoundSource.BLOCKS, 0.8f, 0.75f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnContainerRummager(ServerLevel level, ServerPlayer target) {
        // Chests, barrels and any block whose name contains "shulker_box" qualify. The actor works
        // empty-handed for 5 to 10 seconds.
        List<BlockPos> containers = nearbyBlocks(level, target.m_20183_(), 20,
                state -> state.m_60734_() instanceof ChestBlock
                        || state.m_60734_() instanceof BarrelBlock
                        || BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())
                        .m_135815_().contains("shulker_box"));
        if (containers.isEmpty()) {
            return false;
        }
        BlockPos container = containers.get(level.f_46441_.m_188503_(containers.size()));
        WatcherEntity watcher = createActivityWatcher(level, target, 5, 14);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.INSPECT, container,
                20 * (5 + level.f_46441_.m_188503_(6)));
        level.m_5594_(null, container, SoundEvents.f_11749_,
                SoundSource.BLOCKS, 0.65f, 0.9f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnFurnaceTender(ServerLevel level, ServerPlayer target) {
        // Registry path matching catches every furnace-like block whose name has "furnace" or
        // "smoker" in it.
        List<BlockPos> furnaces = nearbyBlocks(level, target.m_20183_(), 20, state -> {
            String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
            return path.contains("furnace") || path.contains("smoker")
                    || path.contains("blast_furnace");
        });
        if (furnaces.isEmpty()) {
            return false;
        }
        BlockPos furnace = furnaces.get(level.f_46441_.m_188503_(furnaces.size()));
        WatcherEntity watcher = createActivityWatcher(level, target, 5, 14);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND,
                new ItemStack(Items.f_42413_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.INSPECT, furnace,
                20 * (6 + level.f_46441_.m_188503_(6)));
        level.m_5594_(null, furnace, SoundEvents.f_11907_,
                SoundSource.BLOCKS, 0.7f, 0.85f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnEatingActor(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 6, 13);
        if (watcher == null) {
            return false;
        }
        // One of five foods with equal chance, eaten on the spot for 4 to 7 seconds.
        ItemStack food = switch (world.f_46441_.m_188503_(5)) {
            case 0 -> new ItemStack(Items.f_42406_);
            case 1 -> new ItemStack(Items.f_42580_);
            case 2 -> new ItemStack(Items.f_42674_);
            case 3 -> new ItemStack(Items.f_42619_);
            default -> new ItemStack(Items.f_42436_);
        };
        watcher.m_8061_(EquipmentSlot.MAINHAND, food);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.EAT, watcher.m_20183_(), 20 * (4 + world.f_46441_.m_188503_(4)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnGuardActor(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 7, 15);
        if (watcher == null) {
            return false;
        }
        // Combat items come from the target's situation, and the guard stands at its spawn spot
        // for 6 to 12 seconds.
        watcher.equipBelievableCombatItems(player);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.GUARD, watcher.m_20183_(), 20 * (6 + world.f_46441_.m_188503_(7)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnSignWriter(ServerLevel world, ServerPlayer player) {
        // A fresh private-text sign is placed first. The actor then writes at any standing sign
        // within 14 blocks, which may or may not be the new one. The sign stays even when the
        // actor fails.
        placeSign(world, player, new String[] {"back soon", "checking mine", "", ""});
        List<BlockPos> signs = nearbyBlocks(world, player.m_20183_(), 14, state -> state.m_60734_() instanceof StandingSignBlock);
        if (signs.isEmpty()) {
            return false;
        }
        BlockPos sign = signs.get(world.f_46441_.m_188503_(signs.size()));
        WatcherEntity watcher = createActivityWatcher(world, player, 5, 12);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42614_));
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WRITE, sign, 20 * (6 + world.f_46441_.m_188503_(6)));
        world.m_5594_(null, sign, SoundEvents.f_11713_, SoundSource.PLAYERS, 0.5F, 0.8F);
        return world.m_7967_(watcher);
    }

    private static boolean spawnFishingActor(ServerLevel world, ServerPlayer player) {
        // Any water block within 24 blocks counts as a fishing spot. The actor fishes for 8 to 15
        // seconds.
        List<BlockPos> water = nearbyBlocks(world, player.m_20183_(), 24, state -> state.m_60713_(Blocks.f_49990_));
        if (water.isEmpty()) {
            return false;
        }
        BlockPos fishingSpot = water.get(world.f_46441_.m_188503_(water.size()));
        WatcherEntity watcher = createActivityWatcher(world, player, 6, 18);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42523_));
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.FISH, fishingSpot, 20 * (8 + world.f_46441_.m_188503_(8)));
        world.m_5594_(null, fishingSpot, SoundEvents.f_11941_, SoundSource.PLAYERS, 0.45F, 0.9F);
        return world.m_7967_(watcher);
    }

    private static boolean spawnOfferingActor(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 5, 10);
        if (watcher == null) {
            return false;
        }
        // Eight possible gifts with fixed counts; the held copy and the dropped copy are separate
        // stacks, so picking one up leaves the other unchanged.
        ItemStack stack = switch (world.f_46441_.m_188503_(8)) {
            case 0 -> new ItemStack(Items.f_42000_, 3);
            case 1 -> new ItemStack(Items.f_42406_);
            case 2 -> new ItemStack(Items.f_42401_, 2);
            case 3 -> new ItemStack(Items.f_42500_);
            case 4 -> new ItemStack(Items.f_42413_, 2);
            case 5 -> new ItemStack(Items.f_42749_, 4);
            case 6 -> new ItemStack(Items.f_42799_);
            default -> new ItemStack(Items.f_42516_, 2);
        };
        watcher.m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
        // The gift drops halfway between actor and player, 0.4 above that midpoint, and cannot be
        // picked up for 20 ticks. It is added before the actor, so it stays even if the actor
        // fails.
        Vec3 midpoint = watcher.m_20182_().m_82549_(player.m_20182_()).m_82490_(0.5).m_82520_(0.0, 0.4, 0.0);
        ItemEntity dropped = new ItemEntity(world, midpoint.f_82479_, midpoint.f_82480_, midpoint.f_82481_, stack.m_41777_());
        dropped.m_32010_(20);
        world.m_7967_(dropped);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.OFFER, BlockPos.m_274446_(midpoint), 20 * (4 + world.f_46441_.m_188503_(5)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnBellRunner(ServerLevel world, ServerPlayer player) {
        List<BlockPos> bells = nearbyBlocks(world, player.m_20183_(), 28, state -> state.m_60713_(Blocks.f_50680_));
        if (bells.isEmpty()) {
            return false;
        }
        BlockPos bell = bells.get(world.f_46441_.m_188503_(bells.size()));
        WatcherEntity watcher = createActivityWatcher(world, player, 5, 14);
        if (watcher == null) {
            return false;
        }
        world.m_5594_(null, bell, SoundEvents.f_11699_, SoundSource.BLOCKS, 1.2F, 0.72F);
        // The actor walks 8 to 15 blocks from the bell in a random horizontal direction, after the
        // ring is heard.
        BlockPos destination = bell.m_5484_(Direction.Plane.HORIZONTAL.m_235690_(world.f_46441_), 8 + world.f_46441_.m_188503_(8));
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WALK, destination, 20 * (5 + world.f_46441_.m_188503_(5)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnFarmWorker(ServerLevel world, ServerPlayer player) {
        // Crops, nether wart and berry bushes within 24 blocks qualify; the actor tends them for 7
        // to 13 seconds.
        List<BlockPos> crops = nearbyBlocks(world, player.m_20183_(), 24, state -> state.m_60734_() instanceof CropBlock || state.m_60734_() instanceof NetherWartBlock || state.m_60734_() instanceof SweetBerryBushBlock);
        if (crops.isEmpty()) {
            return false;
        }
        BlockPos crop = crops.get(world.f_46441_.m_188503_(crops.size()));
        WatcherEntity watcher = createActivityWatcher(world, player, 6, 16);
        if (watcher == null) {
            return false;
        }
        watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42387_));
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WORK, crop, 20 * (7 + world.f_46441_.m_188503_(7)));
        world.m_5594_(null, crop, SoundEvents.f_11955_, SoundSource.BLOCKS, 0.55F, 0.9F);
        return world.m_7967_(watcher);
    }

    private static boolean spawnMapReader(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 6, 14);
        if (watcher == null) {
            return false;
        }
        // The activity spot is the actor's own position, so it stands still for 5 to 10 seconds.
        watcher.equipBelievableIdleItem(player);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.INSPECT, watcher.m_20183_(), 20 * (5 + world.f_46441_.m_188503_(6)));
        return world.m_7967_(watcher);
    }

    /**
     * Four equally likely mistakes: a tool paired with a stone block, walking toward a point
     * behind the player, a block placed and later undone, or a wrong tool at a station. Every
     * variant keeps the actor's spawn spot as the target when its search finds nothing, and runs
     * for 7 to 12 seconds.
     */
    private static boolean spawnHumanMistake(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 5, 13);
        if (watcher == null) {
            return false;
        }
        BlockPos action = watcher.m_20183_();
        int mistake = world.f_46441_.m_188503_(4);
        if (mistake == 0) {
            List<BlockPos> stone = nearbyBlocks(world, player.m_20183_(), 16, state -> state.m_204336_(BlockTags.f_13061_) || state.m_60713_(Blocks.f_50652_));
            if (!stone.isEmpty()) {
                action = stone.get(world.f_46441_.m_188503_(stone.size()));
            }
            watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42387_));
            watcher.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42427_));
        } else if (mistake == 1) {
            Direction wrongWay = player.m_6350_().m_122424_();
            // The wrong way is opposite to where the player faces: 5 blocks back, then 2 blocks to
            // one side or the other.
            action = player.m_20183_().m_5484_(wrongWay, 5).m_5484_(wrongWay.m_122427_(), world.f_46441_.m_188499_() ? 2 : -2);
            watcher.equipBelievableIdleItem(player);
        } else if (mistake == 2) {
            BlockPos correction = findHarmlessCorrectionSpot(world, player);
            if (correction != null) {
                BlockState placed = Blocks.f_50652_.m_49966_();
                // The original state is read before the new block goes in, so the correction can
                // restore it.
                BlockState original = world.m_8055_(correction);
                world.m_7731_(correction, placed, 3);
                world.m_5594_(null, correction, SoundEvents.f_12447_, SoundSource.BLOCKS, 0.65F, 0.92F);
                // The real block is undone 55 ticks later by tickBlockCorrections, unless it was
                // changed in the meantime.
                PENDING_BLOCK_CORRECTIONS.add(new PendingBlockCorrection(correction.m_7949_(), placed, original, world.m_46467_() + 55L, world.m_46472_()));
                action = correction;
            }
            watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42594_));
            watcher.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42385_));
        } else {
            List<BlockPos> stations = nearbyBlocks(world, player.m_20183_(), 18, state -> state.m_60713_(Blocks.f_50091_) || state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
            if (!stations.isEmpty()) {
                action = stations.get(world.f_46441_.m_188503_(stations.size()));
            }
            watcher.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
            watcher.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42384_));
        }
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.HUMAN_MISTAKE, action, 20 * (7 + world.f_46441_.m_188503_(6)));
        return world.m_7967_(watcher);
    }

    /**
     * Up to 40 random spots within 6 blocks horizontally and 2 vertically of the player. A spot
     * needs a loaded chunk, empty space at it and above it, a solid floor, and no overlap with the
     * player's box, so the placed block never traps the player.
     */
    private static BlockPos findHarmlessCorrectionSpot(ServerLevel world, ServerPlayer player) {
        for (int attempt = 0; attempt < 40; attempt++) {
            BlockPos pos = player.m_20183_().m_7918_(world.f_46441_.m_188503_(13) - 6, world.f_46441_.m_188503_(5) - 2, world.f_46441_.m_188503_(13) - 6);
            if (world.m_46805_(pos) && world.m_8055_(pos).m_60795_() && world.m_8055_(pos.m_7494_()).m_60795_()
                    && world.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP) && !player.m_20191_().m_82381_(new AABB(pos))) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * From chapter 1, once a second for the target. Five independent beats each have a timer, a
     * stage gate and a pacing claim. Whenever a beat is attempted its timer advances, success or
     * not, and any change marks the saved data dirty so progress survives restarts.
     */
    private static void tickSocialHorror(ServerLevel world, ServerPlayer player, Memory memory, long gameTime) {
        if (memory.chapter() < 1) {
            return;
        }
        SocialHorrorData data = SocialHorrorData.get(world);
        SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(world, player, social);
        // A fresh or reset record gets its first delays here instead of firing every beat at once.
        boolean changed = initializeSocialTimers(world, social, gameTime);

        // Friendship has six beats, numbered 0 to 5. Once the stage reaches 6 this branch stops.
        if (social.friendshipStage < 6 && gameTime >= social.nextFriendshipAt && UneasePacing.claimNatural(player)) {
            if (runFriendshipBeat(world, player, social, gameTime)) {
                changed = true;
            }
            social.nextFriendshipAt = gameTime + 20L * (300 + world.f_46441_.m_188503_(241));
            changed = true;
        }
        // Replacement starts only after the third friendship beat and also stops at stage 6.
        if (social.friendshipStage >= 3 && social.replacementStage < 6 && gameTime >= social.nextReplacementAt && UneasePacing.claimNatural(player)) {
            if (runReplacementBeat(world, player, memory, social, gameTime)) {
                changed = true;
            }
            social.nextReplacementAt = gameTime + 20L * (480 + world.f_46441_.m_188503_(361));
            changed = true;
        }
        // A new instruction is only issued while no other instruction is pending (instructionKind
        // below zero).
        if (social.friendshipStage >= 2 && social.instructionKind < 0 && gameTime >= social.nextInstructionAt && UneasePacing.claimNatural(player)) {
            if (issuePrivateInstruction(world, player, social, gameTime)) {
                changed = true;
            }
            social.nextInstructionAt = gameTime + 20L * (720 + world.f_46441_.m_188503_(721));
            changed = true;
        }
        // The result of scheduling is ignored; a refusal because lines are still queued counts as
        // an attempt.
        if (social.friendshipStage >= 3 && gameTime >= social.nextConversationAt && UneasePacing.claimNatural(player)) {
            scheduleInvisibleConversation(world, player, social, gameTime);
            social.nextConversationAt = gameTime + 20L * (720 + world.f_46441_.m_188503_(601));
            changed = true;
        }
        if (social.friendshipStage >= 2 && gameTime >= social.nextFalseMemoryAt && UneasePacing.claimNatural(player)) {
            takeFalseMemoryPhoto(player);
            social.nextFalseMemoryAt = gameTime + 20L * (600 + world.f_46441_.m_188503_(481));
            changed = true;
        }
        if (changed) {
            data.changed();
        }
    }

    /**
     * Any timer at zero or below counts as unscheduled. First delays: friendship 240 to 480
     * seconds, replacement 600 to 960, instruction 540 to 960, conversation 720 to 1320, false
     * memory 600 to 1080. Returns whether anything was set, so the caller can mark the data dirty.
     */
    private static boolean initializeSocialTimers(ServerLevel world, SocialHorrorData.Record social, long gameTime) {
        boolean changed = false;
        if (social.nextFriendshipAt <= 0L) {
            social.nextFriendshipAt = gameTime + 20L * (240 + world.f_46441_.m_188503_(241));
            changed = true;
        }
        if (social.nextReplacementAt <= 0L) {
            social.nextReplacementAt = gameTime + 20L * (600 + world.f_46441_.m_188503_(361));
            changed = true;
        }
        if (social.nextInstructionAt <= 0L) {
            social.nextInstructionAt = gameTime + 20L * (540 + world.f_46441_.m_188503_(421));
            changed = true;
        }
        if (social.nextConversationAt <= 0L) {
            social.nextConversationAt = gameTime + 20L * (720 + world.f_46441_.m_188503_(601));
            changed = true;
        }
        if (social.nextFalseMemoryAt <= 0L) {
            social.nextFalseMemoryAt = gameTime + 20L * (600 + world.f_46441_.m_188503_(481));
            changed = true;
        }
        return changed;
    }

    /**
     * Chooses the friend identity once and keeps it in the saved record. It prefers another player
     * in the level; otherwise the player's own profile is used with a fixed name. floorMod of the
     * id's hash maps negative hashes to 0 to 9 too, so a given solo player always gets the same
     * name.
     */
    private static void ensureSocialIdentity(ServerLevel world, ServerPlayer player, SocialHorrorData.Record social) {
        if (social.friendName == null || social.friendName.isBlank()) {
            List<ServerPlayer> others = world.m_6907_().stream()
                    .filter(candidate -> !candidate.m_20148_().equals(player.m_20148_()))
                    .toList();
            if (!others.isEmpty()) {
                ServerPlayer identity = others.get(world.f_46441_.m_188503_(others.size()));
                social.friendProfile = identity.m_20148_();
                social.friendName = identity.m_36316_().getName();
            } else {
                social.friendProfile = player.m_20148_();
                int index = Math.floorMod(player.m_20148_().hashCode(), SOLO_FRIEND_NAMES.length);
                social.friendName = SOLO_FRIEND_NAMES[index];
            }
        }
    }

    /**
     * The friend's skin is borrowed only while that player is online and in this level. Otherwise
     * the actor looks like the target player, while still carrying the friend's name.
     */
    private static ServerPlayer socialAppearance(ServerLevel world, ServerPlayer player, SocialHorrorData.Record social) {
        if (social.friendProfile != null) {
            ServerPlayer identity = world.m_7654_().m_6846_().m_11259_(social.friendProfile);
            if (identity != null && identity.m_9236_() == world) {
                return identity;
            }
        }
        return player;
    }

    /**
     * Builds a placed actor carrying the friend's name and appearance. The caller sets the
     * activity and adds it.
     */
    private static WatcherEntity createFriendActor(ServerLevel world, ServerPlayer player, SocialHorrorData.Record social, int minDistance, int maxDistance) {
        WatcherEntity actor = createSpecialWatcher(world, player, minDistance, maxDistance);
        if (actor == null) {
            return null;
        }
        ServerPlayer appearance = socialAppearance(world, player, social);
        actor.setMimicPlayer(appearance.m_20148_());
        actor.m_6593_(Component.m_237113_(social.friendName));
        actor.m_20340_(true);
        copyPlayerEquipment(appearance, actor);
        actor.setBelievableLoadout(appearance);
        return actor;
    }

    /**
     * Runs the beat for the current friendship stage, clamped to 5, so calls made after the story
     * ends repeat the last beat. The stage only advances when the actor was added.
     */
    private static boolean runFriendshipBeat(ServerLevel world, ServerPlayer player, SocialHorrorData.Record social, long gameTime) {
        ensureSocialIdentity(world, player, social);
        WatcherEntity actor = createFriendActor(world, player, social, 6, 15);
        if (actor == null) {
            return false;
        }
        int stage = Mth.m_14045_(social.friendshipStage, 0, 5);
        BlockPos workTarget = chooseSocialWorkTarget(world, player);
        if (stage == 0) {
            actor.equipBelievableIdleItem(player);
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.HUMAN_MISTAKE,
                    player.m_20183_().m_5484_(player.m_6350_().m_122424_(), 4), 200);
            // Follow-up lines are queued relative to now and are shown by tickPendingFakeChat when
            // due.
            scheduleFakeChat(player, gameTime + 20L, social.friendName, "sry. wrong path");
            scheduleFakeChat(player, gameTime + 58L, social.friendName, "unless this is your base");
        } else if (stage == 1) {
            ItemStack bread = new ItemStack(Items.f_42406_);
            actor.m_8061_(EquipmentSlot.MAINHAND, bread.m_41777_());
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.OFFER, player.m_20183_(), 180);
            // The bread is dropped at the actor's position before the actor is added, so it stays
            // even if the add fails.
            ItemEntity gift = new ItemEntity(world, actor.m_20185_(), actor.m_20186_() + 0.35, actor.m_20189_(), bread.m_41777_());
            gift.m_32010_(25);
            world.m_7967_(gift);
        } else if (stage == 2) {
            actor.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
            actor.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42427_));
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.HUMAN_MISTAKE, workTarget, 260);
            scheduleFakeChat(player, gameTime + 45L, social.friendName, "wrong tool");
            scheduleFakeChat(player, gameTime + 82L, social.friendName, "i do that a lot");
        } else if (stage == 3) {
            actor.equipBelievableCombatItems(player);
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.GUARD, workTarget, 280);
            scheduleFakeChat(player, gameTime + 30L, social.friendName, "i can watch this place while youre gone");
        } else if (stage == 4) {
            actor.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42000_));
            // The actor walks to a point 11 blocks ahead of the player and 4 to the side.
            BlockPos destination = player.m_20183_().m_5484_(player.m_6350_(), 11).m_5484_(player.m_6350_().m_122427_(), 4);
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WALK, destination, 320);
            scheduleFakeChat(player, gameTime + 26L, social.friendName, "come on");
            scheduleFakeChat(player, gameTime + 64L, social.friendName, "i found where it keeps your things");
        } else {
            // The last beat switches the actor to the player's own skin and equipment while
            // keeping the friend's name.
            actor.setMimicPlayer(player.m_20148_());
            actor.m_6593_(Component.m_237113_(social.friendName));
            copyPlayerEquipment(player, actor);
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.INSPECT, workTarget, 240);
            scheduleFakeChat(player, gameTime + 38L, social.friendName, "you make this look easy");
            scheduleFakeChat(player, gameTime + 96L, "localhost", "it has had enough practice");
        }
        if (!world.m_7967_(actor)) {
            return false;
        }
        // Capped at 6, the value that closes the friendship gate in tickSocialHorror.
        social.friendshipStage = Math.min(6, social.friendshipStage + 1);
        return true;
    }

	/**
	 * Picks a random station, chest or barrel within 22 blocks, or the player's own position when
	 * none exists.
	 */
	private static BlockPos chooseSocialWorkTarget(ServerLevel level, ServerPlayer target) {
		List<BlockPos> stations = nearbyBlocks(level, target.m_20183_(), 22, state -> state.m_60713_(Blocks.f_50091_)
				|| state.m_60713_(Blocks.f_50679_) || state.m_60713_(Blocks.f_50625_) || state.m_60713_(Blocks.f_50623_)
				|| state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
		return stations.isEmpty() ? target.m_20183_() : stations.get(level.f_46441_.m_188503_(stations.size()));
	}

	/**
	 * Stages 0 to 5 escalate from a copy that carries the friend's name to copies named after the
	 * target and finally one called localhost. Stages 2 and 4 count as success even without a
	 * spawn, because their chat lines are the event. The stage is capped at 6.
	 */
	private static boolean runReplacementBeat(ServerLevel level, ServerPlayer target, Memory memory, SocialHorrorData.Record social, long time) {
		int stage = Mth.m_14045_(social.replacementStage, 0, 5);
		boolean success;
		if (stage == 0) {
			WatcherEntity copy = createReplacementActor(level, target, social.friendName, 12, 24);
			if (copy == null) return false;
			// The copy holds copies of both hands' items, not the stacks themselves.
			copy.m_8061_(EquipmentSlot.MAINHAND, target.m_21205_().m_41777_());
			copy.m_8061_(EquipmentSlot.OFFHAND, target.m_21206_().m_41777_());
			copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.HUMAN_MISTAKE, chooseSocialWorkTarget(level, target), 240);
			success = level.m_7967_(copy);
		} else if (stage == 1) {
			WatcherEntity copy = createReplacementActor(level, target, target.m_36316_().getName(), 14, 28);
			if (copy == null) return false;
			copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.INSPECT, chooseSocialWorkTarget(level, target), 260);
			success = level.m_7967_(copy);
		} else if (stage == 2) {
			// With nobody else online, the target becomes the witness.
			ServerPlayer witness = chooseOtherPlayer(level, target);
			// Without another player, the target becomes the witness.
			if (witness == null) witness = target;
			sendFakePlayerChat(witness, target.m_36316_().getName(), "did you just see me leave your base");
			WatcherEntity copy = createReplacementActor(level, target, target.m_36316_().getName(), 8, 18);
			if (copy != null) {
				copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WALK, target.m_20183_().m_5484_(target.m_6350_(), 10), 240);
				level.m_7967_(copy);
			}
			success = true;
		} else if (stage == 3) {
			WatcherEntity copy = createReplacementActor(level, target, target.m_36316_().getName(), 5, 13);
			if (copy == null) return false;
			copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WORK, chooseSocialWorkTarget(level, target), 320);
			success = level.m_7967_(copy);
		} else if (stage == 4) {
			ServerPlayer witness = chooseOtherPlayer(level, target);
			if (witness == null) witness = target;
			scheduleFakeChat(witness, time + 10L, target.m_36316_().getName(), "dont listen to the other me");
			scheduleFakeChat(witness, time + 64L, social.friendName, "which one is the other one");
			scheduleFakeChat(witness, time + 118L, target.m_36316_().getName(), "the one standing next to you");
			success = true;
		} else {
			// The last stage guards the remembered home, or the player's position when no home was
			// learned yet.
			WatcherEntity copy = createReplacementActor(level, target, "localhost", 7, 16);
			if (copy == null) return false;
			copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.GUARD, memory.rememberedHome == null ? target.m_20183_() : memory.rememberedHome, 360);
			scheduleFakeChat(target, time + 50L, "localhost", "they recognize this one now");
			success = level.m_7967_(copy);
		}
		if (success) social.replacementStage = Math.min(6, social.replacementStage + 1);
		return success;
	}

	/**
	 * Always borrows the target's own skin and equipment. Only the visible name varies between
	 * stages.
	 */
	private static WatcherEntity createReplacementActor(ServerLevel level, ServerPlayer target, String visibleName, int minimumDistance, int maximumDistance) {
		WatcherEntity copy = createSpecialWatcher(level, target, minimumDistance, maximumDistance);
		if (copy == null) return null;
		copy.setMimicPlayer(target.m_20148_());
		copy.m_6593_(Component.m_237113_(visibleName));
		copy.m_20340_(true);
		copyPlayerEquipment(target, copy);
		return copy;
	}

	private static ServerPlayer chooseOtherPlayer(ServerLevel level, ServerPlayer target) {
		// A uniformly random other player in this level, or null when the target is alone.
		List<ServerPlayer> others = level.m_6907_().stream().filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
		return others.isEmpty() ? null : others.get(level.f_46441_.m_188503_(others.size()));
	}

	/**
	 * Issues one of four instructions at random and tracks it through the record's instruction
	 * fields. The sender is the friend until friendship stage 4, and localhost after that.
	 */
	private static boolean issuePrivateInstruction(ServerLevel level, ServerPlayer player, SocialHorrorData.Record social, long time) {
		if (social.instructionKind >= 0) return false;
		int kind = level.f_46441_.m_188503_(4);
		boolean ownsTorch = player.m_150109_().m_36063_(new ItemStack(Items.f_42000_));
		// Without a torch in the inventory, the torch instruction becomes the face-north one. By
		// day the sleep instruction becomes the come-alone one.
		if (kind == 1 && !ownsTorch) kind = 0;
		if (kind == 3 && !isNight(level)) kind = 2;
		social.instructionKind = kind;
		social.instructionProgress = 0;
		// The player has 90 to 150 seconds to comply.
		social.instructionDeadline = time + 20L * (90 + level.f_46441_.m_188503_(61));
		// Origin and destination are stored as packed longs, because the saved record holds them
		// in that form.
		social.instructionOrigin = player.m_20183_().m_121878_();
		BlockPos destination = findInstructionDestination(level, player);
		social.instructionTarget = destination.m_121878_();
		String sender = social.friendshipStage < 4 ? social.friendName : "localhost";
		String text = switch (kind) {
			case 0 -> "face north and crouch. dont ask why";
			case 1 -> "hold a torch and stay exactly where you are";
			case 2 -> "come alone to " + destination.m_123341_() + " " + destination.m_123343_();
			default -> "sleep before the sun comes up. leave the chat closed";
		};
		sendFakePlayerChat(player, sender, text);
		return true;
	}

	/**
	 * Up to 60 random columns 8 to 20 blocks away, each scanned from 4 above to 5 below the
	 * player's feet, for a loaded spot with two empty blocks and a solid floor. Falls back to the
	 * player's own position.
	 */
	private static BlockPos findInstructionDestination(ServerLevel level, ServerPlayer player) {
		for (int attempt = 0; attempt < 60; attempt++) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
			int distance = 8 + level.f_46441_.m_188503_(13);
			int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
			int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
			for (int dy = 4; dy >= -5; dy--) {
				BlockPos pos = new BlockPos(x, player.m_20183_().m_123342_() + dy, z);
				if (!level.m_46805_(pos)) continue;
				if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_() && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) return pos.m_7949_();
			}
		}
		return player.m_20183_();
	}

	/**
	 * Checked every 20 ticks. Past the deadline the player is counted as having ignored the
	 * instruction. Otherwise compliance moves progress up or down by 20, and the instruction
	 * counts as obeyed at 60, which takes three more compliant checks than non-compliant ones.
	 * Worked example: yes, yes, no, yes, yes gives 20, 40, 20, 40, 60.
	 */
	private static void tickPrivateInstruction(ServerLevel level, ServerPlayer player, long time) {
		SocialHorrorData data = SocialHorrorData.get(level);
		SocialHorrorData.Record social = data.record(player.m_20148_());
		if (social.instructionKind < 0) return;
		// The deadline is checked before compliance, so progress made on the last tick does not
		// count.
		if (time >= social.instructionDeadline) {
			String sender = social.friendshipStage < 4 ? social.friendName : "localhost";
			sendFakePlayerChat(player, sender, "i waited");
			social.instructionsIgnored++;
			clearInstruction(social);
			social.nextInstructionAt = time + 20L * (720 + level.f_46441_.m_188503_(721));
			data.changed();
			return;
		}
		boolean satisfied = switch (social.instructionKind) {
			case 0 -> player.m_6047_() && player.m_6350_() == Direction.NORTH;
			// The torch must be held in either hand, within 2 blocks of where the player stood
			// when told (squared distance 4 or less), with almost no horizontal motion (squared
			// speed below 0.0025).
			case 1 -> (player.m_21205_().m_150930_(Items.f_42000_) || player.m_21206_().m_150930_(Items.f_42000_)) && player.m_20183_().m_123331_(BlockPos.m_122022_(social.instructionOrigin)) <= 4.0D && player.m_20184_().m_165925_() < 0.0025D;
			// Within 3 blocks of the destination (squared 9), with no other player within 8 blocks
			// (squared distance 64).
			case 2 -> player.m_20183_().m_123331_(BlockPos.m_122022_(social.instructionTarget)) <= 9.0D && level.m_6907_().stream().noneMatch(online -> !online.m_20148_().equals(player.m_20148_()) && online.m_20280_(player) < 64.0D);
			default -> player.m_5803_();
		};
		// Progress rises while the player complies and decays otherwise.
		social.instructionProgress = satisfied ? social.instructionProgress + 20 : Math.max(0, social.instructionProgress - 20);
		if (social.instructionProgress < 60) return;
		String sender = social.friendshipStage < 4 ? social.friendName : "localhost";
		String[] replies = {"good", "you listened", "dont tell them", "i knew you would"};
		sendFakePlayerChat(player, sender, replies[level.f_46441_.m_188503_(replies.length)]);
		social.instructionsObeyed++;
		clearInstruction(social);
		social.nextInstructionAt = time + 20L * (720 + level.f_46441_.m_188503_(721));
		data.changed();
	}

	/**
	 * Puts every instruction field back to its idle value; a kind of -1 is what
	 * issuePrivateInstruction and tickPrivateInstruction test for.
	 */
	private static void clearInstruction(SocialHorrorData.Record social) {
		social.instructionKind = -1;
		social.instructionDeadline = 0L;
		social.instructionOrigin = 0L;
		social.instructionTarget = 0L;
		social.instructionProgress = 0;
	}

	/**
	 * Queues one of four scripted exchanges between the friend (or the viewer's own name) and
	 * another player (or localhost). Only the viewer receives the lines. Any line still pending
	 * for this viewer blocks a new script, so two conversations never overlap.
	 */
	private static boolean scheduleInvisibleConversation(ServerLevel level, ServerPlayer viewer, SocialHorrorData.Record social, long time) {
		if (PENDING_FAKE_CHAT.stream().anyMatch(line -> line.viewer.equals(viewer.m_20148_()))) return false;
		ServerPlayer other = chooseOtherPlayer(level, viewer);
		String second = other == null ? "localhost" : other.m_36316_().getName();
		String first = social.friendName == null || social.friendName.isBlank() ? viewer.m_36316_().getName() : social.friendName;
		int script = level.f_46441_.m_188503_(4);
		// Each script's lines are spaced roughly 40 to 70 ticks apart, so they read like replies.
		if (script == 0) {
			scheduleFakeChat(viewer, time + 5L, first, "did you move the bed");
			scheduleFakeChat(viewer, time + 48L, second, "im not at your base");
			scheduleFakeChat(viewer, time + 102L, first, "then who just opened the chest");
		} else if (script == 1) {
			scheduleFakeChat(viewer, time + 5L, second, "stop following me");
			scheduleFakeChat(viewer, time + 52L, first, "im underground");
			scheduleFakeChat(viewer, time + 108L, second, "thats not you then");
		} else if (script == 2) {
			scheduleFakeChat(viewer, time + 5L, first, viewer.m_36316_().getName() + " asked me to come here");
			scheduleFakeChat(viewer, time + 54L, second, viewer.m_36316_().getName() + " is standing next to me");
			scheduleFakeChat(viewer, time + 121L, first, "nevermind");
		} else {
			scheduleFakeChat(viewer, time + 5L, first, "which one logged out");
			scheduleFakeChat(viewer, time + 45L, second, "what do you mean which one");
			scheduleFakeChat(viewer, time + 94L, first, "ignore that");
			scheduleFakeChat(viewer, time + 146L, "localhost", "too late");
		}
		return true;
	}

	private static void scheduleFakeChat(ServerPlayer viewer, long dueTime, String sender, String message) {
		PENDING_FAKE_CHAT.add(new PendingFakeChat(viewer.m_20148_(), dueTime, sender, message));
	}

	/**
	 * Each level's tick delivers only the lines whose viewer is in that level. Lines for viewers
	 * in another level stay until that level's tick. Lines for offline viewers are dropped, and so
	 * are lines for a viewer who is not alive when due.
	 */
	private static void tickPendingFakeChat(ServerLevel level, long time) {
		PENDING_FAKE_CHAT.removeIf(line -> {
			if (line.dueTime > time) return false;
			ServerPlayer viewer = level.m_7654_().m_6846_().m_11259_(line.viewer);
			if (viewer != null && viewer.m_9236_() != level) return false;
			if (viewer != null && viewer.m_6084_()) sendFakePlayerChat(viewer, line.sender, line.message);
			return true;
		});
	}

	private static void tickBlockCorrections(ServerLevel level, long time) {
		// Runs in every level, but only the entry's own dimension acts on it.
		PENDING_BLOCK_CORRECTIONS.removeIf(correction -> {
			if (correction.dueTime > time || correction.dimension != level.m_46472_()) return false;
			// Only revert if the placed block is still untouched.
			if (level.m_8055_(correction.pos).equals(correction.placedState)) {
				// The restore has its own sound, so the reversal can be heard.
				level.m_7731_(correction.pos, correction.originalState, 3);
				level.m_5594_(null, correction.pos, SoundEvents.f_12442_, SoundSource.BLOCKS, 0.65F, 1.05F);
			}
			// Due entries are removed whether or not the block was restored.
			return true;
		});
	}

	/**
	 * Due entries are always removed. The join line only reaches the viewer when both players are
	 * online and share a dimension at that moment.
	 */
	private static void tickPendingReconnects(ServerLevel level, long time) {
		PENDING_RECONNECTS.removeIf(reconnect -> {
			if (reconnect.dueTime > time) return false;
			ServerPlayer target = level.m_7654_().m_6846_().m_11259_(reconnect.target);
			ServerPlayer viewer = level.m_7654_().m_6846_().m_11259_(reconnect.viewer);
			if (target != null && viewer != null && target.m_9236_() == viewer.m_9236_()) viewer.m_213846_(Component.m_237113_(target.m_36316_().getName() + " joined the game").m_130940_(ChatFormatting.YELLOW));
			return true;
		});
	}

	/**
	 * Marks the chunk holding position as avoided until now plus duration. An earlier, later
	 * expiry is kept, so marking never shortens an existing one. Block coordinates shift right by
	 * 4 to get chunk coordinates, so x = -1 falls in chunk -1, not 0.
	 */
	private static void markAvoidedChunk(ServerLevel level, BlockPos position, long duration) {
		Map<Long, Long> avoided = AVOIDED_CHUNKS.computeIfAbsent(level, ignored -> new HashMap<>());
		long key = ChunkPos.m_45589_(position.m_123341_() >> 4, position.m_123343_() >> 4);
		avoided.put(key, Math.max(avoided.getOrDefault(key, 0L), level.m_46467_() + duration));
		// Keep at most four chunks, dropping the one that expires soonest.
		while (avoided.size() > 4) {
			// The entry that expires soonest is dropped until four remain.
			Long soonestExpiring = avoided.entrySet().stream().min(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
			if (soonestExpiring == null) break;
			avoided.remove(soonestExpiring);
		}
	}

	// Sends ordinary mobs away from avoided chunks they are in or heading into.
	private static void tickChunkAvoidance(ServerLevel level, long time) {
		Map<Long, Long> avoided = AVOIDED_CHUNKS.get(level);
		if (avoided == null || avoided.isEmpty()) return;
		// Expired chunks are removed before any mob is redirected.
		avoided.entrySet().removeIf(entry -> entry.getValue() <= time);
		// The keys are copied, because each entry is used again inside the loop.
		for (Long packed : new ArrayList<>(avoided.keySet())) {
			ChunkPos chunk = new ChunkPos(packed);
			double centerX = chunk.m_151390_();
			double centerZ = chunk.m_151393_();
			// The area reaches 5 blocks past the chunk's edges and spans the full build height, so
			// mobs standing just outside are caught as well.
			AABB area = new AABB(chunk.m_45604_() - 5, level.m_141937_(), chunk.m_45605_() - 5, chunk.m_45608_() + 6, level.m_151558_(), chunk.m_45609_() + 6);
			// Watchers, tamable animals, villagers and mobs that fail the m_8077_, m_21532_ and
			// m_21523_ checks are left alone.
			List<Mob> mobs = level.m_6443_(Mob.class, area, candidate -> !(candidate instanceof WatcherEntity) && !(candidate instanceof TamableAnimal) && !(candidate instanceof Villager) && !candidate.m_8077_() && !candidate.m_21532_() && !candidate.m_21523_());
			for (Mob mob : mobs) {
				boolean inside = ChunkPos.m_45589_(mob.m_20183_().m_123341_() >> 4, mob.m_20183_().m_123343_() >> 4) == packed;
				Path path = mob.m_21573_().m_26570_();
				// A mob outside the chunk is also sent away when its path's current node lies
				// inside the chunk.
				boolean entering = path != null && !path.m_77392_() && ChunkPos.m_45589_(path.m_77400_().m_123341_() >> 4, path.m_77400_().m_123343_() >> 4) == packed;
				if (!inside && !entering) continue;
				// The push points from the chunk's centre toward the mob, flattened to horizontal.
				// A mob exactly at the centre gets a random direction.
				Vec3 away = mob.m_20182_().m_82546_(new Vec3(centerX, mob.m_20186_(), centerZ));
				away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
				if (away.m_82556_() < 0.01D) {
					double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
					away = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
				}
				// The new goal is 13 blocks further out along that direction, at the mob's current
				// height. It is skipped when that spot's chunk is not loaded.
				Vec3 goal = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(13.0D));
				BlockPos goalPos = BlockPos.m_274446_(goal);
				if (!level.m_46805_(goalPos)) continue;
				// The current path is stopped before the new move order, so the old path cannot
				// pull the mob back in.
				mob.m_21573_().m_26573_();
				mob.m_21573_().m_26519_(goal.f_82479_, mob.m_20186_(), goal.f_82481_, 1.12D);
			}
		}
	}

	// Swallows about one in three death messages and remembers whose death it was.
	public static boolean allowGameMessage(MinecraftServer server, Component message, boolean overlay) {
		// Only chat messages (not overlay text) that are translatable and have a key starting with
		// "death." are candidates; everything else passes through.
		if (overlay || !(message.m_214077_() instanceof TranslatableContents translated) || !translated.m_237508_().startsWith("death.")) return true;
		Object[] args = translated.m_237523_();
		// Roughly one in three death messages with arguments is suppressed, using the overworld's
		// random source.
		if (args.length == 0 || server.m_129783_().f_46441_.m_188503_(3) != 0) return true;
		// The first argument is taken as the victim's display text; non-component arguments are
		// converted with String.valueOf.
		String victim = args[0] instanceof Component component ? component.getString() : String.valueOf(args[0]);
		DISTORTED_DEATH_NAMES.add(victim);
		return false;
	}

	/**
	 * Records the last 45 movement frames, about 9 seconds of recording at one frame every 4
	 * ticks, together with a fresh equipment copy.
	 */
	private static void capturePendingDeath(ServerPlayer player) {
		Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
		int start = Math.max(0, memory.movementHistory.size() - 45);
		PENDING_DEATHS.put(player.m_20148_(), new DeathSnapshot(player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player), new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()))));
	}

    /**
     * Marks the pending death as confirmed and records whether its message was swallowed. If no
     * snapshot exists, one is taken now with no frames. One time in three a death duplicate is
     * spawned where the player died.
     */
    private static void confirmPlayerDeath(ServerPlayer player) {
        DeathSnapshot death = PENDING_DEATHS.get(player.m_20148_());
        if (death == null) {
            death = new DeathSnapshot(player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player), List.of());
            PENDING_DEATHS.put(player.m_20148_(), death);
        }
        death.confirmed = true;
        // The name is removed as it is read, so it cannot also mark a later death.
        death.distorted = DISTORTED_DEATH_NAMES.remove(player.m_36316_().getName());
        if (player.m_217043_().m_188503_(3) == 0) {
            spawnDeathDuplicate(player, death.position, death.yaw, death.pitch, death.equipment);
        }
    }

    /**
     * The snapshot is removed on every respawn. The conflicting accounts are only sent when the
     * death was both confirmed and had its message swallowed.
     */
    private static void handleRespawnDisagreement(ServerPlayer player) {
        DeathSnapshot death = PENDING_DEATHS.remove(player.m_20148_());
        if (death == null || !death.confirmed) return;
        if (death.distorted) sendRespawnDisagreement(player.m_284548_(), player, BlockPos.m_274446_(death.position));
    }

    /**
     * Every player in the level gets a different account of the respawn, starting at a random
     * index and rotating. Worked example: with 6 accounts, a start of 4 and three players, they
     * receive accounts 4, 5 and 0.
     */
    private static void sendRespawnDisagreement(ServerLevel level, ServerPlayer player, BlockPos deathPos) {
        String name = player.m_36316_().getName();
        String[] accounts = {
                name + " never respawned",
                name + " returned at " + deathPos.m_123341_() + " " + deathPos.m_123342_() + " " + deathPos.m_123343_(),
                name + " suffocated in a wall after respawning",
                "localhost respawned in place of " + name,
                name + " was still standing at the death site",
                name + " returned from the wrong spawn point"
        };
        int first = level.f_46441_.m_188503_(accounts.length);
        int index = 0;
        for (ServerPlayer online : level.m_6907_()) {
            String account = accounts[(first + index++) % accounts.length];
            online.m_213846_(Component.m_237113_(account).m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Copies every equipment slot in EquipmentSlot.values() order. spawnDeathDuplicate reads the
     * array back in the same order.
     */
    private static ItemStack[] snapshotEquipment(ServerPlayer player) {
        EquipmentSlot[] slots = EquipmentSlot.values();
        ItemStack[] equipment = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) equipment[i] = player.m_6844_(slots[i]).m_41777_();
        return equipment;
    }

    /**
     * Only one duplicate per player exists near the death point: older ones owned by the same
     * player within 128 blocks are removed before the new one is added. The duplicate wears the
     * snapshot equipment and expires 12000 ticks (10 minutes) later.
     */
    private static boolean spawnDeathDuplicate(ServerPlayer player, Vec3 pos, float yaw, float pitch, ItemStack[] equipment) {
        ServerLevel level = player.m_284548_();
        List<WatcherEntity> old = level.m_6443_(WatcherEntity.class,
                new AABB(pos, pos).m_82400_(128.0), entity -> player.m_20148_().equals(entity.getDeathDuplicateOwner()));
        for (WatcherEntity entity : old) entity.m_146870_();
        WatcherEntity duplicate = MelroLor.WATCHER.get().m_20615_(level);
        if (duplicate == null) return false;
        duplicate.setMimicPlayer(player.m_20148_());
        duplicate.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        duplicate.m_20340_(true);
        EquipmentSlot[] slots = EquipmentSlot.values();
        // The loop stops at the shorter of the two arrays, so a snapshot from a different slot
        // count cannot overrun.
        for (int i = 0; i < Math.min(slots.length, equipment.length); i++) duplicate.m_8061_(slots[i], equipment[i].m_41777_());
        duplicate.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
        duplicate.setDeathDuplicate(player, level.m_46467_() + 20L * 60L * 10L);
        return level.m_7967_(duplicate);
    }

    public static boolean triggerFakeAttack(ServerPlayer target) {
        return spawnAttackingFake(target.m_284548_(), target);
    }

    /**
     * Places a copy of identity 6 to 16 blocks from the listener for VoiceMimicBridge. Returns the
     * added entity, or null when no spot was found or the add failed.
     */
    public static WatcherEntity spawnVoiceMimic(ServerPlayer listener, ServerPlayer identity, int durationTicks, boolean leading) {
        ServerLevel level = listener.m_284548_();
        WatcherEntity entity = createSpecialWatcher(level, listener, 6, 16);
        if (entity == null) return null;
        entity.setMimicPlayer(identity.m_20148_());
        entity.m_6593_(Component.m_237113_(identity.m_36316_().getName()));
        entity.m_20340_(true);
        copyPlayerEquipment(identity, entity);
        entity.setVoiceMimic(listener, durationTicks, leading);
        return level.m_7967_(entity) ? entity : null;
    }

    /**
     * The attacker wears another player's look and ambush loadout, or the target's own when the
     * target is alone, and is set to ambush the target.
     */
    private static boolean spawnAttackingFake(ServerLevel level, ServerPlayer target) {
        WatcherEntity entity = createSpecialWatcher(level, target, 10, 22);
        if (entity == null) return false;
        List<ServerPlayer> candidates = level.m_6907_()
                .stream().filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
        ServerPlayer mimic = candidates.isEmpty() ? target : candidates.get(level.f_46441_.m_188503_(candidates.size()));
        entity.setMimicPlayer(mimic.m_20148_());
        entity.m_6593_(Component.m_237113_(mimic.m_36316_().getName()));
        entity.m_20340_(true);
        copyPlayerEquipment(mimic, entity);
        entity.setAmbushLoadout(mimic);
        entity.setAmbushTarget(target);
        return level.m_7967_(entity);
    }

    /**
     * Needs a living monster within 14 blocks that passes the m_8077_ and m_21532_ checks. A
     * rescuer dressed as another player (or as the target) is added, and only then is the monster
     * killed with damage attributed to the rescuer.
     */
    public static boolean triggerFalseRescue(ServerPlayer target) {
        ServerLevel level = target.m_284548_();
        List<Monster> threats = level.m_6443_(Monster.class,
                target.m_20191_().m_82400_(14.0), monster -> monster.m_6084_() && !monster.m_8077_() && !monster.m_21532_());
        if (threats.isEmpty()) return false;
        Monster threat = threats.get(level.f_46441_.m_188503_(threats.size()));
        WatcherEntity rescuer = createSpecialWatcher(level, target, 5, 11);
        if (rescuer == null) return false;
        List<ServerPlayer> candidates = level.m_6907_()
                .stream().filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
        ServerPlayer mimic = candidates.isEmpty() ? target : candidates.get(level.f_46441_.m_188503_(candidates.size()));
        rescuer.setMimicPlayer(mimic.m_20148_());
        rescuer.m_6593_(Component.m_237113_(mimic.m_36316_().getName()));
        rescuer.m_20340_(true);
        copyPlayerEquipment(mimic, rescuer);
        rescuer.setAmbushLoadout(mimic);
        rescuer.setFalseRescueTarget(target);
        if (!level.m_7967_(rescuer)) return false;
        // Float.MAX_VALUE damage makes the kill certain at any health.
        threat.m_6469_(level.m_269111_().m_269333_(rescuer), Float.MAX_VALUE);
        level.m_5594_(null, threat.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    /**
     * The first draw is the fallback. Up to 16 redraws look for an id not among the last 12
     * recorded events, and the choice is recorded as category + id. Categories 100, 200 and 300
     * keep the tables apart, and every count used here stays below 100. Worked example:
     * fake-player id 5 is stored as 305.
     */
    private static int pickEvent(ServerLevel level, Memory memory, int category, int count) {
        int choice = level.f_46441_.m_188503_(count);
        for (int attempt = 0; attempt < 16; attempt++) {
            int next = level.f_46441_.m_188503_(count);
            if (!memory.recentEvents.contains(category + next)) {
                choice = next;
                break;
            }
        }
        memory.recentEvents.add(category + choice);
        // Only the 12 newest picks are kept; the oldest is dropped first.
        if (memory.recentEvents.size() > 12) memory.recentEvents.remove(0);
        return choice;
    }

    /**
     * Same repeat avoidance as pickEvent, but drawn from a list of allowed ids instead of a
     * contiguous range.
     */
    private static int pickAllowedEvent(ServerLevel level, Memory memory, int category, int[] choices) {
        int choice = choices[level.f_46441_.m_188503_(choices.length)];
        for (int attempt = 0; attempt < 16; attempt++) {
            int next = choices[level.f_46441_.m_188503_(choices.length)];
            if (!memory.recentEvents.contains(category + next)) {
                choice = next;
                break;
            }
        }
        memory.recentEvents.add(category + choice);
        if (memory.recentEvents.size() > 12) memory.recentEvents.remove(0);
        return choice;
    }

    /**
     * Placed far out, 22 to 42 blocks away, wearing the player's skin, name and equipment.
     */
    private static boolean spawnSkinMimic(ServerLevel level, ServerPlayer player) {
        WatcherEntity entity = createSpecialWatcher(level, player, 22, 42);
        if (entity == null) return false;
        entity.setMimicPlayer(player.m_20148_());
        entity.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        entity.m_20340_(true);
        copyPlayerEquipment(player, entity);
        return level.m_7967_(entity);
    }

    private static boolean spawnHoldingRecentItem(ServerLevel level, ServerPlayer player, Memory memory) {
        WatcherEntity entity = createSpecialWatcher(level, player, 12, 28);
        if (entity == null) return false;
        // Holds the last distinct item the player carried. When nothing was recorded, it holds a
        // copy of the player's current main-hand item.
        ItemStack item = memory.recentHeldItem.m_41619_() ? player.m_21205_() : memory.recentHeldItem;
        entity.m_8061_(EquipmentSlot.MAINHAND, item.m_41777_());
        return level.m_7967_(entity);
    }

    /**
     * Needs at least 25 frames (100 ticks of recording), otherwise a skin mimic is used. Replays
     * up to the last 75 frames, i.e. 300 ticks or 15 seconds of movement, under the localhost
     * name.
     */
    private static boolean spawnMovementReplay(ServerLevel level, ServerPlayer player, Memory memory) {
        if (memory.movementHistory.size() < 25) return spawnSkinMimic(level, player);
        int start = Math.max(0, memory.movementHistory.size() - 75);

        List<WatcherEntity.ReplayFrame> frames = new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()));
        WatcherEntity entity = MelroLor.WATCHER.get().m_20615_(level);
        if (entity == null || frames.isEmpty()) return false;

        configureLocalhost(entity);
        entity.setAmbientObserver(player);
        entity.setMimicPlayer(player.m_20148_());
        entity.m_8061_(EquipmentSlot.MAINHAND, memory.recentHeldItem.m_41777_());
        entity.setReplay(frames);
        WatcherEntity.ReplayFrame first = frames.get(0);
        entity.m_7678_(first.position().f_82479_, first.position().f_82480_, first.position().f_82481_, first.yaw(), first.pitch());
        return level.m_7967_(entity);
    }

    private static boolean spawnHidingWatcher(ServerLevel level, ServerPlayer player) {
        WatcherEntity entity = createSpecialWatcher(level, player, 8, 18);
        if (entity == null) return false;
        // Placed 8 to 18 blocks away and set to hide once it is looked at.
        entity.setHideWhenSeen();
        return level.m_7967_(entity);
    }

    /**
     * Breaks one minable block within 16 blocks that is outside the player's view cone. A block
     * counts as outside when the dot product of the look vector and the direction to it is 0.2 or
     * less, i.e. more than about 78 degrees off-centre.
     */
    private static boolean mineWhileUnseen(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        List<BlockPos> blocks = nearbyBlocks(level, player.m_20183_(), 16,
                state -> state.m_204336_(BlockTags.f_13061_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_152496_));
        // Only blocks outside the player's field of view
        blocks.removeIf(pos -> {
            Vec3 direction = Vec3.m_82512_(pos).m_82546_(player.m_146892_()).m_82541_();
            return look.m_82526_(direction) > 0.2;
        });
        if (blocks.isEmpty()) return false;
        BlockPos target = blocks.get(level.f_46441_.m_188503_(blocks.size()));
        BlockState state = level.m_8055_(target);
        // The break effect and a louder, lower break sound play before the block is removed.
        level.m_46796_(2001, target, Block.m_49956_(state));
        level.m_5594_(null, target, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 1.3F, 0.7F);
        return level.m_46961_(target, false);
    }

    /**
     * Builds a pillar 2 to 4 blocks high, about 10 blocks behind the player, using the first
     * stolen block item (or a default block). Only empty cells are filled. The first
     * empty-on-solid spot from 3 above to 4 below is used, and pillars of 3 or more get one side
     * block at height 1.
     */
    private static boolean buildWithStolenBlocks(ServerLevel level, ServerPlayer player, Memory memory) {
        BlockState material = Blocks.f_50652_.m_49966_();
        for (ItemStack stack : memory.stolenItems) {
            if (stack.m_41720_() instanceof BlockItem item) {
                material = item.m_40614_().m_49966_();
                break;
            }
        }
        // Only the look vector's horizontal parts are scaled, so "behind" ignores pitch; looking
        // straight down puts the pillar almost at the player's position.
        Vec3 center = player.m_20182_().m_82546_(player.m_20154_().m_82542_(10.0, 0.0, 10.0));
        BlockPos base = BlockPos.m_274446_(center);
        for (int yOffset = 3; yOffset >= -4; yOffset--) {
            BlockPos floor = base.m_7918_(0, yOffset, 0);
            if (!level.m_8055_(floor).m_60795_() || !level.m_8055_(floor.m_7495_()).m_60783_(level, floor.m_7495_(), Direction.UP)) continue;
            int height = 2 + level.f_46441_.m_188503_(3);
            for (int y = 0; y < height; y++) {
                BlockPos pos = floor.m_6630_(y);
                if (level.m_8055_(pos).m_60795_()) level.m_7731_(pos, material, 3);
            }
            if (height >= 3 && level.m_8055_(floor.m_7918_(1, 1, 0)).m_60795_()) level.m_7731_(floor.m_7918_(1, 1, 0), material, 3);
            return true;
        }
        return false;
    }

    private static boolean standAmongAnimals(ServerLevel level, ServerPlayer player) {
        // Animals within 28 blocks. The watcher stands 1.2 blocks off one of them, facing opposite
        // to the player's yaw, and is refused when m_45786_ rejects its placement.
        List<Animal> animals = level.m_45976_(Animal.class, player.m_20191_().m_82400_(28.0));
        if (animals.isEmpty()) return false;
        Animal animal = animals.get(level.f_46441_.m_188503_(animals.size()));
        WatcherEntity entity = MelroLor.WATCHER.get().m_20615_(level);
        if (entity == null) return false;

        configureLocalhost(entity);
        entity.setAmbientObserver(player);
        BlockPos pos = animal.m_20183_();
        entity.m_7678_(pos.m_123341_() + 1.2, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_() + 180.0F, 0.0F);
        if (!level.m_45786_(entity)) return false;
        return level.m_7967_(entity);
    }

    /**
     * Wears every armor piece the player has taken off. With none remembered, it copies the
     * player's current equipment instead.
     */
    private static boolean spawnWearingLostArmor(ServerLevel level, ServerPlayer player, Memory memory) {
        WatcherEntity entity = createSpecialWatcher(level, player, 14, 30);
        if (entity == null) return false;
        boolean equipped = false;
        for (int i = 0; i < memory.lostArmor.length; i++) {
            if (memory.lostArmor[i].m_41619_()) continue;
            entity.m_8061_(ARMOR_SLOTS[i], memory.lostArmor[i].m_41777_());
            equipped = true;
        }
        if (!equipped) copyPlayerEquipment(player, entity);
        return level.m_7967_(entity);
    }

    private static boolean impersonateAnotherPlayer(ServerLevel level, ServerPlayer target) {
        // Another player's look when one is in the level, otherwise the target's own, placed 16 to
        // 34 blocks away.
        List<ServerPlayer> candidates = level.m_6907_().stream().filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
        ServerPlayer mimic = candidates.isEmpty() ? target : candidates.get(level.f_46441_.m_188503_(candidates.size()));
        WatcherEntity entity = createSpecialWatcher(level, target, 16, 34);
        if (entity == null) return false;
        entity.setMimicPlayer(mimic.m_20148_());
        entity.m_6593_(Component.m_237113_(mimic.m_36316_().getName()));
        entity.m_20340_(true);
        copyPlayerEquipment(mimic, entity);
        return level.m_7967_(entity);
    }

    /**
     * Draws 14 particle footprints 0.85 apart, starting 3 blocks to the player's side and running
     * sideways for about 11 blocks with a slight weave, using the block under the player. A step
     * sound plays 7 blocks along the trail. It always reports success.
     */
    private static boolean leaveFalseTrail(ServerLevel level, ServerPlayer player) {
        Vec3 side = new Vec3(-player.m_20154_().f_82481_, 0.0, player.m_20154_().f_82479_).m_82541_();
        Vec3 start = player.m_20182_().m_82549_(side.m_82490_(3.0));
        BlockParticleOption print = new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(player.m_20183_().m_7495_()));
        for (int step = 0; step < 14; step++) {
            // The sine term moves each print up to 0.16 along z to give an uneven stride.
            Vec3 point = start.m_82549_(side.m_82490_(step * 0.85)).m_82520_(0.0, 0.08, Math.sin(step * 1.8) * 0.16);
            level.m_8767_(print, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.08, 0.01, 0.08, 0.0);
        }
        level.m_5594_(null, BlockPos.m_274446_(start.m_82549_(side.m_82490_(7.0))), SoundEvents.f_11992_, SoundSource.PLAYERS, 1.2F, 0.55F);
        return true;
    }

    /**
     * Up to 40 random columns between minDistance and maxDistance, each scanned from 5 above to 7
     * below the player, for two empty blocks on a solid floor that m_45786_ accepts. The watcher
     * is configured as a localhost observer, faces the player's yaw plus 180, and marks its chunk
     * avoided for 3600 ticks. It is returned without being added to the level.
     */
    private static WatcherEntity createSpecialWatcher(ServerLevel level, ServerPlayer target, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = minDistance + level.f_46441_.m_188500_() * (maxDistance - minDistance);
            int x = Mth.m_14107_(target.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(target.m_20189_() + Math.sin(angle) * distance);
            int baseY = target.m_20183_().m_123342_();
            for (int yOffset = 5; yOffset >= -7; yOffset--) {
                BlockPos feet = new BlockPos(x, baseY + yOffset, z);
                if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(feet.m_7494_()).m_60795_()) continue;
                if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
                WatcherEntity entity = MelroLor.WATCHER.get().m_20615_(level);
                // If the entity type cannot create an entity, no later attempt could either, so
                // the search stops.
                if (entity == null) return null;

                configureLocalhost(entity);
                entity.setAmbientObserver(target);
                entity.m_7678_(x + 0.5, feet.m_123342_(), z + 0.5, target.m_146908_() + 180.0F, 0.0F);
                if (!level.m_45786_(entity)) continue;
                // The chunk is marked as soon as a spot is found, before the caller adds the
                // watcher or decides not to.
                markAvoidedChunk(level, feet, 20L * 60L * 3L);
                return entity;
            }
        }
        return null;
    }

    private static void copyPlayerEquipment(ServerPlayer source, WatcherEntity target) {
        // Every slot gets its own copy, so changes to the watcher's items never touch the
        // player's.
        for (EquipmentSlot slot : EquipmentSlot.values()) target.m_8061_(slot, source.m_6844_(slot).m_41777_());
    }

    /**
     * Reacts only when the lowercased text mentions "localhost" or "local host", and only when no
     * other player is the target. A later message replaces a reply that is still waiting. The
     * reply is due 4 to 15 seconds later and is delivered by tickPresence.
     */
    private static void hearPlayer(ServerPlayer player, String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        if (!lower.contains("localhost") && !lower.contains("local host")) return;
        if (activeTarget != null && !activeTarget.equals(player.m_20148_())) return;
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.pendingResponse = chooseResponse(lower);
        memory.responseDue = player.m_284548_().m_46467_() + 20L * (4 + player.m_217043_().m_188503_(12));
    }

    /**
     * One line chosen at random from a fixed list, sent as if from localhost.
     */
    private static void sendPrivateMessage(ServerPlayer player) {
        String[] messages = {
                "they cannot see what i changed",
                "ask them what the sign says",
                "you are the only one still calling this yours",
                "they will say the chest was always empty",
                "nobody else heard that",
                "your hotbar was arranged differently",
                "i put one thing back",
                "the tunnel beside yours is nearly finished",
                "one of the names above you is borrowed",
                "i remember the armor you stopped wearing",
                "the bell was not close enough to hear",
                "someone is using your skin",
                "count the torches on the way back",
                "i only moved the blocks you would notice",
                "do not follow the red torches",
                "your friend received a different message",
                "the footsteps stopped when you stopped",
                "i know which slot you reach for first",
                "the item has always had that name",
                "you passed me twice",
                "the cave is wider behind you",
                "i can make them blame you",
                "the next sound will be closer",
                "i left the door closed this time"
        };
        sendLocalhostChat(player, messages[player.m_217043_().m_188503_(messages.length)]);
    }

    /**
     * Each player in the level gets a different random point within 200 blocks of the target on
     * each axis.
     */
    private static void sendUnreliableCoordinates(ServerLevel level, ServerPlayer target) {
        BlockPos origin = target.m_20183_();
        for (ServerPlayer player : level.m_6907_()) {
            int x = origin.m_123341_() + level.f_46441_.m_188503_(401) - 200;
            int z = origin.m_123343_() + level.f_46441_.m_188503_(401) - 200;
            sendLocalhostChat(player, "i left something at " + x + " " + z);
        }
    }

    /**
     * The first matching phrase wins, so the order of these checks decides the answer. "hi "
     * includes the trailing space so words like "this" do not match.
     */
    private static String chooseResponse(String message) {
        if (message.contains("who are you") || message.contains("who is this")) {
            return "i was already logged in";
        }
        if (message.contains("where are you")) {
            return "where you keep returning";
        }
        if (message.contains("why")) {
            return "because you kept calling it yours";
        }
        if (message.contains("what do you want")) {
            return "the world you keep changing";
        }
        if (message.contains("are you real") || message.contains("are you here")) {
            return "check what is missing";
        }
        if (message.contains("my world") || message.contains("this is mine")) {
            return "you were allowed to build here";
        }
        if (message.contains("hello") || message.contains("hi ")) {
            return "you noticed";
        }

        String[] replies = {
                "i heard you the first time",
                "you are speaking inside my world",
                "leave another book open",
                "you keep asking for permission too late",
                "i know which room you call yours",
                "your friends are receiving different answers",
                "check the names of the items you carry",
                "i borrowed the path you walked earlier",
                "you already found the sign once",
                "the other tunnel is not finished",
                "i can reach the chest while you are looking at it",
                "the animals noticed before you did",
                "your footsteps are useful",
                "i kept the armor you abandoned",
                "you cannot compare what each player sees",
                "the screenshot was the second attempt",
                "i was standing where the torch went out",
                "ask who rang the bell",
                "you moved the item. i only returned it",
                "there is another route to your base",
                "i know when you stop looking behind you",
                "someone else is wearing your name",
                "i have been practicing your movements",
                "keep talking. the signs need new words"
        };
        // floorMod of the text's hash gives each exact message a fixed fallback reply, even for
        // negative hashes.
        return replies[Math.floorMod(message.hashCode(), replies.length)];
    }
    /**
     * Clears the pending reply before writing it, so it is delivered only once. A held book is
     * used if there is one, otherwise a sign nearby. The presence window is then extended by 200
     * ticks.
     */
    private static void deliverResponse(ServerLevel level, ServerPlayer player, Memory memory) {
        String response = memory.pendingResponse;
        memory.pendingResponse = null;
        if (!writeHeldBook(player, response)) {
            placeSignWithMessage(level, player, response);
        }
        memory.presenceUntil = level.m_46467_() + 200L;
    }

    private static boolean writeHeldBook(ServerPlayer player, String response) {
        // Main hand is checked before off hand, and only the first book found is written.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) {
                writeBook(stack, response);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one writable or written book anywhere in the inventory and replaces its pages with one
     * of five lines.
     */
    private static boolean changeRandomBook(ServerPlayer player) {
        List<ItemStack> books = new ArrayList<>();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) {
                books.add(stack);
            }
        }
        if (books.isEmpty()) {
            return false;
        }
        String[] changes = {
                "this was not what you wrote",
                "they will remember different words",
                "i read this while you were gone",
                "the previous pages belonged to you",
                "keep writing. i need your version"
        };
        writeBook(books.get(player.m_217043_().m_188503_(books.size())),
                changes[player.m_217043_().m_188503_(changes.length)]);
        return true;
    }

    /**
     * Replaces all pages with one page. For the f_42615_ item the text is stored as serialized
     * component JSON with title, author and the resolved flag; any other book gets the raw text.
     * Either way the stack is renamed.
     */
    private static void writeBook(ItemStack stack, String response) {
        CompoundTag tag = stack.m_41784_();
        ListTag pages = new ListTag();
        if (stack.m_150930_(Items.f_42615_)) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(response))));
            tag.m_128359_("title", "localhost");
            tag.m_128359_("author", "localhost");
            tag.m_128379_("resolved", true);
        } else {
            pages.add(StringTag.m_129297_(response));
        }
        tag.m_128365_("pages", pages);
        stack.m_41714_(Component.m_237113_("localhost"));
    }

    private static void makeAnimalsStare(ServerLevel level, ServerPlayer player) {
        // Every animal within 24 blocks turns its look toward the player.
        for (Animal animal : level.m_45976_(Animal.class, player.m_20191_().m_82400_(24.0))) {
            animal.m_21563_().m_24960_(player, 180.0F, 180.0F);
        }
    }

    /**
     * The line is shown by the client when it accepts the packet; nothing is added to server chat.
     */
    public static boolean triggerChatTakeover(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CHAT_TAKEOVER_PACKET)) {
            return false;
        }
        String[] warnings = {
                "while you are here, this is no longer your world.",
                "you can keep playing. you cannot keep calling it yours.",
                "every block you place teaches me how to replace you.",
                "you are only visiting now.",
                "i do not need to send this. you already read it.",
                "your hands still move, but the world stopped listening to you.",
                "stay as long as you want. ownership has already changed.",
                "you opened my world and mistook permission for control.",
                "the save belongs to whoever remembers it longest.",
                "when you leave, i will still be here changing things.",
                "you are not the host anymore.",
                "this message does not need to enter chat to be true."
        };
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130070_(warnings[player.m_217043_().m_188503_(warnings.length)]);
        ServerPlayNetworking.send(player, MelroLor.CHAT_TAKEOVER_PACKET, buffer);
        return true;
    }

    /**
     * Places a camera that sees the player's eyes, torso and feet. One shot in three is a far
     * shot: the first 96 attempts use 20 to 35 blocks and 0.5 to 4.5 blocks up, and the remaining
     * 96 fall back to near shots at 3.5 to 11 blocks. Far shots use a field of view of 18, near
     * ones 52.
     */
    public static boolean takeWatchedPhoto(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        Vec3 camera = null;
        Vec3 feet = player.m_20182_().m_82520_(0.0, 0.18, 0.0);
        Vec3 torso = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 eyes = player.m_20182_().m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        boolean farShot = level.f_46441_.m_188503_(3) == 0;
        boolean selectedFar = false;
        for (int attempt = 0; attempt < 192; attempt++) {
            // Only a far shot uses the first half of the attempts at long range, so distant
            // cameras are preferred when they are possible.
            boolean useFar = farShot && attempt < 96;
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = useFar ? 20.0 + level.f_46441_.m_188500_() * 15.0
                    : 3.5 + level.f_46441_.m_188500_() * 7.5;
            double verticalOffset = useFar
                    ? 0.5 + level.f_46441_.m_188500_() * 4.0
                    : 0.15 + level.f_46441_.m_188500_() * 2.3;
            Vec3 candidate = torso.m_82520_(
                    Math.cos(angle) * distance,
                    verticalOffset,
                    Math.sin(angle) * distance
            );
            AABB cameraSpace = new AABB(
                    candidate.f_82479_ - 0.4, candidate.f_82480_ - 0.4, candidate.f_82481_ - 0.4,
                    candidate.f_82479_ + 0.4, candidate.f_82480_ + 0.4, candidate.f_82481_ + 0.4
            );
            // The camera must be in a loaded, empty spot with an unobstructed view of eyes, torso and feet.
            if (level.m_46805_(BlockPos.m_274446_(candidate))
                    && level.m_45756_(null, cameraSpace)
                    && hasClearPhotoSight(level, player, candidate, eyes)
                    && hasClearPhotoSight(level, player, candidate, torso)
                    && hasClearPhotoSight(level, player, candidate, feet)) {
                camera = candidate;
                selectedFar = useFar;
                break;
            }
        }
        if (camera == null) {
            return false;
        }
        sendPhotoPacket(player, camera, torso, selectedFar ? 18 : 52, true, false);
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        // A photo of the player resets the landmark counter that takeBalancedPhoto checks.
        memory.photosSincePlayerShot = 0;
        return true;
    }

    /**
     * A landmark shot is tried only when the last photo showed the player and a 1-in-4 roll
     * succeeds. Otherwise, or when it fails, a photo of the player is taken.
     */
    private static boolean takeBalancedPhoto(ServerPlayer player, Memory memory) {
        if (memory.photosSincePlayerShot > 0 || player.m_217043_().m_188503_(4) != 0) {
            return takeWatchedPhoto(player);
        }
        return takeLandmarkPhoto(player, memory) || takeWatchedPhoto(player);
    }

    /**
     * MISS means no collider block lies on the segment; fluids are ignored, so water does not
     * block the view.
     */
    private static boolean hasClearPhotoSight(ServerLevel level, ServerPlayer player, Vec3 camera, Vec3 target) {
        HitResult sight = level.m_45547_(new ClipContext(
                camera, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));
        return sight.m_6662_() == HitResult.Type.MISS;
    }

    public static boolean takeLandmarkPhoto(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        return takeLandmarkPhoto(player, memory);
    }

    /**
     * Photographs a remembered home or frequent place from 13 to 25 blocks away (24 to 42 for wide
     * shots). With no landmark it falls back to a photo of the player, which resets the counter
     * instead of raising it.
     */
    private static boolean takeLandmarkPhoto(ServerPlayer player, Memory memory) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        BlockPos landmark = memory.chooseLandmark(level, player);
        if (landmark == null) {
            return takeWatchedPhoto(player);
        }

        // The focus is 1.8 blocks above the landmark's bottom centre, roughly a standing player's
        // height.
        Vec3 focus = Vec3.m_82539_(landmark).m_82520_(0.0, 1.8, 0.0);
        Vec3 camera = null;
        boolean wideShot = level.f_46441_.m_188499_();
        for (int attempt = 0; attempt < 160; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = wideShot
                    ? 24.0 + level.f_46441_.m_188500_() * 18.0
                    : 13.0 + level.f_46441_.m_188500_() * 12.0;
            double height = 2.0 + level.f_46441_.m_188500_() * (wideShot ? 8.0 : 5.0);
            Vec3 candidate = focus.m_82520_(
                    Math.cos(angle) * distance,
                    height,
                    Math.sin(angle) * distance
            );
            BlockPos cameraPos = BlockPos.m_274446_(candidate);
            if (!level.m_46805_(cameraPos)) {
                continue;
            }

            AABB space = new AABB(
                    candidate.f_82479_ - 0.55, candidate.f_82480_ - 0.55, candidate.f_82481_ - 0.55,
                    candidate.f_82479_ + 0.55, candidate.f_82480_ + 0.55, candidate.f_82481_ + 0.55
            );
            // The camera needs a 1.1-block cube of free space around it.
            if (!level.m_45756_(null, space)) {
                continue;
            }
            HitResult sight = level.m_45547_(new ClipContext(
                    candidate, focus, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
            ));
            // Reject cameras whose view is blocked within four blocks of the lens.
            if (sight.m_6662_() == HitResult.Type.BLOCK && sight.m_82450_().m_82557_(candidate) < 16.0) {
                continue;
            }
            camera = candidate;
            break;
        }
        if (camera == null) {
            return false;
        }
        sendPhotoPacket(player, camera, focus, wideShot ? 46 : 58, false, false);
        // Counts landmark photos in a row; takeBalancedPhoto uses it to switch back to the player.
        memory.photosSincePlayerShot++;
        return true;
    }

    /**
     * Places a camera 3 to 10 blocks away and 2.2 to 8.2 above the torso that still sees eyes,
     * torso and feet. The impossible flag is set in the packet. Without such a spot, it falls back
     * to a normal photo.
     */
    public static boolean takeImpossiblePhoto(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Vec3 feet = player.m_20182_().m_82520_(0.0, 0.18, 0.0);
        Vec3 focus = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 eyes = player.m_20182_().m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        Vec3 camera = null;
        for (int attempt = 0; attempt < 240; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 3.0 + level.f_46441_.m_188500_() * 7.0;
            double height = 2.2 + level.f_46441_.m_188500_() * 6.0;
            Vec3 candidate = focus.m_82520_(Math.cos(angle) * distance, height, Math.sin(angle) * distance);
            if (!level.m_46805_(BlockPos.m_274446_(candidate))) {
                continue;
            }
            AABB space = new AABB(
                    candidate.f_82479_ - 0.35, candidate.f_82480_ - 0.35, candidate.f_82481_ - 0.35,
                    candidate.f_82479_ + 0.35, candidate.f_82480_ + 0.35, candidate.f_82481_ + 0.35
            );
            if (level.m_45756_(null, space)
                    && hasClearPhotoSight(level, player, candidate, eyes)
                    && hasClearPhotoSight(level, player, candidate, focus)
                    && hasClearPhotoSight(level, player, candidate, feet)) {
                camera = candidate;
                break;
            }
        }
        if (camera == null) {
            return takeWatchedPhoto(player);
        }
        sendPhotoPacket(player, camera, focus, 50, true, true);
        memory.photosSincePlayerShot = 0;
        return true;
    }

    // Photographs the player standing at a nearby spot that is absent from their movement history.
    public static boolean takeFalseMemoryPhoto(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        Vec3 phantomFeet = null;
        for (int attempt = 0; attempt < 120; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 7.0 + level.f_46441_.m_188500_() * 11.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            for (int dy = 5; dy >= -6; dy--) {
                BlockPos feet = new BlockPos(x, player.m_20183_().m_123342_() + dy, z);
                if (!level.m_46805_(feet)
                        || !level.m_8055_(feet).m_60795_()
                        || !level.m_8055_(feet.m_7494_()).m_60795_()
                        || !level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) {
                    continue;
                }
                Vec3 candidateFeet = Vec3.m_82539_(feet);
                // A spot counts as visited if any recorded frame lies within 3.5 blocks (12.25 is
                // 3.5 squared). Only the last 150 frames, about 30 seconds, are checked.
                boolean actuallyVisited = memory.movementHistory.stream().anyMatch(frame ->
                        frame.position().m_82557_(candidateFeet) < 12.25);
                if (!actuallyVisited) {
                    phantomFeet = candidateFeet;
                    break;
                }
            }
            if (phantomFeet != null) {
                break;
            }
        }
        if (phantomFeet == null) {
            return false;
        }
        // The phantom body points use the player's real height and eye offset, placed at the fake
        // spot.
        Vec3 phantomTorso = phantomFeet.m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 phantomEyes = phantomFeet.m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        Vec3 phantomAnkles = phantomFeet.m_82520_(0.0, 0.18, 0.0);
        Vec3 camera = null;
        for (int attempt = 0; attempt < 180; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 4.0 + level.f_46441_.m_188500_() * 8.0;
            Vec3 candidate = phantomTorso.m_82520_(
                    Math.cos(angle) * distance,
                    0.4 + level.f_46441_.m_188500_() * 3.4,
                    Math.sin(angle) * distance
            );
            if (!level.m_46805_(BlockPos.m_274446_(candidate))) {
                continue;
            }
            AABB space = new AABB(
                    candidate.f_82479_ - 0.4, candidate.f_82480_ - 0.4, candidate.f_82481_ - 0.4,
                    candidate.f_82479_ + 0.4, candidate.f_82480_ + 0.4, candidate.f_82481_ + 0.4
            );
            if (level.m_45756_(null, space)
                    && hasClearPhotoSight(level, player, candidate, phantomEyes)
                    && hasClearPhotoSight(level, player, candidate, phantomTorso)
                    && hasClearPhotoSight(level, player, candidate, phantomAnkles)) {
                camera = candidate;
                break;
            }
        }
        if (camera == null) {
            return false;
        }
        // The false-memory flag is set and the client is told to draw the player at the phantom
        // feet.
        sendPhotoPacket(player, camera, phantomTorso, 48, true, false, true, phantomFeet);
        return true;
    }

    /**
     * Shorter form for ordinary photos: no false memory, and the player is drawn where they
     * actually stand.
     */
    private static void sendPhotoPacket(
            ServerPlayer player,
            Vec3 camera,
            Vec3 target,
            int fov,
            boolean includePlayer,
            boolean impossible
    ) {
        sendPhotoPacket(player, camera, target, fov, includePlayer, impossible, false, player.m_20182_());
    }

    /**
     * Field order: camera x, y, z, field of view, target x, y, z, three flags, then the position
     * to draw the player at. The client must read them in this order.
     */
    private static void sendPhotoPacket(
            ServerPlayer player,
            Vec3 camera,
            Vec3 target,
            int fov,
            boolean includePlayer,
            boolean impossible,
            boolean falseMemory,
            Vec3 renderPlayerPosition
    ) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.writeDouble(camera.f_82479_);
        buffer.writeDouble(camera.f_82480_);
        buffer.writeDouble(camera.f_82481_);
        buffer.writeInt(fov);
        buffer.writeDouble(target.f_82479_);
        buffer.writeDouble(target.f_82480_);
        buffer.writeDouble(target.f_82481_);
        buffer.writeBoolean(includePlayer);
        buffer.writeBoolean(impossible);
        buffer.writeBoolean(falseMemory);
        buffer.writeDouble(renderPlayerPosition.f_82479_);
        buffer.writeDouble(renderPlayerPosition.f_82480_);
        buffer.writeDouble(renderPlayerPosition.f_82481_);
        ServerPlayNetworking.send(player, MelroLor.WATCHED_PHOTO_PACKET, buffer);
    }

    private static boolean placeMessageSign(ServerLevel level, ServerPlayer player) {
        // One of the fixed sign texts, chosen uniformly.
        String[] lines = SIGN_MESSAGES[level.f_46441_.m_188503_(SIGN_MESSAGES.length)];
        return placeSign(level, player, lines);
    }

    private static boolean placeSignWithMessage(ServerLevel level, ServerPlayer player, String message) {
        // Free-form text is wrapped into the four sign lines before placing.
        return placeSign(level, player, wrapForSign(message));
    }

    /**
     * A sound tied to a real nearby source, kept as a candidate for playFalseSound.
     */
    private record ContextSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Up to 40 random spots within 8 blocks horizontally and 2 vertically that are empty and have
     * a solid floor. The sign gets one of 16 rotations and blank text. The real lines are sent to
     * the target privately and the sign is recorded for later refreshes.
     */
    private static boolean placeSign(ServerLevel level, ServerPlayer player, String[] lines) {
        BlockPos playerPos = player.m_20183_();
        for (int i = 0; i < 40; i++) {
            BlockPos pos = playerPos.m_7918_(level.f_46441_.m_188503_(17) - 8, level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(17) - 8);
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                continue;
            }

            // The rotation comes from a random value below 16, covering every allowed sign angle.
            BlockState signState = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, level.f_46441_.m_188503_(16));
            // A failed block set moves on to another spot instead of giving up.
            if (!level.m_7731_(pos, signState, 3)) {
                continue;
            }

            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof SignBlockEntity sign) {
                // Leave the world sign blank; each client receives its own text privately.
                sign.m_276956_(new SignText(), true);
                // The sign is set to the m_277031_ flag and marked changed; then the block update
                // is pushed so clients reload its blank state before the private text arrives.
                sign.m_277031_(true);
                sign.m_6596_();
                level.m_7260_(pos, signState, signState, 3);
                // The private versions are sent right after the blank block update.
                sendPrivateSignVersions(level, player, pos, lines);
                // The lines are cloned, so later changes to the caller's array cannot change the
                // stored text.
                EVIDENCE_SIGNS.add(new EvidenceSign(pos.m_7949_(), player.m_20148_(), lines.clone()));
                return true;
            }
        }

        return false;
    }

    private static void sendPrivateSignVersions(ServerLevel level, ServerPlayer target, BlockPos pos, String[] targetLines) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // Every viewer gets a packet: the target sees its own lines, others a message
            // chosen from the viewer and the sign position.
            if (!ServerPlayNetworking.canSend(viewer, MelroLor.PRIVATE_SIGN_PACKET)) {
                continue;
            }

            // Worked example: a viewer whose id hash is 7 and a sign position hash of 2 give 7 ×
            // 31 + 2 = 219; floorMod by 44 gives 43, the last row. floorMod also keeps negative
            // hashes in range.
            String[] lines = viewer.m_20148_().equals(target.m_20148_())
                    ? targetLines
                    : OTHER_PLAYER_SIGN_MESSAGES[Math.floorMod(viewer.m_20148_().hashCode() * 31 + pos.hashCode(), OTHER_PLAYER_SIGN_MESSAGES.length)];
            FriendlyByteBuf buf = PacketByteBufs.create();
            buf.m_130064_(pos);
            for (int line = 0; line < 4; line++) {
                // Exactly four lines are always written, padding short rows with empty strings,
                // because the client reads four.
                buf.m_130070_(line < lines.length ? lines[line] : "");
            }
            ServerPlayNetworking.send(viewer, MelroLor.PRIVATE_SIGN_PACKET, buf);
        }
    }

    /**
     * Runs from the overworld tick. A sign that was broken is dropped. A sign whose target is
     * offline or in another level is kept but not resent this time.
     */
    private static void refreshEvidenceSigns(ServerLevel level) {
        EVIDENCE_SIGNS.removeIf(sign -> {
            if (!(level.m_7702_(sign.pos) instanceof SignBlockEntity)) {
                return true;
            }
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(sign.target);
            if (target != null && target.m_9236_() == level) {
                sendPrivateSignVersions(level, target, sign.pos, sign.targetLines);
            }
            return false;
        });
    }

    /**
     * Splits text into at most four lines of about 15 characters, breaking only between words.
     * Worked example: "because you kept calling it yours" becomes "because you", "kept calling
     * it", "yours" and an empty line. Once three lines are full, the word just appended is the
     * last one kept, so longer text is cut off there.
     */
    private static String[] wrapForSign(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split("\\s+")) {
            // A line is closed when the next word plus a space would go past 15 characters. A
            // single word longer than 15 stays whole on its own line.
            if (current.length() > 0 && current.length() + word.length() + 1 > 15) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) {
                current.append(' ');
            }
            current.append(word);
            if (lines.size() == 3) {
                break;
            }
        }
        // The last unfinished line becomes the final one, and empty strings pad the array to
        // exactly four.
        if (current.length() > 0 && lines.size() < 4) {
            lines.add(current.toString());
        }
        while (lines.size() < 4) {
            lines.add("");
        }
        return lines.toArray(String[]::new);
    }

    /**
     * Plays one sound that seems to come from something real nearby. 42 times in 100, or when
     * nothing suitable is found, a sound from empty space is used instead. Otherwise it scans a 37
     * by 15 by 37 block area around the player, adds nearby dropped items, experience orbs and
     * three monster types, and plays one candidate at random with small volume and pitch changes.
     */
    private static void playFalseSound(ServerLevel level, ServerPlayer player) {
        if (level.f_46441_.m_188503_(100) < 42) {
            playSourcelessScare(level, player);
            return;
        }

        List<ContextSound> candidates = new ArrayList<>();
        BlockPos center = player.m_20183_();
        for (BlockPos found : BlockPos.m_121940_(center.m_7918_(-18, -7, -18), center.m_7918_(18, 7, 18))) {
            // Positions are copied before being stored in a candidate, so each one keeps its own
            // coordinates.
            BlockPos pos = found.m_7949_();
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }

            String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
            if (state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock || id.contains("shulker_box")) {
                // Containers get either the open or the close sound with equal chance.
                candidates.add(new ContextSound(pos, level.f_46441_.m_188499_() ? SoundEvents.f_11749_ : SoundEvents.f_11747_, SoundSource.BLOCKS, 0.8f, 0.9f));
            } else if (state.m_60734_() instanceof DoorBlock) {
                // Iron doors use their own sounds. An open door gets the sound accessSound uses
                // for closing, and a closed one the sound it uses for opening, so the sound
                // matches the door's current state.
                boolean iron = id.contains("iron");
                boolean open = state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
                SoundEvent closeSound = iron
                        ? (open ? SoundEvents.f_12055_ : SoundEvents.f_12056_)
                        : (open ? SoundEvents.f_12626_ : SoundEvents.f_12627_);
                candidates.add(new ContextSound(pos, closeSound, SoundSource.BLOCKS, 0.85f, 0.88f));
            } else if (id.contains("trapdoor")) {
                // Trapdoors and fence gates follow the same rule: an open one sounds like it is
                // closing.
                boolean open = state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
                candidates.add(new ContextSound(pos, open ? SoundEvents.f_12628_ : SoundEvents.f_12629_, SoundSource.BLOCKS, 0.75f, 0.9f));
            } else if (id.contains("fence_gate")) {
                boolean open = state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
                candidates.add(new ContextSound(pos, open ? SoundEvents.f_11872_ : SoundEvents.f_11873_, SoundSource.BLOCKS, 0.8f, 0.9f));
            } else if ((id.contains("furnace") || id.contains("smoker")) && state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_)) {
                candidates.add(new ContextSound(pos, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.7f, 0.9f));
            } else if (id.contains("campfire") && state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_)) {
                candidates.add(new ContextSound(pos, SoundEvents.f_11784_, SoundSource.BLOCKS, 0.7f, 0.9f));
            } else if (id.equals("rail") || id.endsWith("_rail")) {
                candidates.add(new ContextSound(pos, SoundEvents.f_12070_, SoundSource.BLOCKS, 0.65f, 0.8f));
            } else if (id.contains("piston")) {
                candidates.add(new ContextSound(pos, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.85f, 0.9f));
            } else if (id.contains("anvil")) {
                candidates.add(new ContextSound(pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.7f, 0.85f));
            } else if (id.equals("bell")) {
                candidates.add(new ContextSound(pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.85f, 0.88f));
            } else if (id.contains("amethyst")) {
                candidates.add(new ContextSound(pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.65f, 0.95f));
            } else if (state.m_60713_(Blocks.f_49990_)) {
                // Water and lava are common, so only 1 in 24 water blocks and 1 in 12 lava blocks
                // become candidates.
                if (level.f_46441_.m_188503_(24) == 0) {
                    candidates.add(new ContextSound(pos, SoundEvents.f_11917_, SoundSource.BLOCKS, 0.55f, 0.9f));
                }
            } else if (state.m_60713_(Blocks.f_49991_)) {
                if (level.f_46441_.m_188503_(12) == 0) {
                    candidates.add(new ContextSound(pos, SoundEvents.f_12032_, SoundSource.BLOCKS, 0.6f, 0.9f));
                }
            } else if (state.m_60734_() instanceof CropBlock && level.f_46441_.m_188503_(8) == 0) {
                candidates.add(new ContextSound(pos, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.45f, 0.9f));
            } else if (state.m_204336_(BlockTags.f_13061_)
                    || id.contains("planks")
                    || id.contains("log")
                    || state.m_60713_(Blocks.f_49994_)) {
                // Stone, planks, logs and the f_49994_ block are very common, so only 1 in 140 is
                // kept.
                if (level.f_46441_.m_188503_(140) == 0) {
                    candidates.add(new ContextSound(pos, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.65f, 0.78f));
                }
            }

            // The block scan stops at 160 candidates, but the entity candidates below are still
            // added after it.
            if (candidates.size() >= 160) {
                break;
            }
        }

        for (ItemEntity item : level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(18.0D), Entity::m_6084_)) {
            candidates.add(new ContextSound(item.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.45f, 0.95f));
        }
        for (ExperienceOrb orb : level.m_6443_(ExperienceOrb.class, player.m_20191_().m_82400_(18.0D), Entity::m_6084_)) {
            candidates.add(new ContextSound(orb.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.4f, 1.05f));
        }
        for (Monster monster : level.m_6443_(Monster.class, player.m_20191_().m_82400_(18.0D), LivingEntity::m_6084_)) {
            if (monster.m_6095_() == EntityType.f_20558_) {
                candidates.add(new ContextSound(monster.m_20183_(), SoundEvents.f_11837_, SoundSource.HOSTILE, 0.65f, 0.95f));
            } else if (monster.m_6095_() == EntityType.f_20566_) {
                candidates.add(new ContextSound(monster.m_20183_(), SoundEvents.f_11899_, SoundSource.HOSTILE, 0.55f, 0.9f));
            } else if (monster.m_6095_() == EntityType.f_20479_ || monster.m_6095_() == EntityType.f_20554_) {
                candidates.add(new ContextSound(monster.m_20183_(), SoundEvents.f_12435_, SoundSource.HOSTILE, 0.55f, 0.9f));
            }
        }

        if (candidates.isEmpty()) {
            playSourcelessScare(level, player);
            return;
        }

        // Volume is scaled by 0.90 to 1.15 and pitch by 0.94 to 1.06, so a repeated sound does not
        // sound identical.
        ContextSound selected = candidates.get(level.f_46441_.m_188503_(candidates.size()));
        level.m_5594_(null, selected.pos, selected.sound, selected.source,
                selected.volume * (0.90f + level.f_46441_.m_188501_() * 0.25f),
                selected.pitch * (0.94f + level.f_46441_.m_188501_() * 0.12f));
    }

    /**
     * Plays a sound from an empty point 5 to 19 blocks away horizontally and up to 4 blocks above
     * or below the player. The table is weighted: the first sound has 5 chances in 18, the second
     * 4, and each of the rest 1. The first sound is played at 0.85, the second at 0.72 with a
     * lower pitch, and the others at 0.58.
     */
    private static void playSourcelessScare(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 5.0D + level.f_46441_.m_188500_() * 14.0D;
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        double y = player.m_20186_() + level.f_46441_.m_188503_(9) - 4.0D;

        SoundEvent sound = switch (level.f_46441_.m_188503_(18)) {
            case 0, 1, 2, 3, 4 -> SoundEvents.f_11837_;
            case 5, 6, 7, 8 -> SoundEvents.f_12070_;
            case 9 -> SoundEvents.f_11851_;
            case 10 -> SoundEvents.f_11899_;
            case 11 -> SoundEvents.f_12435_;
            case 12 -> SoundEvents.f_12599_;
            case 13 -> SoundEvents.f_12512_;
            case 14 -> SoundEvents.f_11689_.m_203334_();
            case 15 -> SoundEvents.f_215750_;
            case 16 -> SoundEvents.f_215762_;
            default -> SoundEvents.f_12232_;
        };

        float volume = sound == SoundEvents.f_11837_
                ? 0.85f
                : (sound == SoundEvents.f_12070_ ? 0.72f : 0.58f);
        float pitch = sound == SoundEvents.f_12070_
                ? 0.66f + level.f_46441_.m_188501_() * 0.16f
                : 0.88f + level.f_46441_.m_188501_() * 0.16f;

        level.m_6263_(null, x, y, z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Only runs for the target and only once a home is known. Each tick spent more than 48 blocks
     * from home counts toward 1200 (one minute), which arms sabotage. The sabotage happens once,
     * when the player next comes within 24 blocks. Between 24 and 48 blocks the counter resets but
     * an armed sabotage stays armed.
     */
    private static void updateBaseSabotage(ServerLevel level, ServerPlayer player, Memory memory) {
        if (memory.rememberedHome == null) {
            return;
        }
        double distanceSqr = player.m_20183_().m_123331_(memory.rememberedHome);
        if (distanceSqr > 48.0D * 48.0D) {
            memory.awayFromBaseTicks++;
            if (memory.awayFromBaseTicks >= 20 * 60) {
                memory.farmSabotagePending = true;
            }
        } else {
            if (distanceSqr < 24.0D * 24.0D && memory.farmSabotagePending) {
                sabotageFarm(level, memory.rememberedHome);
                memory.farmSabotagePending = false;
            }
            memory.awayFromBaseTicks = 0;
        }
    }

    /**
     * Breaks between 3 and 8 random crop or farmland blocks within 24 blocks of home, capped at
     * the number found. Each pick is removed from the list, so no block is chosen twice.
     */
    private static void sabotageFarm(ServerLevel level, BlockPos home) {
        List<BlockPos> crops = nearbyBlocks(level, home, 24, state -> state.m_60734_() instanceof CropBlock
                || state.m_60734_() instanceof NetherWartBlock
                || state.m_60734_() instanceof SweetBerryBushBlock
                || state.m_60734_() instanceof FarmBlock);
        int damage = Math.min(crops.size(), 3 + level.f_46441_.m_188503_(6));
        for (int i = 0; i < damage; i++) {
            BlockPos pos = crops.remove(level.f_46441_.m_188503_(crops.size()));
            level.m_46961_(pos, false);
        }
    }

    /**
     * Breaks 1 to 3 of the torch-family blocks within 28 blocks of the player that are more than
     * 18 blocks from home, so lights at the base itself stay. Without a known home it does
     * nothing.
     */
    private static boolean breakOutsideTorches(ServerLevel level, ServerPlayer player, Memory memory) {
        if (memory.rememberedHome == null) {
            return false;
        }
        List<BlockPos> torches = nearbyBlocks(level, player.m_20183_(), 28,
                state -> state.m_60713_(Blocks.f_50081_)
                        || state.m_60713_(Blocks.f_50082_)
                        || state.m_60713_(Blocks.f_50139_)
                        || state.m_60713_(Blocks.f_50140_));
        torches.removeIf(pos -> pos.m_123331_(memory.rememberedHome) <= 18.0D * 18.0D);
        if (torches.isEmpty()) {
            return false;
        }
        int count = Math.min(torches.size(), 1 + level.f_46441_.m_188503_(3));
        for (int i = 0; i < count; i++) {
            BlockPos pos = torches.remove(level.f_46441_.m_188503_(torches.size()));
            level.m_46961_(pos, false);
        }
        return true;
    }

    /**
     * Shuffles chests and barrels within 12 blocks and takes one item from a random filled slot of
     * the first container that has any. A copy of the taken item is kept in memory so it can
     * appear again later.
     */
    private static boolean stealFromChest(ServerLevel level, ServerPlayer player, Memory memory) {
        List<BlockPos> containers = nearbyBlocks(level, player.m_20183_(), 12,
                state -> state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
        for (int i = containers.size() - 1; i > 0; i--) {
            int swapWith = level.f_46441_.m_188503_(i + 1);
            BlockPos temporary = containers.get(i);
            containers.set(i, containers.get(swapWith));
            containers.set(swapWith, temporary);
        }
        for (BlockPos pos : containers) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof Container container)) {
                continue;
            }
            List<Integer> occupiedSlots = new ArrayList<>();
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (!container.m_8020_(slot).m_41619_()) {
                    occupiedSlots.add(slot);
                }
            }
            if (occupiedSlots.isEmpty()) {
                continue;
            }
            int slot = occupiedSlots.get(level.f_46441_.m_188503_(occupiedSlots.size()));
            // Splitting one off shrinks the real stack in the container by one.
            ItemStack stolen = container.m_8020_(slot).m_41620_(1);
            memory.stolenItems.add(stolen.m_41777_());
            container.m_6596_();
            // The block update is pushed, so clients see the changed contents.
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
            return true;
        }
        return false;
    }

    private static boolean leaveDoorOpen(ServerLevel level, ServerPlayer player) {
        // Candidates are blocks that pass DoorBlock.m_52817_ and are not open yet.
        List<BlockPos> doors = nearbyBlocks(level, player.m_20183_(), 14,
                state -> DoorBlock.m_52817_(state) && !state.m_61143_(DoorBlock.f_52727_));
        if (doors.isEmpty()) {
            return false;
        }
        BlockPos pos = doors.get(level.f_46441_.m_188503_(doors.size()));
        // The door's own open method is used, with no player given, so a two-block door moves both
        // halves together.
        BlockState state = level.m_8055_(pos);
        ((DoorBlock) state.m_60734_()).m_153165_(null, level, state, pos, true);
        return true;
    }

    /**
     * Picks a door within 12 blocks, plays a loud low sound and breaks it.
     */
    private static boolean breakDoorLoudly(ServerLevel level, ServerPlayer player) {
        List<BlockPos> doors = nearbyBlocks(level, player.m_20183_(), 12, DoorBlock::m_52817_);
        if (doors.isEmpty()) {
            return false;
        }
        BlockPos pos = doors.get(level.f_46441_.m_188503_(doors.size()));
        BlockState state = level.m_8055_(pos);
        // The upper half is redirected to the lower one, so both halves go together.
        if (state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
            pos = pos.m_7495_();
        }
        level.m_5594_(null, pos, SoundEvents.f_12601_, SoundSource.HOSTILE, 3.0f, 0.65f);
        return level.m_46961_(pos, false);
    }

	/**
	 * Opens 1 to 3 closed blocks within 14 blocks that have the f_61446_ property (doors,
	 * trapdoors, gates and similar), each with a matching opening sound at a slightly varied
	 * pitch.
	 */
	private static boolean openNearbyAccess(ServerLevel level, ServerPlayer player) {
		List<BlockPos> accessBlocks = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return state.m_61138_(BlockStateProperties.f_61446_) && !state.m_61143_(BlockStateProperties.f_61446_);
		});
		if (accessBlocks.isEmpty()) {
			return false;
		}

		int openCount = Math.min(accessBlocks.size(), 1 + level.f_46441_.m_188503_(3));
		for (int i = 0; i < openCount; i++) {
			BlockPos pos = accessBlocks.remove(level.f_46441_.m_188503_(accessBlocks.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 3);
			// The sound is chosen from the state before the change, which still names the same
			// block.
			level.m_5594_(null, pos, accessSound(state, true), SoundSource.BLOCKS, 1.0F, 0.75F + level.f_46441_.m_188501_() * 0.2F);
		}
		return true;
	}

	/**
	 * Turns off 1 to 3 lit campfires or candles within 18 blocks, each with a sound.
	 */
	private static boolean extinguishNearbyLights(ServerLevel level, ServerPlayer player) {
		List<BlockPos> lights = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return state.m_61138_(BlockStateProperties.f_61443_)
					&& state.m_61143_(BlockStateProperties.f_61443_)
					&& (path.contains("campfire") || path.contains("candle"));
		});
		if (lights.isEmpty()) {
			return false;
		}

		int count = Math.min(lights.size(), 1 + level.f_46441_.m_188503_(3));
		for (int i = 0; i < count; i++) {
			BlockPos pos = lights.remove(level.f_46441_.m_188503_(lights.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, false), 3);
			level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 0.7F);
		}
		return true;
	}

	/**
	 * Breaks 2 to 5 small plants within 18 blocks, matched by registry path: saplings, flowers,
	 * mushrooms, and four exact plant names.
	 */
	private static boolean disturbVegetation(ServerLevel level, ServerPlayer player) {
		List<BlockPos> plants = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return path.endsWith("_sapling")
					|| path.endsWith("_flower")
					|| path.endsWith("_mushroom")
					|| path.equals("dandelion")
					|| path.equals("poppy")
					|| path.equals("grass")
					|| path.equals("fern");
		});
		if (plants.isEmpty()) {
			return false;
		}

		int count = Math.min(plants.size(), 2 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			level.m_46961_(plants.remove(level.f_46441_.m_188503_(plants.size())), false);
		}
		return true;
	}

	/**
	 * Takes one fuel item from the first furnace within 14 blocks, in scan order, that has any,
	 * and keeps a copy in memory.
	 */
	private static boolean stealFurnaceFuel(ServerLevel level, ServerPlayer player, Memory memory) {
		List<BlockPos> furnaces = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("furnace");
		});
		for (BlockPos pos : furnaces) {
			if (!(level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace)) {
				continue;
			}

			// slot 1 holds the fuel
			ItemStack fuel = furnace.m_8020_(1);
			if (fuel.m_41619_()) {
				continue;
			}

			memory.stolenItems.add(fuel.m_41620_(1).m_41777_());
			furnace.m_6596_();
			level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
			level.m_5594_(null, pos, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.9F, 0.45F);
			return true;
		}
		return false;
	}

	/**
	 * Replaces one ore within 18 blocks with plain rock. Ores whose path starts with "deepslate_"
	 * get the deepslate-type replacement, the rest get the other one, so the rock matches its
	 * surroundings.
	 */
	private static boolean stealNearbyOre(ServerLevel level, ServerPlayer player) {
		List<BlockPos> ores = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			return state.m_204336_(BlockTags.f_144262_)
					|| state.m_204336_(BlockTags.f_144258_)
					|| state.m_204336_(BlockTags.f_144264_)
					|| state.m_204336_(BlockTags.f_13043_)
					|| state.m_204336_(BlockTags.f_144260_)
					|| state.m_204336_(BlockTags.f_144261_)
					|| state.m_204336_(BlockTags.f_144259_)
					|| state.m_204336_(BlockTags.f_144263_);
		});
		if (ores.isEmpty()) {
			return false;
		}

		BlockPos pos = ores.get(level.f_46441_.m_188503_(ores.size()));
		String resourcePath = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_()).m_135815_();
		BlockState replacement = resourcePath.startsWith("deepslate_")
				? Blocks.f_152550_.m_49966_()
				: Blocks.f_50069_.m_49966_();
		level.m_7731_(pos, replacement, 3);
		level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.BLOCKS, 0.35F, 0.55F);
		return true;
	}

	/**
	 * Replaces 2 to 5 rock blocks within 12 blocks with a different block, keeping the
	 * deepslate-type and ordinary variants apart.
	 */
	private static boolean leaveCaveMarks(ServerLevel level, ServerPlayer player) {
		List<BlockPos> possibleMarkers = nearbyBlocks(level, player.m_20183_(), 12, state -> {
			return state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_);
		});
		if (possibleMarkers.isEmpty()) {
			return false;
		}

		int count = Math.min(possibleMarkers.size(), 2 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = possibleMarkers.remove(level.f_46441_.m_188503_(possibleMarkers.size()));
			BlockState replacement = level.m_8055_(pos).m_60713_(Blocks.f_152550_)
					? Blocks.f_152551_.m_49966_()
					: Blocks.f_50652_.m_49966_();
			level.m_7731_(pos, replacement, 3);
		}
		return true;
	}

	/**
	 * Up to 18 tries to release bats into empty cells within 7 blocks horizontally, 2 below to 4
	 * above. Returns true if at least one was added.
	 */
	private static boolean releaseBats(ServerLevel level, ServerPlayer player) {
		int spawned = 0;
		for (int attempt = 0; attempt < 18 && spawned < 2 + level.f_46441_.m_188503_(3); attempt++) {
			BlockPos pos = player.m_20183_().m_7918_(level.f_46441_.m_188503_(15) - 7, level.f_46441_.m_188503_(7) - 2, level.f_46441_.m_188503_(15) - 7);
			if (!level.m_8055_(pos).m_60795_()) {
				continue;
			}

			Bat bat = EntityType.f_20549_.m_20615_(level);
			if (bat != null) {
				bat.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
				if (level.m_7967_(bat)) {
					spawned++;
				}
			}
		}
		return spawned > 0;
	}

	/**
	 * Only the sound plays, at volume 2.0; the bell block itself is not changed.
	 */
	private static boolean ringNearbyBell(ServerLevel level, ServerPlayer player) {
		List<BlockPos> bells = nearbyBlocks(level, player.m_20183_(), 32, state -> {
			return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().equals("bell");
		});
		if (bells.isEmpty()) {
			return false;
		}

		BlockPos pos = bells.get(level.f_46441_.m_188503_(bells.size()));
		level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 2.0F, 0.72F);
		return true;
	}

	/**
	 * Closes 1 to 4 open blocks within 16 blocks, each with a lower-pitched closing sound.
	 */
	private static boolean closeNearbyAccess(ServerLevel level, ServerPlayer player) {
		List<BlockPos> openBlocks = nearbyBlocks(level, player.m_20183_(), 16, state -> {
			return state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
		});
		if (openBlocks.isEmpty()) {
			return false;
		}

		int count = Math.min(openBlocks.size(), 1 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = openBlocks.remove(level.f_46441_.m_188503_(openBlocks.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, false), 3);
			level.m_5594_(null, pos, accessSound(state, false), SoundSource.BLOCKS, 0.9F, 0.62F);
		}
		return true;
	}

	/**
	 * Order matters: "iron_trapdoor" must be checked before "trapdoor", since the plain trapdoor
	 * check would also match it. Anything not matched uses the door sounds.
	 */
	private static SoundEvent accessSound(BlockState state, boolean opening) {
		String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
		if (path.contains("iron_door")) {
			return opening ? SoundEvents.f_12056_ : SoundEvents.f_12055_;
		}
		if (path.contains("iron_trapdoor")) {
			return opening ? SoundEvents.f_12012_ : SoundEvents.f_12011_;
		}
		if (path.contains("trapdoor")) {
			return opening ? SoundEvents.f_12629_ : SoundEvents.f_12628_;
		}
		if (path.contains("fence_gate")) {
			return opening ? SoundEvents.f_11873_ : SoundEvents.f_11872_;
		}
		return opening ? SoundEvents.f_12627_ : SoundEvents.f_12626_;
	}

	/**
	 * Flips the f_61448_ property of one random block within 16 blocks that has it, with a sound
	 * chosen by the new value.
	 */
	private static boolean toggleNearbyRedstone(ServerLevel level, ServerPlayer player) {
		List<BlockPos> redblocks = nearbyBlocks(level, player.m_20183_(), 16, state -> {
			return state.m_61138_(BlockStateProperties.f_61448_);
		});
		if (redblocks.isEmpty()) {
			return false;
		}

		BlockPos pos = redblocks.get(level.f_46441_.m_188503_(redblocks.size()));
		BlockState state = level.m_8055_(pos);
		boolean powered = !state.m_61143_(BlockStateProperties.f_61448_);
		level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, powered), 3);
		level.m_5594_(null, pos, powered ? SoundEvents.f_12088_ : SoundEvents.f_12443_, SoundSource.BLOCKS, 0.8F, powered ? 0.58F : 0.48F);
		return true;
	}

	/**
	 * Swaps 1 to 4 of six block types within 14 blocks for related variants. The f_50493_ type is
	 * the only candidate not named in the chain, so it falls through to the last branch.
	 */
	private static boolean corruptNearbyBlocks(ServerLevel level, ServerPlayer player) {
		List<BlockPos> candidates = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return state.m_60713_(Blocks.f_50069_)
					|| state.m_60713_(Blocks.f_50652_)
					|| state.m_60713_(Blocks.f_50222_)
					|| state.m_60713_(Blocks.f_50493_)
					|| state.m_60713_(Blocks.f_50440_)
					|| state.m_60713_(Blocks.f_50705_);
		});
		if (candidates.isEmpty()) {
			return false;
		}

		int count = Math.min(candidates.size(), 1 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = candidates.remove(level.f_46441_.m_188503_(candidates.size()));
			BlockState current = level.m_8055_(pos);
			BlockState replacement = current.m_60713_(Blocks.f_50069_) ? Blocks.f_50334_.m_49966_()
					: current.m_60713_(Blocks.f_50652_) ? Blocks.f_50079_.m_49966_()
							: current.m_60713_(Blocks.f_50222_) ? Blocks.f_50224_.m_49966_()
									: current.m_60713_(Blocks.f_50440_) ? Blocks.f_50493_.m_49966_()
											: current.m_60713_(Blocks.f_50705_) ? Blocks.f_50741_.m_49966_() : Blocks.f_50546_.m_49966_();
			level.m_7731_(pos, replacement, 3);
		}
		return true;
	}

	/**
	 * Drops one random stolen item 4.5 blocks behind the player at hip height, with a 40-tick
	 * pickup delay and a name that is not shown above it.
	 */
	private static boolean returnStolenItem(ServerLevel level, ServerPlayer player, Memory memory) {
		if (memory.stolenItems.isEmpty()) {
			return false;
		}

		ItemStack stack = memory.stolenItems.remove(level.f_46441_.m_188503_(memory.stolenItems.size()));
		// horizontal offset only; the item is dropped at the player's height
		Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82542_(4.5D, 0.0D, 4.5D));
		ItemEntity item = new ItemEntity(level, behind.f_82479_, player.m_20186_() + 0.3D, behind.f_82481_, stack.m_41777_());
		item.m_32010_(40);
		item.m_6593_(Component.m_237113_("you checked here already"));
		item.m_20340_(false);
		return level.m_7967_(item);
	}

	/**
	 * Renames one random non-book stack in the inventory. Books are skipped because writeBook also
	 * renames books.
	 */
	private static boolean renameInventoryItem(ServerPlayer player) {
		List<Integer> slots = new ArrayList<>();
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (!stack.m_41619_() && !stack.m_150930_(Items.f_42614_) && !stack.m_150930_(Items.f_42615_)) {
				slots.add(i);
			}
		}
		if (slots.isEmpty()) {
			return false;
		}

		String[] names = {
				"not yours", "returned", "i remember this", "taken from the other chest",
				"you had two", "found behind you", "already used", "localhost was here",
				"do not put this back", "the count is wrong", "borrowed", "proof"
		};
		ItemStack stack = player.m_150109_().m_8020_(slots.get(player.m_217043_().m_188503_(slots.size())));
		stack.m_41714_(Component.m_237113_(names[player.m_217043_().m_188503_(names.length)]));
		player.m_150109_().m_6596_();
		return true;
	}

	/**
	 * Swaps two different filled hotbar slots. The first is removed from the list before the
	 * second is drawn, so they can never be the same slot.
	 */
	private static boolean shuffleHotbar(ServerPlayer player) {
		List<Integer> filled = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			if (!player.m_150109_().m_8020_(i).m_41619_()) {
				filled.add(i);
			}
		}
		if (filled.size() < 2) {
			return false;
		}

		int firstSlot = filled.remove(player.m_217043_().m_188503_(filled.size()));
		int secondSlot = filled.get(player.m_217043_().m_188503_(filled.size()));
		ItemStack first = player.m_150109_().m_8020_(firstSlot);
		ItemStack second = player.m_150109_().m_8020_(secondSlot);
		player.m_150109_().m_6836_(firstSlot, second);
		player.m_150109_().m_6836_(secondSlot, first);
		player.m_150109_().m_6596_();
		return true;
	}

	/**
	 * Only the target sees the red line. It names another player in the level, or the target when
	 * alone.
	 */
	private static boolean sendFakeDeathMessage(ServerLevel level, ServerPlayer target) {
		List<ServerPlayer> others = level.m_6907_().stream()
				.filter(player -> !player.m_20148_().equals(target.m_20148_()))
				.toList();
		String name = others.isEmpty()
				? target.m_36316_().getName()
				: others.get(level.f_46441_.m_188503_(others.size())).m_36316_().getName();
		String[] templates = {
				" was slain by localhost",
				" tried to leave the world",
				" disappeared",
				" discovered who was watching",
				" was removed by localhost",
				" suffocated in a wall that was not there"
		};
		target.m_213846_(Component.m_237113_(name + templates[level.f_46441_.m_188503_(templates.length)]).m_130940_(ChatFormatting.RED));
		return true;
	}

	/**
	 * Uses the built-in advancement chat key, so the line looks like a real advancement; the hover
	 * text shows the title and a second grey line.
	 */
	private static boolean sendFakeAdvancement(ServerPlayer player) {
		String[] titles = {
				"This World Is Occupied", "Someone Else's Save", "Uninvited Guest",
				"You Were Observed", "False Memory", "Already Completed",
				"Return To Sender", "Second Player"
		};
		String title = titles[player.m_217043_().m_188503_(titles.length)];
		Component details = Component.m_237113_(title)
				.m_130940_(ChatFormatting.GREEN)
				.m_7220_(Component.m_237113_("\nlocalhost recorded this first").m_130940_(ChatFormatting.GRAY));
		Component fake = Component.m_237113_("[" + title + "]")
				.m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
						.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, details)));
		player.m_213846_(Component.m_237110_("chat.type.advancement.task", player.m_5446_(), fake));
		return true;
	}

	/**
	 * Places the bolt on the top block of a random column 12 to 30 blocks away, with its m_20874_
	 * flag set before it is added.
	 */
	private static boolean silentLightning(ServerLevel level, ServerPlayer player) {
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		if (bolt == null) {
			return false;
		}

		double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
		double distance = 12.0D + level.f_46441_.m_188500_() * 18.0D;
		int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
		int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
		bolt.m_20219_(Vec3.m_82539_(new BlockPos(x, y, z)));
		bolt.m_20874_(true);
		return level.m_7967_(bolt);
	}

	/**
	 * Every mob within 28 blocks except watchers turns to look at the player; returns false when
	 * there are none.
	 */
	private static boolean makeNearbyMobsStare(ServerLevel level, ServerPlayer player) {
		List<Mob> mobs = level.m_6443_(Mob.class,
				player.m_20191_().m_82400_(28.0D), mob -> !(mob instanceof WatcherEntity));
		if (mobs.isEmpty()) {
			return false;
		}

		for (Mob mob : mobs) {
			mob.m_21563_().m_24960_(player, 180.0F, 180.0F);
		}
		return true;
	}

	private static boolean buildSurfaceMarker(ServerLevel level, ServerPlayer player, Memory memory) {
		// prefer a block the director has taken from the player
		BlockState material = Blocks.f_50505_.m_49966_();
		// The first stolen block item wins; otherwise a default block is used.
		for (ItemStack stolen : memory.stolenItems) {
			if (stolen.m_41720_() instanceof BlockItem blockItem) {
				material = blockItem.m_40614_().m_49966_();
				break;
			}
		}

		// About 7 blocks behind the player on the horizontal plane. The first empty-on-solid spot
		// from 3 above to 4 below gets a two-high pillar with a sign block on top, each placed
		// only where the space is empty.
		Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82542_(7.0D, 0.0D, 7.0D));
		BlockPos base = BlockPos.m_274446_(behind);
		for (int y = 3; y >= -4; y--) {
			BlockPos pos = base.m_7918_(0, y, 0);
			if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
				level.m_7731_(pos, material, 3);
				if (level.m_8055_(pos.m_7494_()).m_60795_()) {
					level.m_7731_(pos.m_7494_(), material, 3);
				}
				if (level.m_8055_(pos.m_6630_(2)).m_60795_()) {
					level.m_7731_(pos.m_6630_(2), Blocks.f_50095_.m_49966_(), 3);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells a random other player something about the target. When the target is alone, the target
	 * gets an ordinary private message instead.
	 */
	private static boolean whisperAboutTarget(ServerLevel level, ServerPlayer target) {
		List<ServerPlayer> others = level.m_6907_().stream()
				.filter(player -> !player.m_20148_().equals(target.m_20148_()))
				.toList();
		if (others.isEmpty()) {
			return sendPrivateMessageAndReturn(target);
		}

		ServerPlayer listener = others.get(level.f_46441_.m_188503_(others.size()));
		String[] messages = {
				target.m_36316_().getName() + " cannot see this message",
				"ask them where their missing item went",
				"do not tell them what your sign says",
				"they have been repeating my movements",
				"watch them when the footsteps begin",
				"one of their memories is mine"
		};
		sendLocalhostChat(listener, messages[level.f_46441_.m_188503_(messages.length)]);
		return true;
	}

	private static boolean sendPrivateMessageAndReturn(ServerPlayer player) {
		sendPrivateMessage(player);
		return true;
	}

	/**
	 * Tries five spots 3, 6, 9, 12 and 15 blocks behind the player. Each gets the highest empty
	 * cell, from 3 above down to 5 below, where the block passes its own placement check.
	 * Distances 6 and 12 use the other light block.
	 */
	private static boolean placeTorchTrail(ServerLevel level, ServerPlayer player) {
		Direction behind = player.m_6350_().m_122424_();
		int placed = 0;
		for (int distance = 3; distance <= 15; distance += 3) {
			BlockPos column = player.m_20183_().m_5484_(behind, distance);
			for (int y = 3; y >= -5; y--) {
				BlockPos pos = column.m_7918_(0, y, 0);
				BlockState candidate = distance % 6 == 0 ? Blocks.f_50174_.m_49966_() : Blocks.f_50081_.m_49966_();
				if (level.m_8055_(pos).m_60795_() && candidate.m_60710_(level, pos)) {
					level.m_7731_(pos, candidate, 3);
					placed++;
					break;
				}
			}
		}
		return placed > 0;
	}

    /**
     * What the director has learned about one player: home and frequent places, recent movement
     * frames and their dimensions, held items and shed armor, stolen items, movement habits, and
     * every per-player timer. observe updates it once per overworld tick, and chapter() turns it
     * into the escalation level used everywhere.
     */
    private static final class Memory {
        /**
         * The position the player is currently hanging around. It moves whenever the player goes
         * more than 8 blocks from it.
         */
        private BlockPos anchor;
        private int timeNearAnchor;
        /**
         * Becomes the anchor after 1200 observed ticks spent within 8 blocks of it, and stays
         * until a new anchor reaches that count. Null means no home learned yet.
         */
        private BlockPos rememberedHome;
        /**
         * Half of Long.MIN_VALUE means "long ago" without the risk of overflow when it is
         * subtracted from game time.
         */
        private long lastEncounter = Long.MIN_VALUE / 2;
        /**
         * Earliest game time for the first presence. tickPresence also holds it off until the
         * world is a minute old.
         */
        private long nextPresence = 1_800L;
        private long presenceUntil;
        private long lastDoorBreak = Long.MIN_VALUE / 2;
        /**
         * Earliest game time for the first false sound.
         */
        private long nextFakeSound = 3_600L;
        private long responseDue;
        private String pendingResponse;
        private int awayFromBaseTicks;
        private boolean farmSabotagePending;
        /**
         * No real day index equals this, so the first sleep always counts.
         */
        private long lastSleepCheckNight = Long.MIN_VALUE;
        /**
         * Stacks taken from containers and furnaces, oldest first. Several events later return or
         * reuse them.
         */
        private final List<ItemStack> stolenItems = new ArrayList<>();
        /**
         * Recent event ids offset by category; pickEvent keeps at most 12.
         */
        private final List<Integer> recentEvents = new ArrayList<>();
        /**
         * Number of 100-tick samples taken in each chunk, keyed by packed chunk position.
         */
        private final Map<Long, Integer> visitCounts = new HashMap<>();
        /**
         * Places visited often, at most 16 and at least 24 blocks apart. The reconstructed and
         * mystery rooms are also added here.
         */
        private final List<BlockPos> frequentPlaces = new ArrayList<>();
        /**
         * One frame every 4 observed ticks, at most 150, i.e. about 30 seconds of movement. Kept
         * index-for-index with movementDimensions.
         */
        private final List<WatcherEntity.ReplayFrame> movementHistory = new ArrayList<>();
        private final List<ResourceKey<Level>> movementDimensions = new ArrayList<>();
        /**
         * Last distinct non-empty main-hand item seen.
         */
        private ItemStack recentHeldItem = ItemStack.f_41583_;
        private final ItemStack[] previousArmor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
        /**
         * Armor that was removed from each ARMOR_SLOTS slot, kept until another piece is removed
         * from that slot.
         */
        private final ItemStack[] lostArmor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
        /**
         * Overworld ticks observed for this player. It paces the sampling below and feeds
         * chapter().
         */
        private int observationTicks;
        /**
         * Earliest game time of the first possession check.
         */
        private long nextPossessionCheck = 6_000L;
        private long possessionUntil;
        private long nextPossessedAttack;
        private UUID possessionVictim;
        /**
         * Path from the helper zombie, refreshed by getPossessionWaypoint.
         */
        private Path possessionPath;
        private long nextPathRefresh;
        private int presenceCount;
        private int lastAnnouncedChapter = -1;
        /**
         * Negative means no override; setChapter stores 0 to 4 here.
         */
        private int forcedChapter = -1;
        private int sleepCount;
        private int crouchSamples;
        private int sprintSamples;
        private int jumpCount;
        private boolean lastOnGround = true;
        private final int[] selectedSlotSamples = new int[9];
        /**
         * Copy of the first nine inventory slots, refreshed every 20 observed ticks and passed to
         * OccupancyTraces.
         */
        private final ItemStack[] learnedHotbar = new ItemStack[]{
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_
        };
        private boolean reconstructedRoomBuilt;
        private BlockPos reconstructedRoom;
        private long nextOccupancyTrace = 4_800L;
        private int occupancyTraceCount;
        /**
         * Landmark photos since the last photo of the player.
         */
        private int photosSincePlayerShot;

        private Memory(final BlockPos anchor) {
            this.anchor = anchor;
        }

        private void observe(final ServerPlayer player) {
            final BlockPos current = player.m_20183_();

            // 64 is 8 squared, so the anchor counts as near within 8 blocks. Worked example: after
            // 1200 near ticks (one minute) the anchor becomes the home.
            if (current.m_123331_(this.anchor) <= 64.0D) {
                this.timeNearAnchor++;
                if (this.timeNearAnchor >= 1_200) {
                    this.rememberedHome = this.anchor;
                }
            } else {
                this.anchor = current;
                this.timeNearAnchor = 0;
            }

            this.observationTicks++;
            // A jump is counted when the player was on the ground last tick, is not now, and is
            // moving upward faster than 0.1.
            if (this.lastOnGround && !player.m_20096_() && player.m_20184_().f_82480_ > 0.1D) this.jumpCount++;
            this.lastOnGround = player.m_20096_();
            if (player.m_6047_()) this.crouchSamples++;
            if (player.m_20142_()) this.sprintSamples++;

            // Every 100 observed ticks the current chunk gets one more visit. Exactly on its sixth
            // visit (30 seconds in total), the spot becomes a frequent place unless one already
            // exists within 24 blocks. The oldest place is dropped beyond 16.
            if ((this.observationTicks % 100) == 0) {
                final long key = ChunkPos.m_45589_(current.m_123341_() >> 4, current.m_123343_() >> 4);
                final int visits = this.visitCounts.merge(key, 1, Integer::sum);
                if (visits == 6 && this.frequentPlaces.stream().noneMatch(pos -> pos.m_123331_(current) < 24.0D * 24.0D)) {
                    this.frequentPlaces.add(current.m_7949_());
                    if (this.frequentPlaces.size() > 16) this.frequentPlaces.remove(0);
                }
            }

            // Once a second, the selected hotbar slot is counted and the first nine slots are
            // copied.
            if ((this.observationTicks % 20) == 0) {
                final int slot = player.m_150109_().f_35977_;
                if (slot >= 0 && slot < 9) this.selectedSlotSamples[slot]++;
                for (int learnedSlot = 0; learnedSlot < 9; learnedSlot++) {
                    this.learnedHotbar[learnedSlot] = player.m_150109_().m_8020_(learnedSlot).m_41777_();
                }
            }

            // The frame and its dimension are added and trimmed together, which keeps the two
            // lists the same length.
            if ((this.observationTicks % 4) == 0) {
                this.movementHistory.add(new WatcherEntity.ReplayFrame(player.m_20182_(), player.m_146908_(), player.m_146909_(), player.m_6047_(), player.m_20142_(), player.m_21205_().m_41777_()));
                this.movementDimensions.add(player.m_9236_().m_46472_());
                if (this.movementHistory.size() > 150) {
                    this.movementHistory.remove(0);
                    this.movementDimensions.remove(0);
                }
            }

            final ItemStack held = player.m_21205_();
            // An empty hand does not erase the last item. A new copy is stored only when the held
            // stack differs from the remembered one.
            if (!held.m_41619_() && !ItemStack.m_150942_(held, this.recentHeldItem)) {
                this.recentHeldItem = held.m_41777_();
            }
            for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                final ItemStack armor = player.m_6844_(ARMOR_SLOTS[i]);
                // A piece that was present last tick and is gone now is remembered as lost.
                // previousArmor is then refreshed for the next comparison.
                if (armor.m_41619_() && !this.previousArmor[i].m_41619_()) {
                    this.lostArmor[i] = this.previousArmor[i].m_41777_();
                }
                this.previousArmor[i] = armor.m_41777_();
            }

        }

        /**
         * Returns the home two times in three when frequent places also exist, and always when
         * only the home exists. Otherwise a random frequent place, then the player's own position
         * once 200 ticks have been observed. null before that.
         */
        private BlockPos chooseLandmark(final ServerLevel level, final ServerPlayer player) {
            if (this.rememberedHome != null && (this.frequentPlaces.isEmpty() || level.f_46441_.m_188503_(3) != 0)) {
                return this.rememberedHome;
            }
            if (!this.frequentPlaces.isEmpty()) {
                return this.frequentPlaces.get(level.f_46441_.m_188503_(this.frequentPlaces.size()));
            }
            return this.observationTicks >= 200 ? player.m_20183_() : null;
        }

        /**
         * A forced chapter wins. Otherwise the chapter is the larger of presences divided by 6 and
         * observed ticks divided by 18000 (15 minutes), capped at 4. Worked example: 13 presences
         * and 40000 ticks give max(2, 2) = 2.
         */
        private int chapter() {
            if (this.forcedChapter >= 0) return Mth.m_14045_(this.forcedChapter, 0, 4);
            final int eventChapter = this.presenceCount / 6;
            final int dayChapter = this.observationTicks / 18_000;
            return Mth.m_14045_(Math.max(eventChapter, dayChapter), 0, 4);
        }
    }
    /**
     * Clears base-stone-tagged blocks in an 8-long, 2-high strip parallel to the player's facing,
     * 4 blocks to the side and starting 2 blocks behind. Other blocks in the strip are left, so
     * the tunnel may have gaps.
     */
    private static boolean carveParallelTunnel(final ServerLevel level, final ServerPlayer player) {
        final Direction forward = player.m_6350_();
        final Direction side = forward.m_122427_();
        final BlockPos start = player.m_20183_().m_5484_(side, 4).m_5484_(forward.m_122424_(), 2);
        int carved = 0;
        for (int x = 0; x < 8; x++) for (int y = 0; y < 2; y++) {
            final BlockPos pos = start.m_5484_(forward, x).m_6630_(y);
            final BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13061_)) {
                level.m_46961_(pos, false);
                carved++;
            }
        }
        if (carved > 0) {
            level.m_5594_(null, start, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.3F, 0.52F);
        }
        return carved > 0;
    }
    /**
     * Up to 35 spots within 10 blocks horizontally and 3 vertically; the first empty cell on a
     * solid floor gets one of two blocks.
     */
    private static boolean placeAbandonedWorkbench(final ServerLevel level, final ServerPlayer player) {
        for (int i = 0; i < 35; i++) {
            final BlockPos pos = player.m_20183_().m_7918_(level.f_46441_.m_188503_(21) - 10, level.f_46441_.m_188503_(7) - 3, level.f_46441_.m_188503_(21) - 10);
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                level.m_7731_(pos, level.f_46441_.m_188499_() ? Blocks.f_50091_.m_49966_() : Blocks.f_50094_.m_49966_(), 3);
                return true;
            }
        }
        return false;
    }
    /**
     * Up to 25 origins within 8 blocks. At each, up to four rails are laid in a row along the
     * player's facing where they fit. An origin counts only when at least two rails were placed,
     * but rails from a failed origin stay in the world.
     */
    private static boolean placeRailFragment(final ServerLevel level, final ServerPlayer player) {
        final Direction direction = player.m_6350_();
        for (int i = 0; i < 25; i++) {
            final BlockPos origin = player.m_20183_().m_7918_(level.f_46441_.m_188503_(17) - 8, level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(17) - 8);
            int placed = 0;
            for (int j = 0; j < 4; j++) {
                final BlockPos pos = origin.m_5484_(direction, j);
                final BlockState rail = Blocks.f_50156_.m_49966_();
                if (!level.m_8055_(pos).m_60795_() || !rail.m_60710_(level, pos)) continue;
                level.m_7731_(pos, rail, 3);
                placed++;
            }
            if (placed > 1) {
                level.m_5594_(null, origin, SoundEvents.f_12070_, SoundSource.BLOCKS, 0.8F, 0.6F);
                return true;
            }
        }
        return false;
    }
    /**
     * Turns 1 to 4 rock blocks within 13 blocks into a single other block type, then plays one
     * sound at the player.
     */
    private static boolean spreadSculkTrace(final ServerLevel level, final ServerPlayer player) {
        final List<BlockPos> stone = nearbyBlocks(level, player.m_20183_(), 13, state -> state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_) || state.m_60713_(Blocks.f_50652_));
        if (stone.isEmpty()) return false;
        final int count = Math.min(stone.size(), 1 + level.f_46441_.m_188503_(4));
        for (int i = 0; i < count; i++) {
            level.m_7731_(stone.remove(level.f_46441_.m_188503_(stone.size())), Blocks.f_220855_.m_49966_(), 3);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215753_, SoundSource.BLOCKS, 0.8F, 0.55F);
        return true;
    }
    /**
     * Plays up to four block sounds from nearby stone-like blocks in the same tick, each louder
     * and higher than the last: the first at 0.61 volume and 0.66 pitch, the fourth at 1.09 and
     * 0.78. Then either a sound at a random monster from the creepers list or, two times in three,
     * a sound from empty space. Returns true whenever any block was found.
     */
    private static boolean caveSoundSequence(final ServerLevel level, final ServerPlayer player) {
        final List<BlockPos> nearby = nearbyBlocks(level, player.m_20183_(), 18, state ->
            state.m_204336_(BlockTags.f_13061_) || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_152496_));
        if (nearby.isEmpty()) return false;
        final int count = Math.min(4, nearby.size());
        for (int i = 1; i <= count; i++) {
            final BlockPos pos = nearby.remove(level.f_46441_.m_188503_(nearby.size()));
            final BlockState state = level.m_8055_(pos);
            level.m_5594_(null, pos, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.45F + i * 0.16F, 0.62F + i * 0.04F);
            level.m_8767_(ParticleTypes.f_123783_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 8, 0.4D, 0.5D, 0.4D, 0.0D);
        }
        final List<Monster> creepers = level.m_6443_(Monster.class, player.m_20191_().m_82400_(18.0D),
            monster -> monster.m_6084_() && monster.m_6095_() == EntityType.f_20558_);
        if (!creepers.isEmpty()) {
            final Monster creeper = creepers.get(level.f_46441_.m_188503_(creepers.size()));
            level.m_5594_(null, creeper.m_20183_(), SoundEvents.f_11837_, SoundSource.HOSTILE, 0.55F, 0.95F);
        } else if (level.f_46441_.m_188503_(3) != 0) {
            playSourcelessScare(level, player);
        }
        return true;
    }
    /**
     * Scans a box of radius blocks horizontally and 4 vertically around the centre and returns
     * copies of every position whose state matches. Worked example: radius 22 reads 45 × 9 × 45 =
     * 18225 states, so large radii are costly.
     */
    private static List<BlockPos> nearbyBlocks(final ServerLevel level, final BlockPos center, final int radius, final Predicate<BlockState> predicate) {
        final List<BlockPos> found = new ArrayList<>();
        for (final BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            if (predicate.test(level.m_8055_(pos))) found.add(pos.m_7949_());
        }
        return found;
    }
    private static void sendLocalhostChat(final ServerPlayer viewer, final String message) {
        // Every localhost line goes through the same fake-player chat path.
        sendFakePlayerChat(viewer, "localhost", message);
    }
    /**
     * Clients that accept the channel get the sender and body as components. Other clients get a
     * system message built with the built-in chat key, so the line still looks like player chat.
     */
    private static void sendFakePlayerChat(final ServerPlayer viewer, final String senderName, final String message) {
        final Component sender = Component.m_237113_(senderName);
        final Component body = Component.m_237113_(message);
        if (!ServerPlayNetworking.canSend(viewer, MelroLor.FAKE_PLAYER_CHAT_PACKET)) {
            viewer.m_213846_(Component.m_237110_("chat.type.text", sender, body));
            return;
        }
        final FriendlyByteBuf payload = PacketByteBufs.create();
        payload.m_130083_(sender);
        payload.m_130083_(body);
        ServerPlayNetworking.send(viewer, MelroLor.FAKE_PLAYER_CHAT_PACKET, payload);
    }
    /**
     * Checked every tick for every player in every level. Each time creative is found, the player
     * is set back to survival and gets the message again.
     */
    private static void punishCreativeMode(final ServerPlayer player) {
        if (player.f_8941_.m_9290_() != GameType.CREATIVE) return;
        player.m_143403_(GameType.SURVIVAL);
        player.m_213846_(Component.m_237113_("This world was never yours to command."));
    }

    /** Faz surgir o Observador atrás do jogador. Retorna {@code true} se houve spawn. */
    public static boolean spawnFor(final ServerPlayer player, final boolean closeSpawn) {
        final ServerLevel level = player.m_284548_();
        final Vec3 forward = player.m_20154_();
        // The look direction is flattened to the horizontal plane. When looking straight up or
        // down the flattened vector is near zero, so +z is used instead.
        Vec3 horizontal = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_();
        if (horizontal.m_82556_() < 0.01D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        // A close spawn is 18 blocks behind and 4 to the right. Otherwise it is 28 to 42 blocks
        // behind, shifted 8 blocks left to 8 blocks right.
        final double distance = closeSpawn ? 18.0D : 28.0D + level.f_46441_.m_188503_(15);
        final double side = closeSpawn ? 4.0D : level.f_46441_.m_188503_(17) - 8.0D;
        final Vec3 right = new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_);
        final Vec3 target = player.m_20182_().m_82546_(horizontal.m_82490_(distance)).m_82549_(right.m_82490_(side));

        final int x = Mth.m_14107_(target.f_82479_);
        final int z = Mth.m_14107_(target.f_82481_);
        // The spawn height is the top of the column, ignoring leaves, so the watcher stands on the
        // surface even when the player is underground.
        final int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        final BlockPos spawnPos = new BlockPos(x, y, z);
        // Both the feet cell and the head cell must be empty.
        if (!level.m_8055_(spawnPos).m_60795_() || !level.m_8055_(spawnPos.m_7494_()).m_60795_()) return false;

        final WatcherEntity watcher = MelroLor.WATCHER.get().m_20615_(level);
        if (watcher == null) return false;
        configureLocalhost(watcher);
        watcher.setAmbientObserver(player);
        watcher.m_7678_(x + 0.5D, y, z + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        final boolean spawned = level.m_7967_(watcher);
        if (spawned) {
            // The chunk is marked avoided for 3600 ticks only after the watcher was actually
            // added.
            markAvoidedChunk(level, spawnPos, 3_600L);
        }
        return spawned;
    }

    /**
     * Common setup for every localhost-named watcher: the name, the name flag, and the m_21530_
     * call.
     */
    private static void configureLocalhost(final WatcherEntity entity) {
        entity.m_6593_(Component.m_237113_("localhost"));
        entity.m_20340_(true);
        entity.m_21530_();
    }

    private static boolean isNight(final ServerLevel level) {
        // Time of day wraps every 24000 ticks. Values 13000 to 23000 inclusive count as night, for
        // example 18000.
        final long dayTime = level.m_46468_() % 24_000L;
        return dayTime >= 13_000L && dayTime <= 23_000L;
    }
}
