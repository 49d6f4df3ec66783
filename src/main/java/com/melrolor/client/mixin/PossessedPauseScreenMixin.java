/*
 * After the pause screen builds its widgets, it relabels the buttons if RealityDistortionClient
 * armed it. The arm is used up on the first init that sees it.
 */
package com.melrolor.client.mixin;

import com.melrolor.client.RealityDistortionClient;

import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PossessedPauseScreenMixin {
    @Inject(method = "init", at = @At("TAIL"))
    private void melroLor$changePauseMenu(CallbackInfo ci) {
        if (!RealityDistortionClient.isPauseArmed()) {
            return;
        }
        // Consumed before relabeling, so later inits of the pause screen keep vanilla labels.
        RealityDistortionClient.consumePauseArm();

        PauseScreen screen = (PauseScreen) (Object) this;
        for (GuiEventListener child : screen.m_6702_()) {
            if (!(child instanceof Button button)) {
                continue;
            }
            // Labels are lowercased with Locale.ROOT and matched on English substrings. A button
            // whose text contains none of them keeps its label.
            String label = button.m_6035_().getString().toLowerCase(Locale.ROOT);
            if (label.contains("back to game") || label.contains("return to game")) {
                button.m_93666_(Component.m_237113_("RETURN TO HIS WORLD"));
            } else if (label.contains("options")) {
                button.m_93666_(Component.m_237113_("SETTINGS HE ALLOWS"));
            } else if (label.contains("disconnect") || label.contains("save and quit")) {
                button.m_93666_(Component.m_237113_("LEAVE WHILE ALLOWED"));
            }
        }
    }
}
