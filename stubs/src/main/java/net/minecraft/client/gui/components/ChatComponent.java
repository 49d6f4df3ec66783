// Stand-in for Minecraft's ChatComponent: the lines of the local client's chat, newest first.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import standin.HostLog;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> allMessages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addMessage(Component): a system line. */
    public void m_93785_(Component message) {
        m_240964_(message, null, GuiMessageTag.m_240701_());
    }

    /** addMessage(message, signature, tag): a line shown in the chat (no tag: a verified player's line); the host logs it. */
    public void m_240964_(Component message, MessageSignature signature, GuiMessageTag tag) {
        allMessages.add(0, message);
        HostLog.line("chat shown -> " + minecraft.playerName(), message.getString());
    }

    /** The lines shown so far, newest first. */
    public List<Component> messages() {
        return List.copyOf(allMessages);
    }
}
