/*
 * Hooks item-entity ticks and player pickups and reports them to PersistentHorrorManager, on the
 * server side only. At the start of each tick the item and the UUID in the shadowed field f_31988_
 * go to observeDroppedItem, and confirmNaturalDespawn runs at the end. Around playerTouch the
 * stack count is captured at the head, so the tail hook can tell whether anything was taken before
 * calling cancelForPickup.
 */
package com.melrolor.mixin;

import com.melrolor.horror.PersistentHorrorManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {
    @Shadow
    private UUID f_31988_;

    /**
     * Stack count recorded at the head of playerTouch; it is only meaningful until the matching
     * tail hook compares against it.
     */
    @Unique
    private int melroLor$touchCount;

    @Inject(method = "tick", at = @At("HEAD"))
    private void melroLor$observePlayerDrop(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (self.m_9236_() instanceof ServerLevel level) {
            PersistentHorrorManager.observeDroppedItem(level, self, f_31988_);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void melroLor$confirmNaturalDespawn(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (self.m_9236_() instanceof ServerLevel level) {
            PersistentHorrorManager.confirmNaturalDespawn(level, self);
        }
    }

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void melroLor$capturePickupState(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        melroLor$touchCount = self.m_32055_().m_41613_();
    }

    @Inject(method = "playerTouch", at = @At("TAIL"))
    private void melroLor$cancelAfterSuccessfulPickup(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // Counts as a pickup when m_213877_ is true or the count fell below the captured value;
        // e.g. a stack of 16 now at 10 qualifies, while an unchanged 16 with m_213877_ false
        // returns early.
        if (!(self.m_9236_() instanceof ServerLevel level)
                || (!self.m_213877_() && self.m_32055_().m_41613_() >= melroLor$touchCount)) {
            return;
        }
        PersistentHorrorManager.cancelForPickup(level, self, player);
    }
}
