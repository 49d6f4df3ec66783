/*
 * Runs three per-player encounters from the end of each server level tick: switching a nearby
 * closed door, trapdoor or fence gate, swapping a block near a often-visited spot for its partner
 * in SAFE_CORRUPTIONS, and steering an owned TamableAnimal away from a point. Each encounter has a
 * due time per player in Cooldowns, saved with the corruption list in one UneaseData reached
 * through the overworld, so every dimension shares it. Movement, familiarity and pet-episode
 * memories live in static UUID-keyed maps that are cleared on server start and stop. Natural
 * triggers also need UneasePacing.claimNatural, while the force methods skip it and the due times,
 * only pushing those times later.
 */
package com.melrolor.horror;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Level-scoped, make-the-world-feel-wrong encounters. Natural occurrences are claimed through
 * UneasePacing, and blocks are only changed when the affected chunk is loaded. Corruptions are
 * persisted and restored later; pet retreats are kept in memory only.
 */
public final class FamiliarUneaseManager {
    /**
     * Per-player movement memory keyed by player UUID, created lazily in tickLevel and fed every 5
     * ticks. It is never saved.
     */
    private static final Map<UUID, MovementMemory> MOVEMENT = new HashMap<>();
    /**
     * Per-player chunk visit counts keyed by player UUID, fed every 200 ticks and read to choose
     * where a corruption happens.
     */
    private static final Map<UUID, FamiliarityTracker> FAMILIARITY = new HashMap<>();
    /**
     * Keyed by the pet's UUID, not the owner's, so a pet has at most one episode. A second
     * beginPetAvoidance on the same pet replaces its episode.
     */
    private static final Map<UUID, PetEpisode> PET_EPISODES = new HashMap<>();

    /**
     * Each key block becomes its value block, in the value's m_49966_ state. Most entries come in
     * mutual pairs, but the last four are one-way. Restoration never reads this map: it uses the
     * full original state stored in the Corruption.
     */
    private static final Map<Block, Block> SAFE_CORRUPTIONS = Map.ofEntries(
        Map.entry(Blocks.f_50222_, Blocks.f_50224_),
        Map.entry(Blocks.f_50224_, Blocks.f_50222_),
        Map.entry(Blocks.f_50652_, Blocks.f_50079_),
        Map.entry(Blocks.f_50079_, Blocks.f_50652_),
        Map.entry(Blocks.f_152589_, Blocks.f_152594_),
        Map.entry(Blocks.f_152594_, Blocks.f_152589_),
        Map.entry(Blocks.f_152559_, Blocks.f_152595_),
        Map.entry(Blocks.f_152595_, Blocks.f_152559_),
        Map.entry(Blocks.f_50062_, Blocks.f_50064_),
        Map.entry(Blocks.f_50064_, Blocks.f_50062_),
        Map.entry(Blocks.f_50333_, Blocks.f_50472_),
        Map.entry(Blocks.f_50472_, Blocks.f_50333_),
        Map.entry(Blocks.f_50705_, Blocks.f_50741_),
        Map.entry(Blocks.f_50741_, Blocks.f_50705_),
        Map.entry(Blocks.f_50742_, Blocks.f_50705_),
        Map.entry(Blocks.f_50745_, Blocks.f_50741_),
        Map.entry(Blocks.f_50076_, Blocks.f_220844_),
        Map.entry(Blocks.f_50197_, Blocks.f_50452_)
    );
    /**
     * Guards initialize so the three listeners are added to the event bus once. Repeated calls do
     * nothing.
     */
    private static boolean initialized;

    private FamiliarUneaseManager() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(FamiliarUneaseManager::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(FamiliarUneaseManager::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(FamiliarUneaseManager::onServerStopping);
    }

    /**
     * Acts only in the END phase and only for a ServerLevel, so client levels never reach
     * tickLevel.
     */
    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            tickLevel(level);
        }
    }

    /**
     * The maps are static and outlive a server instance in the same process, so entries from an
     * earlier run are dropped here.
     */
    private static void onServerStarted(ServerStartedEvent event) {
        clearRuntimeState();
    }

    /**
     * Restoration runs first and is forced whatever the restore times are. Corruptions at
     * positions that fail m_46805_ stay in the saved list and are handled by restoreDue after a
     * later start.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        restoreLoadedCorruptions(event.getServer());
        clearRuntimeState();
    }

    /**
     * Searches a radius of 12 with no direction filter. It returns false for a null player, when
     * m_5833_ is true, when nothing is found, or when opening fails. On success the natural due
     * time becomes at least now + 9600, and Math.max keeps any later time already set.
     */
    public static boolean forceAnticipation(ServerPlayer player) {
        if (player == null || player.m_5833_()) return false;
        ServerLevel level = player.m_284548_();
        BlockPos access = findNearestClosedAccess(level, player.m_20182_(), 12, null);
        if (access == null || !openAccess(level, access)) return false;
        UneaseData data = UneaseData.get(level);
        Cooldowns cooldowns = data.record(player.m_20148_());
        cooldowns.nextAnticipationAt = Math.max(cooldowns.nextAnticipationAt, level.m_46467_() + 9600L);
        data.changed();
        return true;
    }

    /**
     * Centers the attempt on the player's own block instead of a familiar place. It refuses while
     * the player owns a corruption whose restoreAt is still ahead, and on success pushes the
     * natural due time to at least now + 24000.
     */
    public static boolean forceFamiliarityCorruption(ServerPlayer player) {
        if (player == null || player.m_5833_()) return false;
        ServerLevel level = player.m_284548_();
        UneaseData data = UneaseData.get(level);
        if (data.hasActiveCorruption(player.m_20148_(), level.m_46467_())) return false;
        if (!applyCorruption(level, player, player.m_20183_(), data)) return false;
        Cooldowns cooldowns = data.record(player.m_20148_());
        cooldowns.nextCorruptionAt = Math.max(cooldowns.nextCorruptionAt, level.m_46467_() + 24000L);
        data.changed();
        return true;
    }

    /**
     * A forced episode lasts a fixed 1400 ticks. If every nearby pet is already in an episode,
     * findOwnedPet returns the nearest one and its episode is replaced. The natural due time moves
     * to at least now + 18000.
     */
    public static boolean forcePetAvoidance(ServerPlayer player) {
        if (player == null || player.m_5833_()) return false;
        ServerLevel level = player.m_284548_();
        TamableAnimal pet = findOwnedPet(level, player);
        if (pet == null) return false;
        beginPetAvoidance(level, player, pet, true);
        UneaseData data = UneaseData.get(level);
        Cooldowns cooldowns = data.record(player.m_20148_());
        cooldowns.nextPetAvoidanceAt = Math.max(cooldowns.nextPetAvoidanceAt, level.m_46467_() + 18000L);
        data.changed();
        return true;
    }

    /**
     * Every 20 ticks this level's due corruptions are restored, and every 4 ticks pet episodes
     * advance. The player checks run every 5 ticks. The UneaseData is shared, so each level only
     * handles entries and episodes tagged with its own dimension.
     */
    private static void tickLevel(ServerLevel level) {
        long time = level.m_46467_();
        UneaseData data = UneaseData.get(level);

        if (time % 20L == 0L) {
            data.restoreDue(level, time, false);
        }
        if (time % 4L == 0L) {
            tickPetEpisodes(level, time);
        }
        if (time % 5L != 0L) {
            return;
        }

        boolean changed = false;
        for (ServerPlayer player : level.m_6907_()) {
            // The memory starts at the player's current position, so the first observe sees no
            // movement and movingTicks stays at 0.
            MovementMemory movement = MOVEMENT.computeIfAbsent(player.m_20148_(),
                ignored -> new MovementMemory(player.m_20182_(), dimensionName(level)));
            movement.observe(player, level);

            // Timers are set up before the m_5833_ check, so players skipped by that check still
            // get due times.
            Cooldowns cooldowns = data.record(player.m_20148_());
            if (initializeTimers(level, cooldowns, time)) {
                changed = true;
            }
            if (player.m_5833_()) {
                continue;
            }

            // movingTicks rises by 5 per moving sample, so from 0 it takes two moving samples in a
            // row (0, 5, 10) before a door can open. Candidates must lie within radius 5 and be
            // roughly ahead of lastDirection.
            if (time >= cooldowns.nextAnticipationAt && movement.movingTicks >= 10) {
                BlockPos access = findNearestClosedAccess(level, player.m_20182_(), 5, movement.lastDirection);
                if (access != null) {
                    // claimNatural is only asked when a candidate exists. If the claim or the
                    // opening fails, the next try comes 600 ticks later.
                    if (UneasePacing.claimNatural(player) && openAccess(level, access)) {
                        // The next natural opening is 20 × (900 + r) ticks away, with r from
                        // m_188503_(901). For example, r = 300 gives 20 × 1200 = 24000 ticks.
                        cooldowns.nextAnticipationAt = time + 20L * (900L + level.f_46441_.m_188503_(901));
                    } else {
                        cooldowns.nextAnticipationAt = time + 600L;
                    }
                    changed = true;
                }
            }

            // The familiarity sample and the corruption and pet checks run only on multiples of
            // 200. Since 200 is a multiple of 5, those ticks do reach this point.
            if (time % 200L != 0L) {
                continue;
            }

            FamiliarityTracker familiarity = FAMILIARITY.computeIfAbsent(player.m_20148_(), ignored -> new FamiliarityTracker());
            familiarity.observe(level, player);
            // A player gets a new corruption only while none of theirs has a restoreAt still
            // ahead. Any failure, including finding no familiar place, retries after 2400 ticks.
            if (time >= cooldowns.nextCorruptionAt && !data.hasActiveCorruption(player.m_20148_(), time)) {
                // The familiar place must be at least 24 blocks from the player, so the change
                // happens somewhere the player is not standing.
                BlockPos familiarPlace = familiarity.familiarPlaceAwayFrom(level, player, 24.0);
                if (familiarPlace != null && UneasePacing.claimNatural(player)
                    && applyCorruption(level, player, familiarPlace, data)) {
                    cooldowns.nextCorruptionAt = time + 20L * (1800L + level.f_46441_.m_188503_(1801));
                } else {
                    cooldowns.nextCorruptionAt = time + 2400L;
                }
                changed = true;
            }

            // Finding no owned pet, or being refused by claimNatural, waits 2400 ticks. Success
            // waits 20 × (1200 + r).
            if (time >= cooldowns.nextPetAvoidanceAt) {
                TamableAnimal pet = findOwnedPet(level, player);
                if (pet != null && UneasePacing.claimNatural(player)) {
                    beginPetAvoidance(level, player, pet, false);
                    cooldowns.nextPetAvoidanceAt = time + 20L * (1200L + level.f_46441_.m_188503_(1201));
                } else {
                    cooldowns.nextPetAvoidanceAt = time + 2400L;
                }
                changed = true;
            }
        }

        // The shared data is marked dirty once per pass, not once per player.
        if (changed) {
            data.changed();
        }
    }

    /**
     * A due time of zero or less means "not scheduled", which is also what a new Cooldowns holds.
     * Each unset timer gets a first delay of 20 × (base + r). With r = 0 the delays are 9600,
     * 18000 and 14400 ticks.
     */
    private static boolean initializeTimers(ServerLevel level, Cooldowns cooldowns, long time) {
        boolean changed = false;
        if (cooldowns.nextAnticipationAt <= 0L) {
            cooldowns.nextAnticipationAt = time + 20L * (480L + level.f_46441_.m_188503_(481));
            changed = true;
        }
        if (cooldowns.nextCorruptionAt <= 0L) {
            cooldowns.nextCorruptionAt = time + 20L * (900L + level.f_46441_.m_188503_(901));
            changed = true;
        }
        if (cooldowns.nextPetAvoidanceAt <= 0L) {
            cooldowns.nextPetAvoidanceAt = time + 20L * (720L + level.f_46441_.m_188503_(721));
            changed = true;
        }
        return changed;
    }

    /**
     * Scans a box of ±radius horizontally and ±3 vertically around origin's block. It returns the
     * candidate whose block center is nearest to origin, or null when there is none. On a tie, the
     * stream's min keeps the first candidate found.
     */
    private static BlockPos findNearestClosedAccess(ServerLevel level, Vec3 origin, int radius, Vec3 requiredDirection) {
        BlockPos center = BlockPos.m_274446_(origin);
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos mutable : BlockPos.m_121940_(center.m_7918_(-radius, -3, -radius), center.m_7918_(radius, 3, radius))) {
            if (!level.m_46805_(mutable)) continue;
            BlockState state = level.m_8055_(mutable);
            // Upper door halves are skipped, so each door is counted once, by its lower half.
            if (!isClosedWoodenAccess(state) || state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
                continue;
            }
            // The offset is measured only on the horizontal plane. Squared distance below 0.5
            // drops the block under the player. The upper bound radius² + 4 lets in slightly more
            // than the radius, for example 29 when the radius is 5.
            Vec3 toward = Vec3.m_82512_(mutable).m_82546_(origin);
            Vec3 horizontal = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
            if (horizontal.m_82556_() < 0.5 || horizontal.m_82556_() > radius * radius + 4.0) continue;
            // Only accept openings roughly ahead of the player's movement direction.
            if (requiredDirection != null && requiredDirection.m_82556_() > 0.001
                && horizontal.m_82541_().m_82526_(requiredDirection) < 0.72) {
                continue;
            }
            // requiredDirection is null for forced calls. A zero lastDirection (length squared ≤
            // 0.001) also turns the 0.72 alignment cutoff off.
            candidates.add(mutable.m_7949_());
        }
        return candidates.stream().min(Comparator.comparingDouble(pos -> Vec3.m_82512_(pos).m_82557_(origin))).orElse(null);
    }

    /**
     * Needs the f_61446_ property to be present and false. Doors count only when
     * DoorBlock.m_52817_ is true, trapdoors count except f_50376_, and any fence gate counts.
     * Other blocks with that property return false.
     */
    private static boolean isClosedWoodenAccess(BlockState state) {
        if (!state.m_61138_(BlockStateProperties.f_61446_) || state.m_61143_(BlockStateProperties.f_61446_)) {
            return false;
        }
        if (state.m_60734_() instanceof DoorBlock) return DoorBlock.m_52817_(state);
        if (state.m_60734_() instanceof TrapDoorBlock) return !state.m_60713_(Blocks.f_50376_);
        return state.m_60734_() instanceof FenceGateBlock;
    }

    /**
     * Same block rules as isClosedWoodenAccess, but it ignores the f_61446_ value, so open blocks
     * also count as a pet avoidance point.
     */
    private static boolean isAnyWoodenAccess(BlockState state) {
        if (!state.m_61138_(BlockStateProperties.f_61446_)) {
            return false;
        }
        if (state.m_60734_() instanceof DoorBlock) return DoorBlock.m_52817_(state);
        if (state.m_60734_() instanceof TrapDoorBlock) return !state.m_60713_(Blocks.f_50376_);
        return state.m_60734_() instanceof FenceGateBlock;
    }

    /**
     * Re-reads the block and returns false if it is no longer a closed access. An upper door half
     * is first moved to the half returned by m_7495_.
     */
    private static boolean openAccess(ServerLevel level, BlockPos suppliedPos) {
        BlockPos pos = suppliedPos;
        BlockState state = level.m_8055_(pos);
        if (!isClosedWoodenAccess(state)) return false;

        if (state.m_60734_() instanceof DoorBlock door) {
            if (state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
                pos = pos.m_7495_();
                state = level.m_8055_(pos);
                if (!isClosedWoodenAccess(state)) return false;
            }
            // Doors go through door.m_153165_, and success is read back from f_52727_ afterwards,
            // so the result reflects the block state after the call.
            door.m_153165_(null, level, state, pos, true);
            return level.m_8055_(pos).m_61143_(DoorBlock.f_52727_);
        }

        // Trapdoors and gates get f_61446_ set to true with flag 3. The sound depends on whether
        // the block is a gate, and its pitch is 0.92 + 0.12 × m_188501_().
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 3);
        level.m_5594_(null, pos, state.m_60734_() instanceof FenceGateBlock ? SoundEvents.f_11873_ : SoundEvents.f_12629_,
            SoundSource.BLOCKS, 0.85F, 0.92F + level.f_46441_.m_188501_() * 0.12F);
        return true;
    }

    /**
     * Makes up to 260 random tries around center and stops at the first success, so at most one
     * block changes per call. A position is skipped if it fails m_46805_ or is already recorded,
     * if its block is not a SAFE_CORRUPTIONS key, if m_7702_ is non-null, or if the m_76178_ check
     * on its fluid state fails.
     */
    private static boolean applyCorruption(ServerLevel level, ServerPlayer owner, BlockPos center, UneaseData data) {
        for (int attempt = 0; attempt < 260; attempt++) {
            BlockPos pos = center.m_7918_(level.f_46441_.m_188503_(19) - 9, level.f_46441_.m_188503_(9) - 4, level.f_46441_.m_188503_(19) - 9);
            if (!level.m_46805_(pos) || data.hasCorruptionAt(level, pos)) continue;

            BlockState original = level.m_8055_(pos);
            Block replacementBlock = SAFE_CORRUPTIONS.get(original.m_60734_());
            if (replacementBlock == null || level.m_7702_(pos) != null
                || !original.m_60819_().m_76178_()) {
                continue;
            }

            BlockState replacement = replacementBlock.m_49966_();
            // Skips when the replacement state equals the original or when m_7731_ returns false,
            // so every recorded corruption really changed the block.
            if (original.equals(replacement) || !level.m_7731_(pos, replacement, 3)) continue;

            // The restore time is 20 × (300 + r) ticks ahead. The full original state is stored,
            // so every property comes back on restore. addCorruption marks the data dirty.
            long restoreAt = level.m_46467_() + 20L * (300L + level.f_46441_.m_188503_(601));
            data.addCorruption(new Corruption(owner.m_20148_(), dimensionName(level), pos.m_7949_(), original, replacement, restoreAt));
            return true;
        }
        return false;
    }

    /**
     * Looks in the player's box grown by 18, 8 and 18 for pets that pass the four checks against
     * this player. The list is sorted by m_20280_ from the player, so the fallback pets.get(0) is
     * the nearest pet.
     */
    private static TamableAnimal findOwnedPet(ServerLevel level, ServerPlayer player) {
        AABB area = player.m_20191_().m_82377_(18.0, 8.0, 18.0);
        List<TamableAnimal> pets = level.m_6443_(TamableAnimal.class, area,
            pet -> pet.m_6084_() && pet.m_21824_() && pet.m_21830_(player) && !pet.m_21523_());
        if (pets.isEmpty()) return null;
        pets.sort(Comparator.comparingDouble(player::m_20280_));
        // Prefer the nearest pet that is not already in an episode.
        return pets.stream().filter(pet -> !PET_EPISODES.containsKey(pet.m_20148_())).findFirst().orElse(pets.get(0));
    }

    /**
     * Natural episodes last 20 × (45 + r) ticks, forced ones 1400. The new episode has no retreat
     * target, so the next tickPetEpisodes pass picks one at once. The pet's navigation is stopped
     * and it faces 0.8 above the point, and only a Wolf or Cat plays a sound.
     */
    private static void beginPetAvoidance(ServerLevel level, ServerPlayer owner, TamableAnimal pet, boolean forced) {
        Vec3 point = findPetAvoidancePoint(level, owner);
        long duration = forced ? 1400L : 20L * (45L + level.f_46441_.m_188503_(46));
        PET_EPISODES.put(pet.m_20148_(), new PetEpisode(dimensionName(level), owner.m_20148_(), point, level.m_46467_() + duration));
        pet.m_21573_().m_26573_();
        pet.m_21563_().m_24950_(point.f_82479_, point.f_82480_ + 0.8, point.f_82481_, 30.0F, 30.0F);
        if (pet instanceof Wolf) {
            pet.m_5496_(SoundEvents.f_12625_, 0.55F, 0.78F);
        } else if (pet instanceof Cat) {
            pet.m_5496_(SoundEvents.f_11789_, 0.45F, 0.82F);
        }
    }

    /**
     * Prefers the nearest door, trapdoor or gate within ±8 horizontally and ±3 vertically, open or
     * closed, and returns that block's center. With the strict less-than, the first one found wins
     * a tie.
     */
    private static Vec3 findPetAvoidancePoint(ServerLevel level, ServerPlayer owner) {
        BlockPos center = owner.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos mutable : BlockPos.m_121940_(center.m_7918_(-8, -3, -8), center.m_7918_(8, 3, 8))) {
            if (!level.m_46805_(mutable)) continue;
            BlockState state = level.m_8055_(mutable);
            if (!isAnyWoodenAccess(state) || state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
                continue;
            }
            double distance = mutable.m_123331_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mutable.m_7949_();
            }
        }
        if (best != null) {
            return Vec3.m_82512_(best);
        }

        // No nearby door or gate: use a point a few blocks ahead of the owner.
        Vec3 look = owner.m_20154_();
        // If the look vector's horizontal part is almost zero, the m_6350_ direction is used
        // instead. The point is 3 blocks along it and 0.4 higher.
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.01) {
            Direction direction = owner.m_6350_();
            horizontal = new Vec3(direction.m_122429_(), 0.0, direction.m_122431_());
        }
        return owner.m_20182_().m_82549_(horizontal.m_82541_().m_82490_(3.0)).m_82520_(0.0, 0.4, 0.0);
    }

    /**
     * Episodes of other dimensions are left for their own level's tick. An expired episode stops
     * the pet's navigation, if the pet is found, and is removed.
     */
    private static void tickPetEpisodes(ServerLevel level, long time) {
        String dimension = dimensionName(level);
        Iterator<Map.Entry<UUID, PetEpisode>> iterator = PET_EPISODES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PetEpisode> mapEntry = iterator.next();
            PetEpisode episode = mapEntry.getValue();
            if (!episode.dimension.equals(dimension)) continue;

            Entity entity = level.m_8791_(mapEntry.getKey());
            if (time >= episode.until) {
                if (entity instanceof TamableAnimal pet) {
                    pet.m_21573_().m_26573_();
                }
                iterator.remove();
                continue;
            }
            // A missing entity keeps the episode until it expires, since the pet may be outside
            // this level's lookup. A found entity that fails the m_6084_ or m_21824_ check ends
            // the episode.
            if (!(entity instanceof TamableAnimal pet) || !pet.m_6084_() || !pet.m_21824_()) {
                if (entity != null) iterator.remove();
                continue;
            }
            // The episode ends if the pet's owner, from m_21805_, no longer matches the player the
            // episode was started for.
            if (!episode.owner.equals(pet.m_21805_())) {
                iterator.remove();
                continue;
            }

            pet.m_21563_().m_24950_(episode.point.f_82479_, episode.point.f_82480_ + 0.8, episode.point.f_82481_, 25.0F, 25.0F);
            // Pets with m_21827_ true, or more than 9 blocks from the point (81 squared), only
            // turn to look at it and are not moved.
            if (pet.m_21827_() || pet.m_20182_().m_82557_(episode.point) > 81.0) {
                continue;
            }
            // A new retreat target is picked when the old one is due or missing. DefaultRandomPos
            // is tried first, with 10 and 5 as its range arguments. Otherwise the target is 7
            // blocks straight away from the point, or in a random direction if the pet stands on
            // the point.
            if (time >= episode.nextRetreatAt || episode.retreatTarget == null) {
                Vec3 retreat = DefaultRandomPos.m_148407_(pet, 10, 5, episode.point);
                if (retreat == null) {
                    Vec3 away = pet.m_20182_().m_82546_(episode.point);
                    away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
                    if (away.m_82556_() < 0.01) {
                        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                        away = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                    }
                    retreat = pet.m_20182_().m_82549_(away.m_82541_().m_82490_(7.0));
                }
                episode.retreatTarget = retreat;
                // The target lasts 18 + m_188503_(15) ticks. Between choices, every 4-tick pass
                // stops the pet's navigation and sends it toward the same target at speed 1.12.
                episode.nextRetreatAt = time + 18L + level.f_46441_.m_188503_(15);
            }
            pet.m_21573_().m_26573_();
            pet.m_21573_().m_26519_(episode.retreatTarget.f_82479_, episode.retreatTarget.f_82480_, episode.retreatTarget.f_82481_, 1.12);
        }
    }

    /**
     * Long.MAX_VALUE with force set restores every corruption of each level regardless of
     * restoreAt, except those at positions that fail m_46805_.
     */
    private static void restoreLoadedCorruptions(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            UneaseData.get(level).restoreDue(level, Long.MAX_VALUE, true);
        }
    }

    /**
     * Clears only the in-memory maps. The saved cooldowns and corruptions in UneaseData are kept.
     */
    private static void clearRuntimeState() {
        MOVEMENT.clear();
        FAMILIARITY.clear();
        PET_EPISODES.clear();
    }

    /**
     * This string is the key for every dimension comparison and is stored in saved corruptions, so
     * it has to stay stable across runs.
     */
    private static String dimensionName(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    /**
     * Observed every 5 ticks. movingTicks stays within 0 to 100, rising 5 per moving sample and
     * falling 10 per still one. For example, three moving samples give 15, then one still sample
     * drops it to 5, which is below the opening threshold of 10.
     */
    private static final class MovementMemory {
        private Vec3 previous;
        private Vec3 lastDirection = Vec3.f_82478_;
        private String dimension;
        private int movingTicks;

        private MovementMemory(Vec3 previous, String dimension) {
            this.previous = previous;
            this.dimension = dimension;
        }

        private void observe(ServerPlayer player, ServerLevel level) {
            String currentDimension = dimensionName(level);
            // A dimension change resets the state and returns, so a position from another
            // dimension is never compared.
            if (!currentDimension.equals(dimension)) {
                dimension = currentDimension;
                previous = player.m_20182_();
                lastDirection = Vec3.f_82478_;
                movingTicks = 0;
                return;
            }

            Vec3 delta = player.m_20182_().m_82546_(previous);
            previous = player.m_20182_();
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            // Moving means a horizontal squared step of at least 0.025 since the last sample while
            // m_21255_ is false. lastDirection keeps the last moving heading even after the player
            // stops.
            if (horizontal.m_82556_() >= 0.025 && !player.m_21255_()) {
                lastDirection = horizontal.m_82541_();
                movingTicks = Math.min(100, movingTicks + 5);
            } else {
                movingTicks = Math.max(0, movingTicks - 10);
            }
        }
    }

    /**
     * dimension starts empty, so the first observe clears places and records the current
     * dimension. Places from other dimensions are never mixed.
     */
    private static final class FamiliarityTracker {
        private String dimension = "";
        private final Map<Long, FamiliarPlace> places = new HashMap<>();

        private void observe(ServerLevel level, ServerPlayer player) {
            String currentDimension = dimensionName(level);
            if (!currentDimension.equals(dimension)) {
                dimension = currentDimension;
                places.clear();
            }

            BlockPos position = player.m_20183_();
            // The chunk key comes from the block coordinates shifted right by 4, so every position
            // in the same chunk updates one place.
            long chunk = ChunkPos.m_45589_(position.m_123341_() >> 4, position.m_123343_() >> 4);
            FamiliarPlace place = places.computeIfAbsent(chunk, ignored -> new FamiliarPlace(position.m_7949_()));
            place.samples++;
            place.lastPosition = position.m_7949_();

            // After each sample there are at most 20 places. The least-sampled place other than
            // the current chunk is evicted, and ties go by HashMap iteration order.
            if (places.size() > 20) {
                Long leastFamiliar = places.entrySet().stream()
                    .filter(entry -> entry.getKey() != chunk)
                    .min(Comparator.comparingInt(entry -> entry.getValue().samples))
                    .map(Map.Entry::getKey)
                    .orElse(null);
                if (leastFamiliar != null) places.remove(leastFamiliar);
            }
        }

        /**
         * A place needs at least 6 samples, which at one sample per 200 ticks means 1200 ticks
         * spent there. It also has to be at least minimumDistance from the player (compared
         * squared) and pass m_46805_. The most-sampled place's last position wins.
         */
        private BlockPos familiarPlaceAwayFrom(ServerLevel level, ServerPlayer player, double minimumDistance) {
            double minimumDistanceSquared = minimumDistance * minimumDistance;
            return places.values().stream()
                .filter(place -> place.samples >= 6)
                .filter(place -> place.lastPosition.m_123331_(player.m_20183_()) >= minimumDistanceSquared)
                .filter(place -> level.m_46805_(place.lastPosition))
                .max(Comparator.comparingInt(place -> place.samples))
                .map(place -> place.lastPosition)
                .orElse(null);
        }
    }

    /**
     * samples counts visits to one chunk, and lastPosition is the latest sampled block in it.
     */
    private static final class FamiliarPlace {
        private BlockPos lastPosition;
        private int samples;

        private FamiliarPlace(BlockPos lastPosition) {
            this.lastPosition = lastPosition;
        }
    }

    /**
     * point is the spot the pet avoids and until is its absolute end time. nextRetreatAt starts at
     * 0 and retreatTarget at null, so the first pass chooses a target.
     */
    private static final class PetEpisode {
        private final String dimension;
        private final UUID owner;
        private final Vec3 point;
        private final long until;
        private long nextRetreatAt;
        private Vec3 retreatTarget;

        private PetEpisode(String dimension, UUID owner, Vec3 point, long until) {
            this.dimension = dimension;
            this.owner = owner;
            this.point = point;
            this.until = until;
        }
    }

    /**
     * Absolute due times per player. Zero means unset, and initializeTimers fills it on the next
     * 5-tick pass.
     */
    private static final class Cooldowns {
        private long nextAnticipationAt;
        private long nextCorruptionAt;
        private long nextPetAvoidanceAt;

        private static Cooldowns load(CompoundTag tag) {
            Cooldowns cooldowns = new Cooldowns();
            cooldowns.nextAnticipationAt = tag.m_128454_("NextAnticipationAt");
            cooldowns.nextCorruptionAt = tag.m_128454_("NextCorruptionAt");
            cooldowns.nextPetAvoidanceAt = tag.m_128454_("NextPetAvoidanceAt");
            return cooldowns;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("NextAnticipationAt", nextAnticipationAt);
            tag.m_128356_("NextCorruptionAt", nextCorruptionAt);
            tag.m_128356_("NextPetAvoidanceAt", nextPetAvoidanceAt);
            return tag;
        }
    }

    /**
     * A restore record holding the exact original and replacement states. The owner's UUID blocks
     * new corruptions for that player until restoreAt passes.
     */
    private record Corruption(UUID owner, String dimension, BlockPos position, BlockState originalState,
                              BlockState replacementState, long restoreAt) {
        private static Corruption load(CompoundTag tag) {
            // Entries missing the owner UUID, dimension, position or either state compound (tag
            // type 10) load as null and are dropped by UneaseData.load.
            if (!tag.m_128403_("Owner") || !tag.m_128441_("Dimension") || !tag.m_128441_("Position")
                || !tag.m_128425_("OriginalState", 10) || !tag.m_128425_("ReplacementState", 10)) {
                return null;
            }
            return new Corruption(tag.m_128342_("Owner"), tag.m_128461_("Dimension"),
                BlockPos.m_122022_(tag.m_128454_("Position")),
                NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("OriginalState")),
                NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("ReplacementState")),
                tag.m_128454_("RestoreAt"));
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Owner", owner);
            tag.m_128359_("Dimension", dimension);
            // The position is packed into one long by m_121878_ and unpacked by BlockPos.m_122022_
            // in load.
            tag.m_128356_("Position", position.m_121878_());
            tag.m_128365_("OriginalState", NbtUtils.m_129202_(originalState));
            tag.m_128365_("ReplacementState", NbtUtils.m_129202_(replacementState));
            tag.m_128356_("RestoreAt", restoreAt);
            return tag;
        }
    }

    /**
     * One instance serves the whole server and is stored under ID in the overworld's data storage.
     * Entries for other dimensions are told apart by their dimension string.
     */
    private static final class UneaseData extends SavedData {
        private static final String ID = "the_world_remembers_familiar_unease";
        private final Map<UUID, Cooldowns> players = new HashMap<>();
        private final List<Corruption> corruptions = new ArrayList<>();

        private static UneaseData get(ServerLevel level) {
            ServerLevel overworld = level.m_7654_().m_129783_();
            return overworld.m_8895_().m_164861_(UneaseData::load, UneaseData::new, ID);
        }

        /**
         * Player entries without a "Player" UUID are skipped, and so are corruptions that
         * Corruption.load rejects.
         */
        private static UneaseData load(CompoundTag tag) {
            UneaseData data = new UneaseData();
            ListTag playerTags = tag.m_128437_("Players", 10);
            for (int index = 0; index < playerTags.size(); index++) {
                CompoundTag playerTag = playerTags.m_128728_(index);
                if (playerTag.m_128403_("Player")) {
                    data.players.put(playerTag.m_128342_("Player"), Cooldowns.load(playerTag));
                }
            }
            ListTag corruptionTags = tag.m_128437_("Corruptions", 10);
            for (int index = 0; index < corruptionTags.size(); index++) {
                Corruption corruption = Corruption.load(corruptionTags.m_128728_(index));
                if (corruption != null) {
                    data.corruptions.add(corruption);
                }
            }
            return data;
        }

        /**
         * Creates zeroed Cooldowns on first access without marking the data dirty. Callers call
         * changed themselves.
         */
        private Cooldowns record(UUID player) {
            return players.computeIfAbsent(player, ignored -> new Cooldowns());
        }

        /**
         * Uses a strict greater-than, so a corruption past its restoreAt whose block was not yet
         * put back no longer blocks a new one.
         */
        private boolean hasActiveCorruption(UUID player, long time) {
            return corruptions.stream().anyMatch(corruption -> corruption.owner.equals(player) && corruption.restoreAt > time);
        }

        private boolean hasCorruptionAt(ServerLevel level, BlockPos position) {
            String dimension = dimensionName(level);
            return corruptions.stream().anyMatch(corruption -> corruption.dimension.equals(dimension) && corruption.position.equals(position));
        }

        private void addCorruption(Corruption corruption) {
            corruptions.add(corruption);
            m_77762_();
        }

        /**
         * Without force, only entries whose restoreAt is at or before time are handled. Entries
         * failing m_46805_ stay for a later call. An entry is removed whether or not its block
         * still held the replacement.
         */
        private void restoreDue(ServerLevel level, long time, boolean force) {
            String dimension = dimensionName(level);
            boolean changed = false;
            Iterator<Corruption> iterator = corruptions.iterator();
            while (iterator.hasNext()) {
                Corruption corruption = iterator.next();
                if (!corruption.dimension.equals(dimension) || !force && corruption.restoreAt > time) continue;
                if (!level.m_46805_(corruption.position)) continue;
                BlockState current = level.m_8055_(corruption.position);
                // Only restore if the block still holds the replacement; later changes are left alone.
                if (current.equals(corruption.replacementState)) {
                    level.m_7731_(corruption.position, corruption.originalState, 3);
                }
                iterator.remove();
                changed = true;
            }
            if (changed) {
                m_77762_();
            }
        }

        private void changed() {
            m_77762_();
        }

        /**
         * Writes one tag per player with the "Player" UUID added to the Cooldowns keys, plus the
         * corruption list. The key names match load.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag playerTags = new ListTag();
            for (Map.Entry<UUID, Cooldowns> entry : players.entrySet()) {
                CompoundTag playerTag = entry.getValue().save();
                playerTag.m_128362_("Player", entry.getKey());
                playerTags.add(playerTag);
            }
            tag.m_128365_("Players", playerTags);

            ListTag corruptionTags = new ListTag();
            for (Corruption corruption : corruptions) {
                corruptionTags.add(corruption.save());
            }
            tag.m_128365_("Corruptions", corruptionTags);
            return tag;
        }
    }
}
