/*
 * Shows server-chosen text on particular signs on this client. A packet gives a block position and
 * four lines, which are stored per position, and every client tick rewrites the text of each
 * stored sign present in the current dimension. Overrides belong to one dimension: a packet in a
 * different one wipes the earlier entries, and disconnecting clears them all.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

public final class PrivateSignClient {
    /**
     * A later packet for the same position replaces its lines.
     */
    private static final Map<BlockPos, String[]> SIGN_OVERRIDES = new HashMap<>();
    private static ResourceKey<Level> overrideDimension;

    private PrivateSignClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.PRIVATE_SIGN_PACKET,
                (client, handler, buffer, responseSender) -> {
                    BlockPos pos = buffer.m_130135_();
                    String[] lines = new String[4];
                    for (int index = 0; index < lines.length; index++) {
                        lines[index] = buffer.m_130277_();
                    }
                    client.execute(() -> {
                        // A packet in a new dimension discards the overrides kept for the previous
                        // one.
                        if (client.f_91073_.m_46472_() != overrideDimension) SIGN_OVERRIDES.clear();
                        overrideDimension = client.f_91073_.m_46472_();
                        SIGN_OVERRIDES.put(pos.m_7949_(), lines);
                    });
                }
        );
    }

    public static void onClientTick(Minecraft client) {
        // Before any packet, overrideDimension is null, so this returns at once.
        if (client.f_91073_ == null || client.f_91073_.m_46472_() != overrideDimension) {
            return;
        }
        for (Map.Entry<BlockPos, String[]> entry : SIGN_OVERRIDES.entrySet()) {
            // Positions with no sign entity right now stay stored and are retried on later ticks.
            if (client.f_91073_.m_7702_(entry.getKey()) instanceof SignBlockEntity sign) {
                SignText text = new SignText();
                String[] lines = entry.getValue();
                for (int index = 0; index < lines.length; index++) {
                    text = text.m_276913_(index, Component.m_237113_(lines[index]));
                }
                // Rewritten every tick, so any other change to the sign's text is replaced on the
                // next tick.
                sign.m_276956_(text, true);
                sign.m_6596_();
            }
        }
    }

    public static void onDisconnect() {
        SIGN_OVERRIDES.clear();
    }
}
