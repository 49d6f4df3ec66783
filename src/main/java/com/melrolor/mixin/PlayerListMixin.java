/*
 * Cancels a system message broadcast to the whole server whenever WatcherDirector.allowGameMessage
 * returns false for it.
 */
package com.melrolor.mixin;

import com.melrolor.horror.WatcherDirector;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets WatcherDirector swallow a system message the server broadcasts (a death it means to distort). */
@Mixin(PlayerList.class)
public abstract class PlayerListMixin {
    /**
     * The server that owns this player list, shadowed from PlayerList so the director can be
     * handed the server with each message.
     */
    @Shadow
    @Final
    private MinecraftServer f_11195_;

    @Inject(method = "broadcastSystemMessage(Lnet/minecraft/network/chat/Component;Z)V", at = @At("HEAD"), cancellable = true)
    private void melroLor$allowGameMessage(Component message, boolean overlay, CallbackInfo ci) {
        // This runs at the head of the broadcast, so cancelling here stops it before any player is
        // sent the message.
        if (!WatcherDirector.allowGameMessage(f_11195_, message, overlay)) {
            ci.cancel();
        }
    }
}
