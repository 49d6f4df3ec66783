/*
 * Runs after KeyboardInput has computed this tick's input. While RealityFractureClient locks
 * controls, it zeroes both float fields and clears all six boolean fields, so the player gets no
 * movement input.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.RealityFractureClient;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class FrozenInputMixin extends Input {
    @Inject(method = "tick", at = @At("TAIL"))
    private void melroLor$lockFracturedInput(boolean slowDown, float factor, CallbackInfo ci) {
        // When unlocked, vanilla input passes through untouched.
        if (!RealityFractureClient.shouldLockControls()) {
            return;
        }
        this.f_108566_ = 0.0F;
        this.f_108567_ = 0.0F;
        this.f_108568_ = false;
        this.f_108569_ = false;
        this.f_108570_ = false;
        this.f_108571_ = false;
        this.f_108572_ = false;
        this.f_108573_ = false;
    }
}
