/*
 * Makes living entities whose UUID MissingPersonClient hides report as not pickable, but only when
 * their level's f_46443_ flag is set.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.MissingPersonClient;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class HiddenEntityPickMixin {
    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void melroLor$ignoreHiddenEntity(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // For any other entity, vanilla isPickable runs as usual.
        if (entity.m_9236_().f_46443_ && MissingPersonClient.isHidden(entity.m_20148_())) {
            cir.setReturnValue(false);
        }
    }
}
