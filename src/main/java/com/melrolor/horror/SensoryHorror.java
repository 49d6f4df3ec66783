/*
 * Plays fake sounds for individual players on the server: extra footsteps behind them after a
 * walk, delayed repeats of blocks they broke or used, and a stretch of footsteps that trail along
 * their own recent path. Forge listeners feed a per-player PlayerState held in STATES: block
 * breaks and right-clicks record the last action, and each server level tick samples movement into
 * a time-ordered path deque and fires any cue whose due time has passed. Every cue is written into
 * a SENSORY_CUE_PACKET buffer and sent only to the one player, and nothing is scheduled or sent
 * unless canCue allows the packet. initialize must run before any event reaches these handlers;
 * the force methods trigger cues on demand and skip the random rolls.
 */
package com.melrolor.horror;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class SensoryHorror {
	/**
	 * Shared mutable settings read on every use, so a changed field takes effect at the next
	 * check; the durations are counts added to the long "now" values, for example 20 * 120 gives
	 * 2400.
	 */
	public static final Tuning TUNING = new Tuning();

	/**
	 * Keyed by player UUID, created lazily in stateFor and dropped on logout or server stop.
	 */
	private static final Map<UUID, PlayerState> STATES = new HashMap<>();

	/**
	 * Guards against registering the listeners twice when initialize is called more than once.
	 */
	private static boolean initialized;

	private SensoryHorror() {
	}

	public static void initialize() {
		if (initialized) {
			return;
		}

		initialized = true;
		MinecraftForge.EVENT_BUS.addListener(SensoryHorror::onLevelTick);
		// LOWEST priority lets other listeners run first, and the isCanceled check below then
		// ignores any break they cancelled.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, SensoryHorror::onBlockBreak);
		MinecraftForge.EVENT_BUS.addListener(SensoryHorror::onUseBlock);
		MinecraftForge.EVENT_BUS.addListener(SensoryHorror::onPlayerLogout);
		MinecraftForge.EVENT_BUS.addListener(SensoryHorror::onServerStopped);
	}

	private static void onLevelTick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel world)) {
			return;
		}

		tickWorld(world);
	}

	private static void onBlockBreak(BlockEvent.BreakEvent event) {
		if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel world)) {
			return;
		}

		if (!(event.getPlayer() instanceof ServerPlayer player)) {
			return;
		}

		BlockState state = event.getState();
		rememberAction(world, player, new EchoAction(
				EchoKind.BREAK,
				soundId(state.m_60827_().m_56775_()),
				event.getPos().m_7949_(),
				Block.m_49956_(state)
		));
	}

	private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		STATES.remove(event.getEntity().m_20148_());
	}

	private static void onServerStopped(ServerStoppedEvent event) {
		STATES.clear();
	}

	/**
	 * Queues a step 8 ticks ahead; the cooldown is pushed out only when a sample was actually
	 * found, so a failed attempt leaves natural timing untouched.
	 */
	public static boolean forceExtraStep(ServerPlayer player) {
		if (!canCue(player)) {
			return false;
		}

		PlayerState state = stateFor(player);
		boolean queued = queueExtraStep(player, state, player.m_284548_().m_46467_() + 8L);
		if (queued) {
			state.nextExtraStep = player.m_284548_().m_46467_()
					+ randomBetween(player.m_284548_(), TUNING.extraStepCooldownMin, TUNING.extraStepCooldownMax);
		}
		return queued;
	}

	/**
	 * Reuses the player's last recorded action, or builds a BREAK action from the ground found
	 * under the player so there is something to echo; the echo plays 20 ticks later, still subject
	 * to findMatchingContext finding a matching block.
	 */
	public static boolean forceDelayedActionEcho(ServerPlayer player) {
		if (!canCue(player)) {
			return false;
		}

		ServerLevel world = player.m_284548_();
		PlayerState state = stateFor(player);
		EchoAction action = state.lastAction;
		if (action == null) {
			PathSample sample = sampleGround(world, player.m_20182_(), world.m_46467_());
			if (sample == null) {
				return false;
			}

			BlockState floor = Block.m_49803_(sample.floorStateId());
			action = new EchoAction(
					EchoKind.BREAK,
					soundId(floor.m_60827_().m_56775_()),
					sample.floorPos(),
					sample.floorStateId()
			);
			state.lastAction = action;
		}

		state.pendingEcho = new PendingEcho(world.m_46467_() + 20L, action);
		state.nextEcho = world.m_46467_()
				+ randomBetween(world, TUNING.echoCooldownMin, TUNING.echoCooldownMax);
		return true;
	}

	/**
	 * A path under 5 samples is replaced by synthesizeTestPath so a forced follower has steps to
	 * replay even when the player has not walked.
	 */
	public static boolean forceInvisibleFollowing(ServerPlayer player) {
		if (!canCue(player)) {
			return false;
		}

		ServerLevel world = player.m_284548_();
		PlayerState state = stateFor(player);
		if (state.path.size() < 5) {
			synthesizeTestPath(world, player, state);
		}

		if (state.path.isEmpty()) {
			return false;
		}

		startFollower(world, state, true);
		return true;
	}

	/**
	 * Uses STATES.get rather than stateFor, so querying never creates or starts a player's state.
	 */
	public static boolean isInvisibleFollowerActive(ServerPlayer player) {
		PlayerState state = STATES.get(player.m_20148_());
		return state != null && state.followerEndsAt > player.m_284548_().m_46467_();
	}

	private static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.m_5833_()) {
			return;
		}

		ServerLevel world = player.m_284548_();
		BlockPos pos = event.getPos();
		BlockState state = world.m_8055_(pos);
		EchoAction action = actionForUsedBlock(state, pos);
		if (action != null) {
			rememberAction(world, player, action);
		}
	}

	/**
	 * lastAction is stored before any gate, so forceDelayedActionEcho can reuse it even when no
	 * natural echo is scheduled. The checks run from cheapest to costliest, and
	 * UneasePacing.claimNatural is called only after every other condition has passed.
	 */
	private static void rememberAction(ServerLevel world, ServerPlayer player, EchoAction action) {
		if (player.m_5833_() || action.sound() == null) {
			return;
		}

		PlayerState state = stateFor(player);
		state.lastAction = action;

		long now = world.m_46467_();
		if (!TUNING.naturalEvents || state.pendingEcho != null || now < state.nextEcho) {
			return;
		}

		if (world.f_46441_.m_188503_(Math.max(1, TUNING.echoNaturalRoll)) != 0 || !canCue(player)) {
			return;
		}

		if (!UneasePacing.claimNatural(player)) {
			return;
		}

		state.pendingEcho = new PendingEcho(
				now + randomBetween(world, TUNING.echoDelayMin, TUNING.echoDelayMax),
				action
		);
		state.nextEcho = now + randomBetween(world, TUNING.echoCooldownMin, TUNING.echoCooldownMax);
	}

	/**
	 * Order matters: a dimension change resets state before cues run, and lastPosition is written
	 * last so observeMovement compares this tick's position against the previous tick's.
	 */
	private static void tickWorld(ServerLevel world) {
		long now = world.m_46467_();
		for (ServerPlayer player : world.m_6907_()) {
			PlayerState state = stateFor(player);
			if (!Objects.equals(state.dimension, world.m_46472_())) {
				resetForDimension(state, world, player);
			}

			tickPendingCues(world, player, state, now);
			observeMovement(world, player, state, now);
			state.lastPosition = player.m_20182_();
		}
	}

	/**
	 * Splits time into walking and settling phases. A walk ends only after stopConfirmationTicks
	 * (3) ticks in a row without grounded movement, and only then can an extra step be rolled,
	 * using the length of the completed walk. Players for whom any of the four checks below is
	 * true lose their walk progress.
	 */
	private static void observeMovement(ServerLevel world, ServerPlayer player, PlayerState state, long now) {
		if (player.m_5833_() || player.m_20159_() || player.m_21255_() || player.m_6069_()) {
			state.movingTicks = 0;
			state.settlingTicks = 0;
			return;
		}

		Vec3 current = player.m_20182_();
		double dx = current.f_82479_ - state.lastPosition.f_82479_;
		double dz = current.f_82481_ - state.lastPosition.f_82481_;
		// The squared threshold 0.0009 equals 0.03 per tick horizontally, so tiny drift does not
		// count as walking.
		boolean groundedMovement = player.m_20096_() && dx * dx + dz * dz > TUNING.movementEpsilonSquared;

		if (groundedMovement) {
			state.movingTicks++;
			state.settlingTicks = 0;

			// Samples land on ticks where now is a multiple of pathSampleInterval, so with 3 about
			// 120 samples fit in the 360-tick memory window.
			if (now % Math.max(1, TUNING.pathSampleInterval) == 0L) {
				PathSample sample = sampleGround(world, current, now);
				if (sample != null) {
					state.path.addLast(sample);
				}
			}

			prunePath(state, now);

			// Checked only when now is a multiple of 20. A follower also needs at least 80 walking
			// ticks, no follower already running, an expired cooldown, a won roll, at least 16
			// path samples, and a granted claim.
			if (TUNING.naturalEvents
					&& state.movingTicks >= TUNING.followMinWalkTicks
					&& state.followerEndsAt <= now
					&& now >= state.nextFollower
					&& now % 20L == 0L
					&& world.f_46441_.m_188503_(Math.max(1, TUNING.followNaturalRoll)) == 0
					&& state.path.size() >= TUNING.followMinSamples
					&& canCue(player)
					&& UneasePacing.claimNatural(player)) {
				startFollower(world, state, false);
			}
		} else if (state.movingTicks > 0) {
			state.settlingTicks++;
			if (state.settlingTicks < TUNING.stopConfirmationTicks) {
				return;
			}

			int completedWalk = state.movingTicks;
			state.movingTicks = 0;
			state.settlingTicks = 0;
			if (TUNING.naturalEvents
					&& completedWalk >= TUNING.extraStepMinWalkTicks
					&& state.followerEndsAt <= now
					&& now >= state.nextExtraStep
					&& world.f_46441_.m_188503_(Math.max(1, TUNING.extraStepNaturalRoll)) == 0) {
				// A refused claim returns without touching nextExtraStep, so the next finished
				// walk can try again.
				if (!UneasePacing.claimNatural(player)) {
					return;
				}

				if (queueExtraStep(player, state, now + randomBetween(
						world,
						TUNING.extraStepDelayMin,
						TUNING.extraStepDelayMax
				))) {
					state.nextExtraStep = now + randomBetween(world, TUNING.extraStepCooldownMin, TUNING.extraStepCooldownMax);
				}
			}
		} else {
			state.settlingTicks = 0;
			prunePath(state, now);
		}
	}

	/**
	 * Each pending cue fires once when due and is then cleared, even when it could not be played,
	 * for example when the floor fails the m_60795_ check or no matching block is found.
	 */
	private static void tickPendingCues(ServerLevel world, ServerPlayer player, PlayerState state, long now) {
		if (state.pendingStep != null && now >= state.pendingStep.due()) {
			PathSample sample = state.pendingStep.sample();
			BlockState floor = world.m_8055_(sample.floorPos());
			if (!floor.m_60795_()) {
				sendCue(
						player,
						floor.m_60827_().m_56776_(),
						SoundSource.PLAYERS,
						sample.position(),
						0.62F,
						0.80F + world.f_46441_.m_188501_() * 0.1F,
						Block.m_49956_(floor),
						0
				);
			}
			state.pendingStep = null;
		}

		if (state.pendingEcho != null && now >= state.pendingEcho.due()) {
			EchoAction action = state.pendingEcho.action();
			// The echo position is re-picked when it plays, so it comes from blocks around the
			// player's current position rather than where the action happened.
			BlockPos location = findMatchingContext(world, player, action);
			if (location != null) {
				SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(action.sound());
				if (sound != null) {
					sendCue(
							player,
							sound,
							SoundSource.BLOCKS,
							Vec3.m_82512_(location),
							0.66F,
							0.76F + world.f_46441_.m_188501_() * 0.15F,
							Block.m_49956_(world.m_8055_(location)),
							0
					);
				}
			}
			state.pendingEcho = null;
		}

		tickFollower(world, player, state, now);
	}

	/**
	 * Replays footsteps from the path as it was followerLagTicks ago, one cue per 8 to 14 ticks.
	 * Once followerEndsAt is reached, the field is reset to 0 and nothing more plays.
	 */
	private static void tickFollower(ServerLevel world, ServerPlayer player, PlayerState state, long now) {
		if (state.followerEndsAt <= now) {
			state.followerEndsAt = 0L;
			return;
		}

		if (now < state.nextFollowerCue || !canCue(player)) {
			return;
		}

		state.nextFollowerCue = now + randomBetween(world, TUNING.followStepIntervalMin, TUNING.followStepIntervalMax);
		// With now = 1000 and a lag of 80, this picks the newest sample recorded at or before tick
		// 920.
		PathSample sample = delayedSample(state, now - state.followerLagTicks);
		if (sample == null) {
			return;
		}

		Vec3 offset = sample.position().m_82546_(player.m_20182_());
		// Compared squared to avoid a square root: the 1.8 and 18.0 limits become 3.24 and 324.
		double horizontalDistanceSquared = offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_;
		if (horizontalDistanceSquared < TUNING.followMinDistance * TUNING.followMinDistance
				|| horizontalDistanceSquared > TUNING.followMaxDistance * TUNING.followMaxDistance) {
			return;
		}

		Vec3 look = player.m_20154_();
		double inverseDistance = 1.0 / Math.sqrt(horizontalDistanceSquared);
		// The horizontal dot of look with the offset, divided by the offset's length. Larger
		// values mean the sample lies more along look's direction, and those above
		// followAheadDotLimit (0.20) are skipped.
		double lookDot = (look.f_82479_ * offset.f_82479_ + look.f_82481_ * offset.f_82481_) * inverseDistance;
		if (lookDot > TUNING.followAheadDotLimit) {
			return;
		}

		BlockState floor = world.m_8055_(sample.floorPos());
		if (floor.m_60795_()) {
			return;
		}

		// Adds 2 particles when the roll hits zero and none otherwise; with followParticleRoll 7
		// that is one value out of seven.
		int particles = world.f_46441_.m_188503_(Math.max(1, TUNING.followParticleRoll)) == 0 ? 2 : 0;
		sendCue(
				player,
				floor.m_60827_().m_56776_(),
				SoundSource.PLAYERS,
				sample.position(),
				0.52F,
				0.72F + world.f_46441_.m_188501_() * 0.16F,
				Block.m_49956_(floor),
				particles
		);

		// followerUsedDoor limits each follower to a single door-type sound; startFollower resets
		// it.
		if (!state.followerUsedDoor && world.f_46441_.m_188503_(Math.max(1, TUNING.followDoorRoll)) == 0) {
			BlockPos door = findNearbyDoor(world, sample.floorPos());
			if (door != null) {
				EchoAction doorAction = actionForUsedBlock(world.m_8055_(door), door);
				SoundEvent sound = doorAction == null ? null : BuiltInRegistries.f_256894_.m_7745_(doorAction.sound());
				if (sound != null) {
					sendCue(
							player,
							sound,
							SoundSource.BLOCKS,
							Vec3.m_82512_(door),
							0.54F,
							0.80F + world.f_46441_.m_188501_() * 0.08F,
							Block.m_49956_(world.m_8055_(door)),
							0
					);
					state.followerUsedDoor = true;
				}
			}
		}
	}

	/**
	 * Prefers a real sample from the player's own trail and falls back to the ground 1.55 behind
	 * along look. Returns false only when neither gives a floor.
	 */
	private static boolean queueExtraStep(ServerPlayer player, PlayerState state, long due) {
		PathSample sample = trailingSample(player, state);
		if (sample == null) {
			sample = sampleBehindPlayer(player);
		}
		if (sample == null) {
			return false;
		}

		state.pendingStep = new PendingStep(due, sample);
		return true;
	}

	private static PathSample trailingSample(ServerPlayer player, PlayerState state) {
		Iterator<PathSample> iterator = state.path.descendingIterator();
		while (iterator.hasNext()) {
			PathSample sample = iterator.next();
			double distanceSquared = horizontalDistanceSquared(sample.position(), player.m_20182_());
			// Accepts samples between 1.2 and 4.5 horizontally (1.44 and 20.25 squared). Iteration
			// runs newest first, so the most recent sample in that ring wins.
			if (distanceSquared >= 1.44 && distanceSquared <= 20.25) {
				return sample;
			}
		}
		return null;
	}

	private static PathSample sampleBehindPlayer(ServerPlayer player) {
		Vec3 look = player.m_20154_();
		Vec3 position = player.m_20182_();
		Vec3 behind = new Vec3(
				position.f_82479_ - look.f_82479_ * 1.55,
				position.f_82480_,
				position.f_82481_ - look.f_82481_ * 1.55
		);
		return sampleGround(player.m_284548_(), behind, player.m_284548_().m_46467_());
	}

	/**
	 * A forced follower gets its first cue after 8 ticks instead of 16 to 38. nextExtraStep is
	 * pushed to at least 600 ticks after the follower ends, so extra steps never overlap it.
	 */
	private static void startFollower(ServerLevel world, PlayerState state, boolean forced) {
		long now = world.m_46467_();
		state.followerLagTicks = randomBetween(world, TUNING.followLagMin, TUNING.followLagMax);
		state.followerEndsAt = now + randomBetween(
				world,
				forced ? TUNING.forcedFollowDurationMin : TUNING.followDurationMin,
				forced ? TUNING.forcedFollowDurationMax : TUNING.followDurationMax
		);
		state.nextFollowerCue = now + (forced ? 8L : randomBetween(world, 16, 38));
		state.followerUsedDoor = false;
		state.nextFollower = now + randomBetween(world, TUNING.followCooldownMin, TUNING.followCooldownMax);
		state.nextExtraStep = Math.max(state.nextExtraStep, state.followerEndsAt + 600L);
	}

	/**
	 * Builds up to eight samples behind the player, from distance 7.2 at time now - 96 down to
	 * 1.95 at now - 12. Adding the farthest first keeps the deque ordered by ascending time, which
	 * delayedSample and prunePath rely on.
	 */
	private static void synthesizeTestPath(ServerLevel world, ServerPlayer player, PlayerState state) {
		Vec3 look = player.m_20154_();
		Vec3 origin = player.m_20182_();
		long now = world.m_46467_();
		state.path.clear();
		for (int i = 8; i >= 1; i--) {
			double distance = 1.2 + i * 0.75;
			Vec3 behind = new Vec3(
					origin.f_82479_ - look.f_82479_ * distance,
					origin.f_82480_,
					origin.f_82481_ - look.f_82481_ * distance
			);
			PathSample sample = sampleGround(world, behind, now - i * 12L);
			if (sample != null) {
				state.path.addLast(sample);
			}
		}
	}

	/**
	 * Relies on ascending time order: it keeps the last sample not newer than wantedTime and stops
	 * at the first newer one. It returns null when even the oldest sample is newer.
	 */
	private static PathSample delayedSample(PlayerState state, long wantedTime) {
		PathSample selected = null;
		for (PathSample sample : state.path) {
			if (sample.time() > wantedTime) {
				break;
			}
			selected = sample;
		}
		return selected;
	}

	/**
	 * Probes 0.15 under the given y, and if that state passes m_60795_ it tries m_7495_ once. The
	 * cue is placed 1.02 above the found floor's y at the original x and z.
	 */
	private static PathSample sampleGround(ServerLevel world, Vec3 position, long time) {
		BlockPos floorPos = BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.15, position.f_82481_);
		BlockState floor = world.m_8055_(floorPos);
		if (floor.m_60795_()) {
			floorPos = floorPos.m_7495_();
			floor = world.m_8055_(floorPos);
		}
		if (floor.m_60795_()) {
			return null;
		}

		Vec3 cue = new Vec3(position.f_82479_, floorPos.m_123342_() + 1.02, position.f_82481_);
		return new PathSample(time, cue, floorPos.m_7949_(), Block.m_49956_(floor));
	}

	/**
	 * Removes the oldest samples first. With now = 1000, every sample before tick 640 goes, as
	 * well as any beyond 160 in total.
	 */
	private static void prunePath(PlayerState state, long now) {
		long cutoff = now - TUNING.pathMemoryTicks;
		while (!state.path.isEmpty()
				&& (state.path.peekFirst().time() < cutoff
				|| state.path.size() > TUNING.pathMaxSamples)) {
			state.path.removeFirst();
		}
	}

	/**
	 * Returns null for any block outside the seven handled kinds, so only those blocks are
	 * remembered. Doors and trapdoors matching the listed Blocks constant use a different sound
	 * pair, and the open property picks between the two sounds of each pair.
	 */
	private static EchoAction actionForUsedBlock(BlockState state, BlockPos pos) {
		Block block = state.m_60734_();
		boolean open = state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);

		EchoKind kind;
		SoundEvent sound;
		if (block instanceof ChestBlock) {
			kind = EchoKind.CHEST;
			sound = SoundEvents.f_11749_;
		} else if (block instanceof BarrelBlock) {
			kind = EchoKind.BARREL;
			sound = SoundEvents.f_11725_;
		} else if (block instanceof EnderChestBlock) {
			kind = EchoKind.ENDER_CHEST;
			sound = SoundEvents.f_11889_;
		} else if (block instanceof ShulkerBoxBlock) {
			kind = EchoKind.SHULKER;
			sound = SoundEvents.f_12409_;
		} else if (block instanceof DoorBlock) {
			kind = EchoKind.DOOR;
			sound = state.m_60713_(Blocks.f_50166_)
					? open ? SoundEvents.f_12055_ : SoundEvents.f_12056_
					: open ? SoundEvents.f_12626_ : SoundEvents.f_12627_;
		} else if (block instanceof TrapDoorBlock) {
			kind = EchoKind.TRAPDOOR;
			sound = state.m_60713_(Blocks.f_50376_)
					? open ? SoundEvents.f_12011_ : SoundEvents.f_12012_
					: open ? SoundEvents.f_12628_ : SoundEvents.f_12629_;
		} else if (block instanceof FenceGateBlock) {
			kind = EchoKind.GATE;
			sound = open ? SoundEvents.f_11872_ : SoundEvents.f_11873_;
		} else {
			return null;
		}

		return new EchoAction(kind, soundId(sound), pos.m_7949_(), Block.m_49956_(state));
	}

	/**
	 * Searches a box of ±14 horizontally and ±6 vertically around the player, 29 × 13 × 29 = 10933
	 * positions. Positions that fail m_46805_ or are within the m_123331_ threshold of 16 are
	 * skipped. If nothing matches, it falls back to the original source, still requiring a match
	 * there.
	 */
	private static BlockPos findMatchingContext(ServerLevel world, ServerPlayer player, EchoAction action) {
		BlockPos center = player.m_20183_();
		BlockPos selected = null;
		int matches = 0;
		int horizontal = TUNING.echoSearchHorizontal;
		int vertical = TUNING.echoSearchVertical;

		for (BlockPos cursor : BlockPos.m_121940_(
				center.m_7918_(-horizontal, -vertical, -horizontal),
				center.m_7918_(horizontal, vertical, horizontal)
		)) {
			if (!world.m_46805_(cursor) || cursor.m_123331_(center) < 16.0D) {
				continue;
			}

			BlockState candidate = world.m_8055_(cursor);
			if (!matches(action, candidate)) {
				continue;
			}

			matches++;
			// Reservoir sampling: every match has an equal chance of being picked.
			if (world.f_46441_.m_188503_(matches) == 0) {
				selected = cursor.m_7949_();
			}
		}

		if (selected != null) {
			return selected;
		}

		if (world.m_46805_(action.source()) && matches(action, world.m_8055_(action.source()))) {
			return action.source();
		}

		return null;
	}

	/**
	 * BREAK actions match any block with the same derived sound id, not just the broken block's
	 * type; every other kind matches by block class alone.
	 */
	private static boolean matches(EchoAction action, BlockState state) {
		Block block = state.m_60734_();
		return switch (action.kind()) {
			case BREAK -> Objects.equals(action.sound(), soundId(state.m_60827_().m_56775_())) && !state.m_60795_();
			case CHEST -> block instanceof ChestBlock;
			case BARREL -> block instanceof BarrelBlock;
			case ENDER_CHEST -> block instanceof EnderChestBlock;
			case SHULKER -> block instanceof ShulkerBoxBlock;
			case DOOR -> block instanceof DoorBlock;
			case TRAPDOOR -> block instanceof TrapDoorBlock;
			case GATE -> block instanceof FenceGateBlock;
		};
	}

	/**
	 * Scans x and z ±2 and y from -1 to +2 (100 positions) and returns the first hit in iteration
	 * order.
	 */
	private static BlockPos findNearbyDoor(ServerLevel world, BlockPos center) {
		for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-2, -1, -2), center.m_7918_(2, 2, 2))) {
			Block block = world.m_8055_(cursor).m_60734_();
			if (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock) {
				return cursor.m_7949_();
			}
		}
		return null;
	}

	/**
	 * Fields are written as sound id, source ordinal, x, y, z, volume, pitch, floor state id and
	 * particle count, so any reader of SENSORY_CUE_PACKET must use the same order. Returns false
	 * without sending when the packet cannot be sent or the sound has no id.
	 */
	private static boolean sendCue(
			ServerPlayer player,
			SoundEvent sound,
			SoundSource source,
			Vec3 position,
			float volume,
			float pitch,
			int floorStateId,
			int particles
	) {
		if (!canCue(player)) {
			return false;
		}

		ResourceLocation id = soundId(sound);
		if (id == null) {
			return false;
		}

		FriendlyByteBuf buffer = PacketByteBufs.create();
		buffer.m_130085_(id);
		buffer.m_130130_(source.ordinal());
		buffer.writeDouble(position.f_82479_);
		buffer.writeDouble(position.f_82480_);
		buffer.writeDouble(position.f_82481_);
		buffer.writeFloat(volume);
		buffer.writeFloat(pitch);
		buffer.m_130130_(floorStateId);
		// Clamps the particle count so it is never negative.
		buffer.m_130130_(Math.max(0, particles));
		ServerPlayNetworking.send(player, MelroLor.SENSORY_CUE_PACKET, buffer);
		return true;
	}

	/**
	 * Every scheduling path and every send checks this, so players who cannot receive the packet
	 * never get cues.
	 */
	private static boolean canCue(ServerPlayer player) {
		return ServerPlayNetworking.canSend(player, MelroLor.SENSORY_CUE_PACKET);
	}

	private static ResourceLocation soundId(SoundEvent sound) {
		return sound == null ? null : BuiltInRegistries.f_256894_.m_7981_(sound);
	}

	/**
	 * Initial cooldowns are set on the first lookup, for example the first extra step comes
	 * between 2400 and 7200 ticks later.
	 */
	private static PlayerState stateFor(ServerPlayer player) {
		PlayerState state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new PlayerState());
		if (!state.started) {
			ServerLevel world = player.m_284548_();
			long now = world.m_46467_();
			state.started = true;
			state.dimension = world.m_46472_();
			state.lastPosition = player.m_20182_();
			state.nextExtraStep = now + randomBetween(world, TUNING.extraStepInitialMin, TUNING.extraStepInitialMax);
			state.nextEcho = now + randomBetween(world, TUNING.echoInitialMin, TUNING.echoInitialMax);
			state.nextFollower = now + randomBetween(world, TUNING.followInitialMin, TUNING.followInitialMax);
		}
		return state;
	}

	/**
	 * Clears position-bound data that would be wrong in another dimension, but keeps the cooldowns
	 * and the started flag, so a dimension change does not restart the timers.
	 */
	private static void resetForDimension(PlayerState state, ServerLevel world, ServerPlayer player) {
		state.dimension = world.m_46472_();
		state.lastPosition = player.m_20182_();
		state.path.clear();
		state.pendingStep = null;
		state.pendingEcho = null;
		state.lastAction = null;
		state.settlingTicks = 0;
		state.movingTicks = 0;
		state.followerEndsAt = 0L;
	}

	/**
	 * Returns an inclusive range and tolerates reversed bounds: (14, 7) is handled as (7, 14),
	 * adding a draw of 8 to 7. Equal bounds return min without drawing.
	 */
	private static int randomBetween(ServerLevel world, int minimum, int maximum) {
		int min = Math.min(minimum, maximum);
		int max = Math.max(minimum, maximum);
		return min + (max == min ? 0 : world.f_46441_.m_188503_(max - min + 1));
	}

	private static double horizontalDistanceSquared(Vec3 first, Vec3 second) {
		double x = first.f_82479_ - second.f_82479_;
		double z = first.f_82481_ - second.f_82481_;
		return x * x + z * z;
	}

	/**
	 * BREAK echoes match by sound id; the other kinds match by block class in matches.
	 */
	private enum EchoKind {
		BREAK,
		CHEST,
		BARREL,
		ENDER_CHEST,
		SHULKER,
		DOOR,
		TRAPDOOR,
		GATE
	}

	/**
	 * time is the tick of capture; position is the cue point 1.02 above floorPos.
	 */
	private record PathSample(long time, Vec3 position, BlockPos floorPos, int floorStateId) {
	}

	private record EchoAction(EchoKind kind, ResourceLocation sound, BlockPos source, int sourceStateId) {
	}

	private record PendingStep(long due, PathSample sample) {
	}

	private record PendingEcho(long due, EchoAction action) {
	}

	/**
	 * Mutated only from the event handlers and the force methods, keyed by player in STATES.
	 */
	private static final class PlayerState {
		private boolean started;
		private ResourceKey<Level> dimension;
		private Vec3 lastPosition = Vec3.f_82478_;
		private int movingTicks;
		private int settlingTicks;
		private long nextExtraStep;
		private long nextEcho;
		private long nextFollower;
		private PendingStep pendingStep;
		private PendingEcho pendingEcho;
		private EchoAction lastAction;
		/**
		 * Ordered oldest to newest by time; new samples are only ever added at the tail.
		 */
		private final Deque<PathSample> path = new ArrayDeque<>();
		/**
		 * Zero or any value at or before now means no follower is running.
		 */
		private long followerEndsAt;
		private long nextFollowerCue;
		private int followerLagTicks;
		private boolean followerUsedDoor;
	}

	/**
	 * Roll fields are one-in-N odds, applied through Math.max(1, …) so zero or negative values
	 * still give a positive bound.
	 */
	public static final class Tuning {
		public boolean naturalEvents = true;
		public double movementEpsilonSquared = 0.0009D;
		public int pathSampleInterval = 3;
		public int pathMemoryTicks = 360;
		public int pathMaxSamples = 160;
		public int stopConfirmationTicks = 3;

		public int extraStepMinWalkTicks = 24;
		public int extraStepDelayMin = 7;
		public int extraStepDelayMax = 14;
		public int extraStepNaturalRoll = 22;
		public int extraStepInitialMin = 20 * 120;
		public int extraStepInitialMax = 20 * 360;
		public int extraStepCooldownMin = 20 * 240;
		public int extraStepCooldownMax = 20 * 480;

		public int echoDelayMin = 80;
		public int echoDelayMax = 200;
		public int echoNaturalRoll = 24;
		public int echoInitialMin = 20 * 180;
		public int echoInitialMax = 20 * 480;
		public int echoCooldownMin = 20 * 360;
		public int echoCooldownMax = 20 * 720;
		public int echoSearchHorizontal = 14;
		public int echoSearchVertical = 6;

		public int followMinWalkTicks = 80;
		public int followMinSamples = 16;
		public int followNaturalRoll = 30;
		public int followInitialMin = 20 * 360;
		public int followInitialMax = 20 * 720;
		public int followCooldownMin = 20 * 600;
		public int followCooldownMax = 20 * 1080;
		public int followDurationMin = 20 * 24;
		public int followDurationMax = 20 * 42;
		public int forcedFollowDurationMin = 20 * 18;
		public int forcedFollowDurationMax = 20 * 24;
		public int followLagMin = 60;
		public int followLagMax = 100;
		public int followStepIntervalMin = 8;
		public int followStepIntervalMax = 14;
		public double followMinDistance = 1.8D;
		public double followMaxDistance = 18.0D;
		public double followAheadDotLimit = 0.20D;
		public int followParticleRoll = 7;
		public int followDoorRoll = 9;
	}
}
