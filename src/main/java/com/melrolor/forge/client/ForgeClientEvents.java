/*
 * Relays Forge client game-bus events to the mod's client handler classes as plain static calls.
 * On each client tick, six handlers run in a fixed order. Movement input goes to PossessionClient,
 * and login and logout notify the handlers that follow a connection. Two render hooks drive the
 * photo handler. Nothing is stored here, so each call's timing depends only on the event and phase
 * it is tied to.
 */
package com.melrolor.forge.client;

import com.melrolor.client.ChatTakeoverClient;
import com.melrolor.client.MissingPersonClient;
import com.melrolor.client.PossessionClient;
import com.melrolor.client.PrivateSignClient;
import com.melrolor.client.RealityDistortionClient;
import com.melrolor.client.RealityFractureClient;
import com.melrolor.client.WatchedPhotoClient;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forwards Forge client lifecycle, input and render events to the client-side handlers.
 */
@Mod.EventBusSubscriber(modid = "the_world_remembers", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgeClientEvents {
    private ForgeClientEvents() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Forge fires the client tick in both a START and an END phase, so without this filter
        // every handler would run twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var client = Minecraft.m_91087_();
        PrivateSignClient.onClientTick(client);
        ChatTakeoverClient.onClientTick(client);
        RealityDistortionClient.onClientTick(client);
        RealityFractureClient.onClientTick(client);
        MissingPersonClient.onClientTick(client);
        PossessionClient.onClientTick(client);
    }

    @SubscribeEvent
    public static void movementInput(MovementInputUpdateEvent event) {
        PossessionClient.applyMovement(event);
    }

    @SubscribeEvent
    public static void loggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        MissingPersonClient.onLogin(Minecraft.m_91087_());
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        var client = Minecraft.m_91087_();
        // Logout reaches four handlers, but login reaches only MissingPersonClient. That makes it
        // the only handler told about both ends of a connection.
        PrivateSignClient.onDisconnect();
        RealityFractureClient.onDisconnect(client);
        MissingPersonClient.onDisconnect();
        PossessionClient.stop();
    }

    @SubscribeEvent
    public static void renderGui(RenderGuiEvent.Post event) {
        // The Post variant fires after the vanilla GUI has been drawn, so anything drawn here
        // lands on top of it.
        RealityFractureClient.onRenderGui(event.getGuiGraphics(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        // Each frame fires one event per stage, and only two stages are handled. AFTER_ENTITIES
        // comes before AFTER_LEVEL, so within a frame the player is drawn before the capture check
        // runs.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            WatchedPhotoClient.renderRealPlayerForPhoto(
                event.getPoseStack(),
                event.getCamera(),
                event.getPartialTick()
            );
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            WatchedPhotoClient.captureIfReady();
        }
    }
}
