package com.melrolor.horror;

import com.mojang.authlib.GameProfile;
import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();
    private static UUID activeTarget;
    private static long nextTargetSwitch;
    private static final UUID LOCALHOST_PROFILE_ID = UUID.nameUUIDFromBytes("the_world_remembers:localhost".getBytes(StandardCharsets.UTF_8));
    private static ServerPlayer tabListGhost;

    public static boolean generatePermanentMystery(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        PermanentMysteryData data = level.m_8895_().m_164861_(PermanentMysteryData::load, PermanentMysteryData::new, "the_world_remembers_mystery");
        if (data.isGenerated()) return false;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int distance = 90 + level.f_46441_.m_188503_(71);
        int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
        int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int y = Math.max(level.m_141937_() + 8, surface - 18 - level.f_46441_.m_188503_(14));
        BlockPos center = new BlockPos(x, y, z);
        level.m_46745_(center);

        // Hollow room with a solid shell and a window pattern on the walls.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = 0; dy <= 5; dy++) {
                    boolean shell = dy == 0 || dy == 5 || Math.abs(dx) == 4 || Math.abs(dz) == 5;
                    BlockState state = shell ? Blocks.f_152555_.m_49966_() : Blocks.f_50016_.m_49966_();
                    if ((Math.abs(dx) == 4 || Math.abs(dz) == 5) && dy == 2 && (dx + dz) % 2 == 0) state = Blocks.f_50183_.m_49966_();
                    level.m_7731_(center.m_7918_(dx, dy, dz), state, 3);
                }
            }
        }
        for (int pillarX : new int[] {-2, 0, 2}) {
            level.m_7731_(center.m_7918_(pillarX, 1, 2), Blocks.f_50505_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(pillarX, 2, 2), Blocks.f_50505_.m_49966_(), 3);
        }
        BlockPos barrelPos = center.m_7918_(0, 1, -3);
        level.m_7731_(barrelPos, Blocks.f_50618_.m_49966_(), 3);
        if (level.m_7702_(barrelPos) instanceof Container container) {
            ItemStack record = new ItemStack(Items.f_42615_);
            writeBook(record, "i built this before you found the world. the room at home was only practice.");
            container.m_6836_(0, record);
            Memory memory = MEMORIES.get(player.m_20148_());
            if (memory != null && !memory.stolenItems.isEmpty()) container.m_6836_(4, memory.stolenItems.remove(0).m_41777_());
            container.m_6596_();
        }
        data.markGenerated(center);
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.frequentPlaces.add(center);
        sendLocalhostChat(player, "one room was here before either of us");
        return true;
    }

    private static void tickPresence(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        checkSleepingVisit(level, player, memory, time);
        if (time < memory.presenceUntil) {
            makeAnimalsStare(level, player);
        }
        if (memory.pendingResponse != null && time >= memory.responseDue) deliverResponse(level, player, memory);
        if (time >= memory.nextFakeSound && !player.m_5833_()) {
            if (UneasePacing.claimNatural(player)) {
                playFalseSound(level, player);
                memory.nextFakeSound = time + 20L * (300 + level.f_46441_.m_188503_(301));
            } else {
                memory.nextFakeSound = time + 600L;
            }
        }
        updateBaseSabotage(level, player, memory);
        if (!player.m_5833_() && time >= memory.nextOccupancyTrace) {
            if (UneasePacing.claimNatural(player)) {
                memory.nextOccupancyTrace = time + 20L * (300 + level.f_46441_.m_188503_(361));
                if (OccupancyTraces.generate(player, memory.chapter(), memory.rememberedHome, memory.learnedHotbar)) memory.occupancyTraceCount++;
            } else {
                memory.nextOccupancyTrace = time + 1200L;
            }
        }
        if (time >= memory.nextPresence && !player.m_5833_()) {
            boolean intensified = time >= 1200L;
            if (!intensified) {
                // Too early in the world for a full presence; retry at a fixed time.
                memory.nextPresence = 1800L;
                return;
            } else if (UneasePacing.claimNatural(player)) {
                beginPresence(level, player, memory, time);
            } else {
                memory.nextPresence = time + 20L * (60L + level.f_46441_.m_188503_(61));
            }
        }
    }

    // While possessed, the player is steered toward the victim and attacks once close.
    private static void tickPossession(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        if (time < memory.possessionUntil) {
            ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(memory.possessionVictim);
            if (victim == null || victim.m_9236_() != level || !victim.m_6084_() || victim.m_20280_(player) > 32.0 * 32.0) {
                finishPossession(player, memory);
                return;
            }
            double distance = player.m_20270_(victim);
            if (distance > 2.7) {
                Vec3 waypoint = getPossessionWaypoint(level, player, victim, memory, time);
                facePossessedPlayer(player, new Vec3(waypoint.f_82479_, player.m_20188_(), waypoint.f_82481_));
                boolean sprint = distance > 6.0;
                boolean jump = player.m_20096_() && (waypoint.f_82480_ > player.m_20186_() + 0.35 || player.f_19862_);
                player.m_6858_(sprint);
                sendPossessionControl(player, waypoint, true, sprint, jump);
            } else {
                facePossessedPlayer(player, victim.m_146892_());
                player.m_6858_(false);
                sendPossessionControl(player, victim.m_146892_(), false, false, false);
                if (time >= memory.nextPossessedAttack && player.m_142582_(victim)) {
                    player.m_5706_(victim);
                    player.m_21011_(InteractionHand.MAIN_HAND, true);
                    memory.nextPossessedAttack = time + 18L;
                }
            }
            return;
        }
        if (memory.possessionVictim != null) finishPossession(player, memory);
        if (time < memory.nextPossessionCheck) return;
        memory.nextPossessionCheck = time + 200L;
        if (memory.chapter() < 3) return;
        if (level.m_6907_().size() < 2 || level.f_46441_.m_188503_(300) != 0) return;
        if (UneasePacing.claimNatural(player)) startPossession(level, player, memory);
    }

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
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        if (horizontal < 0.001 && Math.abs(direction.f_82480_) < 0.001) return;
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.29577951308232) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontal) * 57.29577951308232);
        player.m_146922_(yaw);
        player.m_146926_(Mth.m_14036_(pitch, -80.0F, 80.0F));
        player.f_20885_ = yaw;
        player.f_20883_ = yaw;
    }

    private static void sendPossessionControl(ServerPlayer player, Vec3 waypoint, boolean move, boolean sprint, boolean jump) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.POSSESSION_CONTROL_PACKET)) return;
        FriendlyByteBuf buffer = PacketByteBufs.create();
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
        if (!ServerPlayNetworking.canSend(player, MelroLor.POSSESSION_CONTROL_PACKET)) return;
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.writeBoolean(false);
        ServerPlayNetworking.send(player, MelroLor.POSSESSION_CONTROL_PACKET, buffer);
    }

    // A short-lived hidden zombie is spawned at the possessed player's position to compute a path to the victim.
    private static Vec3 getPossessionWaypoint(ServerLevel level, ServerPlayer captor, ServerPlayer victim, Memory memory, long time) {
        if (memory.possessionPath == null || memory.possessionPath.m_77392_() || time >= memory.nextPathRefresh) {
            Zombie navigator = EntityType.f_20501_.m_20615_(level);
            if (navigator != null) {
                navigator.m_6842_(true);
                navigator.m_20225_(true);
                navigator.m_20331_(true);
                navigator.m_7678_(captor.m_20185_(), captor.m_20186_(), captor.m_20189_(), captor.m_146908_(), 0.0F);
                if (level.m_7967_(navigator)) {
                    memory.possessionPath = navigator.m_21573_().m_6570_(victim, 1);
                    navigator.m_146870_();
                }
            }
            memory.nextPathRefresh = time + 10L;
        }
        Path path = memory.possessionPath;
        if (path != null && !path.m_77392_()) {
            BlockPos next = path.m_77400_();
            while (!path.m_77392_() && captor.m_20182_().m_82557_(Vec3.m_82539_(next)) < 1.2) {
                path.m_77374_();
                if (!path.m_77392_()) next = path.m_77400_();
            }
            return path.m_77392_() ? victim.m_20182_() : Vec3.m_82539_(next);
        }
        // Without a usable path, step toward the victim through the most open nearby direction.
        return findOpenPossessionStep(level, captor, victim);
    }

    private static Vec3 findOpenPossessionStep(ServerLevel level, ServerPlayer captor, ServerPlayer victim) {
        Vec3 toward = victim.m_20182_().m_82546_(captor.m_20182_());
        toward = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
        if (toward.m_82556_() < 0.01) return victim.m_20182_();
        toward = toward.m_82541_();
        double[] angles = {0.0, 35.0, -35.0, 70.0, -70.0, 105.0, -105.0, 145.0, -145.0, 180.0};
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (double degrees : angles) {
            double radians = Math.toRadians(degrees);
            double dx = toward.f_82479_ * Math.cos(radians) - toward.f_82481_ * Math.sin(radians);
            double dz = toward.f_82479_ * Math.sin(radians) + toward.f_82481_ * Math.cos(radians);
            double step = 1.55;
            double moveX = dx * step;
            double moveZ = dz * step;
            double yOffset = 0.0;
            if (!level.m_45756_(captor, captor.m_20191_().m_82386_(moveX, 0.0, moveZ))) {
                // Allow a single-block step up when standing on the ground.
                if (!captor.m_20096_() || !level.m_45756_(captor, captor.m_20191_().m_82386_(moveX, 1.0, moveZ))) continue;
                yOffset = 1.0;
            }
            Vec3 candidate = captor.m_20182_().m_82520_(moveX, yOffset, moveZ);
            BlockPos floor = BlockPos.m_274446_(candidate).m_7495_();
            // Require a solid floor under the step unless in water or stepping up.
            if (!captor.m_20069_() && !level.m_8055_(floor).m_60783_(level, floor, Direction.UP) && yOffset == 0.0) continue;
            double score = candidate.m_82557_(victim.m_20182_()) + Math.abs(degrees) * 0.025;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best != null ? best : captor.m_20182_();
    }

    public static boolean forcePossession(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        return startPossession(player.m_284548_(), player, memory);
    }

    public static void selectTarget(ServerPlayer player) {
        activeTarget = player.m_20148_();
        nextTargetSwitch = player.m_284548_().m_46467_() + 18000L;
        MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
    }

    public static void setChapter(ServerPlayer player, int chapter) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.forcedChapter = Mth.m_14045_(chapter, 0, 4);
        memory.lastAnnouncedChapter = memory.forcedChapter - 1;
    }

    private static void ensureTabListEntry(ServerLevel level) {
        // A connectionless player used only to show an entry in every viewer's tab list.
        if (tabListGhost == null) {
            tabListGhost = new ServerPlayer(level.m_7654_(), level, new GameProfile(LOCALHOST_PROFILE_ID, "localhost"));
            tabListGhost.m_143403_(GameType.SURVIVAL);
            tabListGhost.f_8943_ = 1;
        }
        ClientboundPlayerInfoUpdatePacket packet = ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(tabListGhost));
        for (ServerPlayer viewer : level.m_7654_().m_6846_().m_11314_()) viewer.f_8906_.m_9829_(packet);
    }

    private static void checkSleepingVisit(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        if (!player.m_5803_()) return;
        long night = time / 24000L;
        if (memory.lastSleepCheckNight == night) return;
        memory.lastSleepCheckNight = night;
        memory.sleepCount++;
        // Sleep paralysis is rolled first, from chapter 3 on.
        if (memory.chapter() >= 3 && level.f_46441_.m_188503_(18) == 0) {
            if (UneasePacing.claimNatural(player)) triggerSleepParalysis(player);
            return;
        }
        if (level.f_46441_.m_188503_(10) != 0) return;
        if (UneasePacing.claimNatural(player)) spawnBedroomVisitor(level, player);
    }

    private static boolean spawnBedroomVisitor(ServerLevel level, ServerPlayer player) {
        if (!level.m_45976_(WatcherEntity.class, player.m_20191_().m_82400_(24.0)).isEmpty()) return false;
        List<BlockPos> barriers = nearbyBlocks(level, player.m_20183_(), 12, state -> state.m_60734_() instanceof DoorBlock || isGlassLike(state));
        for (int i = barriers.size() - 1; i > 0; i--) {
            int swap = level.f_46441_.m_188503_(i + 1);
            BlockPos temp = barriers.get(i);
            barriers.set(i, barriers.get(swap));
            barriers.set(swap, temp);
        }
        for (BlockPos barrier : barriers) {
            Vec3 direction = Vec3.m_82512_(barrier).m_82546_(player.m_20182_());
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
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
                    float yaw = (float) (Mth.m_14136_(player.m_20189_() - (feet.m_123343_() + 0.5), player.m_20185_() - (feet.m_123341_() + 0.5)) * 57.29577951308232) - 90.0F;
                    visitor.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, yaw, 0.0F);
                    return level.m_7967_(visitor);
                }
            }
        }
        return false;
    }

    private static boolean isGlassLike(BlockState state) {
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("glass");
    }
}
