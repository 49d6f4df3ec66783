/*
 * Shows a chat line built from a server-sent sender and content, formatted with the
 * "chat.type.text" key like an ordinary player message.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import net.minecraft.network.chat.Component;

public final class FakePlayerChatClient {
    private FakePlayerChatClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.FAKE_PLAYER_CHAT_PACKET,
                (client, handler, buffer, responseSender) -> {
                    Component sender = buffer.m_130238_();
                    Component content = buffer.m_130238_();
                    // Both components are read on the network thread; only building and showing
                    // the line waits for client.execute.
                    client.execute(() -> {
                        Component message = Component.m_237110_("chat.type.text", sender, content);
                        client.f_91065_.m_93076_().m_240964_(message, null, null);
                    });
                }
        );
    }
}
