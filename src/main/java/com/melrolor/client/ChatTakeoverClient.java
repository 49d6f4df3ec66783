/*
 * Runs a server-triggered chat effect on this client. A packet carrying a string starts a session,
 * and each client tick then reveals that string into the chat screen's input box one character at
 * a time. The packet handler reads the string on the network thread and hands the rest to
 * client.execute, so begin and tick share the static fields on one thread.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.client.mixin.ChatScreenAccessor;
import com.melrolor.forge.network.ClientPlayNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

public final class ChatTakeoverClient {
    /**
     * Set by begin and cleared when the session finishes or the player or level goes null.
     */
    private static boolean active;
    private static String message = "";
    private static int ticks;
    private static int visibleCharacters;

    private ChatTakeoverClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.CHAT_TAKEOVER_PACKET,
                (client, handler, buffer, responseSender) -> {
                    // Reads at most 256 characters.
                    String incoming = buffer.m_130136_(256);
                    client.execute(() -> begin(client, incoming));
                }
        );
    }

    public static void onClientTick(Minecraft client) {
        tick(client);
    }

    private static void begin(Minecraft client, String incoming) {
        // Ignores packets outside a world, and ignores a second packet while a session runs
        // instead of replacing its text.
        if (client.f_91074_ == null || client.f_91073_ == null || active) {
            return;
        }
        message = incoming;
        ticks = 0;
        visibleCharacters = 0;
        active = true;
        client.m_91152_(new ChatScreen(""));
    }

    private static void tick(Minecraft client) {
        if (!active) {
            return;
        }
        if (client.f_91074_ == null || client.f_91073_ == null) {
            active = false;
            return;
        }
        if (!(client.f_91080_ instanceof ChatScreen)) {
            client.m_91152_(new ChatScreen(""));
        }
        if (!(client.f_91080_ instanceof ChatScreen chatScreen)) {
            return;
        }

        // Types one more character every third tick.
        ticks++;
        // Stops at the message length so the substring below stays in range; for "hi", ticks 3 and
        // 6 reveal the two characters.
        if (visibleCharacters < message.length() && ticks % 3 == 0) {
            visibleCharacters++;
        }
        EditBox input = ((ChatScreenAccessor) chatScreen).melroLor$getInput();
        String visibleText = message.substring(0, visibleCharacters);
        if (!input.m_94155_().equals(visibleText)) {
            input.m_94144_(visibleText);
        }
        input.m_94196_(visibleText.length());

        if (visibleCharacters >= message.length()) {
            // Typing time plus a 100-tick pause: a 10-character message is fully shown at tick 30
            // and the session closes at tick 130.
            int pauseTicks = message.length() * 3 + 100;
            if (ticks >= pauseTicks) {
                input.m_94144_("");
                active = false;
                message = "";
                client.m_91152_(null);
            }
        }
    }

    public static boolean isActive() {
        return active;
    }
}
