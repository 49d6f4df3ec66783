// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: adds or updates players in a client's tab list.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = players.stream().map(player -> new Entry(player.m_20148_(), player.m_36316_(), true, player.f_8943_,
                player.f_8941_.m_9290_(), null)).toList();
    }

    /** createPlayerInitializing: every field of those players, for a client that has not seen them yet. */
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.ADD_PLAYER, Action.INITIALIZE_CHAT, Action.UPDATE_GAME_MODE,
                Action.UPDATE_LISTED, Action.UPDATE_LATENCY, Action.UPDATE_DISPLAY_NAME), players);
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public String toString() {
        return "ClientboundPlayerInfoUpdatePacket " + actions.toString().toLowerCase(Locale.ROOT) + " " + String.join(", ", entries.stream()
                .map(entry -> entry.profile().getName() + " (" + entry.gameMode().name().toLowerCase(Locale.ROOT) + ", "
                        + entry.latency() + " ms" + (entry.listed() ? ", listed" : "") + ")").toList());
    }

    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }

    /**
     * Entries carry no chat session in this stub, though INITIALIZE_CHAT is among the actions;
     * Minecraft's entries also hold the player's chat session data.
     */
    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName) {
    }
}
