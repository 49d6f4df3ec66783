/*
 * While ChatTakeoverClient is active, any key press on the chat screen is reported as handled
 * before vanilla code runs. This blocks keyboard actions there.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.ChatTakeoverClient;

import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenTakeoverMixin {
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void melroLor$blockKeys(int keyCode, int scanCode, int modifiers,
                                             CallbackInfoReturnable<Boolean> cir) {
        if (ChatTakeoverClient.isActive()) {
            // Setting the return value cancels the method, so vanilla key handling is skipped
            // entirely.
            cir.setReturnValue(true);
        }
    }
}
