// Stand-in for Minecraft's ChatScreen: the chat box; enter sends its line as chat or a command, escape closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /** input. */
    protected EditBox f_95573_;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.m_237110_("chat_screen.title"));
        this.initial = initial;
    }

    /** init: the input box along the bottom, focused, with the initial text. */
    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237110_("chat.editBox"));
        f_95573_.m_94199_(256);
        f_95573_.m_94144_(initial);
        m_7787_(f_95573_);
        m_7522_(f_95573_);
    }

    /** keyPressed: escape closes; enter sends the line and closes; other keys go to the input. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            f_96541_.m_91152_(null);
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            if (m_241797_(f_95573_.m_94155_(), true)) {
                f_96541_.m_91152_(null);
            }
            return true;
        }
        return f_95573_.m_7933_(keyCode, scanCode, modifiers);
    }

    /** handleChatInput: a line starting with / is a command, any other is chat; true when the screen may close. */
    public boolean m_241797_(String text, boolean addToRecentChat) {
        String line = text.trim().replaceAll("\\s+", " ");
        ClientPacketListener connection = f_96541_.m_91403_();
        if (line.isEmpty() || connection == null) {
            return true;
        }
        if (line.startsWith("/")) {
            connection.m_246623_(line.substring(1));
        } else {
            connection.m_246175_(line);
        }
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        f_95573_.m_88315_(graphics, mouseX, mouseY, partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
