/*
 * Swaps the skin texture for any player profile named "localhost" (case ignored) with a solid
 * black concrete block texture.
 */
package com.melrolor.client.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public abstract class LocalhostPlayerInfoMixin {
    /**
     * A vanilla block texture used as a skin, so no extra asset is needed.
     */
    private static final ResourceLocation TWR_BLACK_SKIN =
            new ResourceLocation("minecraft", "textures/block/black_concrete.png");

    @Shadow
    @Final
    private GameProfile f_105298_;

    @Inject(method = "getSkinLocation", at = @At("HEAD"), cancellable = true)
    private void melroLor$blackLocalhostHead(CallbackInfoReturnable<ResourceLocation> cir) {
        // Any profile name that differs from "localhost" in more than case falls through to
        // vanilla skin lookup.
        if ("localhost".equalsIgnoreCase(f_105298_.getName())) {
            cir.setReturnValue(TWR_BLACK_SKIN);
        }
    }
}
