/*
 * While ChatTakeoverClient is active, typed characters in any EditBox, not just chat, are reported
 * as handled and never inserted.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.ChatTakeoverClient;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EditBox.class)
public abstract class EditBoxTakeoverMixin {
    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void melroLor$blockCharacters(char codePoint, int modifiers,
                                                   CallbackInfoReturnable<Boolean> cir) {
        if (ChatTakeoverClient.isActive()) {
            // Returning true at HEAD cancels the method, so the box's text stays the same.
            cir.setReturnValue(true);
        }
    }
}
