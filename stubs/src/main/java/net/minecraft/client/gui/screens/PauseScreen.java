// Stand-in for Minecraft's PauseScreen: the game menu that escape opens.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.m_237110_("menu.game") : Component.m_237110_("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    /** init: the menu's buttons (the stand-in has no options screen and no title screen, so those two do nothing). */
    @Override
    protected void m_7856_() {
        if (!showPauseMenu) {
            return;
        }
        int left = f_96543_ / 2 - 102;
        int top = f_96544_ / 4 + 8;
        m_142416_(new Button(left, top + 24 - 16, 204, 20, Component.m_237110_("menu.returnToGame"), button -> f_96541_.m_91152_(null)));
        m_142416_(new Button(left, top + 96 - 16, 98, 20, Component.m_237110_("menu.options"), button -> { }));
        m_142416_(new Button(left, top + 120 - 16, 204, 20, Component.m_237110_("menu.returnToMenu"), button -> { }));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) {
            graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 40, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
