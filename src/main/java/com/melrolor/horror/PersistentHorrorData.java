/*
 * Keeps three UUID-keyed tables in saved data: pending item returns, per-target stranger profiles
 * and per-player return cooldowns. get always resolves through the server's m_129783_ level, so
 * every level passed in shares one instance and one file. load rebuilds each map from a list of
 * compound tags and skips entries that lack their key, and m_7176_ writes the three lists back.
 * The maps are package-visible fields that other code changes directly.
 */
package com.melrolor.horror;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

final class PersistentHorrorData extends SavedData {

    private static final String ID = "the_world_remembers_persistent_horror";

    /**
     * Keyed by each record's token; load re-keys by the saved Token, so the key and token must
     * agree to survive a reload.
     */
    final Map<UUID, ReturnRecord> returnedItems = new HashMap<>();
    /**
     * The target UUID is the map key and is saved as Target inside the profile's own tag.
     */
    final Map<UUID, StrangerProfile> strangers = new HashMap<>();
    final Map<UUID, Long> nextReturnEligible = new HashMap<>();

    /**
     * m_164861_ is given load for existing data and the constructor for a fresh empty instance.
     */
    static PersistentHorrorData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                PersistentHorrorData::load, PersistentHorrorData::new, ID);
    }

    private static PersistentHorrorData load(CompoundTag tag) {
        PersistentHorrorData data = new PersistentHorrorData();
        // Type 10 is the NBT compound tag id, so only compound entries are read.
        ListTag returns = tag.m_128437_("ReturnedItems", 10);
        for (int index = 0; index < returns.size(); index++) {
            ReturnRecord record = ReturnRecord.load(returns.m_128728_(index));
            // Invalid records are dropped; with duplicate tokens, the later entry replaces the
            // earlier one.
            if (record != null) data.returnedItems.put(record.token, record);
        }
        ListTag strangers = tag.m_128437_("Strangers", 10);
        for (int index = 0; index < strangers.size(); index++) {
            CompoundTag nbt = strangers.m_128728_(index);
            // Profiles without a Target UUID are skipped, since the key can't be rebuilt.
            if (nbt.m_128403_("Target")) {
                data.strangers.put(nbt.m_128342_("Target"), StrangerProfile.load(nbt));
            }
        }
        ListTag cooldowns = tag.m_128437_("ReturnCooldowns", 10);
        for (int index = 0; index < cooldowns.size(); index++) {
            CompoundTag nbt = cooldowns.m_128728_(index);
            if (nbt.m_128403_("Player")) {
                data.nextReturnEligible.put(nbt.m_128342_("Player"), nbt.m_128454_("At"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag returns = new ListTag();
        // HashMap order isn't fixed, but load re-keys every entry, so saved order doesn't matter.
        for (ReturnRecord record : returnedItems.values()) returns.add(record.save());
        tag.m_128365_("ReturnedItems", returns);

        ListTag profiles = new ListTag();
        for (Map.Entry<UUID, StrangerProfile> entry : strangers.entrySet()) {
            CompoundTag nbt = entry.getValue().save();
            nbt.m_128362_("Target", entry.getKey());
            profiles.add(nbt);
        }
        tag.m_128365_("Strangers", profiles);

        ListTag cooldowns = new ListTag();
        for (Map.Entry<UUID, Long> entry : nextReturnEligible.entrySet()) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128362_("Player", entry.getKey());
            nbt.m_128356_("At", entry.getValue());
            cooldowns.add(nbt);
        }
        tag.m_128365_("ReturnCooldowns", cooldowns);
        return tag;
    }

    static final class ReturnRecord {
        /**
         * state is read back as a raw int without a range check, so values other than these two
         * survive a reload.
         */
        static final int TRACKING_ENTITY = 0;
        static final int WAITING_TO_RETURN = 1;

        UUID token;
        UUID owner;
        UUID entity;
        ItemStack stack = ItemStack.f_41583_;
        int preferredSlot;
        int state;
        long observedAt;
        long returnAt;

        private static ReturnRecord load(CompoundTag tag) {
            // Token, Owner and a compound Stack are required; Entity is optional and stays null
            // when absent.
            if (!tag.m_128403_("Token") || !tag.m_128403_("Owner")
                    || !tag.m_128425_("Stack", 10)) {
                return null;
            }
            ReturnRecord record = new ReturnRecord();
            record.token = tag.m_128342_("Token");
            record.owner = tag.m_128342_("Owner");
            if (tag.m_128403_("Entity")) record.entity = tag.m_128342_("Entity");
            record.stack = ItemStack.m_41712_(tag.m_128469_("Stack"));
            // A stack that tests m_41619_ after parsing rejects the whole record.
            if (record.stack.m_41619_()) return null;
            record.preferredSlot = tag.m_128451_("PreferredSlot");
            record.state = tag.m_128451_("State");
            record.observedAt = tag.m_128454_("ObservedAt");
            record.returnAt = tag.m_128454_("ReturnAt");
            return record;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Token", token);
            tag.m_128362_("Owner", owner);
            if (entity != null) tag.m_128362_("Entity", entity);
            tag.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
            tag.m_128405_("PreferredSlot", preferredSlot);
            tag.m_128405_("State", state);
            tag.m_128356_("ObservedAt", observedAt);
            tag.m_128356_("ReturnAt", returnAt);
            return tag;
        }
    }

    static final class StrangerProfile {
        UUID skinSource;
        String name = "localhost";
        String preferredItem = "minecraft:iron_pickaxe";
        int routineFamily;
        int reaction;
        int encounterCount;
        long nextEncounterAt;
        long lastEncounterAt;

        private static StrangerProfile load(CompoundTag tag) {
            StrangerProfile profile = new StrangerProfile();
            if (tag.m_128403_("SkinSource")) profile.skinSource = tag.m_128342_("SkinSource");
            // Type 8 is the NBT string tag id; when a key is absent, the field defaults above are
            // kept.
            if (tag.m_128425_("Name", 8)) profile.name = tag.m_128461_("Name");
            if (tag.m_128425_("PreferredItem", 8)) {
                profile.preferredItem = tag.m_128461_("PreferredItem");
            }
            profile.routineFamily = tag.m_128451_("RoutineFamily");
            profile.reaction = tag.m_128451_("Reaction");
            profile.encounterCount = tag.m_128451_("EncounterCount");
            profile.nextEncounterAt = tag.m_128454_("NextEncounterAt");
            profile.lastEncounterAt = tag.m_128454_("LastEncounterAt");
            return profile;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            if (skinSource != null) tag.m_128362_("SkinSource", skinSource);
            // Name and PreferredItem are always written, so defaults become explicit values after
            // the first save.
            tag.m_128359_("Name", name);
            tag.m_128359_("PreferredItem", preferredItem);
            tag.m_128405_("RoutineFamily", routineFamily);
            tag.m_128405_("Reaction", reaction);
            tag.m_128405_("EncounterCount", encounterCount);
            tag.m_128356_("NextEncounterAt", nextEncounterAt);
            tag.m_128356_("LastEncounterAt", lastEncounterAt);
            return tag;
        }
    }
}
