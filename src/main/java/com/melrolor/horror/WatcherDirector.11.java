package com.melrolor.horror;
import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static final class Memory {
        private BlockPos anchor;
        private int timeNearAnchor;
        private BlockPos rememberedHome;
        private long lastEncounter = Long.MIN_VALUE / 2;
        private long nextPresence = 1_800L;
        private long presenceUntil;
        private long lastDoorBreak = Long.MIN_VALUE / 2;
        private long nextFakeSound = 3_600L;
        private long responseDue;
        private String pendingResponse;
        private int awayFromBaseTicks;
        private boolean farmSabotagePending;
        private long lastSleepCheckNight = Long.MIN_VALUE;
        private final List<ItemStack> stolenItems = new ArrayList<>();
        private final List<Integer> recentEvents = new ArrayList<>();
        private final Map<Long, Integer> visitCounts = new HashMap<>();
        private final List<BlockPos> frequentPlaces = new ArrayList<>();
        private final List<WatcherEntity.ReplayFrame> movementHistory = new ArrayList<>();
        private final List<ResourceKey<Level>> movementDimensions = new ArrayList<>();
        private ItemStack recentHeldItem = ItemStack.f_41583_;
        private final ItemStack[] previousArmor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
        private final ItemStack[] lostArmor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
        private int observationTicks;
        private long nextPossessionCheck = 6_000L;
        private long possessionUntil;
        private long nextPossessedAttack;
        private UUID possessionVictim;
        private Path possessionPath;
        private long nextPathRefresh;
        private int presenceCount;
        private int lastAnnouncedChapter = -1;
        private int forcedChapter = -1;
        private int sleepCount;
        private int crouchSamples;
        private int sprintSamples;
        private int jumpCount;
        private boolean lastOnGround = true;
        private final int[] selectedSlotSamples = new int[9];
        private final ItemStack[] learnedHotbar = new ItemStack[]{
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_
        };
        private boolean reconstructedRoomBuilt;
        private BlockPos reconstructedRoom;
        private long nextOccupancyTrace = 4_800L;
        private int occupancyTraceCount;
        private int photosSincePlayerShot;

        private Memory(final BlockPos anchor) {
            this.anchor = anchor;
        }

        private void observe(final ServerPlayer player) {
            final BlockPos current = player.m_20183_();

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
            if (this.lastOnGround && !player.m_20096_() && player.m_20184_().f_82480_ > 0.1D) this.jumpCount++;
            this.lastOnGround = player.m_20096_();
            if (player.m_6047_()) this.crouchSamples++;
            if (player.m_20142_()) this.sprintSamples++;

            if ((this.observationTicks % 100) == 0) {
                final long key = ChunkPos.m_45589_(current.m_123341_() >> 4, current.m_123343_() >> 4);
                final int visits = this.visitCounts.merge(key, 1, Integer::sum);
                if (visits == 6 && this.frequentPlaces.stream().noneMatch(pos -> pos.m_123331_(current) < 24.0D * 24.0D)) {
                    this.frequentPlaces.add(current.m_7949_());
                    if (this.frequentPlaces.size() > 16) this.frequentPlaces.remove(0);
                }
            }

            if ((this.observationTicks % 20) == 0) {
                final int slot = player.m_150109_().f_35977_;
                if (slot >= 0 && slot < 9) this.selectedSlotSamples[slot]++;
                for (int learnedSlot = 0; learnedSlot < 9; learnedSlot++) {
                    this.learnedHotbar[learnedSlot] = player.m_150109_().m_8020_(learnedSlot).m_41777_();
                }
            }

            if ((this.observationTicks % 4) == 0) {
                this.movementHistory.add(new WatcherEntity.ReplayFrame(player.m_20182_(), player.m_146908_(), player.m_146909_(), player.m_6047_(), player.m_20142_(), player.m_21205_().m_41777_()));
                this.movementDimensions.add(player.m_9236_().m_46472_());
                if (this.movementHistory.size() > 150) {
                    this.movementHistory.remove(0);
                    this.movementDimensions.remove(0);
                }
            }

            final ItemStack held = player.m_21205_();
            if (!held.m_41619_() && !ItemStack.m_150942_(held, this.recentHeldItem)) {
                this.recentHeldItem = held.m_41777_();
            }
            for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                final ItemStack armor = player.m_6844_(ARMOR_SLOTS[i]);
                if (armor.m_41619_() && !this.previousArmor[i].m_41619_()) {
                    this.lostArmor[i] = this.previousArmor[i].m_41777_();
                }
                this.previousArmor[i] = armor.m_41777_();
            }

        }

        private BlockPos chooseLandmark(final ServerLevel level, final ServerPlayer player) {
            if (this.rememberedHome != null && (this.frequentPlaces.isEmpty() || level.f_46441_.m_188503_(3) != 0)) {
                return this.rememberedHome;
            }
            if (!this.frequentPlaces.isEmpty()) {
                return this.frequentPlaces.get(level.f_46441_.m_188503_(this.frequentPlaces.size()));
            }
            return this.observationTicks >= 200 ? player.m_20183_() : null;
        }

        private int chapter() {
            if (this.forcedChapter >= 0) return Mth.m_14045_(this.forcedChapter, 0, 4);
            final int eventChapter = this.presenceCount / 6;
            final int dayChapter = this.observationTicks / 18_000;
            return Mth.m_14045_(Math.max(eventChapter, dayChapter), 0, 4);
        }
    }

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
    private static List<BlockPos> nearbyBlocks(final ServerLevel level, final BlockPos center, final int radius, final Predicate<BlockState> predicate) {
        final List<BlockPos> found = new ArrayList<>();
        for (final BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            if (predicate.test(level.m_8055_(pos))) found.add(pos.m_7949_());
        }
        return found;
    }
    private static void sendLocalhostChat(final ServerPlayer viewer, final String message) {
        sendFakePlayerChat(viewer, "localhost", message);
    }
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
    private static void punishCreativeMode(final ServerPlayer player) {
        if (player.f_8941_.m_9290_() != GameType.CREATIVE) return;
        player.m_143403_(GameType.SURVIVAL);
        player.m_213846_(Component.m_237113_("This world was never yours to command."));
    }

    /** Faz surgir o Observador atrás do jogador. Retorna {@code true} se houve spawn. */
    public static boolean spawnFor(final ServerPlayer player, final boolean testSpawn) {
        final ServerLevel level = player.m_284548_();
        final Vec3 forward = player.m_20154_();
        Vec3 horizontal = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_();
        if (horizontal.m_82556_() < 0.01D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        final double distance = testSpawn ? 18.0D : 28.0D + level.f_46441_.m_188503_(15);
        final double side = testSpawn ? 4.0D : level.f_46441_.m_188503_(17) - 8.0D;
        final Vec3 right = new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_);
        final Vec3 target = player.m_20182_().m_82546_(horizontal.m_82490_(distance)).m_82549_(right.m_82490_(side));

        final int x = Mth.m_14107_(target.f_82479_);
        final int z = Mth.m_14107_(target.f_82481_);
        final int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        final BlockPos spawnPos = new BlockPos(x, y, z);
        if (!level.m_8055_(spawnPos).m_60795_() || !level.m_8055_(spawnPos.m_7494_()).m_60795_()) return false;

        final WatcherEntity watcher = MelroLor.WATCHER.get().m_20615_(level);
        if (watcher == null) return false;
        configureLocalhost(watcher);
        watcher.setAmbientObserver(player);
        watcher.m_7678_(x + 0.5D, y, z + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        final boolean spawned = level.m_7967_(watcher);
        if (spawned) {
            markAvoidedChunk(level, spawnPos, 3_600L);
        }
        return spawned;
    }

    private static void configureLocalhost(final WatcherEntity entity) {
        entity.m_6593_(Component.m_237113_("localhost"));
        entity.m_20340_(true);
        entity.m_21530_();
    }

    private static boolean isNight(final ServerLevel level) {
        final long dayTime = level.m_46468_() % 24_000L;
        return dayTime >= 13_000L && dayTime <= 23_000L;
    }
    private record ContextSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    private record PendingBlockCorrection(BlockPos pos, BlockState placedState, BlockState originalState, long dueTime) {}
    private record PendingFakeChat(UUID viewer, long dueTime, String sender, String message) {}
    private record PendingReconnect(UUID target, UUID viewer, long dueTime) {}
    private record EvidenceSign(BlockPos pos, UUID target, String[] targetLines) {}
}
