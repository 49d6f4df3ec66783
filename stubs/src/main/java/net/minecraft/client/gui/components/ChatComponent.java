// Stand-in for Minecraft's ChatComponent: the local client's chat, whose lines the host logs.
package net.minecraft.client.gui.components;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import standin.HostLog;

public class ChatComponent {
    private final Minecraft minecraft;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addMessage(message, signature, tag): a line shown in the chat (no tag: a verified player's line); the host logs it. */
    public void m_240964_(Component message, MessageSignature signature, GuiMessageTag tag) {
        HostLog.line("chat shown -> " + minecraft.playerName(), message.getString());
    }
}
