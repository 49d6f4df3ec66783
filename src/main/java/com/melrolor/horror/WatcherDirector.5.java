package com.melrolor.horror;

import com.melrolor.entity.WatcherEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    // Blocks placed by a "human mistake" that are later put back to their original state.
    private static final List<PendingBlockCorrection> PENDING_BLOCK_CORRECTIONS = new ArrayList<>();
    // Friend names used when no other player is in the level.
    private static final String[] SOLO_FRIEND_NAMES = {"MossyKey", "quietorbit", "BirchSignal", "LateMiner",
            "north_window", "OldSpawn", "CaveLunch", "stoneagain", "SleepyAxe", "secondtorch"};

    private record PendingBlockCorrection(BlockPos pos, BlockState placedState, BlockState originalState, long dueTime) {
    }

    private static boolean spawnEatingActor(ServerLevel world, ServerPlayer player) {
        WatcherEntity watcher = createActivityWatcher(world, player, 6, 13);
        if (watcher == null) {
            return false;
        }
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
        watcher.equipBelievableCombatItems(player);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.GUARD, watcher.m_20183_(), 20 * (6 + world.f_46441_.m_188503_(7)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnSignWriter(ServerLevel world, ServerPlayer player) {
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
        BlockPos destination = bell.m_5484_(Direction.Plane.HORIZONTAL.m_235690_(world.f_46441_), 8 + world.f_46441_.m_188503_(8));
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WALK, destination, 20 * (5 + world.f_46441_.m_188503_(5)));
        return world.m_7967_(watcher);
    }

    private static boolean spawnFarmWorker(ServerLevel world, ServerPlayer player) {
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
        watcher.equipBelievableIdleItem(player);
        watcher.setScriptedActivity(player, WatcherEntity.ScriptedActivity.INSPECT, watcher.m_20183_(), 20 * (5 + world.f_46441_.m_188503_(6)));
        return world.m_7967_(watcher);
    }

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
            action = player.m_20183_().m_5484_(wrongWay, 5).m_5484_(wrongWay.m_122427_(), world.f_46441_.m_188499_() ? 2 : -2);
            watcher.equipBelievableIdleItem(player);
        } else if (mistake == 2) {
            BlockPos correction = findHarmlessCorrectionSpot(world, player);
            if (correction != null) {
                BlockState placed = Blocks.f_50652_.m_49966_();
                BlockState original = world.m_8055_(correction);
                world.m_7731_(correction, placed, 3);
                world.m_5594_(null, correction, SoundEvents.f_12447_, SoundSource.BLOCKS, 0.65F, 0.92F);
                PENDING_BLOCK_CORRECTIONS.add(new PendingBlockCorrection(correction.m_7949_(), placed, original, world.m_46467_() + 55L));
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

    private static BlockPos findHarmlessCorrectionSpot(ServerLevel world, ServerPlayer player) {
        for (int attempt = 0; attempt < 40; attempt++) {
            BlockPos pos = player.m_20183_().m_7918_(world.f_46441_.m_188503_(13) - 6, world.f_46441_.m_188503_(5) - 2, world.f_46441_.m_188503_(13) - 6);
            if (world.m_46805_(pos) && world.m_8055_(pos).m_60795_() && world.m_8055_(pos.m_7494_()).m_60795_()
                    && world.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    private static void tickSocialHorror(ServerLevel world, ServerPlayer player, Memory memory, long gameTime) {
        if (memory.chapter() < 1) {
            return;
        }
        SocialHorrorData data = SocialHorrorData.get(world);
        SocialHorrorData.Record social = data.record(player.m_20148_());
        ensureSocialIdentity(world, player, social);
        boolean changed = initializeSocialTimers(world, social, gameTime);

        if (social.friendshipStage < 6 && gameTime >= social.nextFriendshipAt && UneasePacing.claimNatural(player)) {
            if (runFriendshipBeat(world, player, social, gameTime)) {
                changed = true;
            }
            social.nextFriendshipAt = gameTime + 20L * (300 + world.f_46441_.m_188503_(241));
            changed = true;
        }
        if (social.friendshipStage >= 3 && social.replacementStage < 6 && gameTime >= social.nextReplacementAt && UneasePacing.claimNatural(player)) {
            if (runReplacementBeat(world, player, memory, social, gameTime)) {
                changed = true;
            }
            social.nextReplacementAt = gameTime + 20L * (480 + world.f_46441_.m_188503_(361));
            changed = true;
        }
        if (social.friendshipStage >= 2 && social.instructionKind < 0 && gameTime >= social.nextInstructionAt && UneasePacing.claimNatural(player)) {
            if (issuePrivateInstruction(world, player, social, gameTime)) {
                changed = true;
            }
            social.nextInstructionAt = gameTime + 20L * (720 + world.f_46441_.m_188503_(721));
            changed = true;
        }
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

    private static ServerPlayer socialAppearance(ServerLevel world, ServerPlayer player, SocialHorrorData.Record social) {
        if (social.friendProfile != null) {
            ServerPlayer identity = world.m_7654_().m_6846_().m_11259_(social.friendProfile);
            if (identity != null && identity.m_9236_() == world) {
                return identity;
            }
        }
        return player;
    }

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
            scheduleFakeChat(player, gameTime + 20L, social.friendName, "sry. wrong path");
            scheduleFakeChat(player, gameTime + 58L, social.friendName, "unless this is your base");
        } else if (stage == 1) {
            ItemStack bread = new ItemStack(Items.f_42406_);
            actor.m_8061_(EquipmentSlot.MAINHAND, bread.m_41777_());
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.OFFER, player.m_20183_(), 180);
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
            BlockPos destination = player.m_20183_().m_5484_(player.m_6350_(), 11).m_5484_(player.m_6350_().m_122427_(), 4);
            actor.setScriptedActivity(player, WatcherEntity.ScriptedActivity.WALK, destination, 320);
            scheduleFakeChat(player, gameTime + 26L, social.friendName, "come on");
            scheduleFakeChat(player, gameTime + 64L, social.friendName, "i found where it keeps your things");
        } else {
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
        social.friendshipStage = Math.min(6, social.friendshipStage + 1);
        return true;
    }

}
