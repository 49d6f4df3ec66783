/*
 * Exposes Gui's private subtitle overlay so client code can reach it without reflection.
 */
package com.melrolor.client.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.SubtitleOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Gui.class)
public interface GuiAccessor {
    @Accessor("subtitleOverlay")
    SubtitleOverlay melroLor$getSubtitleOverlay();
}
