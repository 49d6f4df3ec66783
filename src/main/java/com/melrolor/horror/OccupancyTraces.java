/*
 * Builds small scenes that look like a player has been working near a chosen player, and later
 * changes two kinds of them. generate picks a scene kind from a list that depends on the phase and
 * steers away from kinds recently built for that player. Each builder looks for a spot with the
 * search helpers near the end (open surface, cave floor, water), writes its blocks there and
 * stocks any containers. The close-stage worksite and the workbench scene also add entries to
 * static pending lists, which tick checks on each call to reset a furnace or to restore a
 * workbench's earlier block. All of this state sits in static collections shared across levels, so
 * each pending entry records its dimension, and clearPending empties both pending lists.
 */
package com.melrolor.horror;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Small ordinary-looking remains: campfires, sloppy bases, incomplete paths,
 * odd shelters, readable signs, and worksites that do not behave exactly like
 * empty copies.
 */
public final class OccupancyTraces {
    /**
     * Per-player history of the scene kinds built most recently, oldest at the head; generate caps
     * it at eight. Entries are never removed here, and clearPending leaves this map as it is.
     */
    private static final Map<UUID, Deque<Integer>> RECENT_TRACES = new HashMap<>();

    /**
     * Holds no instance state; every member is static.
     */
    private OccupancyTraces() {}

    /**
     * Returns true as soon as one of up to four attempts builds a scene. Phase 0 or below offers
     * 18 kinds; phase 1 adds 2, 4, 11, 17, 22, 23, 25, 28 and 29, for 27; phase 2 adds 12, 13 and
     * 30, for 30; phase 3 and above adds 14, for all 31. The home position is used only by kind
     * 11, and by kind 0 from phase 3 on. The hotbar supplies the frame material and some chest
     * contents.
     */
    public static boolean generate(ServerPlayer player, int phase, BlockPos home, ItemStack[] hotbar) {
        ServerLevel level = player.m_284548_();
        // Later phases allow more kinds of traces.
        int[] allowed = phase <= 0 ? new int[]{0, 1, 3, 5, 6, 7, 8, 9, 10, 15, 16, 18, 19, 20, 21, 24, 26, 27}
                : phase == 1 ? new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29}
                : phase == 2 ? new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30}
                : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
        // Computed once, so every attempt in this call uses the same frame material.
        BlockState learned = learnedBuildingBlock(hotbar);
        // The first call for a player creates an empty history, and it stays even if every attempt
        // fails.
        Deque<Integer> recent = RECENT_TRACES.computeIfAbsent(player.m_20148_(), ignored -> new ArrayDeque<>());
        // Each failed attempt (no spot found, or too few blocks placed) moves on to a fresh pick
        // rather than retrying the same kind.
        for (int attempt = 0; attempt < 4; attempt++) {
            int pick = allowed[level.f_46441_.m_188503_(allowed.length)];
            // Draws again while the pick is in the history, at most 14 more times, so a recent
            // kind can still come through. At phase 0, with all eight recent kinds among the 18,
            // each draw repeats with chance 8/18, and all 15 draws do so about 5 times in a
            // million.
            for (int reroll = 0; reroll < 14 && recent.contains(pick); reroll++) pick = allowed[level.f_46441_.m_188503_(allowed.length)];
            // Kind 13 reuses the worksite builder with closeStage set. Any number without its own
            // case (30 at phase 2 and above) falls to the default builder.
            boolean ok = switch (pick) {
                // Before phase 3 a null target is passed, so the route runs in a random direction
                // instead of toward home.
                case 0 -> placeCaveTorchRoute(level, player, phase >= 3 ? home : null);
                case 1 -> placeRecentWorksite(level, player, hotbar, false);
                case 2 -> placeTemporaryShelter(level, player, learned, hotbar);
                case 3 -> carveHalfMinedVein(level, player);
                case 4 -> carveStairAndBranchMine(level, player);
                case 5 -> placeEscapePillar(level, player, learned);
                case 6 -> leaveBoat(level, player);
                case 7 -> plantRemoteCrops(level, player);
                case 8 -> placeColdCamp(level, player, hotbar);
                case 9 -> placeDoorAndLadder(level, player, learned);
                case 10 -> placeOrdinarySign(level, player);
                case 11 -> placeHomeboundTorchRoute(level, player, home);
                case 12 -> placeImitationWorksite(level, player, learned, hotbar);
                case 13 -> placeRecentWorksite(level, player, hotbar, true);
                case 14 -> placeVanishingWorkbench(level, player);
                case 15 -> placeSmithingCache(level, player);
                case 16 -> placeCookingCamp(level, player);
                case 17 -> placeBrewingNook(level, player);
                case 18 -> placeMapStation(level, player);
                case 19 -> placeLumberCamp(level, player);
                case 20 -> placeQuarryCache(level, player);
                case 21 -> placeFishingDock(level, player);
                case 22 -> placeRedstoneRig(level, player);
                case 23 -> placeScaffoldRepair(level, player, learned);
                case 24 -> placeCaveBarricade(level, player);
                case 25 -> placeAnimalPen(level, player);
                case 26 -> placeMinecartStop(level, player);
                case 27 -> placeRespawnCache(level, player, hotbar);
                case 28 -> placeIncompleteBridge(level, player, learned);
                case 29 -> placeStorageWall(level, player);
                default -> placeEnchantingNook(level, player);
            };
            // Only successful kinds go into the history, so a kind that failed stays fully
            // eligible next time.
            if (ok) {
                recent.addLast(pick);
                while (recent.size() > 8) recent.removeFirst();
                return true;
            }
        }
        // All four attempts failed; the history is left unchanged.
        return false;
    }

    /**
     * Furnaces from close-stage worksites that tick is still watching; each entry is removed once
     * it fires, expires or its block changes.
     */
    private static final List<PendingFurnace> PENDING_FURNACES = new ArrayList<>();
    /**
     * Workbenches from placeVanishingWorkbench that tick may later revert to the block they
     * replaced.
     */
    private static final List<PendingWorkbench> PENDING_WORKBENCHES = new ArrayList<>();
    /**
     * Each row is exactly four sign lines, with empty strings for unused lines; placeOrdinarySign
     * picks one of the eight rows at random.
     */
    private static final String[][] ORDINARY_SIGNS = {
            {"back soon", "", "", ""}, {"mine", "keep left", "", ""}, {"food at home", "need coal", "", ""},
            {"surface this way", "", "", ""}, {"finish roof", "bring glass", "", ""}, {"good cave", "come back", "", ""},
            {"temporary base", "", "", ""}, {"do not lose", "these coords", "", ""}
    };

    /**
     * Meant to be called for each level in turn. Entries from another dimension are skipped but
     * not removed, so they wait for the call with their own level. Furnaces are handled first,
     * then workbenches.
     */
    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<PendingFurnace> furnaceIterator = PENDING_FURNACES.iterator();
        while (furnaceIterator.hasNext()) {
            PendingFurnace pending = furnaceIterator.next();
            // Skipped without removal, so the entry stays for the call that passes its own level.
            if (pending.dimension != level.m_46472_()) continue;
            // Removed when m_46805_ is false for the spot or when the entry is more than 36,000
            // older than now. For example, an entry created at 1,000 goes on the first call where
            // now exceeds 37,000.
            if (!level.m_46805_(pending.pos) || now - pending.createdAt > 36_000L) { furnaceIterator.remove(); continue; }
            // If the block at the spot is no longer the one registered, the entry is dropped with
            // no further change.
            if (!level.m_8055_(pending.pos).m_60713_(Blocks.f_50094_)) { furnaceIterator.remove(); continue; }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(pending.target);
            // While the target is offline or in another level the entry just waits, though the
            // expiry check above still applies.
            if (player == null || player.m_9236_() != level) continue;
            // The target's m_20275_ to the furnace's block center; 100.0 is the square of 10.
            double distance = player.m_20275_(pending.pos.m_123341_() + 0.5D, pending.pos.m_123342_() + 0.5D, pending.pos.m_123343_() + 0.5D);
            if (distance > 100.0D) {
                BlockState state = level.m_8055_(pending.pos);
                // While the target stays beyond the threshold, the furnace keeps its f_61443_
                // property set to true, and it is set again if something cleared it. The entry
                // stays pending.
                if (state.m_61138_(BlockStateProperties.f_61443_) && !state.m_61143_(BlockStateProperties.f_61443_)) level.m_7731_(pending.pos, state.m_61124_(BlockStateProperties.f_61443_, true), 3);
                continue;
            }
            // Once the target is close, slots 0 and 1 are emptied and slot 2 is given three of
            // Items.f_42416_, replacing what the builder put there.
            if (level.m_7702_(pending.pos) instanceof AbstractFurnaceBlockEntity furnace) {
                furnace.m_6836_(0, ItemStack.f_41583_); furnace.m_6836_(1, ItemStack.f_41583_); furnace.m_6836_(2, new ItemStack(Items.f_42416_, 3)); furnace.m_6596_();
            }
            // The state is read again, then f_61443_ is set to false if the block has that
            // property.
            BlockState state = level.m_8055_(pending.pos);
            if (state.m_61138_(BlockStateProperties.f_61443_)) level.m_7731_(pending.pos, state.m_61124_(BlockStateProperties.f_61443_, false), 3);
            // Two sounds play at the furnace, one in the BLOCKS category and one in PLAYERS at a
            // higher pitch, with no source player passed.
            level.m_5594_(null, pending.pos, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.90f, 1.0f); level.m_5594_(null, pending.pos, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.35f, 1.45f);
            // The change happens only once; the entry is removed after it fires.
            furnaceIterator.remove();
        }
        Iterator<PendingWorkbench> tableIterator = PENDING_WORKBENCHES.iterator();
        while (tableIterator.hasNext()) {
            PendingWorkbench pending = tableIterator.next();
            if (pending.dimension != level.m_46472_()) continue;
            // Workbench entries last longer than furnaces: they expire once more than 48,000 older
            // than now.
            if (!level.m_46805_(pending.pos) || now - pending.createdAt > 48_000L) { tableIterator.remove(); continue; }
            if (!level.m_8055_(pending.pos).m_60713_(Blocks.f_50091_)) { tableIterator.remove(); continue; }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(pending.target);
            if (player == null || player.m_9236_() != level) continue;
            // 81.0 is the square of 9. The witnessed flag only ever goes from false to true, so
            // once the target has been this close it stays set even after they walk away.
            if (player.m_20275_(pending.pos.m_123341_() + 0.5D, pending.pos.m_123342_() + 0.5D, pending.pos.m_123343_() + 0.5D) <= 81.0D) pending.witnessed = true;
            // Nothing else happens until the target has come within that range at least once.
            if (!pending.witnessed) continue;
            // True when any entry of m_6907_ other than the target comes within 144.0 of the block
            // center, the square of 12.
            boolean verifierArrived = level.m_6907_().stream().filter(p -> !p.m_20148_().equals(pending.target))
                    .anyMatch(p -> p.m_20275_(pending.pos.m_123341_() + 0.5D, pending.pos.m_123342_() + 0.5D, pending.pos.m_123343_() + 0.5D) <= 144.0D);
            // Puts back the exact state recorded before the workbench was placed, then drops the
            // entry. If no one arrives, the entry only leaves through the 48,000 expiry.
            if (verifierArrived) { level.m_7731_(pending.pos, pending.originalState, 3); tableIterator.remove(); }
        }
    }

    /**
     * Empties both pending lists at once; the per-player history map is not touched.
     */
    static void clearPending() {
        PENDING_FURNACES.clear();
        PENDING_WORKBENCHES.clear();
    }

    /**
     * Holds everything tick needs to find a furnace and its target again: spot, target UUID,
     * creation time and dimension.
     */
    private record PendingFurnace(BlockPos pos, UUID target, long createdAt, ResourceKey<Level> dimension) {}
    /**
     * A class rather than a record because witnessed must change after creation; the other fields
     * are fixed in the constructor.
     */
    private static final class PendingWorkbench {
        private final BlockPos pos; private final UUID target; private final BlockState originalState; private final long createdAt; private final ResourceKey<Level> dimension; private boolean witnessed;
        private PendingWorkbench(BlockPos pos, UUID target, BlockState originalState, long createdAt, ResourceKey<Level> dimension) { this.pos = pos; this.target = target; this.originalState = originalState; this.createdAt = createdAt; this.dimension = dimension; }
    }

    /**
     * Starts on a cave floor 10 to 26 blocks from the player and steps up to nine times, each step
     * 2 or 3 blocks along one direction. At each step it looks for a floor within 3 blocks up or
     * down and places a torch above it if possible. It stops at the first step with no floor and
     * succeeds with at least two torches.
     */
    private static boolean placeCaveTorchRoute(ServerLevel level, ServerPlayer player, BlockPos target) {
        BlockPos start = findCaveFloor(level, player, 10, 26);
        if (start == null) return false;
        // With a target, the direction comes from Direction.m_122372_ of the horizontal offset
        // from the start to the target; otherwise one of the four horizontal directions is drawn
        // at random.
        Direction direction = target == null ? randomHorizontal(level) : Direction.m_122372_(target.m_123341_() - start.m_123341_(), 0.0F, target.m_123343_() - start.m_123343_());
        int torches = 0;
        BlockPos cursor = start;
        for (int i = 0; i < 9; i++) {
            // 2 plus a draw below 2 gives a step of 2 or 3, so nine steps reach 18 to 27 blocks
            // from the start.
            cursor = cursor.m_5484_(direction, 2 + level.f_46441_.m_188503_(2));
            BlockPos floor = findNearbyFloor(level, cursor, 3);
            if (floor == null) break;
            BlockPos torch = floor.m_7494_();
            BlockState torchState = Blocks.f_50081_.m_49966_();
            if (level.m_8055_(torch).m_60795_() && torchState.m_60710_(level, torch)) { level.m_7731_(torch, torchState, 3); torches++; }
            // The next step starts from the torch height, so the route follows the ground up and
            // down instead of staying at the start's level.
            cursor = torch;
        }
        return torches >= 2;
    }

    /**
     * Looks for a cave floor first and falls back to the surface, then builds in a line: bench in
     * the middle, furnace on one side and container on the other. closeStage decides whether the
     * furnace is left for tick to change later or is simply stocked.
     */
    private static boolean placeRecentWorksite(ServerLevel level, ServerPlayer player, ItemStack[] hotbar, boolean closeStage) {
        BlockPos center = findCaveFloor(level, player, 12, 30);
        if (center == null) center = findSurfaceAir(level, player, 22, 38);
        if (center == null) return false;
        // The finders return the floor block, so the scene is built one block above it.
        center = center.m_7494_();
        Direction side = randomHorizontal(level);
        BlockPos bench = center;
        BlockPos furnace = center.m_121945_(side);
        BlockPos chest = center.m_121945_(side.m_122424_());
        // All three spots are checked before anything is written, so a failure here leaves the
        // world untouched.
        if (!canPlace(level, bench) || !canPlace(level, furnace) || !canPlace(level, chest)) return false;
        level.m_7731_(bench, Blocks.f_50091_.m_49966_(), 3);
        BlockState litFurnace = Blocks.f_50094_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true);
        level.m_7731_(furnace, litFurnace, 3);
        level.m_7731_(chest, Blocks.f_50618_.m_49966_(), 3);
        if (level.m_7702_(furnace) instanceof AbstractFurnaceBlockEntity f) {
            if (closeStage) {
                // Close stage: only slot 1 gets an item, and the furnace is added to the pending
                // list so tick can later reset it when the target comes near.
                f.m_6836_(1, new ItemStack(Items.f_42414_)); PENDING_FURNACES.add(new PendingFurnace(furnace.m_7949_(), player.m_20148_(), level.m_46467_(), level.m_46472_()));
            } else {
                // Plain worksite: slots 0, 1 and 2 are all filled and nothing is registered.
                f.m_6836_(0, new ItemStack(Items.f_151050_, 2)); f.m_6836_(1, new ItemStack(Items.f_42413_, 2)); f.m_6836_(2, new ItemStack(Items.f_42416_));
            } f.m_6596_();
        }
        if (level.m_7702_(chest) instanceof Container container) fillSupplies(container, hotbar);
        // The sign goes two blocks out on the furnace's side. Its result is ignored, so a blocked
        // sign spot does not make the scene fail.
        placeSignAt(level, center.m_5484_(side, 2), new String[]{"used the last", "good pickaxe", "", ""});
        return true;
    }

    /**
     * Builds a 5 by 5 hut on the surface 30 to 52 blocks away, using the learned material, with a
     * doorway gap, gapped upper walls, half a roof and furnishings inside.
     */
    private static boolean placeTemporaryShelter(ServerLevel level, ServerPlayer player, BlockState frame, ItemStack[] hotbar) {
        BlockPos floor = findSurfaceAir(level, player, 30, 52);
        if (floor == null) return false;
        floor = floor.m_7494_();
        // The test covers 5 by 4 by 5 = 100 spots and allows up to 25 to be blocked. Blocks are
        // then written with no per-spot checks, so anything left in the footprint is replaced.
        if (!areaMostlyClear(level, floor.m_7918_(-2, 0, -2), 5, 4, 5)) return false;
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            level.m_7731_(floor.m_7918_(x, 0, z), frame, 3);
            // Only the outer ring gets walls. The spot at x = 0, z = -2 is skipped on both wall
            // rows, which leaves the doorway.
            if (Math.abs(x) == 2 || Math.abs(z) == 2) {
                if (x != 0 || z != -2) level.m_7731_(floor.m_7918_(x, 1, z), frame, 3);
                // The upper wall row has gaps. Java's % gives 0 only for even sums, including
                // negative ones: (2, 0) gets a block, while (-2, -1) gives -3 % 2 = -1 and stays
                // open.
                if ((x + z) % 2 == 0 && (x != 0 || z != -2)) level.m_7731_(floor.m_7918_(x, 2, z), frame, 3);
            }
        }
        // Only half of the roof is finished.
        for (int x = -2; x <= 0; x++) for (int z = -2; z <= 2; z++) level.m_7731_(floor.m_7918_(x, 3, z), frame, 3);
        // The furnishings sit one block up, inside the walls, and overwrite whatever is there; the
        // container at (-1, 1, 1) is stocked right after.
        level.m_7731_(floor.m_7918_(1, 1, 1), Blocks.f_50091_.m_49966_(), 3);
        level.m_7731_(floor.m_7918_(-1, 1, 1), Blocks.f_50618_.m_49966_(), 3);
        level.m_7731_(floor.m_7918_(0, 1, 0), Blocks.f_50108_.m_49966_(), 3);
        level.m_7731_(floor.m_7918_(0, 1, 1), Blocks.f_50041_.m_49966_(), 3);
        if (level.m_7702_(floor.m_7918_(-1, 1, 1)) instanceof Container container) fillSupplies(container, hotbar);
        // Sign near the doorway corner; its result is ignored.
        placeSignAt(level, floor.m_7918_(1, 1, -1), new String[]{"temporary base", "finish roof", "", ""});
        return true;
    }

    /**
     * Finds a cave floor 12 to 28 blocks away and a wall beside the feet that can be carved two
     * high. It cuts a short stepped opening into that wall, needs at least three of the six spots
     * carved, then caps the top of the cut and tries a torch at the feet.
     */
    private static boolean carveHalfMinedVein(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findCaveFloor(level, player, 12, 28);
        if (floor == null) return false;
        Direction side = findStoneWall(level, floor.m_7494_());
        if (side == null) return false;
        BlockPos face = floor.m_7494_().m_121945_(side);
        int carved = 0;
        // The six spots: the face, the block above it, one block deeper and the block above that,
        // two blocks deep at the floor, and one deep at height 2. The last is the corner refilled
        // below.
        for (BlockPos open : new BlockPos[]{face, face.m_7494_(), face.m_121945_(side), face.m_121945_(side).m_7494_(), face.m_121945_(side).m_121945_(side), face.m_121945_(side).m_6630_(2)}) {
            if (canCarve(level, open)) { level.m_7731_(open, Blocks.f_50016_.m_49966_(), 3); carved++; }
        }
        if (carved < 3) return false;
        // Leave one ore block at the top of the cut.
        BlockPos corner = face.m_121945_(side).m_6630_(2);
        // The corner is written whether or not it was carved, with one of two blocks picked by a
        // random boolean.
        level.m_7731_(corner, level.f_46441_.m_188499_() ? Blocks.f_49997_.m_49966_() : Blocks.f_49996_.m_49966_(), 3);
        BlockPos torch = floor.m_7494_();
        // Only the torch's m_60710_ check is made; the feet spot was open when findCaveFloor
        // accepted it.
        if (Blocks.f_50081_.m_49966_().m_60710_(level, torch)) level.m_7731_(torch, Blocks.f_50081_.m_49966_(), 3);
        return true;
    }

    /**
     * From a cave floor 16 to 34 blocks away it digs a stairway ten steps into a wall, then a
     * five-block side branch from the bottom step. It succeeds with at least 12 of up to 40 carved
     * spots.
     */
    private static boolean carveStairAndBranchMine(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findCaveFloor(level, player, 16, 34);
        if (floor == null) return false;
        Direction side = findStoneWall(level, floor.m_7494_());
        if (side == null) return false;
        // branchStart always ends as the tenth step's base, because the loop always runs all ten
        // steps.
        int carved = 0; BlockPos branchStart = floor;
        for (int i = 1; i <= 10; i++) {
            // Each step goes one block further out and i / 3 blocks down: steps 1 and 2 stay
            // level, 3 to 5 drop 1, 6 to 8 drop 2, and 9 and 10 drop 3.
            BlockPos base = floor.m_5484_(side, i).m_6625_(i / 3);
            branchStart = base;
            // Each step opens three blocks of height. Spots that fail canCarve are left alone, so
            // later steps may pass through blocks that could not be carved.
            for (int y = 0; y <= 2; y++) { BlockPos open = base.m_6630_(y); if (canCarve(level, open)) { level.m_7731_(open, Blocks.f_50016_.m_49966_(), 3); carved++; } }
            // At steps 4 and 8 a Blocks.f_50652_ block goes into the side niche, but only if the
            // niche already passes m_60795_.
            if (i == 4 || i == 8) {
                BlockPos niche = base.m_121945_(side.m_122427_());
                if (level.m_8055_(niche).m_60795_()) level.m_7731_(niche, Blocks.f_50652_.m_49966_(), 3);
            }
        }
        Direction branch = side.m_122427_();
        // The branch is two high and runs in the same m_122427_ direction as the niches.
        for (int i = 1; i <= 5; i++) for (int y = 0; y <= 1; y++) {
            BlockPos open = branchStart.m_5484_(branch, i).m_6630_(y);
            if (canCarve(level, open)) { level.m_7731_(open, Blocks.f_50016_.m_49966_(), 3); carved++; }
        }
        return carved >= 12;
    }

    /**
     * Stacks a column of 4 to 7 blocks on the surface 20 to 42 blocks away. It uses the learned
     * material when isEarthOrStone accepts it, and Blocks.f_50652_ otherwise.
     */
    private static boolean placeEscapePillar(ServerLevel level, ServerPlayer player, BlockState material) {
        BlockPos air = findSurfaceAir(level, player, 20, 42);
        if (air == null) return false;
        BlockState block = isEarthOrStone(material) ? material : Blocks.f_50652_.m_49966_();
        // 4 plus a draw below 4, giving a height of 4 to 7.
        int height = 4 + level.f_46441_.m_188503_(4);
        // findSurfaceAir returns the ground block, so y = 1 is the first open spot above it.
        for (int y = 1; y <= height; y++) {
            BlockPos pos = air.m_6630_(y);
            // Stops at the first blocked spot and keeps what was already stacked. Blocked at y = 4
            // means three blocks are in place, so it returns true; blocked at y = 3 or lower
            // returns false, but the lower blocks still stay. No side block is added on an early
            // stop.
            if (!canPlace(level, pos)) return y > 3;
            level.m_7731_(pos, block, 3);
        }
        // One extra block beside the top of the pillar.
        level.m_7731_(air.m_6630_(height).m_121945_(randomHorizontal(level)), block, 3);
        return true;
    }

    /**
     * Makes up to 80 random tries 18 to 51 blocks away for a water block with an open spot above
     * at the top of the heightmap. The search runs like findWaterSurface, but with its own range
     * and try count.
     */
    private static boolean leaveBoat(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 80; attempt++) {
            // 18 plus a draw below 34 gives distances from 18 to 51.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D; int distance = 18 + level.f_46441_.m_188503_(34);
            int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance); int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); BlockPos water = new BlockPos(x, y - 1, z);
            if (!level.m_8055_(water).m_60713_(Blocks.f_49990_) || !level.m_8055_(water.m_7494_()).m_60795_()) continue;
            // If the entity can't be created it gives up at once, without using the remaining
            // tries.
            Boat boat = EntityType.f_20552_.m_20615_(level); if (boat == null) return false;
            // The boat is centered on the block, raised 0.15 above the heightmap top, given a
            // random yaw and an empty literal Component through m_6593_. The result is whatever
            // m_7967_ returns.
            boat.m_28464_(Boat.Type.OAK); boat.m_7678_(x + 0.5D, y + 0.15D, z + 0.5D, level.f_46441_.m_188501_() * 360.0f, 0.0f); boat.m_6593_(Component.m_237113_("")); return level.m_7967_(boat);
        }
        return false;
    }

    /**
     * Lays a 5 by 5 plot at ground level on the surface 34 to 60 blocks away: the center becomes
     * Blocks.f_49990_ and the other 24 cells get soil plus a crop. Success needs at least 10
     * planted cells.
     */
    private static boolean plantRemoteCrops(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceAir(level, player, 34, 60);
        if (center == null) return false;
        int planted = 0;
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos soil = center.m_7918_(x, 0, z); BlockPos plant = soil.m_7494_();
            // The center cell is replaced without any check.
            if (x == 0 && z == 0) { level.m_7731_(soil, Blocks.f_49990_.m_49966_(), 3); continue; }
            // The soil is replaced only when the spot above is free, but the soil cell itself is
            // not checked first.
            if (canPlace(level, plant)) {
                level.m_7731_(soil, Blocks.f_50093_.m_49966_(), 3);
                // A random f_61409_ value from 0 to 7 gives the crops mixed stages.
                int age = level.f_46441_.m_188503_(8);
                level.m_7731_(plant, Blocks.f_50092_.m_49966_().m_61124_(BlockStateProperties.f_61409_, age), 3);
                planted++;
            }
        }
        return planted >= 10;
    }

    /**
     * Surface first (24 to 46 blocks) and cave floor as fallback; puts a center block with
     * f_61443_ set to false, and may add a stocked container and a bench two blocks out. It always
     * adds two Blocks.f_49999_ blocks next to the center, and succeeds once the center spot is
     * free.
     */
    private static boolean placeColdCamp(ServerLevel level, ServerPlayer player, ItemStack[] hotbar) {
        BlockPos center = findSurfaceAir(level, player, 24, 46);
        if (center == null) center = findCaveFloor(level, player, 12, 28); if (center == null) return false; center = center.m_7494_();
        if (!canPlace(level, center)) return false;
        level.m_7731_(center, Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, false), 3);
        Direction direction = randomHorizontal(level);
        // The container goes two blocks along the random direction and the bench two blocks along
        // m_122427_ of it. Each is skipped alone if its spot is taken.
        BlockPos chest = center.m_5484_(direction, 2); BlockPos craft = center.m_5484_(direction.m_122427_(), 2);
        if (canPlace(level, chest)) { level.m_7731_(chest, Blocks.f_50618_.m_49966_(), 3); if (level.m_7702_(chest) instanceof Container c) fillSupplies(c, hotbar); }
        if (canPlace(level, craft)) level.m_7731_(craft, Blocks.f_50091_.m_49966_(), 3);
        // These two blocks sit beside the center on the opposite and m_122428_ sides, and
        // overwrite whatever is there.
        level.m_7731_(center.m_121945_(direction.m_122424_()), Blocks.f_49999_.m_49966_(), 3); level.m_7731_(center.m_121945_(direction.m_122428_()), Blocks.f_49999_.m_49966_(), 3);
        return true;
    }

    /**
     * Builds a wall segment three wide with a door in it, plus a separate wall column with
     * ladders. Nothing is checked except the ladder spots, so it returns true whenever a surface
     * spot is found, overwriting anything in the way.
     */
    private static boolean placeDoorAndLadder(ServerLevel level, ServerPlayer player, BlockState frame) {
        BlockPos floor = findSurfaceAir(level, player, 22, 44);
        if (floor == null) return false;
        // The material is the learned block when isEarthOrStone accepts it, otherwise
        // Blocks.f_50652_. Building starts one block above the ground.
        BlockState block = isEarthOrStone(frame) ? frame : Blocks.f_50652_.m_49966_(); floor = floor.m_7494_();
        Direction facing = randomHorizontal(level);
        // Columns at -1 and +1 across the facing get three blocks each; the middle column gets
        // only the top block, and the door fills the two spots below it.
        for (int side = -1; side <= 1; side++) {
            BlockPos c = floor.m_5484_(facing.m_122427_(), side);
            if (side == 0) { level.m_7731_(c.m_6630_(2), block, 3); continue; } // only the block above the doorway
            level.m_7731_(c, block, 3); level.m_7731_(c.m_7494_(), block, 3); level.m_7731_(c.m_6630_(2), block, 3);
        }
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        // The door goes in as two states, lower half at the floor and upper half above it, both
        // using the same facing.
        level.m_7731_(floor, door, 3); level.m_7731_(floor.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // The ladder column is three blocks sideways, one spot past the wall's edge column, and is
        // four blocks tall.
        BlockPos ladderWall = floor.m_5484_(facing.m_122427_(), 3);
        for (int y = 0; y < 4; y++) {
            level.m_7731_(ladderWall.m_6630_(y), block, 3);
            BlockPos ladder = ladderWall.m_121945_(facing).m_6630_(y);
            // Each ladder sits one block toward the facing from its wall block, with the
            // LadderBlock facing property set to that same direction.
            BlockState ladderState = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, facing);
            if (canPlace(level, ladder)) level.m_7731_(ladder, ladderState, 3);
        }
        return true;
    }


    /**
     * Cave floor first (10 to 30 blocks), then surface (20 to 42); the sign goes one block above
     * the floor and its result is the scene's result.
     */
    private static boolean placeOrdinarySign(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findCaveFloor(level, player, 10, 30);
        if (floor == null) floor = findSurfaceAir(level, player, 20, 42); if (floor == null) return false;
        String[] lines = ORDINARY_SIGNS[level.f_46441_.m_188503_(ORDINARY_SIGNS.length)];
        return placeSignAt(level, floor.m_7494_(), lines);
    }

    /**
     * Without a target this falls back to a random cave torch route. With one, it tries seven
     * torches on the heightmap along a line toward the target and needs at least three.
     */
    private static boolean placeHomeboundTorchRoute(ServerLevel level, ServerPlayer player, BlockPos target) {
        if (target == null) return placeCaveTorchRoute(level, player, null);
        // The line starts on the far side of the player from the target, pushed out by 35% of
        // their offset. For example, a player at x = 100 with the target at x = 0 gives sx = 135.
        int torches = 0; double sx = player.m_20185_() + (player.m_20185_() - target.m_123341_()) * 0.35; double sz = player.m_20189_() + (player.m_20189_() - target.m_123343_()) * 0.35;
        for (int i = 0; i < 7; i++) {
            // t runs over 0, 1/7, … 6/7; each x and z comes from Mth.m_14139_ of t between the
            // start and the target coordinate, rounded down with Mth.m_14107_.
            double t = i / 7.0D; int x = Mth.m_14107_(Mth.m_14139_(t, sx, target.m_123341_())); int z = Mth.m_14107_(Mth.m_14139_(t, sz, target.m_123343_()));
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); BlockPos pos = new BlockPos(x, y, z); BlockState torch = Blocks.f_50081_.m_49966_();
            // The torch is placed at the heightmap top only if that spot passes m_60795_ and the
            // torch's m_60710_ check.
            if (level.m_8055_(pos).m_60795_() && torch.m_60710_(level, pos)) { level.m_7731_(pos, torch, 3); torches++; }
        }
        return torches >= 3;
    }

    /**
     * On the surface 28 to 50 blocks away, lays a seven-block row of the learned material along
     * the player's m_6350_ direction, with extra blocks on top at even steps. It adds a stocked
     * container to one side and a sign to the other, and succeeds once at least four row blocks
     * are placed.
     */
    private static boolean placeImitationWorksite(ServerLevel level, ServerPlayer player, BlockState frame, ItemStack[] hotbar) {
        BlockPos floor = findSurfaceAir(level, player, 28, 50); if (floor == null) return false; floor = floor.m_7494_();
        Direction direction = player.m_6350_(); int placed = 0;
        for (int i = 0; i < 7; i++) {
            BlockPos base = floor.m_5484_(direction, i);
            // The top block is added only at steps 0, 2, 4 and 6, and only above a base block
            // placed in this call.
            if (canPlace(level, base)) { level.m_7731_(base, frame, 3); placed++; if (i % 2 == 0 && canPlace(level, base.m_7494_())) level.m_7731_(base.m_7494_(), frame, 3); }
        }
        BlockPos chest = floor.m_5484_(direction.m_122427_(), 2); if (canPlace(level, chest)) { level.m_7731_(chest, Blocks.f_50618_.m_49966_(), 3); if (level.m_7702_(chest) instanceof Container c) fillSupplies(c, hotbar); }
        // The sign result is ignored; success depends only on the row count.
        placeSignAt(level, floor.m_5484_(direction.m_122428_(), 2), new String[]{"finish this", "later", "", ""});
        return placed >= 4;
    }

    /**
     * Puts a workbench one block above a cave floor (10 to 24 blocks away) or surface spot (18 to
     * 34), and registers it so tick can later put back what was there.
     */
    private static boolean placeVanishingWorkbench(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findCaveFloor(level, player, 10, 24); if (floor == null) floor = findSurfaceAir(level, player, 18, 34); if (floor == null) return false;
        BlockPos pos = floor.m_7494_(); if (!canPlace(level, pos)) return false;
        // The state before the workbench is saved first, because tick restores exactly this state.
        // It can be any state that canPlace accepted.
        BlockState original = level.m_8055_(pos); level.m_7731_(pos, Blocks.f_50091_.m_49966_(), 3);
        // Reverted once the target has seen it up close and another player comes near.
        PENDING_WORKBENCHES.add(new PendingWorkbench(pos.m_7949_(), player.m_20148_(), original, level.m_46467_(), level.m_46472_()));
        return true;
    }


    /**
     * On a surface spot (cave as fallback), places a bench that is one of two blocks at random,
     * another block beside it and a stocked container opposite. All three spots are checked before
     * anything is written.
     */
    private static boolean placeSmithingCache(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos bench = floor.m_7494_(); Direction side = randomHorizontal(level); BlockPos chest = bench.m_121945_(side.m_122424_());
        if (!canPlace(level, bench) || !canPlace(level, bench.m_121945_(side)) || !canPlace(level, chest)) return false;
        level.m_7731_(bench, level.f_46441_.m_188499_() ? Blocks.f_50625_.m_49966_() : Blocks.f_50322_.m_49966_(), 3);
        level.m_7731_(bench.m_121945_(side), Blocks.f_50623_.m_49966_(), 3);
        // The stack's m_41721_ is given 190 before it goes into the container.
        ItemStack damaged = new ItemStack(Items.f_42386_); damaged.m_41721_(190);
        placeBarrel(level, chest, damaged, new ItemStack(Items.f_42749_, 7), new ItemStack(Items.f_42413_, 2), new ItemStack(Items.f_42416_));
        return true;
    }

    /**
     * A three-block line: center block in default state, a second block two out on one side with
     * f_61443_ set to true and its three slots filled, and a stocked container two out the other
     * way. All three spots are checked first.
     */
    private static boolean placeCookingCamp(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos camp = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos smoker = camp.m_5484_(side, 2); BlockPos larder = camp.m_5484_(side.m_122424_(), 2);
        if (!canPlace(level, camp) || !canPlace(level, smoker) || !canPlace(level, larder)) return false;
        level.m_7731_(camp, Blocks.f_50683_.m_49966_(), 3);
        level.m_7731_(smoker, Blocks.f_50619_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true), 3);
        if (level.m_7702_(smoker) instanceof AbstractFurnaceBlockEntity furnace) {
            furnace.m_6836_(0, new ItemStack(Items.f_42581_, 2)); furnace.m_6836_(1, new ItemStack(Items.f_42413_, 2)); furnace.m_6836_(2, new ItemStack(Items.f_42582_)); furnace.m_6596_();
        }
        placeBarrel(level, larder, new ItemStack(Items.f_42399_, 2), new ItemStack(Items.f_42674_, 3), new ItemStack(Items.f_42486_, 2), new ItemStack(Items.f_42414_, 2));
        return true;
    }

    /**
     * Cave first, surface as fallback. The center block has the cauldron spot on one side, with
     * f_61418_ set to 2, and a five-stack container on the other, all checked first.
     */
    private static boolean placeBrewingNook(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, true); if (floor == null) return false;
        BlockPos stand = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos cauldron = stand.m_121945_(side); BlockPos storage = stand.m_121945_(side.m_122424_());
        if (!canPlace(level, stand) || !canPlace(level, cauldron) || !canPlace(level, storage)) return false;
        level.m_7731_(stand, Blocks.f_50255_.m_49966_(), 3);
        level.m_7731_(cauldron, Blocks.f_152476_.m_49966_().m_61124_(BlockStateProperties.f_61418_, 2), 3);
        placeBarrel(level, storage, new ItemStack(Items.f_42590_, 3), new ItemStack(Items.f_42588_), new ItemStack(Items.f_42501_, 2), new ItemStack(Items.f_42591_), new ItemStack(Items.f_42593_));
        return true;
    }

    /**
     * A table with one neighbor block and a five-stack container opposite, all checked first. The
     * sign goes two blocks along the same side, past the neighbor, and its result is ignored.
     */
    private static boolean placeMapStation(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos table = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos lectern = table.m_121945_(side); BlockPos trunk = table.m_121945_(side.m_122424_());
        if (!canPlace(level, table) || !canPlace(level, lectern) || !canPlace(level, trunk)) return false;
        level.m_7731_(table, Blocks.f_50621_.m_49966_(), 3); level.m_7731_(lectern, Blocks.f_50624_.m_49966_(), 3);
        placeBarrel(level, trunk, new ItemStack(Items.f_42516_, 9), new ItemStack(Items.f_42522_), new ItemStack(Items.f_42676_), new ItemStack(Items.f_42532_, 2), new ItemStack(Items.f_42402_));
        placeSignAt(level, table.m_5484_(side, 2), new String[]{"mapped north", "not the cave", "", ""});
        return true;
    }

    /**
     * Needs only the bench and container spots free. The four spots along the direction alternate
     * between Blocks.f_49999_ at odd steps and Blocks.f_50010_ at even steps, each placed if free.
     * Fewer than two of them gives false, but the bench and container stay, and generate then
     * tries another kind.
     */
    private static boolean placeLumberCamp(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos bench = floor.m_7494_(); Direction direction = randomHorizontal(level);
        BlockPos chest = bench.m_5484_(direction.m_122427_(), 2); if (!canPlace(level, bench) || !canPlace(level, chest)) return false;
        level.m_7731_(bench, Blocks.f_50091_.m_49966_(), 3); int logs = 0;
        for (int i = 1; i <= 4; i++) { BlockPos log = bench.m_5484_(direction, i); if (canPlace(level, log)) { level.m_7731_(log, i % 2 == 0 ? Blocks.f_50010_.m_49966_() : Blocks.f_49999_.m_49966_(), 3); logs++; } }
        ItemStack axe = new ItemStack(Items.f_42428_); axe.m_41721_(90);
        placeBarrel(level, chest, axe, new ItemStack(Items.f_42398_, 11), new ItemStack(Items.f_42799_, 3), new ItemStack(Items.f_42414_, 4));
        return logs >= 2;
    }

    /**
     * Cave first. The center block goes with a stocked container opposite; up to three blocks go
     * along the side, the third being Blocks.f_50334_. It returns true once the center and
     * container spots were free.
     */
    private static boolean placeQuarryCache(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, true); if (floor == null) return false;
        BlockPos bench = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos chest = bench.m_121945_(side.m_122424_()); if (!canPlace(level, bench) || !canPlace(level, chest)) return false;
        level.m_7731_(bench, Blocks.f_50679_.m_49966_(), 3);
        for (int i = 1; i <= 3; i++) { BlockPos stone = bench.m_5484_(side, i); if (canPlace(level, stone)) level.m_7731_(stone, i == 3 ? Blocks.f_50334_.m_49966_() : Blocks.f_50652_.m_49966_(), 3); }
        ItemStack pickaxe = new ItemStack(Items.f_42427_); pickaxe.m_41721_(95);
        placeBarrel(level, chest, pickaxe, new ItemStack(Items.f_42000_, 7), new ItemStack(Items.f_42413_, 3), new ItemStack(Items.f_42594_, 23));
        return true;
    }

    /**
     * Uses a water spot 20 to 55 blocks away. It lays six deck spots in a row starting right above
     * the water, with a rail one block to the m_122427_ side of each, and needs at least four deck
     * blocks. The first deck spot passed m_60795_ during the search, so it normally counts.
     */
    private static boolean placeFishingDock(ServerLevel level, ServerPlayer player) {
        BlockPos water = findWaterSurface(level, player, 20, 55); if (water == null) return false;
        Direction direction = randomHorizontal(level); Direction parallel = direction.m_122427_(); int built = 0;
        for (int i = 0; i < 6; i++) { BlockPos deck = water.m_7494_().m_5484_(direction, i); BlockPos rail = deck.m_121945_(parallel); if (canPlace(level, deck)) { level.m_7731_(deck, Blocks.f_50705_.m_49966_(), 3); built++; } if (canPlace(level, rail)) level.m_7731_(rail, Blocks.f_50398_.m_49966_(), 3); }
        // The container spot is two above the water and one to the side, directly on top of the
        // first rail spot; placeBarrel checks it again.
        BlockPos chest = water.m_6630_(2).m_121945_(parallel); if (canPlace(level, chest)) { ItemStack rod = new ItemStack(Items.f_42523_); rod.m_41721_(28); placeBarrel(level, chest, rod, new ItemStack(Items.f_42401_, 3), new ItemStack(Items.f_42526_, 2), new ItemStack(Items.f_42527_), new ItemStack(Items.f_42453_)); }
        return built >= 4;
    }

    /**
     * Center block, a neighbor with f_61443_ set to true, another opposite, and a container two
     * blocks along m_122427_. All four spots are checked first, so after that it always returns
     * true.
     */
    private static boolean placeRedstoneRig(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos redstone = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos lamp = redstone.m_121945_(side); BlockPos repeater = redstone.m_121945_(side.m_122424_()); BlockPos chest = redstone.m_5484_(side.m_122427_(), 2);
        if (!canPlace(level, redstone) || !canPlace(level, lamp) || !canPlace(level, repeater) || !canPlace(level, chest)) return false;
        level.m_7731_(redstone, Blocks.f_50330_.m_49966_(), 3);
        level.m_7731_(lamp, Blocks.f_50261_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true), 3);
        level.m_7731_(repeater, Blocks.f_50146_.m_49966_(), 3);
        placeBarrel(level, chest, new ItemStack(Items.f_42451_, 13), new ItemStack(Items.f_42350_, 2), new ItemStack(Items.f_42351_), new ItemStack(Items.f_41966_, 2), new ItemStack(Items.f_42416_));
        return true;
    }

    /**
     * Stacks up to five Blocks.f_50616_ upward from above the floor and stops at the first blocked
     * spot. It then patches up to three spots sideways with the learned material and adds a
     * container on the other side. Success needs at least three stacked blocks, but the patches
     * and container stay either way.
     */
    private static boolean placeScaffoldRepair(ServerLevel level, ServerPlayer player, BlockState frame) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        BlockPos start = floor.m_7494_(); int ladder = 0;
        for (int i = 0; i < 5; i++) { BlockPos pos = start.m_6630_(i); if (!canPlace(level, pos)) break; level.m_7731_(pos, Blocks.f_50616_.m_49966_(), 3); ladder++; }
        Direction side = randomHorizontal(level);
        for (int i = 1; i <= 3; i++) { BlockPos patch = start.m_5484_(side, i); if (canPlace(level, patch)) level.m_7731_(patch, frame, 3); }
        BlockPos chest = start.m_121945_(side.m_122424_()); if (canPlace(level, chest)) placeBarrel(level, chest, new ItemStack(Items.f_42340_, 7), new ItemStack(Items.f_41911_, 5), new ItemStack(Items.f_42401_, 3), new ItemStack(Items.f_42647_, 12));
        return ladder >= 3;
    }

    /**
     * Puts blocks at offsets -2, -1, 1 and 2 along a random direction above a cave floor, leaving
     * the center open. Even offsets get Blocks.f_50705_ with Blocks.f_50216_ on top, odd ones
     * Blocks.f_50132_; Java's % makes -2 even and -1 odd. Success needs three of the four low
     * blocks.
     */
    private static boolean placeCaveBarricade(ServerLevel level, ServerPlayer player) {
        BlockPos center = findCaveFloor(level, player, 14, 34); if (center == null) return false; Direction side = randomHorizontal(level); int pieces = 0;
        for (int i = -2; i <= 2; i++) { if (i == 0) continue; BlockPos low = center.m_7494_().m_5484_(side, i); if (canPlace(level, low)) { level.m_7731_(low, i % 2 == 0 ? Blocks.f_50705_.m_49966_() : Blocks.f_50132_.m_49966_(), 3); pieces++; } BlockPos high = low.m_7494_(); if (canPlace(level, high) && i % 2 == 0) level.m_7731_(high, Blocks.f_50216_.m_49966_(), 3); }
        BlockPos chest = center.m_7494_().m_5484_(side.m_122424_(), 2); if (canPlace(level, chest)) placeBarrel(level, chest, new ItemStack(Items.f_42412_, 11), new ItemStack(Items.f_42411_), new ItemStack(Items.f_42000_, 6), new ItemStack(Items.f_42406_, 2));
        return pieces >= 3;
    }

    /**
     * Fences the 16-spot ring of a 5 by 5 square one block above the ground, with Blocks.f_50192_
     * at (0, -2) and Blocks.f_50132_ elsewhere, each placed if free. Success needs nine ring
     * pieces. The two blocks inside are added whenever their spots are free.
     */
    private static boolean placeAnimalPen(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findSurfaceAir(level, player, 32, 58); if (floor == null) return false; BlockPos center = floor.m_7494_(); int frame = 0;
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) { if (Math.abs(x) != 2 && Math.abs(z) != 2) continue; BlockPos pos = center.m_7918_(x, 0, z); if (!canPlace(level, pos)) continue; if (x == 0 && z == -2) level.m_7731_(pos, Blocks.f_50192_.m_49966_(), 3); else level.m_7731_(pos, Blocks.f_50132_.m_49966_(), 3); frame++; }
        BlockPos hay = center.m_7918_(1, 0, 1); if (canPlace(level, hay)) level.m_7731_(hay, Blocks.f_50335_.m_49966_(), 3);
        BlockPos chest = center.m_7918_(-1, 0, 1); if (canPlace(level, chest)) placeBarrel(level, chest, new ItemStack(Items.f_42405_, 7), new ItemStack(Items.f_42619_, 5), new ItemStack(Items.f_42404_, 9), new ItemStack(Items.f_42655_));
        return frame >= 9;
    }

    /**
     * Seven track spots in a row above a cave floor, using Blocks.f_50030_ at the sixth and
     * Blocks.f_50156_ elsewhere. Each must be free and pass m_60710_. Success needs three, and the
     * container two blocks along m_122427_ is optional.
     */
    private static boolean placeMinecartStop(ServerLevel level, ServerPlayer player) {
        BlockPos floor = findCaveFloor(level, player, 12, 32); if (floor == null) return false; Direction direction = randomHorizontal(level); int rails = 0;
        for (int i = 0; i < 7; i++) { BlockPos pos = floor.m_7494_().m_5484_(direction, i); BlockState rail = i == 5 ? Blocks.f_50030_.m_49966_() : Blocks.f_50156_.m_49966_(); if (canPlace(level, pos) && rail.m_60710_(level, pos)) { level.m_7731_(pos, rail, 3); rails++; } }
        BlockPos chest = floor.m_7494_().m_5484_(direction.m_122427_(), 2); if (canPlace(level, chest)) placeBarrel(level, chest, new ItemStack(Items.f_41964_, 8), new ItemStack(Items.f_42449_), new ItemStack(Items.f_42385_), new ItemStack(Items.f_42000_, 9), new ItemStack(Items.f_42413_, 3));
        return rails >= 3;
    }

    /**
     * The same two-block pair the shelter uses, here at the floor spot and its side neighbor; both
     * must be free. The container and sign go two blocks to either side, each placed only if its
     * own check passes, and their results are ignored.
     */
    private static boolean placeRespawnCache(ServerLevel level, ServerPlayer player, ItemStack[] hotbar) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false; BlockPos bed = floor.m_7494_(); Direction side = randomHorizontal(level);
        if (!canPlace(level, bed) || !canPlace(level, bed.m_121945_(side))) return false; ItemStack sword = new ItemStack(Items.f_42383_); sword.m_41721_(180);
        level.m_7731_(bed, Blocks.f_50108_.m_49966_(), 3); level.m_7731_(bed.m_121945_(side), Blocks.f_50041_.m_49966_(), 3);
        BlockPos chest = bed.m_5484_(side.m_122427_(), 2);
        if (canPlace(level, chest)) placeBarrel(level, chest, sword, new ItemStack(Items.f_42740_), new ItemStack(Items.f_42406_, 4), new ItemStack(Items.f_42000_, 8), new ItemStack(Items.f_42463_));
        placeSignAt(level, bed.m_5484_(side.m_122428_(), 2), new String[]{"if i die", "use this one", "", ""});
        return true;
    }

    /**
     * Tries the four horizontal directions in order. Starting next to the ground block, so at
     * ground height, it extends up to eight blocks outward until blocked, with Blocks.f_50398_ at
     * steps 3 and 6 and the learned material elsewhere. It returns at the first run of four or
     * more; shorter runs stay and the next direction is tried.
     */
    private static boolean placeIncompleteBridge(ServerLevel level, ServerPlayer player, BlockState frame) {
        BlockPos floor = findSurfaceAir(level, player, 28, 55); if (floor == null) return false;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!canPlace(level, floor.m_121945_(direction))) continue; int length = 0;
            for (int i = 1; i <= 8; i++) { BlockPos pos = floor.m_5484_(direction, i); if (!canPlace(level, pos)) break; level.m_7731_(pos, i % 3 == 0 ? Blocks.f_50398_.m_49966_() : frame, 3); length++; }
            if (length >= 4) return true;
        }
        return false;
    }

    /**
     * Three containers in a row across the random direction: m_122428_ side, center and m_122427_
     * side. All three spots are checked before any are placed.
     */
    private static boolean placeStorageWall(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, false); if (floor == null) return false;
        Direction side = randomHorizontal(level); BlockPos center = floor.m_7494_(); BlockPos food = center.m_121945_(side.m_122428_()); BlockPos blocks = center; BlockPos tools = center.m_121945_(side.m_122427_());
        if (!canPlace(level, food) || !canPlace(level, blocks) || !canPlace(level, tools)) return false;
        placeBarrel(level, food, new ItemStack(Items.f_42406_, 3), new ItemStack(Items.f_42410_, 2), new ItemStack(Items.f_42580_, 2), new ItemStack(Items.f_42619_, 4));
        placeBarrel(level, blocks, new ItemStack(Items.f_42594_, 21), new ItemStack(Items.f_42329_, 17), new ItemStack(Items.f_42647_, 13), new ItemStack(Items.f_41904_, 5));
        ItemStack shovel = new ItemStack(Items.f_42384_); shovel.m_41721_(170);
        placeBarrel(level, tools, shovel, new ItemStack(Items.f_42427_), new ItemStack(Items.f_42000_, 12), new ItemStack(Items.f_42446_));
        return true;
    }

    /**
     * Cave first. The center block gets a Blocks.f_50078_ block two to each side and a container
     * two behind. All four spots are checked first.
     */
    private static boolean placeEnchantingNook(ServerLevel level, ServerPlayer player) {
        BlockPos floor = traceFloor(level, player, true); if (floor == null) return false;
        BlockPos table = floor.m_7494_(); Direction side = randomHorizontal(level);
        BlockPos books = table.m_5484_(side.m_122427_(), 2); BlockPos ink = table.m_5484_(side.m_122428_(), 2); BlockPos chest = table.m_5484_(side.m_122424_(), 2);
        if (!canPlace(level, table) || !canPlace(level, books) || !canPlace(level, ink) || !canPlace(level, chest)) return false;
        level.m_7731_(table, Blocks.f_50201_.m_49966_(), 3); level.m_7731_(books, Blocks.f_50078_.m_49966_(), 3); level.m_7731_(ink, Blocks.f_50078_.m_49966_(), 3);
        placeBarrel(level, chest, new ItemStack(Items.f_42534_, 7), new ItemStack(Items.f_42517_, 4), new ItemStack(Items.f_42612_, 2), new ItemStack(Items.f_42516_, 5));
        return true;
    }

    /**
     * Returns the floor or ground block from the preferred finder, or from the other finder if
     * that fails. Callers build one block above it; null means both searches failed.
     */
    private static BlockPos traceFloor(ServerLevel level, ServerPlayer player, boolean underground) {
        BlockPos primary = underground ? findCaveFloor(level, player, 12, 34) : findSurfaceAir(level, player, 24, 50);
        if (primary == null) primary = underground ? findSurfaceAir(level, player, 24, 50) : findCaveFloor(level, player, 12, 34);
        return primary;
    }

    /**
     * Up to 90 random tries. The distance is min plus a draw below max - min + 1, so 20 and 55
     * give 20 to 55; Math.max keeps that bound at least 1 when max is below min. It returns the
     * water block itself and, unlike the other finders, checks no nearby players.
     */
    private static BlockPos findWaterSurface(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 90; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D; int distance = minDistance + level.f_46441_.m_188503_(Math.max(1, maxDistance - minDistance + 1));
            int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance); int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); BlockPos water = new BlockPos(x, y - 1, z);
            if (level.m_8055_(water).m_60713_(Blocks.f_49990_) && level.m_8055_(water.m_7494_()).m_60795_()) return water;
        }
        return null;
    }

    /**
     * Places Blocks.f_50618_ if the spot is free and spreads the given stacks over slots 0, 2, 5,
     * 8 and so on up to 26. Five stacks land in slots 0, 2, 5, 8 and 11. Stacks past the tenth, or
     * aimed at slots beyond m_6643_, are skipped. It returns true even when no container is found
     * at the spot.
     */
    private static boolean placeBarrel(ServerLevel level, BlockPos pos, ItemStack... contents) {
        if (!canPlace(level, pos)) return false; level.m_7731_(pos, Blocks.f_50618_.m_49966_(), 3);
        if (level.m_7702_(pos) instanceof Container container) {
            int[] slots = {0, 2, 5, 8, 11, 14, 17, 20, 23, 26};
            // Each stack is passed through m_41777_ before it is stored.
            for (int i = 0; i < contents.length && i < slots.length; i++) if (slots[i] < container.m_6643_()) container.m_6836_(slots[i], contents[i].m_41777_());
            container.m_6596_();
        }
        return true;
    }

    /**
     * Up to 45 random tries. A column qualifies when the heightmap-top spot and the one above pass
     * canPlace and the block below has an m_60783_ UP face. No entry of m_6907_ may be within
     * 196.0 (the square of 14). It returns the block below the open spot: a heightmap top of 70
     * returns y = 69.
     */
    private static BlockPos findSurfaceAir(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 45; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D; int distance = minDistance + level.f_46441_.m_188503_(Math.max(1, maxDistance - minDistance + 1));
            int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance); int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            // m_46745_ is called with the candidate before any block at it is read.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); BlockPos air = new BlockPos(x, y, z); level.m_46745_(air);
            if (canPlace(level, air) && canPlace(level, air.m_7494_()) && level.m_8055_(air.m_7495_()).m_60783_(level, air.m_7495_(), Direction.UP) && level.m_6907_().stream().noneMatch(p -> p.m_20275_(x + 0.5D, y + 0.5D, z + 0.5D) < 196.0D)) return air.m_7495_();
        }
        return null;
    }

    /**
     * Up to 65 random tries. Each column is scanned from 6 above the player's y down to 10 below,
     * 17 levels, and the highest match wins. A match has two open spots, a solid UP face below,
     * m_45527_ false at the feet, and no entry of m_6907_ within 81.0 (the square of 9). It
     * returns the block under the feet.
     */
    private static BlockPos findCaveFloor(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 65; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D; int distance = minDistance + level.f_46441_.m_188503_(Math.max(1, maxDistance - minDistance + 1));
            int x = player.m_20183_().m_123341_() + Mth.m_14107_(Math.cos(angle) * distance); int z = player.m_20183_().m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            for (int yOffset = 6; yOffset >= -10; yOffset--) {
                BlockPos feet = new BlockPos(x, player.m_20183_().m_123342_() + yOffset, z); if (!level.m_46805_(feet)) level.m_46745_(feet);
                if (level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_() && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP) && !level.m_45527_(feet) && level.m_6907_().stream().noneMatch(p -> p.m_20275_(feet.m_123341_() + 0.5D, feet.m_123342_() + 0.5D, feet.m_123343_() + 0.5D) < 81.0D)) return feet.m_7495_();
            }
        }
        return null;
    }

    /**
     * Scans one column from radius above down to radius below, 7 levels for radius 3. It uses the
     * same two-open-over-solid test as findCaveFloor, without the m_45527_ or player checks, and
     * returns the block under the first match.
     */
    private static BlockPos findNearbyFloor(ServerLevel level, BlockPos around, int radius) {
        for (int y = radius; y >= -radius; y--) {
            BlockPos feet = around.m_7918_(0, y, 0);
            if (level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_() && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) return feet.m_7495_();
        }
        return null;
    }

    /**
     * Returns the first direction, in shuffled order, where both the block beside the feet and the
     * one above it pass the state-only canCarve. Block entities are not considered here. It
     * returns null when none of the four qualify.
     */
    private static Direction findStoneWall(ServerLevel level, BlockPos feet) {
        for (Direction direction : shuffledDirections(level)) {
            BlockState first = level.m_8055_(feet.m_121945_(direction)); BlockState second = level.m_8055_(feet.m_121945_(direction).m_7494_());
            if (canCarve(first) && canCarve(second)) return direction;
        }
        return null;
    }

    /**
     * The shuffle needs a java.util.Random, so one is seeded from the level's random source, tying
     * the order to that stream.
     */
    private static List<Direction> shuffledDirections(ServerLevel level) {
        List<Direction> out = new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
        Collections.shuffle(out, new Random(level.f_46441_.m_188505_())); return out;
    }

    private static Direction randomHorizontal(ServerLevel level) { return Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_); }
    /**
     * The free-spot test used by every builder: a state passing either m_60795_ or m_247087_.
     */
    private static boolean canPlace(ServerLevel level, BlockPos pos) { BlockState state = level.m_8055_(pos); return state.m_60795_() || state.m_247087_(); }
    /**
     * Spots holding a block entity are never carved, whatever their state.
     */
    private static boolean canCarve(ServerLevel level, BlockPos pos) { return level.m_7702_(pos) == null && canCarve(level.m_8055_(pos)); }
    /**
     * Carvable means in the BlockTags.f_13061_ tag or one of the five listed blocks.
     */
    private static boolean canCarve(BlockState state) { return state.m_204336_(BlockTags.f_13061_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_152496_) || state.m_60713_(Blocks.f_152497_) || state.m_60713_(Blocks.f_152537_); }
    /**
     * Allows as many blocked spots as one full width by depth layer: for 5 by 4 by 5 that is 25 of
     * 100.
     */
    private static boolean areaMostlyClear(ServerLevel level, BlockPos origin, int width, int height, int depth) { int blocked = 0; for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) for (int z = 0; z < depth; z++) if (!canPlace(level, origin.m_7918_(x, y, z))) blocked++; return blocked <= width * depth; }
    /**
     * Needs a free spot that passes the sign state's m_60710_. Builds front text from at most the
     * first four lines, stores it with m_276956_ and calls m_277031_ with true. It returns true
     * even if no sign entity turns up.
     */
    private static boolean placeSignAt(ServerLevel level, BlockPos pos, String[] lines) { if (!canPlace(level, pos)) return false; BlockState state = Blocks.f_50095_.m_49966_(); if (!state.m_60710_(level, pos)) return false; level.m_7731_(pos, state, 3); if (level.m_7702_(pos) instanceof SignBlockEntity sign) { SignText front = new SignText(); for (int i = 0; i < Math.min(4, lines.length); i++) front = front.m_276913_(i, Component.m_237113_(lines[i])); sign.m_276956_(front, true); sign.m_277031_(true); sign.m_6596_(); } return true; }

    /**
     * Writes slots 0, 2, 5, 8 and maybe 11, so the container needs at least twelve slots. Slot 0
     * gets Items.f_42385_ with m_41721_ set to 170 plus a draw below 40, giving 170 to 209, from a
     * new unseeded Random rather than the level's.
     */
    private static void fillSupplies(Container container, ItemStack[] hotbar) {
        ItemStack pick = new ItemStack(Items.f_42385_); pick.m_41721_(170 + new Random().nextInt(40));
        container.m_6836_(0, pick); container.m_6836_(2, new ItemStack(Items.f_42000_, 11)); container.m_6836_(5, new ItemStack(Items.f_42406_, 3)); container.m_6836_(8, new ItemStack(Items.f_42594_, 17));
        // Only the first non-empty BlockItem stack in the hotbar is copied, with its count set to
        // the smaller of 4 and m_41741_.
        if (hotbar != null) for (ItemStack stack : hotbar) if (stack != null && !stack.m_41619_() && stack.m_41720_() instanceof BlockItem) { ItemStack copy = stack.m_41777_(); copy.m_41764_(Math.min(4, copy.m_41741_())); container.m_6836_(11, copy); break; }
        container.m_6596_();
    }

    /**
     * The first hotbar block item whose block's m_7705_ string contains any of the five fragments
     * wins, in hotbar order, and its default state is returned. With no match, or a null hotbar,
     * Blocks.f_50741_ is used.
     */
    private static BlockState learnedBuildingBlock(ItemStack[] hotbar) {
        if (hotbar != null) for (ItemStack stack : hotbar) {
            if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof BlockItem item)) continue;
            String name = item.m_40614_().m_7705_();
            if (name.contains("planks") || name.contains("log") || name.contains("stone") || name.contains("brick") || name.contains("cobble")) return item.m_40614_().m_49966_();
        }
        return Blocks.f_50741_.m_49966_();
    }

    /**
     * Uses the same kind of substring test on the state's block string, with "dirt" added; the
     * pillar and door scenes use it to choose between the learned block and Blocks.f_50652_.
     */
    private static boolean isEarthOrStone(BlockState state) { String id = state.m_60734_().m_7705_(); return id.contains("stone") || id.contains("cobble") || id.contains("dirt") || id.contains("brick") || id.contains("planks") || id.contains("log"); }
}
