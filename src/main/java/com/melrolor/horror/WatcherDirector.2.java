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

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();
    private static final List<PendingReconnect> PENDING_RECONNECTS = new ArrayList<>();

    public static boolean triggerMiningEcho(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.MINING_ECHO_PACKET)) {
            return false;
        }
        FriendlyByteBuf buffer = PacketByteBufs.create();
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
        spawnReplayCopy(level, player, memory, 45);
        Vec3 destination = findMissingTimeDestination(level, player);

        // Always send the blackout, even when no destination was found.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(60);
        ServerPlayNetworking.send(player, MelroLor.SCREEN_BLACKOUT_PACKET, buffer);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        if (destination != null) {
            player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
        }
        return true;
    }

    public static boolean triggerFrozenWitness(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.FROZEN_WITNESS_PACKET)) {
            return false;
        }
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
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
        ItemStack mapStack = player.m_21205_().m_41720_() instanceof MapItem
                ? player.m_21205_()
                : (player.m_21206_().m_41720_() instanceof MapItem ? player.m_21206_() : ItemStack.f_41583_);
        if (mapStack.m_41619_()) {
            return false;
        }
        Integer mapId = MapItem.m_151131_(mapStack);
        if (mapId == null) {
            return false;
        }

        MapItemSavedData mapData = MapItem.m_151128_(mapId, player.m_284548_());
        if (mapData == null) {
            return false;
        }

        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        BlockPos centre = memory.rememberedHome != null ? memory.rememberedHome : player.m_20183_();
        double direction = player.m_217043_().m_188500_() * Math.PI * 2.0D;
        double distance = 58.0D * (1 << mapData.f_77890_);
        double startX = centre.m_123341_() + Math.cos(direction) * distance;
        double startZ = centre.m_123343_() + Math.sin(direction) * distance;

        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(mapId);
        buffer.m_130130_(30 * 50);
        buffer.writeDouble(startX);
        buffer.writeDouble(startZ);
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
        sendRespawnDisagreement(player.m_284548_(), player, player.m_20183_());
        return true;
    }

    public static boolean triggerChunkAvoidance(ServerPlayer player) {
        markAvoidedChunk(player.m_284548_(), player.m_20183_(), 4800L);
        return true;
    }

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
            PENDING_RECONNECTS.add(new PendingReconnect(target.m_20148_(), viewer.m_20148_(), level.m_46467_() + duration));
            sent = true;
        }
        return sent;
    }

    public static boolean triggerDeathDuplicate(ServerPlayer player) {
        return spawnDeathDuplicate(player, player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player));
    }

    public static WatcherEntity prepareRecentReplayCopy(ServerPlayer identity, int requestedFrames) {
        if (identity == null || !identity.m_6084_() || identity.m_5833_()) {
            return null;
        }
        Memory memory = MEMORIES.get(identity.m_20148_());
        int frameCount = Mth.m_14045_(requestedFrames, 2, 150);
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
                if (delta.m_165925_() > 9.0D || Math.abs(delta.f_82480_) > 4.0D) {
                    return null;
                }
            }
        }
        List<WatcherEntity.ReplayFrame> frames = new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()));
        WatcherEntity copy = MelroLor.WATCHER.get().m_20615_(level);
        if (copy == null) {
            return null;
        }
        copy.setTransientReplayCopy();
        copy.setMimicPlayer(identity.m_20148_());
        copy.m_6593_(Component.m_237113_(identity.m_36316_().getName()));
        copy.m_20340_(true);
        copyPlayerEquipment(identity, copy);
        copy.setReplay(frames);
        WatcherEntity.ReplayFrame first = frames.get(0);
        copy.m_7678_(first.position().f_82479_, first.position().f_82480_, first.position().f_82481_, first.yaw(), first.pitch());
        return copy;
    }

    private static boolean spawnReplayCopy(ServerLevel level, ServerPlayer player, Memory memory, int maximumFrames) {
        if (memory.movementHistory.size() < 8) {
            return spawnSkinMimic(level, player);
        }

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
                if (!feetState.m_60795_() || !headState.m_60795_() || !floor.m_60783_(level, feet.m_7495_(), Direction.UP)
                        || floor.m_60713_(Blocks.f_50450_) || floor.m_60713_(Blocks.f_50683_) || floor.m_60713_(Blocks.f_50684_)
                        || floor.m_60713_(Blocks.f_152499_) || floor.m_60713_(Blocks.f_50142_) || floor.m_60713_(Blocks.f_50257_)) {
                    continue;
                }
                Vec3 candidate = Vec3.m_82539_(feet);
                AABB moved = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
                if (level.m_45756_(player, moved)) {
                    return candidate;
                }
            }
        }
        return null;
    }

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
                    positions.add(pos.m_7949_());
                }
            }
        }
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
        sendClientHorror(target, 1, 200);
        return true;
    }

    public static boolean armFakePauseMenu(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }
        sendClientHorror(player, 2, 12000);
        return true;
    }

    public static boolean triggerSleepParalysis(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CLIENT_HORROR_PACKET)) {
            return false;
        }

        sendClientHorror(player, 3, 140);
        WatcherEntity visitor = createSpecialWatcher(player.m_284548_(), player, 5, 9);
        if (visitor != null) {
            visitor.setBedroomVisit();
            player.m_284548_().m_7967_(visitor);
        }
        sendLocalhostChat(player, "do not wake up yet");
        return true;
    }

    private static void sendClientHorror(ServerPlayer player, int type, int duration) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(type);
        buffer.m_130130_(duration);
        ServerPlayNetworking.send(player, MelroLor.CLIENT_HORROR_PACKET, buffer);
    }

    public static boolean triggerEvidenceDisagreement(ServerPlayer player) {
        boolean sign = placeMessageSign(player.m_284548_(), player);
        boolean blocks = triggerGhostBlocks(player);
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (!other.m_20148_().equals(player.m_20148_())) {
                sendLocalhostChat(other, "tell them the wall was always there");
            }
        }
        return sign || blocks;
    }

    public static boolean reconstructRoom(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        ServerLevel level = player.m_284548_();
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int distance = 36 + level.f_46441_.m_188503_(29);
        int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
        int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
        int y = Math.max(level.m_141937_() + 6, player.m_20183_().m_123342_() - 18 - level.f_46441_.m_188503_(18));
        BlockPos center = new BlockPos(x, y, z);
        if (!level.m_46805_(center) || !level.m_45976_(ServerPlayer.class, new AABB(center).m_82400_(12.0D)).isEmpty()) {
            return false;
        }

        BlockState wall = level.f_46441_.m_188499_() ? Blocks.f_152559_.m_49966_() : Blocks.f_50741_.m_49966_();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    boolean shell = dy == 0 || dy == 4 || Math.abs(dx) == 3 || Math.abs(dz) == 3;
                    level.m_7731_(center.m_7918_(dx, dy, dz), shell ? wall : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        level.m_7731_(center.m_7918_(0, 1, -3), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(0, 2, -3), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-1, 1, 1), Blocks.f_50108_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-1, 1, 2), Blocks.f_50041_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(2, 1, 2), Blocks.f_50091_.m_49966_(), 3);
        BlockPos barrelPos = center.m_7918_(2, 1, -1);
        level.m_7731_(barrelPos, Blocks.f_50618_.m_49966_(), 3);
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
        memory.reconstructedRoomBuilt = true;
        memory.reconstructedRoom = center;
        memory.frequentPlaces.add(center);
        return true;
    }

    private record PendingReconnect(UUID target, UUID viewer, long dueTime) {
    }
}
