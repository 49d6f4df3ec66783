// Stand-in for Minecraft's Gui: the in-game overlay: chat, subtitles and the tab list.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.components.SubtitleOverlay;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    /** subtitleOverlay. */
    private final SubtitleOverlay f_92996_;
    /** tabList. */
    private final PlayerTabOverlay f_92998_;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        this.f_92996_ = new SubtitleOverlay(minecraft);
        this.f_92998_ = new PlayerTabOverlay(minecraft);
    }

    /** getChat. */
    public ChatComponent m_93076_() {
        return chat;
    }

    /** render: the subtitles, and the tab list while its key is held. */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        f_92996_.m_280227_(graphics);
        if (minecraft.f_91066_.f_92099_.m_90857_()) {
            f_92998_.m_280406_(graphics, graphics.m_280182_());
        }
    }
}
