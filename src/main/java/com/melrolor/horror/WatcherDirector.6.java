package com.melrolor.horror;
import com.melrolor.entity.WatcherEntity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
	private static final Map<UUID, Memory> MEMORIES = new HashMap<>();
	private static final List<PendingFakeChat> PENDING_FAKE_CHAT = new ArrayList<>();
	private static final List<PendingBlockCorrection> PENDING_BLOCK_CORRECTIONS = new ArrayList<>();
	private static final List<PendingReconnect> PENDING_RECONNECTS = new ArrayList<>();
	private static final Map<UUID, DeathSnapshot> PENDING_DEATHS = new HashMap<>();
	private static final Set<String> DISTORTED_DEATH_NAMES = new HashSet<>();
	private static final Map<ServerLevel, Map<Long, Long>> AVOIDED_CHUNKS = new WeakHashMap<>();

	private record PendingFakeChat(UUID viewer, long dueTime, String sender, String message) {
	}

	private record PendingBlockCorrection(BlockPos pos, BlockState placedState, BlockState originalState, long dueTime) {
	}

	private record PendingReconnect(UUID target, UUID viewer, long dueTime) {
	}

	private static BlockPos chooseSocialWorkTarget(ServerLevel level, ServerPlayer target) {
		List<BlockPos> stations = nearbyBlocks(level, target.m_20183_(), 22, state -> state.m_60713_(Blocks.f_50091_)
				|| state.m_60713_(Blocks.f_50679_) || state.m_60713_(Blocks.f_50625_) || state.m_60713_(Blocks.f_50623_)
				|| state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
		return stations.isEmpty() ? target.m_20183_() : stations.get(level.f_46441_.m_188503_(stations.size()));
	}

	private static boolean runReplacementBeat(ServerLevel level, ServerPlayer target, Memory memory, SocialHorrorData.Record social, long time) {
		int stage = Mth.m_14045_(social.replacementStage, 0, 5);
		boolean success;
		if (stage == 0) {
			WatcherEntity copy = createReplacementActor(level, target, social.friendName, 12, 24);
			if (copy == null) return false;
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
			WatcherEntity copy = createReplacementActor(level, target, "localhost", 7, 16);
			if (copy == null) return false;
			copy.setScriptedActivity(target, WatcherEntity.ScriptedActivity.GUARD, memory.rememberedHome == null ? target.m_20183_() : memory.rememberedHome, 360);
			scheduleFakeChat(target, time + 50L, "localhost", "they recognize this one now");
			success = level.m_7967_(copy);
		}
		if (success) social.replacementStage = Math.min(6, social.replacementStage + 1);
		return success;
	}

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
		List<ServerPlayer> others = level.m_6907_().stream().filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
		return others.isEmpty() ? null : others.get(level.f_46441_.m_188503_(others.size()));
	}

	private static boolean issuePrivateInstruction(ServerLevel level, ServerPlayer player, SocialHorrorData.Record social, long time) {
		if (social.instructionKind >= 0) return false;
		int kind = level.f_46441_.m_188503_(4);
		boolean ownsTorch = player.m_150109_().m_36063_(new ItemStack(Items.f_42000_));
		if (kind == 1 && !ownsTorch) kind = 0;
		if (kind == 3 && !isNight(level)) kind = 2;
		social.instructionKind = kind;
		social.instructionProgress = 0;
		social.instructionDeadline = time + 20L * (90 + level.f_46441_.m_188503_(61));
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

	private static void tickPrivateInstruction(ServerLevel level, ServerPlayer player, long time) {
		SocialHorrorData data = SocialHorrorData.get(level);
		SocialHorrorData.Record social = data.record(player.m_20148_());
		if (social.instructionKind < 0) return;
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
			case 1 -> (player.m_21205_().m_150930_(Items.f_42000_) || player.m_21206_().m_150930_(Items.f_42000_)) && player.m_20183_().m_123331_(BlockPos.m_122022_(social.instructionOrigin)) <= 4.0D && player.m_20184_().m_165925_() < 0.0025D;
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

	private static void clearInstruction(SocialHorrorData.Record social) {
		social.instructionKind = -1;
		social.instructionDeadline = 0L;
		social.instructionOrigin = 0L;
		social.instructionTarget = 0L;
		social.instructionProgress = 0;
	}

	private static boolean scheduleInvisibleConversation(ServerLevel level, ServerPlayer viewer, SocialHorrorData.Record social, long time) {
		if (PENDING_FAKE_CHAT.stream().anyMatch(line -> line.viewer.equals(viewer.m_20148_()))) return false;
		ServerPlayer other = chooseOtherPlayer(level, viewer);
		String second = other == null ? "localhost" : other.m_36316_().getName();
		String first = social.friendName == null || social.friendName.isBlank() ? viewer.m_36316_().getName() : social.friendName;
		int script = level.f_46441_.m_188503_(4);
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

	private static void tickPendingFakeChat(ServerLevel level, long time) {
		PENDING_FAKE_CHAT.removeIf(line -> {
			if (line.dueTime > time) return false;
			ServerPlayer viewer = level.m_7654_().m_6846_().m_11259_(line.viewer);
			if (viewer != null && viewer.m_9236_() == level && viewer.m_6084_()) sendFakePlayerChat(viewer, line.sender, line.message);
			return true;
		});
	}

	private static void tickBlockCorrections(ServerLevel level, long time) {
		PENDING_BLOCK_CORRECTIONS.removeIf(correction -> {
			if (correction.dueTime > time) return false;
			// Only revert if the placed block is still untouched.
			if (level.m_8055_(correction.pos).equals(correction.placedState)) {
				level.m_7731_(correction.pos, correction.originalState, 3);
				level.m_5594_(null, correction.pos, SoundEvents.f_12442_, SoundSource.BLOCKS, 0.65F, 1.05F);
			}
			return true;
		});
	}

	private static void tickPendingReconnects(ServerLevel level, long time) {
		PENDING_RECONNECTS.removeIf(reconnect -> {
			if (reconnect.dueTime > time) return false;
			ServerPlayer target = level.m_7654_().m_6846_().m_11259_(reconnect.target);
			ServerPlayer viewer = level.m_7654_().m_6846_().m_11259_(reconnect.viewer);
			if (target != null && viewer != null && target.m_9236_() == viewer.m_9236_()) viewer.m_213846_(Component.m_237113_(target.m_36316_().getName() + " joined the game").m_130940_(ChatFormatting.YELLOW));
			return true;
		});
	}

	private static void markAvoidedChunk(ServerLevel level, BlockPos position, long duration) {
		Map<Long, Long> avoided = AVOIDED_CHUNKS.computeIfAbsent(level, ignored -> new HashMap<>());
		long key = ChunkPos.m_45589_(position.m_123341_() >> 4, position.m_123343_() >> 4);
		avoided.put(key, Math.max(avoided.getOrDefault(key, 0L), level.m_46467_() + duration));
		// Keep at most four chunks, dropping the one that expires soonest.
		while (avoided.size() > 4) {
			Long oldest = avoided.entrySet().stream().min(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
			if (oldest == null) break;
			avoided.remove(oldest);
		}
	}

	// Sends ordinary mobs away from avoided chunks they are in or heading into.
	private static void tickChunkAvoidance(ServerLevel level, long time) {
		Map<Long, Long> avoided = AVOIDED_CHUNKS.get(level);
		if (avoided == null || avoided.isEmpty()) return;
		avoided.entrySet().removeIf(entry -> entry.getValue() <= time);
		for (Long packed : new ArrayList<>(avoided.keySet())) {
			ChunkPos chunk = new ChunkPos(packed);
			double centerX = chunk.m_151390_();
			double centerZ = chunk.m_151393_();
			AABB area = new AABB(chunk.m_45604_() - 5, level.m_141937_(), chunk.m_45605_() - 5, chunk.m_45608_() + 6, level.m_151558_(), chunk.m_45609_() + 6);
			List<Mob> mobs = level.m_6443_(Mob.class, area, candidate -> !(candidate instanceof WatcherEntity) && !(candidate instanceof TamableAnimal) && !(candidate instanceof Villager) && !candidate.m_8077_() && !candidate.m_21532_() && !candidate.m_21523_());
			for (Mob mob : mobs) {
				boolean inside = ChunkPos.m_45589_(mob.m_20183_().m_123341_() >> 4, mob.m_20183_().m_123343_() >> 4) == packed;
				Path path = mob.m_21573_().m_26570_();
				boolean entering = path != null && !path.m_77392_() && ChunkPos.m_45589_(path.m_77400_().m_123341_() >> 4, path.m_77400_().m_123343_() >> 4) == packed;
				if (!inside && !entering) continue;
				Vec3 away = mob.m_20182_().m_82546_(new Vec3(centerX, mob.m_20186_(), centerZ));
				away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
				if (away.m_82556_() < 0.01D) {
					double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
					away = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
				}
				Vec3 goal = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(13.0D));
				BlockPos goalPos = BlockPos.m_274446_(goal);
				if (!level.m_46805_(goalPos)) continue;
				mob.m_21573_().m_26573_();
				mob.m_21573_().m_26519_(goal.f_82479_, mob.m_20186_(), goal.f_82481_, 1.12D);
			}
		}
	}

	// Swallows about one in three death messages and remembers whose death it was.
	public static boolean allowGameMessage(MinecraftServer server, Component message, boolean overlay) {
		if (overlay || !(message.m_214077_() instanceof TranslatableContents translated) || !translated.m_237508_().startsWith("death.")) return true;
		Object[] args = translated.m_237523_();
		if (args.length == 0 || server.m_129783_().f_46441_.m_188503_(3) != 0) return true;
		String victim = args[0] instanceof Component component ? component.getString() : String.valueOf(args[0]);
		DISTORTED_DEATH_NAMES.add(victim);
		return false;
	}

	private static void capturePendingDeath(ServerPlayer player) {
		Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
		int start = Math.max(0, memory.movementHistory.size() - 45);
		PENDING_DEATHS.put(player.m_20148_(), new DeathSnapshot(player.m_20182_(), player.m_146908_(), player.m_146909_(), snapshotEquipment(player), new ArrayList<>(memory.movementHistory.subList(start, memory.movementHistory.size()))));
	}

	private static final class DeathSnapshot {
		private final Vec3 position;
		private final float yaw;
		private final float pitch;
		private final ItemStack[] equipment;
		private final List<WatcherEntity.ReplayFrame> recentFrames;
		private boolean confirmed;
		private boolean distorted;

		private DeathSnapshot(Vec3 position, float yaw, float pitch, ItemStack[] equipment, List<WatcherEntity.ReplayFrame> recentFrames) {
			this.position = position;
			this.yaw = yaw;
			this.pitch = pitch;
			this.equipment = equipment;
			this.recentFrames = recentFrames;
		}
	}
}
