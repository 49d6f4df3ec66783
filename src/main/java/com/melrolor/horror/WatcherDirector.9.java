package com.melrolor.horror;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class WatcherDirector {
    private static final List<EvidenceSign> EVIDENCE_SIGNS = new ArrayList<>();

    private record EvidenceSign(BlockPos pos, UUID target, String[] targetLines) {
    }

    private record ContextSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    private static boolean placeSign(ServerLevel level, ServerPlayer player, String[] lines) {
        BlockPos playerPos = player.m_20183_();
        for (int i = 0; i < 40; i++) {
            BlockPos pos = playerPos.m_7918_(level.f_46441_.m_188503_(17) - 8, level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(17) - 8);
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                continue;
            }

            BlockState signState = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, level.f_46441_.m_188503_(16));
            if (!level.m_7731_(pos, signState, 3)) {
                continue;
            }

            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof SignBlockEntity sign) {
                // Leave the world sign blank; each client receives its own text privately.
                sign.m_276956_(new SignText(), true);
                sign.m_277031_(true);
                sign.m_6596_();
                level.m_7260_(pos, signState, signState, 3);
                sendPrivateSignVersions(level, player, pos, lines);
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

            String[] lines = viewer.m_20148_().equals(target.m_20148_())
                    ? targetLines
                    : OTHER_PLAYER_SIGN_MESSAGES[Math.floorMod(viewer.m_20148_().hashCode() * 31 + pos.hashCode(), OTHER_PLAYER_SIGN_MESSAGES.length)];
            FriendlyByteBuf buf = PacketByteBufs.create();
            buf.m_130064_(pos);
            for (int line = 0; line < 4; line++) {
                buf.m_130070_(line < lines.length ? lines[line] : "");
            }
            ServerPlayNetworking.send(viewer, MelroLor.PRIVATE_SIGN_PACKET, buf);
        }
    }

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

    private static String[] wrapForSign(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split("\\s+")) {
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
        if (current.length() > 0 && lines.size() < 4) {
            lines.add(current.toString());
        }
        while (lines.size() < 4) {
            lines.add("");
        }
        return lines.toArray(String[]::new);
    }

    private static void playFalseSound(ServerLevel level, ServerPlayer player) {
        if (level.f_46441_.m_188503_(100) < 42) {
            playSourcelessScare(level, player);
            return;
        }

        List<ContextSound> candidates = new ArrayList<>();
        BlockPos center = player.m_20183_();
        for (BlockPos found : BlockPos.m_121940_(center.m_7918_(-18, -7, -18), center.m_7918_(18, 7, 18))) {
            BlockPos pos = found.m_7949_();
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }

            String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
            if (state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock || id.contains("shulker_box")) {
                candidates.add(new ContextSound(pos, level.f_46441_.m_188499_() ? SoundEvents.f_11749_ : SoundEvents.f_11747_, SoundSource.BLOCKS, 0.8f, 0.9f));
            } else if (state.m_60734_() instanceof DoorBlock) {
                boolean iron = id.contains("iron");
                boolean open = state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
                SoundEvent closeSound = iron
                        ? (open ? SoundEvents.f_12055_ : SoundEvents.f_12056_)
                        : (open ? SoundEvents.f_12626_ : SoundEvents.f_12627_);
                candidates.add(new ContextSound(pos, closeSound, SoundSource.BLOCKS, 0.85f, 0.88f));
            } else if (id.contains("trapdoor")) {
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
                if (level.f_46441_.m_188503_(140) == 0) {
                    candidates.add(new ContextSound(pos, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.65f, 0.78f));
                }
            }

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

        ContextSound selected = candidates.get(level.f_46441_.m_188503_(candidates.size()));
        level.m_5594_(null, selected.pos, selected.sound, selected.source,
                selected.volume * (0.90f + level.f_46441_.m_188501_() * 0.25f),
                selected.pitch * (0.94f + level.f_46441_.m_188501_() * 0.12f));
    }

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
            case 14 -> (SoundEvent) SoundEvents.f_11689_.m_203334_();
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

    private static void updateBaseSabotage(ServerLevel level, ServerPlayer player, Memory memory) {
        if (memory.rememberedHome == null) {
            return;
        }
        double distance = player.m_20183_().m_123331_(memory.rememberedHome);
        if (distance > 48.0D * 48.0D) {
            memory.awayFromBaseTicks++;
            if (memory.awayFromBaseTicks >= 20 * 60) {
                memory.farmSabotagePending = true;
            }
        } else {
            if (distance < 24.0D * 24.0D && memory.farmSabotagePending) {
                sabotageFarm(level, memory.rememberedHome);
                memory.farmSabotagePending = false;
            }
            memory.awayFromBaseTicks = 0;
        }
    }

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
            ItemStack stolen = container.m_8020_(slot).m_41620_(1);
            memory.stolenItems.add(stolen.m_41777_());
            container.m_6596_();
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
            return true;
        }
        return false;
    }

    private static boolean leaveDoorOpen(ServerLevel level, ServerPlayer player) {
        List<BlockPos> doors = nearbyBlocks(level, player.m_20183_(), 14,
                state -> DoorBlock.m_52817_(state) && !state.m_61143_(DoorBlock.f_52727_));
        if (doors.isEmpty()) {
            return false;
        }
        BlockPos pos = doors.get(level.f_46441_.m_188503_(doors.size()));
        BlockState state = level.m_8055_(pos);
        ((DoorBlock) state.m_60734_()).m_153165_(null, level, state, pos, true);
        return true;
    }

    private static boolean breakDoorLoudly(ServerLevel level, ServerPlayer player) {
        List<BlockPos> doors = nearbyBlocks(level, player.m_20183_(), 12, DoorBlock::m_52817_);
        if (doors.isEmpty()) {
            return false;
        }
        BlockPos pos = doors.get(level.f_46441_.m_188503_(doors.size()));
        BlockState state = level.m_8055_(pos);
        if (state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
            pos = pos.m_7495_();
        }
        level.m_5594_(null, pos, SoundEvents.f_12601_, SoundSource.HOSTILE, 3.0f, 0.65f);
        return level.m_46961_(pos, false);
    }

}
