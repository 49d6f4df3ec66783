/*
 * Applies timed client-only effects chosen by an action code in a server packet. Ghost blocks
 * record each position's real state before writing the fake one, and when the time is up they
 * restore only positions that still show the fake state. The other actions only set countdowns
 * that fall by one each client tick; two are exposed through the static query methods, while the
 * paralysis countdown acts on the local player every tick itself. Leaving the world zeroes all
 * countdowns.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side ghost blocks and timed sensory effects. */
public final class RealityDistortionClient {
    /**
     * Codes read as the packet's first int; only GHOST_BLOCKS is followed by extra data beyond the
     * duration.
     */
    public static final int GHOST_BLOCKS = 0x00;
    public static final int FAKE_LOGOUT = 0x01;
    public static final int ARM_PAUSE_MENU = 0x02;
    public static final int SLEEP_PARALYSIS = 0x03;

    /**
     * Insertion-ordered, and both maps share the same keys, so restoration walks positions in the
     * order they were ghosted.
     */
    private static final Map<BlockPos, BlockState> GHOST_ORIGINALS = new LinkedHashMap<>();
    private static final Map<BlockPos, BlockState> GHOST_FAKE = new LinkedHashMap<>();
    private static int ghostTicks;
    private static int logoutTicks;
    private static int pauseArmedTicks;
    private static int paralysisTicks;

    private RealityDistortionClient() {}

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.CLIENT_HORROR_PACKET,
                (client, handler, buffer, responseSender) -> {
                    int action = buffer.m_130242_();
                    int duration = buffer.m_130242_();
                    if (action == GHOST_BLOCKS) {
                        int count = buffer.m_130242_();
                        Map<BlockPos, BlockState> changes = new LinkedHashMap<>();
                        for (int i = 0; i < count; i++) {
                            // A repeated position keeps its first place in the order but takes the
                            // last state sent.
                            changes.put(buffer.m_130135_(), Block.m_49803_(buffer.m_130242_()));
                        }
                        client.execute(() -> beginGhostBlocks(client, duration, changes));
                    } else {
                        // Codes outside 1 to 3 reach beginEffect and match no branch, so they do
                        // nothing.
                        client.execute(() -> beginEffect(client, action, duration));
                    }
                }
        );
    }

    public static void onClientTick(Minecraft client) {
        tick(client);
    }

    private static void beginGhostBlocks(Minecraft client, int duration,
            Map<BlockPos, BlockState> changes) {
        // Restores any earlier ghost set first, so only one set is live at a time.
        restoreGhostBlocks(client);
        if (client.f_91073_ == null) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : changes.entrySet()) {
            // The real state is read before the fake one is written, which is what restoration
            // later puts back.
            GHOST_ORIGINALS.put(entry.getKey(), client.f_91073_.m_8055_(entry.getKey()));
            GHOST_FAKE.put(entry.getKey(), entry.getValue());
            client.f_91073_.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        // A duration of 0 or less never counts down, so those blocks stay until another ghost
        // packet replaces them.
        ghostTicks = duration;
    }

    private static void beginEffect(Minecraft client, int action, int duration) {
        if (action == FAKE_LOGOUT) {
            logoutTicks = duration;
            client.m_91106_().m_120405_();
        } else if (action == ARM_PAUSE_MENU) {
            pauseArmedTicks = duration;
        } else if (action == SLEEP_PARALYSIS) {
            paralysisTicks = duration;
        }
    }

    private static void tick(Minecraft client) {
        // Restores on the tick the count reaches zero: a duration of 40 restores on the 40th tick.
        if (ghostTicks > 0 && --ghostTicks == 0) {
            restoreGhostBlocks(client);
        }
        if (logoutTicks > 0) {
            logoutTicks--;
        }
        if (pauseArmedTicks > 0) {
            pauseArmedTicks--;
        }
        if (paralysisTicks > 0) {
            paralysisTicks--;
            if (client.f_91074_ != null) {
                client.f_91074_.f_108618_.f_108566_ = 0.0f;
                client.f_91074_.f_108618_.f_108567_ = 0.0f;
                client.f_91074_.f_108618_.f_108572_ = false;
                client.f_91074_.f_108618_.f_108573_ = false;
                client.f_91074_.m_20334_(0.0, client.f_91074_.m_20184_().f_82480_, 0.0);
            }
        }
        if (client.f_91073_ == null) {
            // Without a world the originals cannot be written back, so they are dropped with the
            // countdowns.
            logoutTicks = pauseArmedTicks = paralysisTicks = ghostTicks = 0;
            GHOST_ORIGINALS.clear();
        }
    }

    private static void restoreGhostBlocks(Minecraft client) {
        if (client.f_91073_ != null) {
            // Only restore blocks that still show the ghost state.
            for (Map.Entry<BlockPos, BlockState> entry : GHOST_ORIGINALS.entrySet()) {
                // A position whose state has changed since it was ghosted is left as it is.
                if (client.f_91073_.m_8055_(entry.getKey())
                        .equals(GHOST_FAKE.get(entry.getKey()))) {
                    client.f_91073_.m_7731_(entry.getKey(), entry.getValue(), 3);
                }
            }
        }
        GHOST_ORIGINALS.clear();
        GHOST_FAKE.clear();
        ghostTicks = 0;
    }

    public static boolean isFakeLogoutActive() { return logoutTicks > 0; }

    public static boolean isPauseArmed() { return pauseArmedTicks > 0; }

    /**
     * Ends the armed window at once, whatever time remains.
     */
    public static void consumePauseArm() { pauseArmedTicks = 0; }
}
