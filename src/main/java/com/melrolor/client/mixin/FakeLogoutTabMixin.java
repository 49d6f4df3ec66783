/*
 * Filters the tab-list entries after vanilla builds them, removing hidden players and, during a
 * fake logout, everyone but the local player and any "localhost" entry.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.MissingPersonClient;
import com.melrolor.client.RealityDistortionClient;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public abstract class FakeLogoutTabMixin {
    @Inject(method = "getPlayerInfos", at = @At("RETURN"), cancellable = true)
    private void melroLor$filterTabList(CallbackInfoReturnable<List<PlayerInfo>> cir) {
        // Fast path: with no fake logout and no hidden entry, the vanilla list is returned
        // unchanged.
        if (!RealityDistortionClient.isFakeLogoutActive()
                && cir.getReturnValue().stream().noneMatch(info -> MissingPersonClient.isTabHidden(info.m_105312_().getId()))) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        cir.setReturnValue(cir.getReturnValue().stream()
                .filter(info -> {
                    // Hidden entries are removed before the fake-logout check, so even a
                    // "localhost" entry or the local player is dropped if hidden.
                    if (MissingPersonClient.isTabHidden(info.m_105312_().getId())) {
                        return false;
                    }
                    if (!RealityDistortionClient.isFakeLogoutActive()) {
                        return true;
                    }
                    // The name match ignores case. The null check on the local player guards the
                    // UUID comparison.
                    return "localhost".equalsIgnoreCase(info.m_105312_().getName())
                            || client.f_91074_ != null && info.m_105312_().getId().equals(client.f_91074_.m_20148_());
                })
                .toList());
    }
}
