// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode on the server.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    /** getGameModeForPlayer. */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** changeGameModeForPlayer: false when the player is in that mode already. */
    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = type;
        return true;
    }
}
