/*
 * Runs server-side horror behaviour from level ticks, keeping its state in PersistentHorrorData. A
 * dropped stack is sometimes tagged with a random token and tracked. If that item entity is later
 * removed after reaching NATURAL_ITEM_LIFETIME, a later return to the owner's inventory is
 * scheduled, and picking the item up cancels the return. Each player also gets a lasting stranger
 * profile that sets the timing and details of spawns made through BelievablePlayerRoutines.
 * initialize must be called once to register the tick listener; after that, the item and stranger
 * methods share the same saved data and call m_77762_ after changing it.
 */
package com.melrolor.horror;

import com.melrolor.entity.WatcherEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class PersistentHorrorManager {
    /**
     * NBT key that holds the UUID linking a tagged stack to its entry in data.returnedItems.
     */
    private static final String RETURN_TOKEN = "MelroLorReturnToken";
    private static final int NATURAL_ITEM_LIFETIME = 6000;
    /**
     * Tracking records older than this (108000 ticks, 90 minutes) are dropped by tickReturnedItems
     * if the tagged stack never turned up in player storage.
     */
    private static final long TRACKING_RECORD_EXPIRY = 108000L;
    /**
     * Name-based UUID built from a fixed string, so every new profile gets the same skin source on
     * every run.
     */
    private static final UUID LOCALHOST_PROFILE_ID = UUID.nameUUIDFromBytes("the_world_remembers:localhost".getBytes(StandardCharsets.UTF_8));
    /**
     * profileFor picks one of these by hashing the player's UUID, so a given player always gets
     * the same entry.
     */
    private static final String[] PREFERRED_ITEMS = {
        "minecraft:iron_pickaxe", "minecraft:stone_pickaxe", "minecraft:iron_axe", "minecraft:torch",
        "minecraft:cobblestone", "minecraft:bread", "minecraft:iron_sword", "minecraft:iron_shovel",
        "minecraft:water_bucket", "minecraft:bow", "minecraft:oak_planks"
    };

    /**
     * Stops a second initialize call from registering the listener again, which would double every
     * tick's work.
     */
    private static boolean initialized;

    private PersistentHorrorManager() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(PersistentHorrorManager::onLevelTick);
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Acting only in the END phase and only for ServerLevel means each server level is
        // processed once per tick and client levels never touch saved data.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            tickWorld(level);
        }
    }

    public static void observeDroppedItem(ServerLevel level, ItemEntity entity, UUID thrower) {
        // Only stacks whose m_32059_() is still 0 and that are not m_41619_ are considered.
        if (entity.m_32059_() != 0 || entity.m_32055_().m_41619_()) {
            return;
        }
        ItemStack stack = entity.m_32055_();
        UUID existingToken = returnToken(stack);
        PersistentHorrorData data = PersistentHorrorData.get(level);
        // If the token still has a live record, this stack is already tracked. If the token has no
        // record, it is stripped so the dead tag does not linger on the stack.
        if (existingToken != null) {
            if (data.returnedItems.containsKey(existingToken)) {
                return;
            }
            stripReturnToken(stack);
        }
        if (thrower == null) {
            return;
        }
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(thrower);
        // The owner must be online, in this same level, and not m_5833_.
        if (owner == null || owner.m_9236_() != level || owner.m_5833_()) {
            return;
        }
        long now = level.m_7654_().m_129783_().m_46467_();
        // nextReturnEligible is the per-owner cooldown that confirmNaturalDespawn sets after a
        // return is scheduled.
        if (data.nextReturnEligible.getOrDefault(owner.m_20148_(), 0L) > now) {
            return;
        }
        // An owner can have at most one record at a time, tracking or waiting.
        if (hasRecordForOwner(data, owner.m_20148_())) {
            return;
        }
        // Tagging goes ahead only when m_188503_(12) yields 0; any other result leaves the drop
        // alone.
        if (level.f_46441_.m_188503_(12) != 0) {
            return;
        }

        UUID token = UUID.randomUUID();
        stack.m_41784_().m_128362_(RETURN_TOKEN, token);
        PersistentHorrorData.ReturnRecord record = new PersistentHorrorData.ReturnRecord();
        record.token = token;
        record.owner = owner.m_20148_();
        record.entity = entity.m_20148_();
        // A copy is stored so later changes to the live stack do not change the record.
        // confirmNaturalDespawn replaces this copy with the entity's final stack.
        record.stack = stack.m_41777_();
        record.preferredSlot = owner.m_150109_().f_35977_;
        record.state = PersistentHorrorData.ReturnRecord.TRACKING_ENTITY;
        record.observedAt = now;
        data.returnedItems.put(token, record);
        data.m_77762_();
    }

    public static void confirmNaturalDespawn(ServerLevel level, ItemEntity entity) {
        // Acts only on an entity that is m_213877_ and whose m_32059_() has reached
        // NATURAL_ITEM_LIFETIME, so other removals (for example a pickup) do not schedule a
        // return.
        if (!entity.m_213877_() || entity.m_32059_() < NATURAL_ITEM_LIFETIME) {
            return;
        }
        UUID token = returnToken(entity.m_32055_());
        if (token == null) {
            return;
        }
        PersistentHorrorData data = PersistentHorrorData.get(level);
        PersistentHorrorData.ReturnRecord record = data.returnedItems.get(token);
        // The record must still be tracking this exact entity UUID. A stale or reused token is
        // ignored.
        if (record == null || record.state != PersistentHorrorData.ReturnRecord.TRACKING_ENTITY || record.entity == null || !record.entity.equals(entity.m_20148_())) {
            return;
        }

        long now = level.m_7654_().m_129783_().m_46467_();
        record.stack = entity.m_32055_().m_41777_();
        record.entity = null;
        record.state = PersistentHorrorData.ReturnRecord.WAITING_TO_RETURN;
        // Return delay in ticks: if m_188503_(12) yields 3, returnAt = now + 1200 × 8 = now +
        // 9600.
        record.returnAt = now + 1200L * (5L + level.f_46441_.m_188503_(12));
        // Owner cooldown before another drop can be tagged: if m_188503_(46) yields 0, this is now
        // + 1200 × 45 = now + 54000.
        data.nextReturnEligible.put(record.owner, now + 1200L * (45L + level.f_46441_.m_188503_(46)));
        data.m_77762_();
    }

    public static void cancelForPickup(ServerLevel level, ItemEntity entity, Player picker) {
        // Any tagged pickup cancels the return outright, whatever state the record is in.
        UUID token = returnToken(entity.m_32055_());
        if (token == null) {
            return;
        }
        PersistentHorrorData data = PersistentHorrorData.get(level);
        data.returnedItems.remove(token);
        stripReturnToken(entity.m_32055_());
        // The token is also cleared from the picker's inventory and the stack on the menu's
        // m_142621_(), since the picked-up stack may already sit in either place.
        stripTokenFromContainer(picker.m_150109_(), token);
        ItemStack carried = picker.f_36096_.m_142621_();
        if (stackHasToken(carried, token)) {
            stripReturnToken(carried);
        }
        picker.m_150109_().m_6596_();
        if (picker instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
            serverPlayer.f_36096_.m_38946_();
        }
        data.m_77762_();
    }

    /**
     * Debug path that skips the drop and despawn steps. It takes one item from the m_36056_()
     * stack and schedules its return 20 ticks from now. It returns false if the player already has
     * a record or that stack is empty.
     */
    public static boolean forceReturnedItemTest(ServerPlayer player) {
        PersistentHorrorData data = PersistentHorrorData.get(player.m_284548_());
        if (hasRecordForOwner(data, player.m_20148_())) {
            return false;
        }
        ItemStack held = player.m_150109_().m_36056_();
        if (held.m_41619_()) {
            return false;
        }
        // m_41620_(1) takes one item off the held stack, so the player sees it vanish. The taken
        // stack is stored directly, with no copy.
        ItemStack removed = held.m_41620_(1);
        if (removed.m_41619_()) {
            return false;
        }

        UUID token = UUID.randomUUID();
        removed.m_41784_().m_128362_(RETURN_TOKEN, token);
        long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
        PersistentHorrorData.ReturnRecord record = new PersistentHorrorData.ReturnRecord();
        record.token = token;
        record.owner = player.m_20148_();
        record.stack = removed;
        record.preferredSlot = player.m_150109_().f_35977_;
        record.state = PersistentHorrorData.ReturnRecord.WAITING_TO_RETURN;
        record.observedAt = now;
        record.returnAt = now + 20L;
        data.returnedItems.put(token, record);
        data.m_77762_();
        player.f_36095_.m_38946_();
        return true;
    }

    public static boolean forceReturnDue(ServerPlayer player) {
        PersistentHorrorData data = PersistentHorrorData.get(player.m_284548_());
        // Only WAITING_TO_RETURN records qualify, and the one with the earliest returnAt is
        // chosen. A tracking record cannot be forced.
        PersistentHorrorData.ReturnRecord record = data.returnedItems.values().stream()
            .filter(candidate -> candidate.owner.equals(player.m_20148_()))
            .filter(candidate -> candidate.state == PersistentHorrorData.ReturnRecord.WAITING_TO_RETURN)
            .min(Comparator.comparingLong(candidate -> candidate.returnAt))
            .orElse(null);
        if (record == null) {
            return false;
        }
        // Setting returnAt to now keeps the record due if delivery fails and the record stays for
        // tickReturnedItems to retry.
        record.returnAt = player.m_284548_().m_7654_().m_129783_().m_46467_();
        data.m_77762_();
        return tryDeliverReturn(player.m_284548_(), data, record);
    }

    /**
     * Counts every record for the owner, both those still tracking an entity and those waiting to
     * return.
     */
    public static int pendingReturnCount(ServerLevel level, UUID owner) {
        PersistentHorrorData data = PersistentHorrorData.get(level);
        return (int) data.returnedItems.values().stream()
            .filter(record -> record.owner.equals(owner))
            .count();
    }

    public static int pendingReturnCount(ServerPlayer owner) {
        return pendingReturnCount(owner.m_284548_(), owner.m_20148_());
    }

    public static boolean forcePersistentStranger(ServerPlayer target) {
        return spawnPersistentStranger(target, true);
    }

    /**
     * Calls profileFor, which creates and saves a profile if none exists. Example output:
     * "localhost / minecraft:torch / routine 3 / encounters 2".
     */
    public static String strangerSummary(ServerPlayer target) {
        PersistentHorrorData.StrangerProfile profile = profileFor(target);
        return profile.name
            + " / " + profile.preferredItem
            + " / routine " + profile.routineFamily
            + " / encounters " + profile.encounterCount;
    }

    private static void tickWorld(ServerLevel level) {
        long now = level.m_7654_().m_129783_().m_46467_();
        // Return records are processed every 20 ticks of the m_129783_() level's clock, and only
        // in the Level.f_46428_ level. Stranger checks use this level's own m_46467_() and run
        // every 200 ticks.
        if (now % 20L == 0L && level.m_46472_() == Level.f_46428_) {
            tickReturnedItems(level);
        }
        if (level.m_46467_() % 200L != 0L) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            tickPersistentStranger(player, now);
        }
    }

    private static void tickReturnedItems(ServerLevel level) {
        PersistentHorrorData data = PersistentHorrorData.get(level);
        long now = level.m_46467_();
        boolean changed = false;
        // The loop walks a copy because it removes entries from returnedItems. Removing from the
        // live map while iterating it would fail.
        for (PersistentHorrorData.ReturnRecord record : new ArrayList<>(data.returnedItems.values())) {
            if (record.state == PersistentHorrorData.ReturnRecord.TRACKING_ENTITY) {
                // A tracked stack found in any online player's storage was taken by a path other
                // than cancelForPickup. Its tag is cleared and the record dropped so it can never
                // be returned as a copy.
                if (tokenExistsInPlayerStorage(level, record.token)) {
                    clearTokenFromPlayerStorage(level, record.token);
                    data.returnedItems.remove(record.token);
                    changed = true;
                } else if (now - record.observedAt > TRACKING_RECORD_EXPIRY) {
                    data.returnedItems.remove(record.token);
                    changed = true;
                }
                continue;
            }
            if (record.returnAt > now) {
                continue;
            }
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(record.owner);
            // tryDeliverReturn can remove the record or push returnAt forward; an offline owner
            // leaves the record due for a later pass.
            if (owner != null && tryDeliverReturn(owner.m_284548_(), data, record)) {
                changed = true;
            }
        }
        if (changed) {
            data.m_77762_();
        }
    }

    private static boolean tryDeliverReturn(ServerLevel level, PersistentHorrorData data, PersistentHorrorData.ReturnRecord record) {
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(record.owner);
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) {
            return false;
        }
        // If the tagged original still exists in some player's storage, delivering would duplicate
        // it, so the record is discarded instead.
        if (tokenExistsInPlayerStorage(level, record.token)) {
            data.returnedItems.remove(record.token);
            data.m_77762_();
            return false;
        }

        ItemStack returned = record.stack.m_41777_();
        stripReturnToken(returned);
        Inventory inventory = owner.m_150109_();
        // Merging into an existing stack is tried first, starting at preferredSlot. An empty slot
        // is used only when no stack can take the whole amount.
        int mergeSlot = fullMergeSlot(inventory, returned, record.preferredSlot);
        if (mergeSlot >= 0) {
            ItemStack existing = inventory.m_8020_(mergeSlot);
            existing.m_41769_(returned.m_41613_());
            owner.f_36095_.m_38946_();
            data.returnedItems.remove(record.token);
            data.m_77762_();
            UneasePacing.reserveAfter(owner);
            return true;
        }

        // preferredSlot is reused only if it is a hotbar index from 0 to 8 and that slot is empty.
        // Otherwise m_36062_() picks the slot.
        int slot = record.preferredSlot >= 0 && record.preferredSlot < 9 && inventory.m_8020_(record.preferredSlot).m_41619_()
            ? record.preferredSlot
            : inventory.m_36062_();
        if (slot < 0) {
            // No slot is free, so delivery is retried 600 ticks (30 seconds) later while the
            // record stays in place.
            record.returnAt = level.m_7654_().m_129783_().m_46467_() + 600L;
            data.m_77762_();
            return false;
        }

        inventory.m_6836_(slot, returned);
        owner.f_36095_.m_38946_();
        data.returnedItems.remove(record.token);
        data.m_77762_();
        UneasePacing.reserveAfter(owner);
        return true;
    }

    private static int fullMergeSlot(Inventory inventory, ItemStack returned, int preferredSlot) {
        // preferredSlot is bounds-checked against m_6643_() because it was recorded from the
        // inventory and is stored as a plain int.
        if (preferredSlot >= 0 && preferredSlot < inventory.m_6643_() && canFullyMerge(inventory.m_8020_(preferredSlot), returned)) {
            return preferredSlot;
        }
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (canFullyMerge(inventory.m_8020_(slot), returned)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * A merge counts only if the whole returned count fits. The cap is the smaller of m_41741_()
     * and 64: 60 + 4 = 64 passes with a cap of 64, but 60 + 5 does not.
     */
    private static boolean canFullyMerge(ItemStack existing, ItemStack returned) {
        return !existing.m_41619_()
            && ItemStack.m_150942_(existing, returned)
            && existing.m_41613_() + returned.m_41613_() <= Math.min(existing.m_41741_(), 64);
    }

    private static boolean tokenExistsInPlayerStorage(ServerLevel level, UUID token) {
        // Checks every online player, not just the owner, because the item may have been picked up
        // by someone else. It looks at m_150109_(), m_36327_() and the menu's m_142621_() stack.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (containerHasToken(player.m_150109_(), token)
                || containerHasToken(player.m_36327_(), token)
                || stackHasToken(player.f_36096_.m_142621_(), token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the token everywhere it appears rather than removing the stack, so players keep the
     * item but it no longer links to a record.
     */
    private static void clearTokenFromPlayerStorage(ServerLevel level, UUID token) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            clearTokenFromContainer(player.m_150109_(), token);
            clearTokenFromContainer(player.m_36327_(), token);
            if (stackHasToken(player.f_36096_.m_142621_(), token)) {
                stripReturnToken(player.f_36096_.m_142621_());
            }
            player.f_36095_.m_38946_();
            player.f_36096_.m_38946_();
        }
    }

    private static void clearTokenFromContainer(Container container, UUID token) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stackHasToken(stack, token)) {
                stripReturnToken(stack);
            }
        }
        container.m_6596_();
    }

    private static boolean containerHasToken(Container container, UUID token) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (stackHasToken(container.m_8020_(slot), token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike clearTokenFromContainer, this does not call m_6596_; cancelForPickup makes that call
     * on the inventory itself afterwards.
     */
    private static void stripTokenFromContainer(Container container, UUID token) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stackHasToken(stack, token)) {
                stripReturnToken(stack);
            }
        }
    }

    private static boolean stackHasToken(ItemStack stack, UUID token) {
        UUID found = returnToken(stack);
        return found != null && found.equals(token);
    }

    /**
     * Returns null for an m_41619_ stack, a stack with no tag, or a tag without RETURN_TOKEN.
     */
    private static UUID returnToken(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(RETURN_TOKEN) ? tag.m_128342_(RETURN_TOKEN) : null;
    }

    private static void stripReturnToken(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        tag.m_128473_(RETURN_TOKEN);
        // When the token was the only entry, the whole tag is set to null, so no empty tag is left
        // behind.
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    private static boolean hasRecordForOwner(PersistentHorrorData data, UUID owner) {
        return data.returnedItems.values().stream().anyMatch(record -> record.owner.equals(owner));
    }

    private static void tickPersistentStranger(ServerPlayer target, long now) {
        // Skips players who are not m_6084_, who are m_5833_, or whose f_19797_ is below 1200.
        if (!target.m_6084_() || target.m_5833_() || target.f_19797_ < 1200) {
            return;
        }
        PersistentHorrorData.StrangerProfile profile = profileFor(target);
        // A nextEncounterAt of 0 marks a new profile. The first pass only schedules the first
        // encounter and never spawns.
        if (profile.nextEncounterAt == 0L) {
            profile.nextEncounterAt = now + nextStrangerDelay(target.m_284548_(), true);
            PersistentHorrorData.get(target.m_284548_()).m_77762_();
            return;
        }
        if (now < profile.nextEncounterAt) {
            return;
        }

        if (spawnPersistentStranger(target, false)) {
            return;
        }
        // A failed spawn is retried after 3600 ticks rather than the full delay.
        profile.nextEncounterAt = now + 3600L;
        PersistentHorrorData.get(target.m_284548_()).m_77762_();
    }

    private static boolean spawnPersistentStranger(ServerPlayer target, boolean forced) {
        ServerLevel level = target.m_284548_();
        PersistentHorrorData data = PersistentHorrorData.get(level);
        PersistentHorrorData.StrangerProfile profile = profileFor(target);
        // Natural spawns are blocked when any WatcherEntity is within the player's box grown by 72
        // blocks, or when UneasePacing refuses the claim. Forced spawns skip both checks.
        if (!forced && !level.m_45976_(WatcherEntity.class, target.m_20191_().m_82400_(72.0D)).isEmpty()) {
            return false;
        }
        if (!forced && !UneasePacing.claimNatural(target)) {
            return false;
        }

        ResourceLocation preferredId = ResourceLocation.m_135820_(profile.preferredItem);
        // An unparsable id or one resolving to Items.f_41852_ falls back to Items.f_42385_.
        Item preferred = preferredId == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(preferredId);
        if (preferred == Items.f_41852_) {
            preferred = Items.f_42385_;
        }
        WatcherEntity.RoutineReaction[] reactions = WatcherEntity.RoutineReaction.values();
        // profile.reaction is clamped into the enum's index range, so a saved value outside it
        // cannot throw.
        WatcherEntity.RoutineReaction reaction = reactions[Math.max(0, Math.min(reactions.length - 1, profile.reaction))];
        boolean spawned = BelievablePlayerRoutines.trySpawnPersistent(
            level,
            target,
            profile.routineFamily,
            profile.skinSource,
            profile.name,
            preferred,
            reaction,
            profile.encounterCount
        );
        if (!spawned) {
            return false;
        }

        long now = level.m_7654_().m_129783_().m_46467_();
        // Encounter count and timings change only after a successful spawn, so a failure leaves
        // the profile untouched.
        profile.encounterCount++;
        profile.lastEncounterAt = now;
        profile.nextEncounterAt = now + nextStrangerDelay(level, false);
        data.m_77762_();
        return true;
    }

    private static PersistentHorrorData.StrangerProfile profileFor(ServerPlayer target) {
        PersistentHorrorData data = PersistentHorrorData.get(target.m_284548_());
        PersistentHorrorData.StrangerProfile existing = data.strangers.get(target.m_20148_());
        if (existing != null) {
            return existing;
        }

        PersistentHorrorData.StrangerProfile created = new PersistentHorrorData.StrangerProfile();
        created.skinSource = LOCALHOST_PROFILE_ID;
        created.name = "localhost";
        // Every field comes from the UUID hash, so a lost profile is rebuilt the same way. For
        // seed 1000: routineFamily = 1000 mod 9 = 1; reaction = 1 + (31 mod 4) = 4; item index = 1
        // mod 11 = 1, giving stone_pickaxe.
        int seed = target.m_20148_().hashCode();
        created.routineFamily = Math.floorMod(seed, 9);
        created.reaction = 1 + Math.floorMod(seed >>> 5, 4);
        created.preferredItem = PREFERRED_ITEMS[Math.floorMod(seed >>> 9, PREFERRED_ITEMS.length)];
        data.strangers.put(target.m_20148_(), created);
        data.m_77762_();
        return created;
    }

    private static long nextStrangerDelay(ServerLevel level, boolean first) {
        int minimumMinutes = first ? 35 : 45;
        int extraMinutes = first ? 41 : 56;
        // The delay is counted in whole minutes of 1200 ticks. For a first encounter where
        // m_188503_(41) yields 10, the delay is 1200 × 45 = 54000 ticks.
        return 1200L * (minimumMinutes + level.f_46441_.m_188503_(extraMinutes));
    }
}
