/*
 * Every getDecorations result is passed through RealityFractureClient.appendMapMarker along with
 * this map's data.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.RealityFractureClient;

import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MapItemSavedData.class)
public abstract class MapMarkerMixin {
    @Inject(method = "getDecorations", at = @At("RETURN"), cancellable = true)
    private void melroLor$appendApproachingMarker(CallbackInfoReturnable<Iterable<MapDecoration>> cir) {
        // The returned iterable always replaces the vanilla one, so appendMapMarker must hand back
        // at least the original decorations when it adds nothing.
        cir.setReturnValue(RealityFractureClient.appendMapMarker((MapItemSavedData) (Object) this, cir.getReturnValue()));
    }
}
