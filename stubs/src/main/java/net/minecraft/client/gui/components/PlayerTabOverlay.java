// Stand-in for Minecraft's PlayerTabOverlay: the list of players shown while the tab key is held.
package net.minecraft.client.gui.components;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.level.GameType;

public class PlayerTabOverlay {
    private static final Comparator<PlayerInfo> PLAYER_ORDERING = Comparator.<PlayerInfo>comparingInt(info -> info.m_105325_() == GameType.SPECTATOR ? 1 : 0)
            .thenComparing(info -> info.m_105312_().getName(), String::compareToIgnoreCase);
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getPlayerInfos: the client's listed players, spectators last, then by name, at most 80. */
    private List<PlayerInfo> m_264491_() {
        return minecraft.f_91074_.f_108617_.m_105142_().stream().sorted(PLAYER_ORDERING).limit(80L).toList();
    }

    /** render: a row each down the middle of the screen: the face of the player's skin (on a local server), then the name. */
    public void m_280406_(GuiGraphics graphics, int screenWidth) {
        if (minecraft.f_91074_ == null) {
            return;
        }
        int y = 10;
        for (PlayerInfo info : m_264491_()) {
            graphics.m_280411_(info.m_105337_(), screenWidth / 2 - 49, y, 8, 8, 8.0F, 8.0F, 8, 8, 64, 64);
            graphics.m_280488_(minecraft.f_91062_, info.m_105312_().getName(), screenWidth / 2 - 40, y, 0xFFFFFF);
            y += 9;
        }
    }
}
