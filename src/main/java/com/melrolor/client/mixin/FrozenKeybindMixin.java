/*
 * While RealityFractureClient locks controls, handleKeybinds is cancelled at HEAD, so none of its
 * key-bound actions run that tick.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.RealityFractureClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class FrozenKeybindMixin {
    @Inject(method = "handleKeybinds", at = @At("HEAD"), cancellable = true)
    private void melroLor$lockFracturedActions(CallbackInfo ci) {
        if (RealityFractureClient.shouldLockControls()) {
            ci.cancel();
        }
    }
}
