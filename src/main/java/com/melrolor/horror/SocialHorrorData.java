package com.melrolor.horror;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One record map per player UUID, kept in the m_129783_() level's storage. Every level passed to
 * get sees the same data.
 */
public final class SocialHorrorData extends SavedData {
    private static final String ID = "the_world_remembers_social_horror";

    private final Map<UUID, Record> records = new HashMap<>();

    public static SocialHorrorData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(SocialHorrorData::load, SocialHorrorData::new, ID);
    }

    /**
     * Reads compound entries (NBT type 10) from "Players". Entries without a "Player" UUID are
     * skipped.
     */
    public static SocialHorrorData load(CompoundTag tag) {
        SocialHorrorData data = new SocialHorrorData();
        ListTag players = tag.m_128437_("Players", 10);
        for (int index = 0; index < players.size(); index++) {
            CompoundTag playerTag = players.m_128728_(index);
            if (playerTag.m_128403_("Player")) {
                data.records.put(playerTag.m_128342_("Player"), Record.load(playerTag));
            }
        }
        return data;
    }

    /**
     * The new Record enters the map at once, but nothing marks the data for saving. Callers must
     * call changed() after mutating it.
     */
    Record record(UUID player) {
        return records.computeIfAbsent(player, ignored -> new Record());
    }

    void changed() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, Record> entry : records.entrySet()) {
            CompoundTag playerTag = entry.getValue().save();
            playerTag.m_128362_("Player", entry.getKey());
            players.add(playerTag);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    static final class Record {
        int friendshipStage;
        int replacementStage;
        UUID friendProfile;
        String friendName = "";
        long nextFriendshipAt;
        long nextReplacementAt;
        long nextInstructionAt;
        long nextConversationAt;
        long nextFalseMemoryAt;

        /**
         * -1 is the default both for new records and for saves that lack the key.
         */
        int instructionKind = -1;
        long instructionDeadline;
        long instructionOrigin;
        long instructionTarget;
        int instructionProgress;

        int instructionsObeyed;
        int instructionsIgnored;

        private static Record load(CompoundTag tag) {
            Record record = new Record();
            record.friendshipStage = tag.m_128451_("FriendshipStage");
            record.replacementStage = tag.m_128451_("ReplacementStage");
            // Absent on load stays null, and save omits it, so a null value survives a round trip.
            if (tag.m_128403_("FriendProfile")) {
                record.friendProfile = tag.m_128342_("FriendProfile");
            }
            record.friendName = tag.m_128461_("FriendName");
            record.nextFriendshipAt = tag.m_128454_("NextFriendshipAt");
            record.nextReplacementAt = tag.m_128454_("NextReplacementAt");
            record.nextInstructionAt = tag.m_128454_("NextInstructionAt");
            record.nextConversationAt = tag.m_128454_("NextConversationAt");
            record.nextFalseMemoryAt = tag.m_128454_("NextFalseMemoryAt");
            // The key presence check makes a missing key load as -1, matching the field default.
            record.instructionKind = tag.m_128441_("InstructionKind") ? tag.m_128451_("InstructionKind") : -1;
            record.instructionDeadline = tag.m_128454_("InstructionDeadline");
            record.instructionOrigin = tag.m_128454_("InstructionOrigin");
            record.instructionTarget = tag.m_128454_("InstructionTarget");
            record.instructionProgress = tag.m_128451_("InstructionProgress");
            record.instructionsObeyed = tag.m_128451_("InstructionsObeyed");
            record.instructionsIgnored = tag.m_128451_("InstructionsIgnored");
            return record;
        }

        /**
         * Key names must match load. The "Player" key is added by the caller.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("FriendshipStage", friendshipStage);
            tag.m_128405_("ReplacementStage", replacementStage);
            if (friendProfile != null) {
                tag.m_128362_("FriendProfile", friendProfile);
            }
            tag.m_128359_("FriendName", friendName);
            tag.m_128356_("NextFriendshipAt", nextFriendshipAt);
            tag.m_128356_("NextReplacementAt", nextReplacementAt);
            tag.m_128356_("NextInstructionAt", nextInstructionAt);
            tag.m_128356_("NextConversationAt", nextConversationAt);
            tag.m_128356_("NextFalseMemoryAt", nextFalseMemoryAt);
            tag.m_128405_("InstructionKind", instructionKind);
            tag.m_128356_("InstructionDeadline", instructionDeadline);
            tag.m_128356_("InstructionOrigin", instructionOrigin);
            tag.m_128356_("InstructionTarget", instructionTarget);
            tag.m_128405_("InstructionProgress", instructionProgress);
            tag.m_128405_("InstructionsObeyed", instructionsObeyed);
            tag.m_128405_("InstructionsIgnored", instructionsIgnored);
            return tag;
        }
    }
}
