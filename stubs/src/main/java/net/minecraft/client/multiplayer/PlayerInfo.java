// Stand-in for Minecraft's PlayerInfo: a player's tab list entry on a client: profile, game mode, ping and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private static final String[] DEFAULT_SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    /** profile. */
    private final GameProfile f_105298_;
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.f_105298_ = profile;
    }

    /** getProfile. */
    public GameProfile m_105312_() {
        return f_105298_;
    }

    /** getGameMode. */
    public GameType m_105325_() {
        return gameMode;
    }

    /** setGameMode. */
    public void m_105317_(GameType gameMode) {
        this.gameMode = gameMode;
    }

    /** setLatency. */
    public void m_105313_(int latency) {
        this.latency = latency;
    }

    /** getSkinLocation: the stand-in has no skin server, so every profile wears the default skin of its id. */
    public ResourceLocation m_105337_() {
        return defaultSkin(f_105298_.getId());
    }

    /** getModelName. */
    public String m_105336_() {
        return defaultModel(f_105298_.getId());
    }

    /** DefaultPlayerSkin.getDefaultSkin: one of the nine default skins, slim or wide, chosen by the id. */
    public static ResourceLocation defaultSkin(UUID id) {
        int index = Math.floorMod(id.hashCode(), DEFAULT_SKINS.length * 2);
        return new ResourceLocation("minecraft", "textures/entity/player/" + (index < DEFAULT_SKINS.length ? "slim/" : "wide/")
                + DEFAULT_SKINS[index % DEFAULT_SKINS.length] + ".png");
    }

    /** DefaultPlayerSkin.getSkinModelName: "slim" or "default". */
    public static String defaultModel(UUID id) {
        return Math.floorMod(id.hashCode(), DEFAULT_SKINS.length * 2) < DEFAULT_SKINS.length ? "slim" : "default";
    }
}
