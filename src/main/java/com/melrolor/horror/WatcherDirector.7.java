package com.melrolor.horror;

import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();

    private static UUID activeTarget;
    private static final Map<UUID, DeathSnapshot> PENDING_DEATHS = new HashMap<>();
    private static final Set<String> DISTORTED_DEATH_NAMES = new HashSet<>();

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private static void confirmPlayerDeath(ServerPlayer player) {
        DeathSnapshot death = PENDING_DEATHS.get(player.m_20148_());
        if (death == null) {
            death = new DeathSnapshot(player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player), List.of());
            PENDING_DEATHS.put(player.m_20148_(), death);
        }
        death.confirmed = true;
        death.distorted = DISTORTED_DEATH_NAMES.remove(player.m_36316_().getName());
        if (player.m_217043_().m_188503_(3) == 0) {
            spawnDeathDuplicate(player, death.position, death.yaw, death.pitch, death.equipment);
        }
    }

    private static void handleRespawnDisagreement(ServerPlayer player) {
        DeathSnapshot death = PENDING_DEATHS.remove(player.m_20148_());
        if (death == null || !death.confirmed) return;
        if (death.distorted) sendRespawnDisagreement(player.m_284548_(), player, BlockPos.m_274446_(death.position));
    }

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

    private static ItemStack[] snapshotEquipment(ServerPlayer player) {
        EquipmentSlot[] slots = EquipmentSlot.values();
        ItemStack[] equipment = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) equipment[i] = player.m_6844_(slots[i]).m_41777_();
        return equipment;
    }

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
        for (int i = 0; i < Math.min(slots.length, equipment.length); i++) duplicate.m_8061_(slots[i], equipment[i].m_41777_());
        duplicate.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
        duplicate.setDeathDuplicate(player, level.m_46467_() + 20L * 60L * 10L);
        return level.m_7967_(duplicate);
    }

    public static boolean triggerFakeAttack(ServerPlayer target) {
        return spawnAttackingFake(target.m_284548_(), target);
    }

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
        threat.m_6469_(level.m_269111_().m_269333_(rescuer), Float.MAX_VALUE);
        level.m_5594_(null, threat.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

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
        if (memory.recentEvents.size() > 12) memory.recentEvents.remove(0);
        return choice;
    }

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
        ItemStack item = memory.recentHeldItem.m_41619_() ? player.m_21205_() : memory.recentHeldItem;
        entity.m_8061_(EquipmentSlot.MAINHAND, item.m_41777_());
        return level.m_7967_(entity);
    }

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
        entity.setHideWhenSeen();
        return level.m_7967_(entity);
    }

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
        level.m_46796_(2001, target, Block.m_49956_(state));
        level.m_5594_(null, target, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 1.3F, 0.7F);
        return level.m_46961_(target, false);
    }

    private static boolean buildWithStolenBlocks(ServerLevel level, ServerPlayer player, Memory memory) {
        BlockState material = Blocks.f_50652_.m_49966_();
        for (ItemStack stack : memory.stolenItems) {
            if (stack.m_41720_() instanceof BlockItem item) {
                material = item.m_40614_().m_49966_();
                break;
            }
        }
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

    private static boolean leaveFalseTrail(ServerLevel level, ServerPlayer player) {
        Vec3 side = new Vec3(-player.m_20154_().f_82481_, 0.0, player.m_20154_().f_82479_).m_82541_();
        Vec3 start = player.m_20182_().m_82549_(side.m_82490_(3.0));
        BlockParticleOption print = new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(player.m_20183_().m_7495_()));
        for (int step = 0; step < 14; step++) {
            Vec3 point = start.m_82549_(side.m_82490_(step * 0.85)).m_82520_(0.0, 0.08, Math.sin(step * 1.8) * 0.16);
            level.m_8767_(print, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.08, 0.01, 0.08, 0.0);
        }
        level.m_5594_(null, BlockPos.m_274446_(start.m_82549_(side.m_82490_(7.0))), SoundEvents.f_11992_, SoundSource.PLAYERS, 1.2F, 0.55F);
        return true;
    }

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
                if (entity == null) return null;

                configureLocalhost(entity);
                entity.setAmbientObserver(target);
                entity.m_7678_(x + 0.5, feet.m_123342_(), z + 0.5, target.m_146908_() + 180.0F, 0.0F);
                if (!level.m_45786_(entity)) continue;
                markAvoidedChunk(level, feet, 20L * 60L * 3L);
                return entity;
            }
        }
        return null;
    }

    private static void copyPlayerEquipment(ServerPlayer source, WatcherEntity target) {
        for (EquipmentSlot slot : EquipmentSlot.values()) target.m_8061_(slot, source.m_6844_(slot).m_41777_());
    }

    private static void hearPlayer(ServerPlayer player, String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        if (!lower.contains("localhost") && !lower.contains("local host")) return;
        if (activeTarget != null && !activeTarget.equals(player.m_20148_())) return;
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.pendingResponse = chooseResponse(lower);
        memory.responseDue = player.m_284548_().m_46467_() + 20L * (4 + player.m_217043_().m_188503_(12));
    }

    private static final class DeathSnapshot {

        private final Vec3 position;
        private final float yaw;
        private final float pitch;
        private final ItemStack[] equipment;
        private final List<WatcherEntity.ReplayFrame> recentFrames;
        private boolean confirmed;
        private boolean distorted;

        private DeathSnapshot(Vec3 position, float yaw, float pitch, ItemStack[] equipment,
                List<WatcherEntity.ReplayFrame> recentFrames) {
            this.position = position;
            this.yaw = yaw;
            this.pitch = pitch;
            this.equipment = equipment;
            this.recentFrames = recentFrames;
        }
    }
}
