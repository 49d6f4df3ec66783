package com.melrolor.horror;

import com.melrolor.entity.WatcherEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class WatcherDirector {
    private static final int PRESENCE_DURATION_TICKS = 240;
    private static final int FAKE_PLAYER_TYPES = 69;

    private static void beginPresence(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        memory.presenceCount++;
        int chapter = memory.chapter();
        memory.presenceUntil = time + PRESENCE_DURATION_TICKS;
        int minimumDelay = Math.max(70, 150 - chapter * 20);
        int delayRange = Math.max(100, 240 - chapter * 25);
        memory.nextPresence = time + 20L * (minimumDelay + level.f_46441_.m_188503_(delayRange));

        makeAnimalsStare(level, player);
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

        boolean underground = player.m_20186_() < level.m_5736_() - 6 && !level.m_45527_(player.m_20183_());
        if (underground) {
            runUndergroundEvent(level, player, memory, time);
        } else {
            runSurfaceEvent(level, player, memory, time);
        }
        playFalseSound(level, player);
    }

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
        if (!happened && selected != 1) {
            triggerImpossibleSubtitle(player);
        }
    }

    private static void runSurfaceEvent(ServerLevel level, ServerPlayer player, Memory memory, long time) {
        int chapter = memory.chapter();
        int[] allowed = chapter == 0 ? new int[] {0, 7, 10, 12, 22, 26}
                : chapter == 1 ? new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 12, 13, 14, 15, 22, 26}
                : chapter == 2 ? new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26}
                : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26, 27};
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
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.PEEK,
                watcher.m_20183_(), 20 * (5 + level.f_46441_.m_188503_(5)));
        return level.m_7967_(watcher);
    }

    private static boolean spawnWorkstationUser(ServerLevel level, ServerPlayer target) {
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
        watcher.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(net.minecraft.world.item.Items.f_42386_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WORK, station,
                20 * (7 + level.f_46441_.m_188503_(7)));
        BlockState stationState = level.m_8055_(station);
        level.m_5594_(null, station, stationState.m_60827_().m_56777_(),
                net.minecraft.sounds.SoundSource.BLOCKS, 0.55f, 0.8f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnMiningActor(ServerLevel level, ServerPlayer target) {
        List<BlockPos> stone = nearbyBlocks(level, target.m_20183_(), 20,
                state -> state.m_204336_(net.minecraft.tags.BlockTags.f_13061_)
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
        watcher.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                level.f_46441_.m_188499_()
                        ? new ItemStack(net.minecraft.world.item.Items.f_42385_)
                        : new ItemStack(net.minecraft.world.item.Items.f_42427_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.WORK, wall,
                20 * (6 + level.f_46441_.m_188503_(7)));
        level.m_5594_(null, wall, net.minecraft.sounds.SoundEvents.f_12442_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.75f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnContainerRummager(ServerLevel level, ServerPlayer target) {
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
        watcher.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.INSPECT, container,
                20 * (5 + level.f_46441_.m_188503_(6)));
        level.m_5594_(null, container, net.minecraft.sounds.SoundEvents.f_11749_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.65f, 0.9f);
        return level.m_7967_(watcher);
    }

    private static boolean spawnFurnaceTender(ServerLevel level, ServerPlayer target) {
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
        watcher.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(net.minecraft.world.item.Items.f_42413_));
        watcher.setScriptedActivity(target, WatcherEntity.ScriptedActivity.INSPECT, furnace,
                20 * (6 + level.f_46441_.m_188503_(6)));
        level.m_5594_(null, furnace, net.minecraft.sounds.SoundEvents.f_11907_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 0.85f);
        return level.m_7967_(watcher);
    }

}
