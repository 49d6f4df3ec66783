/*
 * Spawns short scripted encounters near a server player: one or two WatcherEntity actors walk
 * through a list of RoutineSteps and then respond to the player according to a RoutineReaction.
 * Each step holds a destination, a look focus, an action, a tick count, main and offhand stacks,
 * and a movement. trySpawn picks a routine family from the hint or from the surroundings and
 * dispatches to a builder; trySpawnPersistent builds a shorter routine for a returning named
 * character. Builders find positions by randomized searches (waypoint, nearbyBlock, standBeside),
 * then either fall back to another builder or return false when a required point is missing.
 * Finished lists go to spawnSingle or spawnPair, which place actors through createActor and
 * hiddenSpawn; all randomness comes from the level's f_46441_ source, so two calls with the same
 * inputs can differ.
 */
package com.melrolor.horror;

import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BelievablePlayerRoutines {
	/**
	 * Crowd limit for WatcherEntity actors in the 48-block search box around the target, checked
	 * before trySpawn and trySpawnPersistent build anything. spawnPair uses its own stricter test
	 * (more than 1 existing actor refuses the pair), so adding two actors keeps the count at or
	 * under this value.
	 */
	private static final int MAX_NEARBY_ROUTINE_ACTORS = 3;
	/**
	 * Number of family indices trySpawn accepts after floorMod: 0 through 20 have their own
	 * builders, and 21 through 44 map to the 24 stories of spawnHumanMicroStory (21 + 24 = 45).
	 * Raising this without adding stories makes the floorMod(story, 24) there wrap, so a family of
	 * 49 would replay story 4.
	 */
	private static final int ROUTINE_FAMILY_COUNT = 45;

	/**
	 * Every member is static; the private constructor keeps the class from being instantiated.
	 */
	private BelievablePlayerRoutines() {
	}

	/**
	 * Entry point for an ordinary encounter. It returns false at once when the crowd limit is met;
	 * otherwise it classifies the target's spot as surface or underground, picks a family, and
	 * runs that family's builder, many of which have separate surface and underground variants. A
	 * builder that returns false gets one more try through the basic scout or cave survey, so the
	 * result is false only when both attempts fail. chapter is used only inside
	 * chooseContextualFamily.
	 */
	public static boolean trySpawn(ServerLevel level, ServerPlayer target, int chapter, int familyHint) {
		// Uses the WatcherEntity list for the target's box widened with m_82400_(48.0D); once 3
		// are present, nothing more is spawned for this player.
		if (level.m_45976_(WatcherEntity.class, target.m_20191_().m_82400_(48.0D)).size()
				>= MAX_NEARBY_ROUTINE_ACTORS) {
			return false;
		}
		// Computed once and passed down, so the family choice and the builder agree on whether
		// underground or surface positions, search ranges and items are used.
		boolean underground = isUnderground(level, target.m_20183_());
		int family = chooseContextualFamily(level, target, chapter, familyHint, underground);
		// Families 21 and up all land in the default arm; for example family 30 becomes story 9 of
		// spawnHumanMicroStory. Several arms redirect on their own: spawnResourceRun,
		// spawnWorkstationCircuit, spawnStorageErrand, spawnToolIndecision, spawnThreatResponse
		// and spawnRailInspection call other builders when their block or monster is not found.
		boolean spawned = switch (family) {
			case 0 -> underground ? spawnCaveSurvey(level, target) : spawnSurfaceScout(level, target);
			case 1 -> underground ? spawnOreRoutine(level, target) : spawnResourceRun(level, target);
			case 2 -> underground ? spawnCautiousCaver(level, target) : spawnTrailRoutine(level, target);
			case 3 -> underground ? spawnMinerBreak(level, target) : spawnWeatherOrCampRoutine(level, target);
			case 4 -> underground ? spawnLostMiner(level, target) : spawnWaterRun(level, target);
			case 5 -> spawnSocialMeetup(level, target, underground);
			case 6 -> spawnWorkPair(level, target, underground);
			case 7 -> spawnThreatResponse(level, target, underground);
			case 8 -> underground ? spawnTunnelMarker(level, target) : spawnNightPatrol(level, target);
			case 9 -> spawnBoredPacing(level, target, underground);
			case 10 -> spawnExplorationLoop(level, target, underground);
			case 11 -> spawnWorkstationCircuit(level, target, underground);
			case 12 -> spawnStorageErrand(level, target, underground);
			case 13 -> spawnToolIndecision(level, target, underground);
			case 14 -> spawnPracticeRoutine(level, target, underground);
			case 15 -> underground ? spawnRailInspection(level, target) : spawnLandmarkSurvey(level, target);
			case 16 -> spawnDoubleBack(level, target, underground);
			case 17 -> spawnPreparationAndDeparture(level, target, underground);
			case 18 -> spawnSupplyHandoff(level, target, underground);
			case 19 -> spawnWideRoam(level, target, underground);
			case 20 -> spawnIdleHabits(level, target, underground);
			default -> spawnHumanMicroStory(level, target, underground, family - 21);
		};
		// When the chosen builder itself was the cave survey or surface scout, the fallback below
		// runs it a second time with fresh random positions.
		if (spawned) return true;
		return underground ? spawnCaveSurvey(level, target) : spawnSurfaceScout(level, target);
	}

	/**
	 * Returns a family index in 0..44. The hint wins outright on most draws; on the rest the
	 * surroundings are checked in a fixed priority order and the first matching rule returns: live
	 * monsters, then underground rails, stations and depth, or on the surface the m_46471_ state,
	 * water, stations and the m_46462_ state, and last the player count. If no rule matches, the
	 * hint is used after all.
	 */
	private static int chooseContextualFamily(
			ServerLevel level, ServerPlayer target, int chapter, int familyHint, boolean underground
	) {
		// floorMod keeps negative and oversized hints in range: -1 becomes 44 (a micro story) and
		// 46 becomes 1.
		int hinted = Math.floorMod(familyHint, ROUTINE_FAMILY_COUNT);
		// A draw of 38 or more from m_188503_(100) returns the hint without reading the world, so
		// contextual choices only happen on the 38 low values.
		if (level.f_46441_.m_188503_(100) >= 38) return hinted;
		// Monsters in the target's box widened by 16, kept only when m_6084_ is true. Any hit
		// forces family 7, whose builder searches a box widened by 18, which contains this one.
		List<Monster> threats = level.m_6443_(Monster.class, target.m_20191_().m_82400_(16.0D),
				LivingEntity::m_6084_);
		if (!threats.isEmpty()) return 7;
		BlockPos center = target.m_20183_();
		if (underground) {
			// Rails are matched by registry path containing "rail", so any block whose path
			// includes that text counts. A sampled hit within 20 across and 7 up or down picks the
			// rail inspection, family 15.
			if (nearbyBlock(level, center, 20, 7, state ->
					BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("rail")) != null) {
				return 15;
			}
			// Underground station test: the f_50091_ block, any ChestBlock or BarrelBlock, or a
			// registry path containing furnace or smoker. It is isRoutineStation without the
			// f_50679_, f_50625_ and f_50623_ blocks.
			BlockPos station = nearbyBlock(level, center, 18, 7, state -> {
				String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
				return state.m_60713_(Blocks.f_50091_) || state.m_60734_() instanceof ChestBlock
						|| state.m_60734_() instanceof BarrelBlock
						|| path.contains("furnace") || path.contains("smoker");
			});
			// Coin flip between the workstation circuit (11) and the storage errand (12); both
			// search again with their own predicates and have fallbacks of their own.
			if (station != null) return level.f_46441_.m_188499_() ? 11 : 12;
			// Deep-only rule: a target more than 28 below m_5736_() gets the exploration loop (10)
			// on half the draws. With m_5736_() at 60, y 31 qualifies (31 < 32) and y 32 does not.
			if (target.m_20186_() < level.m_5736_() - 28 && level.f_46441_.m_188499_()) return 10;
		} else {
			// On the surface a true m_46471_ wins over water and stations and always picks the
			// weather or camp routine (3).
			if (level.m_46471_()) return 3;
			// Water means the f_49990_ block within 22 across and 5 up or down; a hit picks the
			// water run (4) only one time in three, otherwise the chooser goes on to stations.
			if (nearbyBlock(level, center, 22, 5, state -> state.m_60713_(Blocks.f_49990_)) != null
					&& level.f_46441_.m_188503_(3) == 0) return 4;
			// The surface test includes doors but not furnace or smoker paths, unlike the
			// underground one; a door-only hit still picks 11 or 12, and those builders search
			// again with their own predicates.
			BlockPos station = nearbyBlock(level, center, 20, 7, state ->
					state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof ChestBlock
							|| state.m_60734_() instanceof BarrelBlock || state.m_60713_(Blocks.f_50091_));
			if (station != null) return level.f_46441_.m_188499_() ? 11 : 12;
			// The m_46462_ rule picks the night patrol (8) only after the m_46471_, water and
			// station rules failed.
			if (level.m_46462_()) return 8;
		}
		// Counts live players whose m_20280_ from the target is under 2304, which is 48 × 48,
		// matching the 48 of the crowd box. The target passes this filter at distance 0 when it is
		// part of m_6907_(), so a count of 2 means at least one other player nearby.
		long nearbyPlayers = level.m_6907_().stream()
				.filter(player -> player.m_6084_() && player.m_20280_(target) < 2304.0D).count();
		// Group families need chapter 1 or later; a coin flip picks the social meetup (5) or the
		// supply handoff (18), both two-actor routines that spawnPair refuses when two actors are
		// already near the target.
		if (chapter >= 1 && nearbyPlayers >= 2L) {
			return level.f_46441_.m_188499_() ? 5 : 18;
		}
		return hinted;
	}

	/**
	 * Spawns one returning character with a fixed identity: skinSource and name come from the
	 * caller instead of createActor's player pick, and preferredItem, reaction and
	 * previousEncounters shape the routine. It has three or four steps: an INVENTORY pause, a
	 * signature action from the hint, an extra CROUCH_SIGNAL once previousEncounters reaches 2,
	 * and an exit WAIT. It positions and equips the actor inline and has no fallback builder.
	 */
	public static boolean trySpawnPersistent(
			ServerLevel level, ServerPlayer target, int familyHint, UUID skinSource, String name,
			Item preferredItem, WatcherEntity.RoutineReaction reaction, int previousEncounters
	) {
		// Persistent characters are allowed to return, but never to become a crowd.
		if (level.m_45976_(WatcherEntity.class, target.m_20191_().m_82400_(48.0D)).size()
				>= MAX_NEARBY_ROUTINE_ACTORS) {
			return false;
		}
		boolean underground = isUnderground(level, target.m_20183_());
		BlockPos first = waypoint(level, target.m_20183_(), 5, 10, underground);
		BlockPos work = waypoint(level, target.m_20183_(), 8, 14, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 15, 23, underground);
		BlockPos spawn = hiddenSpawn(level, target, underground);
		// All three waypoints and the hidden spawn are resolved before anything is built, so a
		// null from any of them returns false with no actor created.
		if (first == null || work == null || exit == null || spawn == null) return false;

		// floorMod(familyHint, 9) picks one of nine signatures, and the same value mod 3 picks the
		// movement. Example: hint 13 gives 4, so AIM with the f_42411_ and f_42412_ stacks, and 4
		// % 3 = 1 gives SNEAK; hint -2 gives 7, BLOCK, again SNEAK.
		int family = Math.floorMod(familyHint, 9);
		WatcherEntity.RoutineAction signatureAction = switch (family) {
			case 0 -> WatcherEntity.RoutineAction.LOOK_AROUND;
			case 1 -> WatcherEntity.RoutineAction.MINE;
			case 2 -> WatcherEntity.RoutineAction.PLACE;
			case 3 -> WatcherEntity.RoutineAction.EAT;
			case 4 -> WatcherEntity.RoutineAction.AIM;
			case 5 -> WatcherEntity.RoutineAction.CROUCH_SIGNAL;
			case 6 -> WatcherEntity.RoutineAction.INVENTORY;
			case 7 -> WatcherEntity.RoutineAction.BLOCK;
			default -> WatcherEntity.RoutineAction.TORCH;
		};
		WatcherEntity.RoutineMovement signatureMovement = switch (family % 3) {
			case 1 -> WatcherEntity.RoutineMovement.SNEAK;
			case 2 -> WatcherEntity.RoutineMovement.SPRINT;
			default -> WatcherEntity.RoutineMovement.WALK;
		};
		// A null preferredItem defaults to f_42385_.
		ItemStack preferred = preferredItem == null ? new ItemStack(Items.f_42385_)
				: new ItemStack(preferredItem);
		// Six specific items are not kept as the preferred stack; they are swapped for f_42385_
		// underground or f_42647_ on the surface, so underground the swap and the null default
		// give the same item.
		if (preferred.m_150930_(Items.f_42522_) || preferred.m_150930_(Items.f_220211_)
				|| preferred.m_150930_(Items.f_42676_) || preferred.m_150930_(Items.f_42573_)
				|| preferred.m_150930_(Items.f_42524_) || preferred.m_150930_(Items.f_151059_)) {
			preferred = new ItemStack(underground ? Items.f_42385_ : Items.f_42647_);
		}
		// Underground actors hold f_42000_ in the offhand; on the surface the offhand is
		// ItemStack.f_41583_.
		ItemStack offhand = underground ? new ItemStack(Items.f_42000_) : ItemStack.f_41583_;
		// Main-hand item for the signature step: families 0, 5 and 6 reuse the preferred item, and
		// the others use a fixed item tied to their action.
		ItemStack signatureMain = switch (family) {
			case 0 -> preferred.m_41777_();
			case 1 -> new ItemStack(Items.f_42385_);
			case 2 -> new ItemStack(Items.f_42594_);
			case 3 -> new ItemStack(Items.f_42406_);
			case 4 -> new ItemStack(Items.f_42411_);
			case 5, 6 -> preferred.m_41777_();
			case 7 -> new ItemStack(Items.f_42383_);
			default -> new ItemStack(Items.f_42000_);
		};
		// Only families 4 and 7 change the offhand; case 0 and the default both take the normal
		// offhand.
		ItemStack signatureOffhand = switch (family) {
			case 0 -> offhand.m_41777_();
			case 4 -> new ItemStack(Items.f_42412_);
			case 7 -> new ItemStack(Items.f_42740_);
			default -> offhand.m_41777_();
		};

		// Steps are added in play order, and each receives its own m_41777_ result instead of the
		// shared preferred or offhand instance.
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		steps.add(new WatcherEntity.RoutineStep(first, null,
				WatcherEntity.RoutineAction.INVENTORY, 34, preferred.m_41777_(),
				offhand.m_41777_(), signatureMovement));
		// MINE, PLACE and TORCH focus on work.m_7495_() so the action aims at a block; every other
		// signature faces the target's current block position. Duration adds 4 ticks per previous
		// encounter, capped at 32 extra: 0 encounters give 52 ticks, 3 give 64, and 8 or more give
		// 84.
		steps.add(new WatcherEntity.RoutineStep(work, signatureAction == WatcherEntity.RoutineAction.MINE
				|| signatureAction == WatcherEntity.RoutineAction.PLACE
				|| signatureAction == WatcherEntity.RoutineAction.TORCH ? work.m_7495_() : target.m_20183_(),
				signatureAction, 52 + Math.min(32, previousEncounters * 4),
				signatureMain, signatureOffhand, signatureMovement));
		// Inserted before the exit, so from the second prior encounter on the character crouches
		// and signals toward the target while sneaking.
		if (previousEncounters >= 2) {
			steps.add(new WatcherEntity.RoutineStep(work, target.m_20183_(),
					WatcherEntity.RoutineAction.CROUCH_SIGNAL, 32, preferred.m_41777_(),
					offhand.m_41777_(), WatcherEntity.RoutineMovement.SNEAK));
		}
		// The exit step always carries ItemStack.f_41583_ in the offhand, whatever offhand was
		// chosen earlier.
		steps.add(new WatcherEntity.RoutineStep(exit, null,
				WatcherEntity.RoutineAction.WAIT, 16, preferred.m_41777_(), ItemStack.f_41583_,
				signatureMovement));

		// Created directly from the registered WATCHER type rather than through createActor, so no
		// other player's identity or armor is copied here.
		WatcherEntity actor = MelroLor.WATCHER.get().m_20615_(level);
		if (actor == null) return false;
		// Centered on the spawn block (+0.5 on x and z) and turned 180 from the target's m_146908_
		// value.
		actor.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D,
				target.m_146908_() + 180.0F, 0.0F);
		// The m_45786_ check comes before any further setup; a false result reports failure and
		// the actor is never added.
		if (!level.m_45786_(actor)) return false;
		actor.setMimicPlayer(skinSource);
		// A null or blank name falls back to the literal "localhost", the same text createActor
		// uses when it has no identity for a second actor.
		actor.m_6593_(Component.m_237113_(name == null || name.isBlank() ? "localhost" : name));
		actor.m_20340_(true);
		actor.m_8061_(EquipmentSlot.MAINHAND, preferred.m_41777_());
		actor.m_8061_(EquipmentSlot.OFFHAND, offhand.m_41777_());
		// A null reaction becomes FREEZE. setRoutine is called before m_7967_, the same order
		// spawnSingle and spawnPair use.
		actor.setRoutine(target, steps, reaction == null
				? WatcherEntity.RoutineReaction.FREEZE : reaction);
		return level.m_7967_(actor);
	}

	/**
	 * Basic surface routine and trySpawn's surface fallback: positions 5–10, 8–15 and 14–22 from
	 * the target, an INVENTORY facing the target, AIM and LOOK_AROUND at the overlook, then a
	 * sprint to the exit. A missing waypoint returns false; there is no further fallback.
	 */
	private static boolean spawnSurfaceScout(ServerLevel level, ServerPlayer target) {
		BlockPos first = waypoint(level, target.m_20183_(), 5, 10, false);
		BlockPos overlook = waypoint(level, target.m_20183_(), 8, 15, false);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, false);
		if (first == null || overlook == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		steps.add(step(first, target.m_20183_(), WatcherEntity.RoutineAction.INVENTORY,
				45, Items.f_42522_, Items.f_42676_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(overlook, target.m_20183_(), WatcherEntity.RoutineAction.AIM,
				65, Items.f_151059_, null, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(overlook, null, WatcherEntity.RoutineAction.LOOK_AROUND,
				55, Items.f_42676_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT,
				18, Items.f_42522_, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, false, 0);
	}

	/**
	 * Surface gathering: finds a block in the f_13106_ tag or a CropBlock, stands beside it,
	 * mines, checks inventory, eats facing the target and sprints off. With no such block it
	 * becomes spawnTrailRoutine, but a block found without a standing spot beside it returns false
	 * instead.
	 */
	private static boolean spawnResourceRun(ServerLevel level, ServerPlayer target) {
		BlockPos resource = nearbyBlock(level, target.m_20183_(), 19, 7, state ->
				state.m_204336_(BlockTags.f_13106_)
						|| state.m_60734_() instanceof CropBlock);
		if (resource == null) return spawnTrailRoutine(level, target);
		BlockPos work = standBeside(level, resource);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 21, false);
		if (work == null || exit == null) return false;
		// The found block is read again to pick the items: a crop gives f_42387_ and f_42405_,
		// anything else f_42386_ and f_41837_.
		boolean crop = level.m_8055_(resource).m_60734_() instanceof CropBlock;
		Item tool = crop ? Items.f_42387_ : Items.f_42386_;
		Item gathered = crop ? Items.f_42405_ : Items.f_41837_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(work, resource, WatcherEntity.RoutineAction.MINE, 62, tool, null,
						WatcherEntity.RoutineMovement.WALK),
				step(work, resource, WatcherEntity.RoutineAction.INVENTORY, 44,
						gathered, tool, WatcherEntity.RoutineMovement.WALK),
				step(work, target.m_20183_(), WatcherEntity.RoutineAction.EAT, 46,
						Items.f_42406_, gathered, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 16, tool, null,
						WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, false, 0);
	}

	/**
	 * Surface path work with no world search: DIG at the block below the first waypoint,
	 * INVENTORY, TORCH on the block below a second waypoint, a look toward the target, then a
	 * sprint out. It needs only three standable points, so it suits spawnResourceRun's fallback.
	 */
	private static boolean spawnTrailRoutine(ServerLevel level, ServerPlayer target) {
		BlockPos work = waypoint(level, target.m_20183_(), 6, 12, false);
		BlockPos marker = waypoint(level, target.m_20183_(), 9, 16, false);
		BlockPos exit = waypoint(level, target.m_20183_(), 15, 23, false);
		if (work == null || marker == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(work, work.m_7495_(), WatcherEntity.RoutineAction.DIG, 48,
						Items.f_42384_, null, WatcherEntity.RoutineMovement.WALK),
				step(work, work, WatcherEntity.RoutineAction.INVENTORY, 32,
						Items.f_42329_, Items.f_42384_, WatcherEntity.RoutineMovement.WALK),
				step(marker, marker.m_7495_(), WatcherEntity.RoutineAction.TORCH, 40,
						Items.f_42000_, Items.f_42384_, WatcherEntity.RoutineMovement.WALK),
				step(marker, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 40,
						Items.f_42522_, null, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 15,
						Items.f_42384_, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, false, 0);
	}

	/**
	 * Shelter routine, family 3 on the surface. The stand point is taken in order of preference:
	 * beside a station block, then a covered spot from coveredWaypoint, then any waypoint, each
	 * tried only when the previous one gave null. An optional door found with DoorBlock.m_52817_
	 * wraps the stay, opened on arrival and closed before leaving.
	 */
	private static boolean spawnWeatherOrCampRoutine(ServerLevel level, ServerPlayer target) {
		BlockPos station = nearbyBlock(level, target.m_20183_(), 18, 7, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return state.m_60734_() instanceof ChestBlock
					|| state.m_60734_() instanceof BarrelBlock
					|| state.m_60713_(Blocks.f_50091_) || path.contains("furnace")
					|| path.contains("smoker");
		});
		BlockPos shelter = station == null ? null : standBeside(level, station);
		if (shelter == null) shelter = coveredWaypoint(level, target.m_20183_(), 5, 15);
		if (shelter == null) shelter = waypoint(level, target.m_20183_(), 6, 13, false);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, false);
		if (shelter == null || exit == null) return false;
		// Door search is independent of the station; a door with no standing spot beside it leaves
		// doorway null, and both door steps are then skipped.
		BlockPos door = nearbyBlock(level, target.m_20183_(), 16, 7, state ->
				state.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(state));
		BlockPos doorway = door == null ? null : standBeside(level, door);
		// Arrival is SPRINT while m_46471_ is true and WALK otherwise; later steps walk either
		// way.
		WatcherEntity.RoutineMovement arrival = level.m_46471_()
				? WatcherEntity.RoutineMovement.SPRINT : WatcherEntity.RoutineMovement.WALK;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		if (doorway != null) {
			steps.add(step(doorway, door, WatcherEntity.RoutineAction.OPEN_DOOR,
					18, null, Items.f_42740_, arrival));
		}
		if (station != null) {
			BlockState stationState = level.m_8055_(station);
			String path = BuiltInRegistries.f_256975_.m_7981_(stationState.m_60734_()).m_135815_();
			// Same mapping as stationAction and stationItem, written inline: chest or barrel gives
			// CONTAINER holding f_42406_, a furnace or smoker path gives FURNACE holding f_42413_,
			// anything else gives CRAFT holding f_42647_.
			WatcherEntity.RoutineAction stationAction = stationState.m_60734_() instanceof ChestBlock
					|| stationState.m_60734_() instanceof BarrelBlock
					? WatcherEntity.RoutineAction.CONTAINER
					: path.contains("furnace") || path.contains("smoker")
					? WatcherEntity.RoutineAction.FURNACE
					: WatcherEntity.RoutineAction.CRAFT;
			Item held = stationAction == WatcherEntity.RoutineAction.FURNACE ? Items.f_42413_
					: stationAction == WatcherEntity.RoutineAction.CRAFT ? Items.f_42647_
					: Items.f_42406_;
			steps.add(step(shelter, station, stationAction, 52, held,
					Items.f_42386_, arrival));
		} else {
			// Without a station the actor looks toward the target from the shelter instead of
			// working.
			steps.add(step(shelter, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND,
					42, Items.f_42000_, Items.f_42740_, arrival));
		}
		steps.add(step(shelter, null, WatcherEntity.RoutineAction.EAT,
				52, Items.f_42580_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(shelter, null, WatcherEntity.RoutineAction.INVENTORY,
				46, Items.f_42524_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(shelter, target.m_20183_(), WatcherEntity.RoutineAction.WAIT,
				48, Items.f_42000_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		if (doorway != null) {
			steps.add(step(doorway, door, WatcherEntity.RoutineAction.CLOSE_DOOR,
					18, null, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		}
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT,
				14, Items.f_42000_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, false, 0);
	}

	/**
	 * Water routine with no fallback of its own; returning false sends trySpawn to
	 * spawnSurfaceScout. The f_49990_ search is repeated independently of the chooser's, so the
	 * random probes can miss water the chooser found.
	 */
	private static boolean spawnWaterRun(ServerLevel level, ServerPlayer target) {
		BlockPos water = nearbyBlock(level, target.m_20183_(), 22, 6,
				state -> state.m_60713_(Blocks.f_49990_));
		if (water == null) return false;
		BlockPos edge = standBeside(level, water);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 21, false);
		if (edge == null || exit == null) return false;
		// The 92-tick FISH step sits between two INVENTORY steps that swap the f_42446_ main-hand
		// item for f_42447_, and the DRINK step faces the target.
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(edge, water, WatcherEntity.RoutineAction.INVENTORY,
						34, Items.f_42446_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(edge, water, WatcherEntity.RoutineAction.FISH,
						92, Items.f_42523_, null, WatcherEntity.RoutineMovement.WALK),
				step(edge, water, WatcherEntity.RoutineAction.INVENTORY,
						34, Items.f_42447_, Items.f_42523_, WatcherEntity.RoutineMovement.WALK),
				step(edge, target.m_20183_(), WatcherEntity.RoutineAction.DRINK,
						48, Items.f_42589_, Items.f_42447_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						15, Items.f_42447_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, false, 0);
	}

	/**
	 * Surface patrol: a torch on the block below the first waypoint, then at the second a look
	 * around, BLOCK and AIM facing the target, then a sprint away. spawnThreatResponse also uses
	 * it on the surface when no monster is in range.
	 */
	private static boolean spawnNightPatrol(ServerLevel level, ServerPlayer target) {
		BlockPos first = waypoint(level, target.m_20183_(), 5, 10, false);
		BlockPos second = waypoint(level, target.m_20183_(), 9, 16, false);
		BlockPos exit = waypoint(level, target.m_20183_(), 15, 23, false);
		if (first == null || second == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(first, first.m_7495_(), WatcherEntity.RoutineAction.TORCH,
						34, Items.f_42000_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(second, null, WatcherEntity.RoutineAction.LOOK_AROUND,
						48, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.BLOCK,
						34, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.AIM,
						42, Items.f_42411_, Items.f_42412_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, false, 0);
	}

	/**
	 * Basic underground routine and trySpawn's underground fallback: tighter rings (4–9, 8–14,
	 * 13–20) with the vertical range of 6 that waypoint uses underground. The middle steps SNEAK
	 * and end with a CROUCH_SIGNAL aimed at the target.
	 */
	private static boolean spawnCaveSurvey(ServerLevel level, ServerPlayer target) {
		BlockPos first = waypoint(level, target.m_20183_(), 4, 9, true);
		BlockPos second = waypoint(level, target.m_20183_(), 8, 14, true);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 20, true);
		if (first == null || second == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(first, first.m_7495_(), WatcherEntity.RoutineAction.TORCH,
						36, Items.f_42000_, Items.f_42427_, WatcherEntity.RoutineMovement.WALK),
				step(first, null, WatcherEntity.RoutineAction.LOOK_AROUND,
						50, Items.f_42522_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(second, second, WatcherEntity.RoutineAction.INVENTORY,
						40, Items.f_42614_, Items.f_42522_, WatcherEntity.RoutineMovement.SNEAK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL,
						44, Items.f_42000_, Items.f_42427_, WatcherEntity.RoutineMovement.SNEAK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						15, Items.f_42000_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, true, 0);
	}

	/**
	 * Looks first for a block whose registry path ends in _ore or contains ancient_debris, 18
	 * across by 8 vertical; failing that, a smaller 15 by 7 search over the f_13061_ and f_144267_
	 * tags. The steps mine it, check inventory, run a REPAIR focused on the actor's own stand
	 * point, and place a torch at a separate marker.
	 */
	private static boolean spawnOreRoutine(ServerLevel level, ServerPlayer target) {
		BlockPos ore = nearbyBlock(level, target.m_20183_(), 18, 8, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return path.endsWith("_ore") || path.contains("ancient_debris");
		});
		if (ore == null) {
			ore = nearbyBlock(level, target.m_20183_(), 15, 7, state ->
					state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_));
		}
		// No match in either search returns false, and trySpawn then runs the cave survey.
		if (ore == null) return false;
		BlockPos work = standBeside(level, ore);
		BlockPos marker = waypoint(level, target.m_20183_(), 7, 12, true);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 20, true);
		if (work == null || marker == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(work, ore, WatcherEntity.RoutineAction.MINE,
						78, Items.f_42385_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(work, ore, WatcherEntity.RoutineAction.INVENTORY,
						40, Items.f_151050_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK),
				step(work, work, WatcherEntity.RoutineAction.REPAIR,
						42, Items.f_42385_, Items.f_42416_, WatcherEntity.RoutineMovement.WALK),
				step(marker, marker.m_7495_(), WatcherEntity.RoutineAction.TORCH,
						32, Items.f_42000_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42385_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, true, 0);
	}

	/**
	 * Underground routine in SNEAK throughout except the final SPRINT to the retreat point, with
	 * PANIC and BLOCK aimed at the target and FLEE as the reaction. spawnThreatResponse uses it
	 * underground when no monster is within its search.
	 */
	private static boolean spawnCautiousCaver(ServerLevel level, ServerPlayer target) {
		BlockPos first = waypoint(level, target.m_20183_(), 5, 10, true);
		BlockPos second = waypoint(level, target.m_20183_(), 8, 14, true);
		BlockPos retreat = waypoint(level, target.m_20183_(), 13, 20, true);
		if (first == null || second == null || retreat == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(first, null, WatcherEntity.RoutineAction.LOOK_AROUND,
						52, Items.f_42000_, Items.f_42740_, WatcherEntity.RoutineMovement.SNEAK),
				step(first, first.m_7495_(), WatcherEntity.RoutineAction.PLACE,
						34, Items.f_41870_, Items.f_42000_, WatcherEntity.RoutineMovement.SNEAK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.PANIC,
						48, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SNEAK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.BLOCK,
						38, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SNEAK),
				step(retreat, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42000_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FLEE, true, 0);
	}

	/**
	 * Stands beside a block in the f_13061_ or f_144267_ tags, mines briefly, then eats, drinks
	 * and checks inventory in place before walking out. It is also spawnWorkstationCircuit's
	 * underground fallback when no station is found.
	 */
	private static boolean spawnMinerBreak(ServerLevel level, ServerPlayer target) {
		BlockPos wall = nearbyBlock(level, target.m_20183_(), 16, 7, state ->
				state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_));
		if (wall == null) return false;
		BlockPos work = standBeside(level, wall);
		BlockPos exit = waypoint(level, target.m_20183_(), 11, 18, true);
		if (work == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(work, wall, WatcherEntity.RoutineAction.MINE,
						50, Items.f_42427_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(work, null, WatcherEntity.RoutineAction.EAT,
						52, Items.f_42406_, Items.f_42427_, WatcherEntity.RoutineMovement.WALK),
				step(work, null, WatcherEntity.RoutineAction.DRINK,
						42, Items.f_42589_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(work, work, WatcherEntity.RoutineAction.INVENTORY,
						38, Items.f_42413_, Items.f_42427_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42427_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, true, 0);
	}

	/**
	 * Staged confusion: sprint to a first point and look around, PANIC toward the target, move to
	 * a second point to check inventory, signal, then sprint off. The two points come from
	 * overlapping bands (5–9 and 6–12 from the target), so they can end up close together.
	 */
	private static boolean spawnLostMiner(ServerLevel level, ServerPlayer target) {
		BlockPos wrong = waypoint(level, target.m_20183_(), 5, 9, true);
		BlockPos correction = waypoint(level, target.m_20183_(), 6, 12, true);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 20, true);
		if (wrong == null || correction == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(wrong, null, WatcherEntity.RoutineAction.LOOK_AROUND,
						48, Items.f_42522_, Items.f_42000_, WatcherEntity.RoutineMovement.SPRINT),
				step(wrong, target.m_20183_(), WatcherEntity.RoutineAction.PANIC,
						40, Items.f_42522_, Items.f_42427_, WatcherEntity.RoutineMovement.WALK),
				step(correction, null, WatcherEntity.RoutineAction.INVENTORY,
						42, Items.f_42676_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(correction, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL,
						38, Items.f_42000_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42522_, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, true, 0);
	}

	/**
	 * Underground routine for family 8 and spawnRailInspection's fallback when no rail is sampled:
	 * torch the block below a marker, check inventory there, then sneak to a check point, look
	 * around and signal toward the target.
	 */
	private static boolean spawnTunnelMarker(ServerLevel level, ServerPlayer target) {
		BlockPos marker = waypoint(level, target.m_20183_(), 5, 11, true);
		BlockPos check = waypoint(level, target.m_20183_(), 8, 14, true);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 20, true);
		if (marker == null || check == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(marker, marker.m_7495_(), WatcherEntity.RoutineAction.TORCH,
						38, Items.f_42000_, Items.f_42427_, WatcherEntity.RoutineMovement.WALK),
				step(marker, marker, WatcherEntity.RoutineAction.INVENTORY,
						40, Items.f_42614_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(check, null, WatcherEntity.RoutineAction.LOOK_AROUND,
						46, Items.f_42522_, Items.f_42000_, WatcherEntity.RoutineMovement.SNEAK),
				step(check, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL,
						40, Items.f_42000_, Items.f_42522_, WatcherEntity.RoutineMovement.SNEAK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42000_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, true, 0);
	}

	/**
	 * Two actors stand on either side of a point 7–14 from the target and act toward each other:
	 * one signals, trades and checks inventory; the other waves, trades and eats. Each then leaves
	 * for its own exit drawn around the meeting point. The first two steps of both lists have
	 * matching durations (42 and 58 ticks).
	 */
	private static boolean spawnSocialMeetup(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos center = waypoint(level, target.m_20183_(), 7, 14, underground);
		if (center == null) return false;
		// A random horizontal direction sets the axis; meetA prefers that direction and meetB
		// prefers axis.m_122424_(), and standableNeighbor turns to other directions when the
		// preferred one has no standable spot.
		Direction axis = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
		BlockPos meetA = standableNeighbor(level, center, axis);
		BlockPos meetB = standableNeighbor(level, center, axis.m_122424_());
		BlockPos exitA = waypoint(level, center, 7, 13, underground);
		BlockPos exitB = waypoint(level, center, 8, 14, underground);
		if (meetA == null || meetB == null || exitA == null || exitB == null) return false;
		List<WatcherEntity.RoutineStep> first = List.of(
				step(meetA, meetB, WatcherEntity.RoutineAction.CROUCH_SIGNAL,
						42, Items.f_42406_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(meetA, meetB, WatcherEntity.RoutineAction.TRADE,
						58, Items.f_42406_, Items.f_42749_, WatcherEntity.RoutineMovement.WALK),
				step(meetA, meetB, WatcherEntity.RoutineAction.INVENTORY,
						38, Items.f_42676_, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(exitA, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42676_, null, WatcherEntity.RoutineMovement.WALK));
		List<WatcherEntity.RoutineStep> second = List.of(
				step(meetB, meetA, WatcherEntity.RoutineAction.WAVE,
						42, Items.f_42000_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(meetB, meetA, WatcherEntity.RoutineAction.TRADE,
						58, Items.f_42749_, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(meetB, meetA, WatcherEntity.RoutineAction.EAT,
						44, Items.f_42406_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(exitB, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42522_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnPair(level, target, first, second, underground,
				WatcherEntity.RoutineReaction.ACKNOWLEDGE);
	}

	/**
	 * Worker and helper: the worker stands beside a focus block and works it, then passes goods;
	 * the helper, on a neighboring spot, guards with BLOCK, places a torch focused on the worker
	 * and trades. Underground the focus is a block from the f_13061_ or f_144267_ tags; on the
	 * surface it is from the f_13106_ tag, a chest or a barrel.
	 */
	private static boolean spawnWorkPair(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos focus = nearbyBlock(level, target.m_20183_(), 18, 7, state -> underground
				? state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_)
				: state.m_204336_(BlockTags.f_13106_)
				|| state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
		if (focus == null) return false;
		BlockPos worker = standBeside(level, focus);
		if (worker == null) return false;
		Direction side = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
		BlockPos helper = standableNeighbor(level, worker, side);
		BlockPos exitA = waypoint(level, target.m_20183_(), 13, 20, underground);
		BlockPos exitB = waypoint(level, target.m_20183_(), 14, 21, underground);
		if (helper == null || exitA == null || exitB == null) return false;
		BlockState focusState = level.m_8055_(focus);
		// A storage job exists only on the surface with a chest or barrel; it swaps MINE for
		// CONTAINER and uses f_42406_ and f_42647_ instead of f_42386_ and f_41837_. Underground
		// the worker always mines with f_42385_ and gathers f_42413_.
		boolean storageJob = !underground && (focusState.m_60734_() instanceof ChestBlock
				|| focusState.m_60734_() instanceof BarrelBlock);
		Item tool = underground ? Items.f_42385_ : (storageJob ? Items.f_42406_ : Items.f_42386_);
		Item gathered = underground ? Items.f_42413_ : (storageJob ? Items.f_42647_ : Items.f_41837_);
		WatcherEntity.RoutineAction workAction = storageJob ? WatcherEntity.RoutineAction.CONTAINER
				: WatcherEntity.RoutineAction.MINE;
		List<WatcherEntity.RoutineStep> first = List.of(
				step(worker, focus, workAction,
						82, tool, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(worker, helper, WatcherEntity.RoutineAction.INVENTORY,
						42, gathered, tool, WatcherEntity.RoutineMovement.WALK),
				step(worker, helper, WatcherEntity.RoutineAction.TRADE,
						48, gathered, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(exitA, null, WatcherEntity.RoutineAction.WAIT,
						14, tool, null, WatcherEntity.RoutineMovement.WALK));
		List<WatcherEntity.RoutineStep> second = List.of(
				step(helper, worker, WatcherEntity.RoutineAction.BLOCK,
						58, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(helper, worker, WatcherEntity.RoutineAction.TORCH,
						38, Items.f_42000_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(helper, worker, WatcherEntity.RoutineAction.TRADE,
						48, Items.f_42406_, underground ? Items.f_42413_ : Items.f_42799_,
						WatcherEntity.RoutineMovement.WALK),
				step(exitB, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		return spawnPair(level, target, first, second, underground,
				WatcherEntity.RoutineReaction.FREEZE);
	}

	/**
	 * Needs live monsters in the target's box widened by 18; when none are found it delegates to
	 * the cautious caver or night patrol, so a hinted family 7 without monsters still yields a
	 * defensive scene.
	 */
	private static boolean spawnThreatResponse(ServerLevel level, ServerPlayer target, boolean underground) {
		List<Monster> threats = level.m_6443_(Monster.class,
				target.m_20191_().m_82400_(18.0D), LivingEntity::m_6084_);
		if (threats.isEmpty()) {
			return underground ? spawnCautiousCaver(level, target) : spawnNightPatrol(level, target);
		}
		// One monster is chosen at random, and its m_20183_ position is read once here and stored
		// in the PANIC, BLOCK and AIM steps.
		Monster threat = threats.get(level.f_46441_.m_188503_(threats.size()));
		BlockPos guard = waypoint(level, target.m_20183_(), 5, 10, underground);
		BlockPos retreat = waypoint(level, target.m_20183_(), 13, 20, underground);
		if (guard == null || retreat == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(guard, threat.m_20183_(), WatcherEntity.RoutineAction.PANIC,
						30, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT),
				step(guard, threat.m_20183_(), WatcherEntity.RoutineAction.BLOCK,
						48, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(guard, threat.m_20183_(), WatcherEntity.RoutineAction.AIM,
						52, Items.f_42411_, Items.f_42412_, WatcherEntity.RoutineMovement.WALK),
				step(guard, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL,
						34, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(retreat, null, WatcherEntity.RoutineAction.WAIT,
						14, Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FLEE, underground, 0);
	}

	/**
	 * Back-and-forth between three nearby spots. spotB (3–6) and spotC (2–5) are drawn around
	 * spotA rather than the target, so the pacing stays within a few blocks of the first spot. It
	 * is also spawnToolIndecision's fallback when no focus block is sampled.
	 */
	private static boolean spawnBoredPacing(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos spotA = waypoint(level, target.m_20183_(), 5, 9, underground);
		// spotB and spotC depend on spotA and are only searched when it exists; the joint null
		// check below covers all four.
		BlockPos spotB = spotA == null ? null : waypoint(level, spotA, 3, 6, underground);
		BlockPos spotC = spotA == null ? null : waypoint(level, spotA, 2, 5, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 21, underground);
		if (spotA == null || spotB == null || spotC == null || exit == null) return false;
		// Underground the idle item is f_42000_ and the tool f_42385_; on the surface f_42522_ and
		// f_42428_.
		Item idle = underground ? Items.f_42000_ : Items.f_42522_;
		Item tool = underground ? Items.f_42385_ : Items.f_42428_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(spotA, spotB, WatcherEntity.RoutineAction.WAIT, 18, idle, tool, WatcherEntity.RoutineMovement.WALK),
				step(spotB, spotA, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 28, idle, tool, WatcherEntity.RoutineMovement.SPRINT),
				step(spotA, spotC, WatcherEntity.RoutineAction.INVENTORY, 34, tool, idle, WatcherEntity.RoutineMovement.SPRINT),
				step(spotC, null, WatcherEntity.RoutineAction.LOOK_AROUND, 46, Items.f_42406_, idle, WatcherEntity.RoutineMovement.WALK),
				step(spotB, spotA, WatcherEntity.RoutineAction.WAIT, 14, idle, tool, WatcherEntity.RoutineMovement.SPRINT),
				step(spotA, spotB, WatcherEntity.RoutineAction.EAT, 38, Items.f_42406_, tool, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12, idle, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, underground, 0);
	}

	/**
	 * An origin near the target with two branches 4–8 and 4–9 around it: the actor visits branch
	 * A, returns to origin, tries branch B, returns again, then leaves for an exit 15–23 from the
	 * target. The third and fifth steps depend on the environment: underground a TORCH below
	 * branchA and a MINE below branchB, on the surface an AIM at the target and an INVENTORY.
	 */
	private static boolean spawnExplorationLoop(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos origin = waypoint(level, target.m_20183_(), 5, 9, underground);
		BlockPos branchA = origin == null ? null : waypoint(level, origin, 4, 8, underground);
		BlockPos branchB = origin == null ? null : waypoint(level, origin, 4, 9, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 15, 23, underground);
		if (origin == null || branchA == null || branchB == null || exit == null) return false;
		Item marker = underground ? Items.f_42000_ : Items.f_151059_;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		steps.add(step(origin, branchA, WatcherEntity.RoutineAction.INVENTORY, 32,
				Items.f_42676_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(branchA, null, WatcherEntity.RoutineAction.LOOK_AROUND, 38,
				marker, Items.f_42522_, WatcherEntity.RoutineMovement.SNEAK));
		if (underground) {
			steps.add(step(branchA, branchA.m_7495_(), WatcherEntity.RoutineAction.TORCH, 26,
					Items.f_42000_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK));
		} else {
			steps.add(step(branchA, target.m_20183_(), WatcherEntity.RoutineAction.AIM, 42,
					Items.f_151059_, Items.f_42676_, WatcherEntity.RoutineMovement.WALK));
		}
		steps.add(step(origin, branchB, WatcherEntity.RoutineAction.LOOK_AROUND, 24,
				Items.f_42522_, marker, WatcherEntity.RoutineMovement.SPRINT));
		steps.add(step(branchB, branchB.m_7495_(), underground
				? WatcherEntity.RoutineAction.MINE : WatcherEntity.RoutineAction.INVENTORY, 42,
				underground ? Items.f_42427_ : Items.f_42676_, marker,
				WatcherEntity.RoutineMovement.WALK));
		steps.add(step(origin, branchA, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 24,
				marker, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT));
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
				Items.f_42522_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, underground, 0);
	}

	/**
	 * Uses up to two blocks that pass isRoutineStation. The first is required; without it the
	 * miner break or the weather routine runs instead. A second one at least 4 from the first adds
	 * a sprint to it, an EAT facing back and a return, otherwise a single LOOK_AROUND toward the
	 * target fills that slot.
	 */
	private static boolean spawnWorkstationCircuit(ServerLevel level, ServerPlayer target, boolean underground) {
		Predicate<BlockState> stationPredicate = state ->
				isRoutineStation(state);
		BlockPos firstStation = nearbyBlock(level, target.m_20183_(), 20, 8, stationPredicate);
		if (firstStation == null) {
			return underground ? spawnMinerBreak(level, target) : spawnWeatherOrCampRoutine(level, target);
		}
		// The second search is 22 by 8, a little wider than the first, and the exclusion keeps the
		// same station from being picked twice.
		BlockPos secondStation = nearbyBlockExcept(level, target.m_20183_(), 22, 8, stationPredicate, firstStation, 4);
		BlockPos first = standBeside(level, firstStation);
		BlockPos second = secondStation == null ? null : standBeside(level, secondStation);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, underground);
		// A missing second station or standing spot is not a failure; only the first stand point
		// and the exit are required.
		if (first == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		steps.add(step(first, firstStation, stationAction(level.m_8055_(firstStation)), 54,
				stationItem(level.m_8055_(firstStation)), Items.f_42386_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(first, firstStation, WatcherEntity.RoutineAction.INVENTORY, 34,
				Items.f_42647_, Items.f_42416_, WatcherEntity.RoutineMovement.WALK));
		if (second != null) {
			steps.add(step(second, secondStation, stationAction(level.m_8055_(secondStation)), 52,
					stationItem(level.m_8055_(secondStation)), Items.f_42406_,
					WatcherEntity.RoutineMovement.SPRINT));
			steps.add(step(second, first, WatcherEntity.RoutineAction.EAT, 38,
					Items.f_42406_, Items.f_42386_, WatcherEntity.RoutineMovement.WALK));
			steps.add(step(first, second, WatcherEntity.RoutineAction.INVENTORY, 30,
					Items.f_42386_, Items.f_42647_, WatcherEntity.RoutineMovement.WALK));
		} else {
			steps.add(step(first, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 38,
					Items.f_42522_, Items.f_42406_, WatcherEntity.RoutineMovement.WALK));
		}
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT, 13,
				Items.f_42386_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, underground, 0);
	}

	/**
	 * Container trip: optional door open, CONTAINER and INVENTORY at a chest or barrel, an
	 * optional visit to another station, a second CONTAINER, a signal toward the target, optional
	 * door close, exit. The other station comes from isRoutineStation, so it can be another
	 * container at least 4 away. With no container found it becomes the workstation circuit, whose
	 * own fallbacks can lead on to the miner break or weather routine.
	 */
	private static boolean spawnStorageErrand(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos storage = nearbyBlock(level, target.m_20183_(), 20, 8, state ->
				state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock);
		if (storage == null) return spawnWorkstationCircuit(level, target, underground);
		BlockPos storageFeet = standBeside(level, storage);
		BlockPos workStation = nearbyBlockExcept(level, target.m_20183_(), 22, 8,
				BelievablePlayerRoutines::isRoutineStation, storage, 4);
		BlockPos workFeet = workStation == null ? null : standBeside(level, workStation);
		BlockPos door = nearbyBlock(level, target.m_20183_(), 15, 6, state ->
				state.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(state));
		BlockPos doorFeet = door == null ? null : standBeside(level, door);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, underground);
		// Only the container's stand point and the exit are required; the door and station steps
		// drop out when their spots are null.
		if (storageFeet == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		if (doorFeet != null) {
			steps.add(step(doorFeet, door, WatcherEntity.RoutineAction.OPEN_DOOR, 16,
					null, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		}
		steps.add(step(storageFeet, storage, WatcherEntity.RoutineAction.CONTAINER, 44,
				Items.f_42406_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(storageFeet, storage, WatcherEntity.RoutineAction.INVENTORY, 30,
				Items.f_42413_, Items.f_42647_, WatcherEntity.RoutineMovement.WALK));
		if (workFeet != null) {
			steps.add(step(workFeet, workStation, stationAction(level.m_8055_(workStation)), 54,
					stationItem(level.m_8055_(workStation)), Items.f_42413_,
					WatcherEntity.RoutineMovement.SPRINT));
		}
		steps.add(step(storageFeet, storage, WatcherEntity.RoutineAction.CONTAINER, 34,
				Items.f_42416_, Items.f_42406_, WatcherEntity.RoutineMovement.WALK));
		steps.add(step(storageFeet, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL, 22,
				Items.f_42406_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK));
		if (doorFeet != null) {
			steps.add(step(doorFeet, door, WatcherEntity.RoutineAction.CLOSE_DOOR, 16,
					null, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		}
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
				Items.f_42385_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, underground, 0);
	}

	/**
	 * Wrong-tool start: a short MINE holding the wrong item, an INVENTORY, a step back to a reset
	 * point 3–6 from the work spot, then a longer MINE (66 against 28 ticks) with the two items
	 * swapped between hands, a signal and a sprint out.
	 */
	private static boolean spawnToolIndecision(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos focus = nearbyBlock(level, target.m_20183_(), 18, 7, state -> underground
				? state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_)
				: state.m_204336_(BlockTags.f_13106_) || state.m_60734_() instanceof CropBlock);
		if (focus == null) return spawnBoredPacing(level, target, underground);
		BlockPos work = standBeside(level, focus);
		BlockPos reset = work == null ? null : waypoint(level, work, 3, 6, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 21, underground);
		if (work == null || reset == null || exit == null) return false;
		// The conditional groups as underground ? f_42385_ : (crop ? f_42387_ : f_42386_), with
		// the crop test reading the focus block again.
		Item correct = underground ? Items.f_42385_ : level.m_8055_(focus).m_60734_()
				instanceof CropBlock ? Items.f_42387_ : Items.f_42386_;
		Item wrong = underground ? Items.f_42384_ : Items.f_42427_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(work, focus, WatcherEntity.RoutineAction.MINE, 28, wrong, correct,
						WatcherEntity.RoutineMovement.WALK),
				step(work, focus, WatcherEntity.RoutineAction.INVENTORY, 38, wrong, correct,
						WatcherEntity.RoutineMovement.WALK),
				step(reset, work, WatcherEntity.RoutineAction.LOOK_AROUND, 24, correct, wrong,
						WatcherEntity.RoutineMovement.SPRINT),
				step(work, focus, WatcherEntity.RoutineAction.MINE, 66, correct, wrong,
						WatcherEntity.RoutineMovement.WALK),
				step(work, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL, 24,
						correct, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						correct, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, underground, 0);
	}

	/**
	 * Alternates BLOCK, AIM and signals between a left point and a right point drawn 4–7 around
	 * it, with a pause at a center 2–4 from left. No world search is done, so only standable
	 * ground is needed.
	 */
	private static boolean spawnPracticeRoutine(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos left = waypoint(level, target.m_20183_(), 5, 9, underground);
		BlockPos right = left == null ? null : waypoint(level, left, 4, 7, underground);
		BlockPos center = left == null ? null : waypoint(level, left, 2, 4, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, underground);
		if (left == null || right == null || center == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(left, right, WatcherEntity.RoutineAction.BLOCK, 30,
						Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(right, left, WatcherEntity.RoutineAction.AIM, 34,
						Items.f_42411_, Items.f_42412_, WatcherEntity.RoutineMovement.SPRINT),
				step(left, right, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 24,
						Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT),
				step(center, null, WatcherEntity.RoutineAction.LOOK_AROUND, 42,
						Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
				step(right, left, WatcherEntity.RoutineAction.BLOCK, 24,
						Items.f_42386_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT),
				step(left, right, WatcherEntity.RoutineAction.INVENTORY, 28,
						Items.f_42411_, Items.f_42383_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, underground, 0);
	}

	/**
	 * Underground rail routine: REPAIR at a rail found by registry path, an optional second rail
	 * at least 5 away for a look and another REPAIR, and a signal from the first rail toward the
	 * second. Both searches are random probes, so a rail the chooser sampled may be missed here,
	 * in which case spawnTunnelMarker runs.
	 */
	private static boolean spawnRailInspection(ServerLevel level, ServerPlayer target) {
		BlockPos rail = nearbyBlock(level, target.m_20183_(), 24, 8, state ->
				BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("rail"));
		if (rail == null) return spawnTunnelMarker(level, target);
		BlockPos first = standBeside(level, rail);
		BlockPos secondRail = nearbyBlockExcept(level, target.m_20183_(), 26, 8,
				state -> BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("rail"),
				rail, 5);
		BlockPos second = secondRail == null ? null : standBeside(level, secondRail);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 21, true);
		if (first == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = new ArrayList<>();
		steps.add(step(first, rail, WatcherEntity.RoutineAction.REPAIR, 46,
				Items.f_42385_, Items.f_42416_, WatcherEntity.RoutineMovement.SNEAK));
		steps.add(step(first, rail, WatcherEntity.RoutineAction.INVENTORY, 30,
				Items.f_42449_, Items.f_42416_, WatcherEntity.RoutineMovement.WALK));
		if (second != null) {
			steps.add(step(second, secondRail, WatcherEntity.RoutineAction.LOOK_AROUND, 34,
					Items.f_42000_, Items.f_42385_, WatcherEntity.RoutineMovement.SPRINT));
			steps.add(step(second, secondRail, WatcherEntity.RoutineAction.REPAIR, 38,
					Items.f_42385_, Items.f_41964_, WatcherEntity.RoutineMovement.SNEAK));
			steps.add(step(first, second, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 24,
					Items.f_42000_, Items.f_42449_, WatcherEntity.RoutineMovement.SPRINT));
		}
		steps.add(step(exit, null, WatcherEntity.RoutineAction.WAIT, 13,
				Items.f_42385_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, true, 0);
	}

	/**
	 * Surface survey: AIM toward the target from two points, the second farther out (10–18), a
	 * return point 2–5 from the first, and an exit at 17–25.
	 */
	private static boolean spawnLandmarkSurvey(ServerLevel level, ServerPlayer target) {
		BlockPos first = waypoint(level, target.m_20183_(), 7, 13, false);
		BlockPos second = waypoint(level, target.m_20183_(), 10, 18, false);
		BlockPos returnPoint = first == null ? null : waypoint(level, first, 2, 5, false);
		BlockPos exit = waypoint(level, target.m_20183_(), 17, 25, false);
		if (first == null || second == null || returnPoint == null || exit == null) return false;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(first, target.m_20183_(), WatcherEntity.RoutineAction.AIM, 54,
						Items.f_151059_, Items.f_42676_, WatcherEntity.RoutineMovement.WALK),
				step(first, second, WatcherEntity.RoutineAction.INVENTORY, 32,
						Items.f_42676_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(second, target.m_20183_(), WatcherEntity.RoutineAction.AIM, 46,
						Items.f_151059_, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(returnPoint, second, WatcherEntity.RoutineAction.LOOK_AROUND, 40,
						Items.f_42522_, Items.f_42676_, WatcherEntity.RoutineMovement.WALK),
				step(first, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL, 22,
						Items.f_42676_, Items.f_151059_, WatcherEntity.RoutineMovement.SPRINT),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						Items.f_42522_, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, false, 0);
	}

	/**
	 * Walks to a start point, waits facing a wrong point, turns back from it, checks inventory,
	 * looks toward the wrong point from a correction point, signals, then waits at the correction
	 * point facing the exit before sprinting there. wrong and correction are both drawn around
	 * start, at 5–9 and 4–8.
	 */
	private static boolean spawnDoubleBack(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos start = waypoint(level, target.m_20183_(), 5, 9, underground);
		BlockPos wrong = start == null ? null : waypoint(level, start, 5, 9, underground);
		BlockPos correction = start == null ? null : waypoint(level, start, 4, 8, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 22, underground);
		if (start == null || wrong == null || correction == null || exit == null) return false;
		Item hand = underground ? Items.f_42000_ : Items.f_42522_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(start, wrong, WatcherEntity.RoutineAction.WAIT, 15,
						hand, Items.f_42676_, WatcherEntity.RoutineMovement.WALK),
				step(wrong, start, WatcherEntity.RoutineAction.LOOK_AROUND, 32,
						Items.f_42522_, hand, WatcherEntity.RoutineMovement.SPRINT),
				step(start, correction, WatcherEntity.RoutineAction.INVENTORY, 28,
						Items.f_42676_, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(correction, wrong, WatcherEntity.RoutineAction.LOOK_AROUND, 26,
						hand, Items.f_42676_, WatcherEntity.RoutineMovement.WALK),
				step(start, correction, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 22,
						hand, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(correction, exit, WatcherEntity.RoutineAction.WAIT, 14,
						Items.f_42522_, hand, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						hand, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.BACK_AWAY, underground, 0);
	}

	/**
	 * Gear-up before leaving: inventory and eating at a prep point, a look from a check point
	 * toward the exit, a second inventory, a signal at the target, then a sprint to an exit 18–26
	 * away.
	 */
	private static boolean spawnPreparationAndDeparture(ServerLevel level, ServerPlayer target,
			boolean underground) {
		BlockPos prep = waypoint(level, target.m_20183_(), 5, 10, underground);
		BlockPos check = prep == null ? null : waypoint(level, prep, 3, 6, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 18, 26, underground);
		if (prep == null || check == null || exit == null) return false;
		Item tool = underground ? Items.f_42385_ : Items.f_42386_;
		Item utility = underground ? Items.f_42000_ : Items.f_42522_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(prep, check, WatcherEntity.RoutineAction.INVENTORY, 46, tool, utility,
						WatcherEntity.RoutineMovement.WALK),
				step(prep, null, WatcherEntity.RoutineAction.EAT, 44, Items.f_42580_, utility,
						WatcherEntity.RoutineMovement.WALK),
				step(check, exit, WatcherEntity.RoutineAction.LOOK_AROUND, 34, utility, Items.f_42676_,
						WatcherEntity.RoutineMovement.WALK),
				step(prep, check, WatcherEntity.RoutineAction.INVENTORY, 28, Items.f_42406_, tool,
						WatcherEntity.RoutineMovement.SPRINT),
				step(check, target.m_20183_(), WatcherEntity.RoutineAction.CROUCH_SIGNAL, 20,
						tool, utility, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12, tool, utility,
						WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, underground, 0);
	}

	/**
	 * Two actors on neighboring spots of a center 7–13 from the target trade a supply item
	 * (f_42413_ underground, f_42647_ on the surface). Each also steps aside to a point 3–6 from
	 * its own stand point, and they wave before leaving by exits 12–19 and 13–20 from the center.
	 * Like the social meetup it goes through spawnPair.
	 */
	private static boolean spawnSupplyHandoff(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos center = waypoint(level, target.m_20183_(), 7, 13, underground);
		if (center == null) return false;
		Direction axis = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
		BlockPos pointA = standableNeighbor(level, center, axis);
		BlockPos pointB = standableNeighbor(level, center, axis.m_122424_());
		BlockPos sideA = pointA == null ? null : waypoint(level, pointA, 3, 6, underground);
		BlockPos sideB = pointB == null ? null : waypoint(level, pointB, 3, 6, underground);
		BlockPos exitA = waypoint(level, center, 12, 19, underground);
		BlockPos exitB = waypoint(level, center, 13, 20, underground);
		// All six points must exist; a pair is never spawned with a position missing.
		if (pointA == null || pointB == null || sideA == null || sideB == null
				|| exitA == null || exitB == null) {
			return false;
		}
		Item supply = underground ? Items.f_42413_ : Items.f_42647_;
		List<WatcherEntity.RoutineStep> first = List.of(
				step(pointA, pointB, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 28,
						supply, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
				step(pointA, pointB, WatcherEntity.RoutineAction.TRADE, 46,
						supply, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(sideA, pointB, WatcherEntity.RoutineAction.INVENTORY, 28,
						Items.f_42385_, supply, WatcherEntity.RoutineMovement.SPRINT),
				step(pointA, pointB, WatcherEntity.RoutineAction.WAVE, 24,
						Items.f_42000_, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(exitA, null, WatcherEntity.RoutineAction.WAIT, 12,
						Items.f_42385_, null, WatcherEntity.RoutineMovement.SPRINT));
		List<WatcherEntity.RoutineStep> second = List.of(
				step(pointB, pointA, WatcherEntity.RoutineAction.WAVE, 28,
						Items.f_42406_, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(pointB, pointA, WatcherEntity.RoutineAction.TRADE, 46,
						Items.f_42406_, supply, WatcherEntity.RoutineMovement.WALK),
				step(sideB, pointA, WatcherEntity.RoutineAction.EAT, 38,
						Items.f_42406_, supply, WatcherEntity.RoutineMovement.WALK),
				step(pointB, sideA, WatcherEntity.RoutineAction.LOOK_AROUND, 30,
						Items.f_42522_, supply, WatcherEntity.RoutineMovement.SPRINT),
				step(exitB, null, WatcherEntity.RoutineAction.WAIT, 12,
						Items.f_42522_, null, WatcherEntity.RoutineMovement.WALK));
		return spawnPair(level, target, first, second, underground,
				WatcherEntity.RoutineReaction.ACKNOWLEDGE);
	}

	/**
	 * Four points drawn independently around the target (7–13, 10–17, 6–14, 13–21) are visited in
	 * the order A, B, C, A, D, B, each step facing the next point or the target, before the widest
	 * exit band here, 19–28.
	 */
	private static boolean spawnWideRoam(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos spotA = waypoint(level, target.m_20183_(), 7, 13, underground);
		BlockPos spotB = waypoint(level, target.m_20183_(), 10, 17, underground);
		BlockPos spotC = waypoint(level, target.m_20183_(), 6, 14, underground);
		BlockPos spotD = waypoint(level, target.m_20183_(), 13, 21, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 19, 28, underground);
		if (spotA == null || spotB == null || spotC == null || spotD == null || exit == null) return false;
		Item held = underground ? Items.f_42000_ : Items.f_42522_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(spotA, spotB, WatcherEntity.RoutineAction.LOOK_AROUND, 28,
						held, Items.f_42676_, WatcherEntity.RoutineMovement.WALK),
				step(spotB, spotC, WatcherEntity.RoutineAction.INVENTORY, 26,
						Items.f_42676_, held, WatcherEntity.RoutineMovement.SPRINT),
				step(spotC, spotA, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 22,
						held, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(spotA, spotD, WatcherEntity.RoutineAction.EAT, 38,
						Items.f_42406_, held, WatcherEntity.RoutineMovement.SPRINT),
				step(spotD, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 34,
						held, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(spotB, spotD, WatcherEntity.RoutineAction.WAIT, 14,
						held, null, WatcherEntity.RoutineMovement.SPRINT),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						held, null, WatcherEntity.RoutineMovement.WALK));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.FREEZE, underground, 0);
	}

	/**
	 * Fidgeting around a center 5–9 from the target, moving between it and side points 2–4 and 3–6
	 * away with sprints, signals and looks; the held item is f_42000_ underground and f_42398_ on
	 * the surface.
	 */
	private static boolean spawnIdleHabits(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos center = waypoint(level, target.m_20183_(), 5, 9, underground);
		BlockPos side = center == null ? null : waypoint(level, center, 2, 4, underground);
		BlockPos farSide = center == null ? null : waypoint(level, center, 3, 6, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 13, 20, underground);
		if (center == null || side == null || farSide == null || exit == null) return false;
		Item held = underground ? Items.f_42000_ : Items.f_42398_;
		List<WatcherEntity.RoutineStep> steps = List.of(
				step(center, side, WatcherEntity.RoutineAction.INVENTORY, 32,
						held, Items.f_42406_, WatcherEntity.RoutineMovement.WALK),
				step(side, center, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 24,
						Items.f_42406_, held, WatcherEntity.RoutineMovement.SPRINT),
				step(center, null, WatcherEntity.RoutineAction.LOOK_AROUND, 52,
						held, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(farSide, center, WatcherEntity.RoutineAction.WAIT, 14,
						held, Items.f_42522_, WatcherEntity.RoutineMovement.SPRINT),
				step(center, farSide, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 20,
						held, Items.f_42406_, WatcherEntity.RoutineMovement.SPRINT),
				step(side, center, WatcherEntity.RoutineAction.INVENTORY, 26,
						Items.f_42522_, held, WatcherEntity.RoutineMovement.WALK),
				step(center, null, WatcherEntity.RoutineAction.LOOK_AROUND, 34,
						held, Items.f_42522_, WatcherEntity.RoutineMovement.WALK),
				step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
						held, null, WatcherEntity.RoutineMovement.SPRINT));
		return spawnSingle(level, target, steps, WatcherEntity.RoutineReaction.ACKNOWLEDGE, underground, 0);
	}

	/**
	 * Twenty-four short scripts built from three fixed spots and optional nearby features. spotA,
	 * spotB and spotC are independent draws 5–10, 7–13 and 9–16 from the target. The station,
	 * door, resource and water searches are optional; each is cleared when no standing spot beside
	 * it exists, so a non-null feature always has a feet position, and stories without their
	 * feature substitute a spot or the block below one.
	 */
	private static boolean spawnHumanMicroStory(ServerLevel level, ServerPlayer target,
			boolean underground, int story) {
		BlockPos spotA = waypoint(level, target.m_20183_(), 5, 10, underground);
		BlockPos spotB = waypoint(level, target.m_20183_(), 7, 13, underground);
		BlockPos spotC = waypoint(level, target.m_20183_(), 9, 16, underground);
		BlockPos exit = waypoint(level, target.m_20183_(), 14, 23, underground);
		if (spotA == null || spotB == null || spotC == null || exit == null) return false;
		BlockPos station = nearbyBlock(level, target.m_20183_(), 18, 7,
				BelievablePlayerRoutines::isRoutineStation);
		BlockPos stationFeet = station == null ? null : standBeside(level, station);
		// Clearing station keeps it consistent with stationFeet, since later code tests station ==
		// null to choose both the stand point and the action.
		if (stationFeet == null) station = null;
		BlockPos door = nearbyBlock(level, target.m_20183_(), 18, 7,
				state -> state.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(state));
		BlockPos doorFeet = door == null ? null : standBeside(level, door);
		if (doorFeet == null) door = null;
		BlockPos resource = nearbyBlock(level, target.m_20183_(), 18, 7, state ->
				state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13061_)
						|| state.m_60734_() instanceof CropBlock);
		BlockPos resourceFeet = resource == null ? null : standBeside(level, resource);
		if (resourceFeet == null) resource = null;
		BlockPos water = nearbyBlock(level, target.m_20183_(), 18, 5,
				state -> state.m_60713_(Blocks.f_49990_));
		BlockPos waterFeet = water == null ? null : standBeside(level, water);
		if (waterFeet == null) water = null;
		// Shared defaults: commonBlock is f_42594_ underground and f_42647_ on the surface,
		// commonTool is f_42385_ or f_42386_.
		Item commonBlock = underground ? Items.f_42594_ : Items.f_42647_;
		Item commonTool = underground ? Items.f_42385_ : Items.f_42386_;
		// resourceTool matches the found resource through toolForState; without a resource it is
		// commonTool.
		Item resourceTool = resource == null ? commonTool : toolForState(level.m_8055_(resource));
		// trySpawn passes family − 21, already 0..23, so floorMod only changes values outside that
		// range: 25 gives story 1 and -1 gives 23.
		int storyIndex = Math.floorMod(story, 24);
		List<WatcherEntity.RoutineStep> steps;
		switch (storyIndex) {
			// Story 0 passes null for both hands in every step, so step() stores
			// ItemStack.f_41583_ throughout.
			case 0 -> steps = List.of(
					step(spotA, null, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 54,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotC, WatcherEntity.RoutineAction.LOOK_AROUND, 25,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, null, WatcherEntity.RoutineAction.INVENTORY, 38,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotB, WatcherEntity.RoutineAction.NOD, 22,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			// Story 1 places commonBlock on the block below spotA, shakes its head, then mines
			// that same block with commonTool.
			case 1 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.PLACE, 22,
							commonBlock, null, WatcherEntity.RoutineMovement.WALK),
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.SHAKE_HEAD, 24,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.MINE, 38,
							commonTool, commonBlock, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotA, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 28,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.WALK));
			// Without a station this story runs at spotB, uses INVENTORY and focuses on its own
			// stand point.
			case 2 -> {
				BlockPos work = stationFeet == null ? spotB : stationFeet;
				BlockPos focus = station == null ? work : station;
				WatcherEntity.RoutineAction use = station == null
						? WatcherEntity.RoutineAction.INVENTORY
						: stationAction(level.m_8055_(station));
				steps = List.of(
						step(spotA, null, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 28,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(work, focus, use, 42, null, null,
								WatcherEntity.RoutineMovement.SPRINT_JUMP),
						step(spotA, work, WatcherEntity.RoutineAction.NOD, 22,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(spotC, spotA, WatcherEntity.RoutineAction.INVENTORY, 30,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
			// Door story: open, step away, close, reconsider and open again. With no door both
			// entry and focus become spotA, so the door actions aim at a plain position.
			case 3 -> {
				BlockPos entry = doorFeet == null ? spotA : doorFeet;
				BlockPos focus = door == null ? entry : door;
				steps = List.of(
						step(entry, focus, WatcherEntity.RoutineAction.OPEN_DOOR, 24,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(spotB, entry, WatcherEntity.RoutineAction.WAIT, 22,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(entry, focus, WatcherEntity.RoutineAction.CLOSE_DOOR, 18,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(spotA, entry, WatcherEntity.RoutineAction.SHAKE_HEAD, 22,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(entry, focus, WatcherEntity.RoutineAction.OPEN_DOOR, 18,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
			case 4 -> steps = List.of(
					step(spotA, null, WatcherEntity.RoutineAction.USE_CANCEL, 58,
							Items.f_42406_, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(spotB, null, WatcherEntity.RoutineAction.EAT, 42,
							Items.f_42406_, null, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotB, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.WALK));
			case 5 -> steps = List.of(
					step(spotA, target.m_20183_(), WatcherEntity.RoutineAction.BLOCK, 38,
							Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
					step(spotB, target.m_20183_(), WatcherEntity.RoutineAction.SWING_AIR, 31,
							Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SNEAK),
					step(spotA, spotB, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 25,
							null, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotA, WatcherEntity.RoutineAction.NOD, 20,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			case 6 -> steps = List.of(
					step(spotA, spotC, WatcherEntity.RoutineAction.AIM, 48,
							Items.f_42411_, Items.f_42412_, WatcherEntity.RoutineMovement.WALK),
					step(spotA, spotC, WatcherEntity.RoutineAction.USE_CANCEL, 38,
							Items.f_42411_, Items.f_42412_, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotC, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 24,
							null, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotC, spotB, WatcherEntity.RoutineAction.SWING_AIR, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.WALK));
			// Resource story: mine holding f_42427_, scroll, a REPAIR holding f_42385_, then mine
			// again with resourceTool. Without a resource it works the block below spotA, and
			// resourceTool is then commonTool.
			case 7 -> {
				BlockPos work = resourceFeet == null ? spotA : resourceFeet;
				BlockPos focus = resource == null ? spotA.m_7495_() : resource;
				steps = List.of(
						step(work, focus, WatcherEntity.RoutineAction.MINE, 35,
								Items.f_42427_, null, WatcherEntity.RoutineMovement.WALK),
						step(work, null, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 36,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(work, focus, WatcherEntity.RoutineAction.REPAIR, 32,
								Items.f_42385_, null, WatcherEntity.RoutineMovement.WALK),
						step(work, focus, WatcherEntity.RoutineAction.MINE, 45,
								resourceTool, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
			case 8 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.TORCH, 24,
							Items.f_42000_, commonTool, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotA, WatcherEntity.RoutineAction.LOOK_AROUND, 26,
							commonTool, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotC.m_7495_(), WatcherEntity.RoutineAction.TORCH, 24,
							Items.f_42000_, commonTool, WatcherEntity.RoutineMovement.SPRINT),
					step(spotB, spotC, WatcherEntity.RoutineAction.SHAKE_HEAD, 20,
							null, Items.f_42000_, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							commonTool, null, WatcherEntity.RoutineMovement.WALK));
			case 9 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.LOOK_AROUND, 28,
							commonBlock, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotB, spotB.m_7495_(), WatcherEntity.RoutineAction.WAIT, 25,
							commonBlock, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotA, spotB, WatcherEntity.RoutineAction.SHAKE_HEAD, 20,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotA, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.WALK));
			// With no water that has a standing spot, the story works from spotA toward the block
			// below it.
			case 10 -> {
				BlockPos waterFocus = water == null ? spotA.m_7495_() : water;
				BlockPos waterWork = waterFeet == null ? spotA : waterFeet;
				steps = List.of(
						step(waterWork, waterFocus, WatcherEntity.RoutineAction.USE_CANCEL, 42,
								Items.f_42447_, null, WatcherEntity.RoutineMovement.WALK),
						step(waterWork, waterFocus, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 28,
								null, null, WatcherEntity.RoutineMovement.SNEAK),
						step(spotB, waterFocus, WatcherEntity.RoutineAction.LOOK_AROUND, 24,
								Items.f_42446_, null, WatcherEntity.RoutineMovement.WALK),
						step(spotC, spotB, WatcherEntity.RoutineAction.NOD, 20,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.WALK));
			}
			// Mine, pick up, then drop off at the station with its stationAction, or without one
			// use INVENTORY at spotB.
			case 11 -> {
				BlockPos work = resourceFeet == null ? spotA : resourceFeet;
				BlockPos focus = resource == null ? spotA.m_7495_() : resource;
				BlockPos drop = stationFeet == null ? spotB : stationFeet;
				BlockPos storage = station == null ? drop : station;
				steps = List.of(
						step(work, focus, WatcherEntity.RoutineAction.MINE, 46,
								resourceTool, null, WatcherEntity.RoutineMovement.WALK),
						step(work, focus, WatcherEntity.RoutineAction.PICKUP, 26,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(drop, storage, station == null ? WatcherEntity.RoutineAction.INVENTORY
								: stationAction(level.m_8055_(station)), 42,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(spotC, drop, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 24,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
			case 12 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.PLACE, 22,
							Items.f_42329_, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotA, WatcherEntity.RoutineAction.WAIT, 15,
							null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.DIG, 34,
							Items.f_42384_, null, WatcherEntity.RoutineMovement.SPRINT),
					step(spotA, spotB, WatcherEntity.RoutineAction.NOD, 20,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			// Holds the longest single step among the stories, a 92-tick WAIT at spotA before a
			// glance at the target.
			case 13 -> steps = List.of(
					step(spotA, null, WatcherEntity.RoutineAction.WAIT, 92,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotA, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 18,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotA, null, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 26,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotA, WatcherEntity.RoutineAction.JUMP, 28,
							null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			case 14 -> steps = List.of(
					step(spotA, spotB, WatcherEntity.RoutineAction.JUMP, 36,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotC, WatcherEntity.RoutineAction.JUMP, 30,
							null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
					step(spotC, spotA, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 20,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(spotA, spotC, WatcherEntity.RoutineAction.JUMP, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			case 15 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.PLACE, 22,
							commonBlock, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotB, spotB.m_7495_(), WatcherEntity.RoutineAction.PLACE, 22,
							commonBlock, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotC, spotB, WatcherEntity.RoutineAction.SHAKE_HEAD, 20,
							commonBlock, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotB, spotB.m_7495_(), WatcherEntity.RoutineAction.MINE, 34,
							commonTool, commonBlock, WatcherEntity.RoutineMovement.WALK),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							commonBlock, null, WatcherEntity.RoutineMovement.SPRINT));
			// Stories 16 to 19 spawn two actors and return directly from spawnPair with their own
			// reaction, so the storyIndex % 5 mapping below never applies to them.
			case 16 -> {
				BlockPos meeting = doorFeet == null ? spotA : doorFeet;
				BlockPos focus = door == null ? meeting : door;
				List<WatcherEntity.RoutineStep> first = List.of(
						step(meeting, focus, WatcherEntity.RoutineAction.OPEN_DOOR, 44,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(meeting, spotB, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 25,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(meeting, focus, WatcherEntity.RoutineAction.CLOSE_DOOR, 18,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				List<WatcherEntity.RoutineStep> second = List.of(
						step(spotB, meeting, WatcherEntity.RoutineAction.NOD, 24,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(meeting, focus, WatcherEntity.RoutineAction.WAIT, 20,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(spotC, meeting, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 26,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				return spawnPair(level, target, first, second, underground,
						WatcherEntity.RoutineReaction.ACKNOWLEDGE);
			}
			// One actor mines and picks up at the resource or below spotB while the other blocks
			// facing the target, then looks at the worker's spot.
			case 17 -> {
				BlockPos work = resourceFeet == null ? spotB : resourceFeet;
				BlockPos focus = resource == null ? spotB.m_7495_() : resource;
				List<WatcherEntity.RoutineStep> first = List.of(
						step(work, focus, WatcherEntity.RoutineAction.MINE, 58,
								resourceTool, null, WatcherEntity.RoutineMovement.WALK),
						step(work, focus, WatcherEntity.RoutineAction.PICKUP, 26,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				List<WatcherEntity.RoutineStep> second = List.of(
						step(spotA, target.m_20183_(), WatcherEntity.RoutineAction.BLOCK, 54,
								Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
						step(spotC, work, WatcherEntity.RoutineAction.LOOK_AROUND, 32,
								null, Items.f_42740_, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				return spawnPair(level, target, first, second, underground,
						WatcherEntity.RoutineReaction.FREEZE);
			}
			case 18 -> {
				List<WatcherEntity.RoutineStep> first = List.of(
						step(spotA, spotB, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 20,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(spotC, spotB, WatcherEntity.RoutineAction.JUMP, 26,
								null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				List<WatcherEntity.RoutineStep> second = List.of(
						step(spotB, spotA, WatcherEntity.RoutineAction.NOD, 22,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(spotC, spotA, WatcherEntity.RoutineAction.JUMP, 30,
								null, null, WatcherEntity.RoutineMovement.SPRINT),
						step(spotA, spotC, WatcherEntity.RoutineAction.SHAKE_HEAD, 22,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				return spawnPair(level, target, first, second, underground,
						WatcherEntity.RoutineReaction.ACKNOWLEDGE);
			}
			// firstTool reads the block under spotA when no resource exists, and secondTool always
			// reads the block under spotB, so each MINE holds a tool chosen for whatever block is
			// there.
			case 19 -> {
				BlockPos firstWork = resourceFeet == null ? spotA : resourceFeet;
				BlockPos firstFocus = resource == null ? spotA.m_7495_() : resource;
				Item firstTool = resource == null
						? toolForState(level.m_8055_(firstFocus)) : resourceTool;
				Item secondTool = toolForState(level.m_8055_(spotB.m_7495_()));
				List<WatcherEntity.RoutineStep> first = List.of(
						step(firstWork, firstFocus, WatcherEntity.RoutineAction.MINE, 48,
								firstTool, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
						step(spotB, spotB.m_7495_(), WatcherEntity.RoutineAction.MINE, 44,
								secondTool, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				List<WatcherEntity.RoutineStep> second = List.of(
						step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.TORCH, 24,
								Items.f_42000_, Items.f_42385_, WatcherEntity.RoutineMovement.WALK),
						step(spotC, spotC.m_7495_(), WatcherEntity.RoutineAction.TORCH, 24,
								Items.f_42000_, Items.f_42385_, WatcherEntity.RoutineMovement.SPRINT),
						step(spotB, spotA, WatcherEntity.RoutineAction.CROUCH_SIGNAL, 22,
								null, Items.f_42000_, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
				return spawnPair(level, target, first, second, underground,
						WatcherEntity.RoutineReaction.FREEZE);
			}
			// Pick up below spotA, scroll, shake head, then a TRADE holding f_42583_ toward spotB
			// with no second actor present.
			case 20 -> steps = List.of(
					step(spotA, spotA.m_7495_(), WatcherEntity.RoutineAction.PICKUP, 30,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotA, null, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 42,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotA, WatcherEntity.RoutineAction.SHAKE_HEAD, 22,
							null, null, WatcherEntity.RoutineMovement.SNEAK),
					step(spotC, spotB, WatcherEntity.RoutineAction.TRADE, 28,
							Items.f_42583_, null, WatcherEntity.RoutineMovement.WALK),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.SPRINT));
			// Held items depend on the environment: f_42583_ then f_42500_ underground, f_42405_
			// in both steps on the surface.
			case 21 -> steps = List.of(
					step(spotA, target.m_20183_(), WatcherEntity.RoutineAction.USE_CANCEL, 36,
							underground ? Items.f_42583_ : Items.f_42405_, null,
							WatcherEntity.RoutineMovement.WALK),
					step(spotB, spotA, WatcherEntity.RoutineAction.WAIT, 30,
							underground ? Items.f_42500_ : Items.f_42405_, null,
							WatcherEntity.RoutineMovement.SNEAK),
					step(spotA, target.m_20183_(), WatcherEntity.RoutineAction.NOD, 20,
							null, null, WatcherEntity.RoutineMovement.WALK),
					step(spotC, spotB, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 24,
							null, null, WatcherEntity.RoutineMovement.SPRINT),
					step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
							null, null, WatcherEntity.RoutineMovement.WALK));
			case 22 -> {
				BlockPos checkpoint = doorFeet == null ? spotB : doorFeet;
				BlockPos focus = door == null ? checkpoint : door;
				steps = List.of(
						step(spotA, checkpoint, WatcherEntity.RoutineAction.LOOK_AROUND, 30,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(checkpoint, focus, WatcherEntity.RoutineAction.OPEN_DOOR, 18,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(spotC, spotA, WatcherEntity.RoutineAction.BLOCK, 32,
								Items.f_42383_, Items.f_42740_, WatcherEntity.RoutineMovement.SPRINT),
						step(checkpoint, focus, WatcherEntity.RoutineAction.CLOSE_DOOR, 18,
								null, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
			// Story 23 is the only index without its own case, so it lands here: scroll, look at
			// the target holding a gathered item, drop off at a station or spotC, and eat.
			default -> {
				BlockPos drop = stationFeet == null ? spotC : stationFeet;
				BlockPos focus = station == null ? drop : station;
				steps = List.of(
						step(spotA, spotB, WatcherEntity.RoutineAction.HOTBAR_SCROLL, 28,
								null, null, WatcherEntity.RoutineMovement.SPRINT_JUMP),
						step(spotB, target.m_20183_(), WatcherEntity.RoutineAction.LOOK_AROUND, 24,
								underground ? Items.f_151050_ : Items.f_41837_, null,
								WatcherEntity.RoutineMovement.WALK),
						step(drop, focus, station == null ? WatcherEntity.RoutineAction.INVENTORY
								: stationAction(level.m_8055_(station)), 44,
								underground ? Items.f_151050_ : Items.f_41837_, Items.f_42406_,
								WatcherEntity.RoutineMovement.WALK),
						step(drop, null, WatcherEntity.RoutineAction.EAT, 38,
								Items.f_42406_, null, WatcherEntity.RoutineMovement.WALK),
						step(exit, null, WatcherEntity.RoutineAction.WAIT, 12,
								null, null, WatcherEntity.RoutineMovement.SPRINT));
			}
		}
		// Reaction cycles every five stories: 0 IGNORE, 1 ACKNOWLEDGE, 2 FREEZE, 3 BACK_AWAY, 4
		// FLEE. Example: story 7 gives 2, FREEZE; story 14 gives 4, FLEE; story 23 gives 3,
		// BACK_AWAY.
		WatcherEntity.RoutineReaction reaction = switch (storyIndex % 5) {
			case 0 -> WatcherEntity.RoutineReaction.IGNORE;
			case 1 -> WatcherEntity.RoutineReaction.ACKNOWLEDGE;
			case 2 -> WatcherEntity.RoutineReaction.FREEZE;
			case 3 -> WatcherEntity.RoutineReaction.BACK_AWAY;
			default -> WatcherEntity.RoutineReaction.FLEE;
		};
		return spawnSingle(level, target, steps, reaction, underground, 0);
	}

	/**
	 * Station test used by the workstation circuit, storage errand and micro stories: four
	 * specific blocks, any ChestBlock or BarrelBlock, or a registry path containing furnace or
	 * smoker. The path lookup is done for every tested state, before any of the checks.
	 */
	private static boolean isRoutineStation(BlockState state) {
		String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
		return state.m_60713_(Blocks.f_50091_) || state.m_60713_(Blocks.f_50679_)
				|| state.m_60713_(Blocks.f_50625_) || state.m_60713_(Blocks.f_50623_)
				|| state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock
				|| path.contains("furnace") || path.contains("smoker");
	}

	/**
	 * Checks container classes before the path text, so a chest or barrel always maps to
	 * CONTAINER; a furnace or smoker path gives FURNACE, and any other block gives CRAFT.
	 */
	private static WatcherEntity.RoutineAction stationAction(BlockState state) {
		String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
		if (state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof BarrelBlock) {
			return WatcherEntity.RoutineAction.CONTAINER;
		}
		if (path.contains("furnace") || path.contains("smoker")) {
			return WatcherEntity.RoutineAction.FURNACE;
		}
		return WatcherEntity.RoutineAction.CRAFT;
	}

	/**
	 * Held item derived from stationAction: FURNACE gives f_42413_, CONTAINER gives f_42406_, and
	 * CRAFT gives f_42647_.
	 */
	private static Item stationItem(BlockState state) {
		WatcherEntity.RoutineAction action = stationAction(state);
		if (action == WatcherEntity.RoutineAction.FURNACE) return Items.f_42413_;
		if (action == WatcherEntity.RoutineAction.CONTAINER) return Items.f_42406_;
		return Items.f_42647_;
	}

	/**
	 * Tests run in a fixed order and the first match wins, so a block in the f_13106_ tag gets
	 * f_42386_ even if its path contains dirt. Example: a path "coarse_dirt" outside the tested
	 * tags gives f_42384_; a path with none of the five words falls through to f_42385_.
	 */
	private static Item toolForState(BlockState state) {
		if (state.m_204336_(BlockTags.f_13106_)) return Items.f_42386_;
		if (state.m_60734_() instanceof CropBlock) return Items.f_42387_;
		if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_)) {
			return Items.f_42385_;
		}
		String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
		if (path.contains("dirt") || path.contains("grass") || path.contains("sand")
				|| path.contains("gravel") || path.contains("clay")) {
			return Items.f_42384_;
		}
		return Items.f_42385_;
	}

	/**
	 * Creates one actor through createActor, gives it the steps and reaction, and returns the
	 * result of m_7967_. Every call in this class passes identityIndex 0, so a single actor copies
	 * the first other player, or the target when no other player exists.
	 */
	private static boolean spawnSingle(
			ServerLevel level, ServerPlayer target, List<WatcherEntity.RoutineStep> steps,
			WatcherEntity.RoutineReaction reaction, boolean underground, int identityIndex
	) {
		WatcherEntity actor = createActor(level, target, underground, identityIndex);
		if (actor == null) return false;
		actor.setRoutine(target, steps, reaction);
		return level.m_7967_(actor);
	}

	/**
	 * Creates both actors before adding either, so a failure while creating or placing them leaves
	 * nothing in the level. With 0 or 1 actors nearby the pair brings the count to at most 3; with
	 * 2 already present the call returns false.
	 */
	private static boolean spawnPair(
			ServerLevel level, ServerPlayer target,
			List<WatcherEntity.RoutineStep> first, List<WatcherEntity.RoutineStep> second,
			boolean underground, WatcherEntity.RoutineReaction reaction
	) {
		// A two-character encounter may fill the crowd cap, but it must not exceed it.
		if (level.m_45976_(WatcherEntity.class, target.m_20191_().m_82400_(48.0D)).size() > 1) {
			return false;
		}
		WatcherEntity firstActor = createActor(level, target, underground, 0);
		WatcherEntity secondActor = createActor(level, target, underground, 1);
		if (firstActor == null || secondActor == null) return false;
		// Each actor picked its own hidden spawn, so they can land together; when the m_82557_
		// value is below 9.0 the second is moved +2.5 on x and −2.5 on z, keeping its m_146908_
		// value, and the m_45786_ check is repeated at the new spot.
		if (firstActor.m_20182_().m_82557_(secondActor.m_20182_()) < 9.0D) {
			secondActor.m_7678_(secondActor.m_20185_() + 2.5D, secondActor.m_20186_(),
					secondActor.m_20189_() - 2.5D, secondActor.m_146908_(), 0.0F);
			if (!level.m_45786_(secondActor)) return false;
		}
		// Both routines are set before either actor is added.
		firstActor.setRoutine(target, first, reaction);
		secondActor.setRoutine(target, second, reaction);
		if (!level.m_7967_(firstActor)) return false;
		// If the second m_7967_ fails, m_146870_ is called on the already-added first actor before
		// returning false, so the call never reports a half-spawned pair as success.
		if (!level.m_7967_(secondActor)) {
			firstActor.m_146870_();
			return false;
		}
		return true;
	}

	/**
	 * Builds, places and dresses one actor but does not add it to the level; callers set the
	 * routine and call m_7967_. It returns null when hiddenSpawn finds nothing, the type gives no
	 * entity, or the m_45786_ check fails at the chosen spot.
	 */
	private static WatcherEntity createActor(
			ServerLevel level, ServerPlayer target, boolean underground, int identityIndex
	) {
		BlockPos spawn = hiddenSpawn(level, target, underground);
		if (spawn == null) return null;
		WatcherEntity actor = MelroLor.WATCHER.get().m_20615_(level);
		if (actor == null) return null;
		actor.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D,
				target.m_146908_() + 180.0F, 0.0F);
		if (!level.m_45786_(actor)) return null;
		// Identity candidates are all players in the level except the target, compared by
		// m_20148_.
		List<ServerPlayer> identities = level.m_6907_().stream()
				.filter(player -> !player.m_20148_().equals(target.m_20148_())).toList();
		// Index 0 takes the first other player; index 1 needs at least two others, else it falls
		// back to the target. Examples: one other player with index 1 gives the target; three
		// others with index 1 give the second; no others gives the target for any index.
		ServerPlayer identity = identities.isEmpty() || identityIndex > 0 && identities.size() < 2
				? target : identities.get(Math.floorMod(identityIndex, identities.size()));
		// With no other players the second actor of a pair gets no mimic and the name "localhost",
		// while the armor below still comes from the target; the first actor in that case takes
		// the target's identity and name.
		if (identities.isEmpty() && identityIndex > 0) {
			actor.setMimicPlayer(null);
			actor.m_6593_(Component.m_237113_("localhost"));
		} else {
			actor.setMimicPlayer(identity.m_20148_());
			actor.m_6593_(Component.m_237113_(identity.m_36316_().getName()));
		}
		actor.m_20340_(true);
		// The four armor slots are filled from the chosen identity with m_41777_ of each slot's
		// stack, at spawn time only.
		for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
				EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
			actor.m_8061_(slot, identity.m_6844_(slot).m_41777_());
		}
		return actor;
	}

	/**
	 * Shorthand for RoutineStep that wraps Items in new ItemStacks; a null item becomes
	 * ItemStack.f_41583_, so RoutineStep never receives a null stack. focus may stay null, and
	 * ticks and movement pass through unchanged.
	 */
	private static WatcherEntity.RoutineStep step(
			BlockPos destination, BlockPos focus, WatcherEntity.RoutineAction action,
			int ticks, Item main, Item off, WatcherEntity.RoutineMovement movement
	) {
		return new WatcherEntity.RoutineStep(destination, focus, action, ticks,
				main == null ? ItemStack.f_41583_ : new ItemStack(main),
				off == null ? ItemStack.f_41583_ : new ItemStack(off), movement);
	}

	/**
	 * Three tests in order: more than 12 below m_5736_() is always underground; otherwise a true
	 * m_45527_ at the block above the feet means surface; otherwise it counts matching blocks in a
	 * 9×7×9 box of 567 positions and answers underground once 18 match, about 3% of the box,
	 * stopping the scan at that match.
	 */
	private static boolean isUnderground(ServerLevel level, BlockPos pos) {
		if (pos.m_123342_() < level.m_5736_() - 12) return true;
		if (level.m_45527_(pos.m_7494_())) return false;
		int naturalStone = 0;
		for (BlockPos sample : BlockPos.m_121940_(pos.m_7918_(-4, -3, -4), pos.m_7918_(4, 3, 4))) {
			BlockState state = level.m_8055_(sample);
			if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_)
					|| state.m_60713_(Blocks.f_152496_)) {
				naturalStone++;
				if (naturalStone >= 18) return true;
			}
		}
		return false;
	}

	/**
	 * Up to 80 draws at 7–17 from the target, vertical range 6 underground or 9 on the surface.
	 * The first standable spot that hasClearSight reports as blocked is returned at once.
	 * Otherwise the first visible spot with m_123331_ above 144 (12 × 12) is kept and returned
	 * after all attempts, and null when neither appears.
	 */
	private static BlockPos hiddenSpawn(ServerLevel level, ServerPlayer target, boolean underground) {
		BlockPos visibleFallback = null;
		for (int attempt = 0; attempt < 80; attempt++) {
			BlockPos feet = randomStandable(level, target.m_20183_(), 7, 17, underground ? 6 : 9);
			if (feet == null) continue;
			if (!hasClearSight(level, target, feet)) return feet;
			if (visibleFallback == null && feet.m_123331_(target.m_20183_()) > 144.0D) visibleFallback = feet;
		}
		return visibleFallback;
	}

	/**
	 * Up to 60 draws from randomStandable, returning the first hit or null. The vertical range is
	 * 6 underground and 9 on the surface, so surface routines accept larger height changes; center
	 * may be a previous waypoint rather than the target.
	 */
	private static BlockPos waypoint(ServerLevel level, BlockPos center, int minimumDistance,
			int maximumDistance, boolean underground) {
		for (int attempt = 0; attempt < 60; attempt++) {
			BlockPos feet = randomStandable(level, center, minimumDistance, maximumDistance, underground ? 6 : 9);
			if (feet != null) return feet;
		}
		return null;
	}

	/**
	 * Like waypoint but with 70 attempts and a fixed vertical range of 8, accepting only spots
	 * where m_45527_ is false at the head block.
	 */
	private static BlockPos coveredWaypoint(ServerLevel level, BlockPos center, int minimumDistance,
			int maximumDistance) {
		for (int attempt = 0; attempt < 70; attempt++) {
			BlockPos feet = randomStandable(level, center, minimumDistance, maximumDistance, 8);
			if (feet != null && !level.m_45527_(feet.m_7494_())) return feet;
		}
		return null;
	}

	/**
	 * One horizontal draw per call: a random angle, and a distance of minimumDistance plus
	 * m_188500_() times the span, where the span is at least 1. Example: bounds 5 and 10 with a
	 * draw of 0.5 give 7.5; bounds 4 and 4 still use a span of 1. The column is scanned from
	 * verticalRange above center down to verticalRange below, so the highest standable spot is
	 * returned.
	 */
	private static BlockPos randomStandable(ServerLevel level, BlockPos center, int minimumDistance,
			int maximumDistance, int verticalRange) {
		double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
		double distance = minimumDistance + level.f_46441_.m_188500_()
				* Math.max(1, maximumDistance - minimumDistance);
		// Example: center x 100, angle 0 and distance 7.5 give an x offset from 107.5 passed
		// through m_14107_.
		int x = Mth.m_14107_(center.m_123341_() + Math.cos(angle) * distance);
		int z = Mth.m_14107_(center.m_123343_() + Math.sin(angle) * distance);
		for (int offset = verticalRange; offset >= -verticalRange; offset--) {
			BlockPos feet = new BlockPos(x, center.m_123342_() + offset, z);
			if (isStandable(level, feet)) return feet.m_7949_();
		}
		return null;
	}

	/**
	 * Tries the preferred direction, then preferred.m_122427_(), preferred.m_122428_() and
	 * preferred.m_122424_(); in each it checks one block up, level, then one down, and the first
	 * match wins, at most 12 isStandable checks.
	 */
	private static BlockPos standableNeighbor(ServerLevel level, BlockPos center, Direction preferred) {
		Direction[] directions = {preferred, preferred.m_122427_(), preferred.m_122428_(), preferred.m_122424_()};
		for (Direction direction : directions) {
			for (int dy = 1; dy >= -1; dy--) {
				BlockPos feet = center.m_121945_(direction).m_7918_(0, dy, 0);
				if (isStandable(level, feet)) return feet.m_7949_();
			}
		}
		return null;
	}

	/**
	 * Stand point next to a block the actor will use: first the adjacent ring through
	 * standableNeighbor from a random start direction, then columns 2 and 3 blocks out in each
	 * horizontal direction, scanned from 2 above to 2 below. That is at most 12 + 40 = 52 checks,
	 * with null when nothing nearby qualifies.
	 */
	private static BlockPos standBeside(ServerLevel level, BlockPos focus) {
		Direction start = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
		BlockPos result = standableNeighbor(level, focus, start);
		if (result != null) return result;
		for (int radius = 2; radius <= 3; radius++) {
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				BlockPos column = focus.m_5484_(direction, radius);
				for (int dy = 2; dy >= -2; dy--) {
					BlockPos feet = column.m_7918_(0, dy, 0);
					if (isStandable(level, feet)) return feet.m_7949_();
				}
			}
		}
		return null;
	}

	/**
	 * Requires the position to pass m_46805_ and the m_6857_() border test, the feet and head
	 * cells to pass the fluid m_76178_ test and have an m_83281_ collision shape, and the floor
	 * block to pass m_60783_ for Direction.UP. Each failed test returns false at once.
	 */
	private static boolean isStandable(ServerLevel level, BlockPos feet) {
		if (!level.m_46805_(feet) || !level.m_6857_().m_61937_(feet)) return false;
		if (!level.m_6425_(feet).m_76178_() || !level.m_6425_(feet.m_7494_()).m_76178_()) return false;
		if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) return false;
		if (!level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) return false;
		BlockPos floor = feet.m_7495_();
		return level.m_8055_(floor).m_60783_(level, floor, Direction.UP);
	}

	/**
	 * Clips from the target's m_146892_ point to 1.1 above the m_82539_ point of the feet block,
	 * stopping on COLLIDER block shapes with fluids ignored; only a MISS counts as clear sight.
	 */
	private static boolean hasClearSight(ServerLevel level, ServerPlayer target, BlockPos feet) {
		Vec3 destination = Vec3.m_82539_(feet).m_82520_(0.0D, 1.1D, 0.0D);
		HitResult result = level.m_45547_(new ClipContext(target.m_146892_(), destination,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
		return result.m_6662_() == HitResult.Type.MISS;
	}

	/**
	 * Random probing rather than a full scan: 180 positions offset by m_188503_(2r+1) − r on each
	 * axis. For radius 18 and vertical 7 the box holds 37 × 15 × 37 = 20,535 cells, so a single
	 * small feature is often missed and two calls can disagree.
	 */
	private static BlockPos nearbyBlock(ServerLevel level, BlockPos center, int radius,
			int verticalRadius, Predicate<BlockState> predicate) {
		for (int attempt = 0; attempt < 180; attempt++) {
			BlockPos pos = center.m_7918_(level.f_46441_.m_188503_(radius * 2 + 1) - radius,
					level.f_46441_.m_188503_(verticalRadius * 2 + 1) - verticalRadius,
					level.f_46441_.m_188503_(radius * 2 + 1) - radius);
			// Positions failing m_46805_ are skipped without reading their state; a match is
			// returned through m_7949_.
			if (level.m_46805_(pos) && predicate.test(level.m_8055_(pos))) return pos.m_7949_();
		}
		return null;
	}

	/**
	 * Same probing with 220 attempts, also skipping any position near excluded, compared in
	 * squared units: a separation of 4 gives 16, so a candidate with m_123331_ of 15 is skipped
	 * and one of 16 is tested.
	 */
	private static BlockPos nearbyBlockExcept(ServerLevel level, BlockPos center, int radius,
			int verticalRadius, Predicate<BlockState> predicate,
			BlockPos excluded, int minimumSeparation) {
		double minimumDistanceSqr = minimumSeparation * minimumSeparation;
		for (int attempt = 0; attempt < 220; attempt++) {
			BlockPos pos = center.m_7918_(level.f_46441_.m_188503_(radius * 2 + 1) - radius,
					level.f_46441_.m_188503_(verticalRadius * 2 + 1) - verticalRadius,
					level.f_46441_.m_188503_(radius * 2 + 1) - radius);
			if (!level.m_46805_(pos) || pos.m_123331_(excluded) < minimumDistanceSqr) continue;
			if (predicate.test(level.m_8055_(pos))) return pos.m_7949_();
		}
		return null;
	}
}
