/*
 * Cancels player model rendering before it starts. This applies to every player except the local
 * one during a fake logout, and to any player whose UUID MissingPersonClient hides.
 */
package com.melrolor.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrolor.client.MissingPersonClient;
import com.melrolor.client.RealityDistortionClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class FakeLogoutPlayerRendererMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void melroLor$hideRemotePlayers(AbstractClientPlayer player, float entityYaw, float partialTick,
                                                      PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                      CallbackInfo ci) {
        // && binds tighter than ||. So a hidden UUID is skipped even when no fake logout is
        // active, and the local player is skipped only if it is hidden.
        if (RealityDistortionClient.isFakeLogoutActive() && player != Minecraft.m_91087_().f_91074_
                || MissingPersonClient.isHidden(player.m_20148_())) {
            ci.cancel();
        }
    }
}
