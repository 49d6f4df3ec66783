/*
 * Exposes SubtitleOverlay's private subtitles list so client code can read the current subtitle
 * entries.
 */
package com.melrolor.client.mixin;

import java.util.List;

import net.minecraft.client.gui.components.SubtitleOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SubtitleOverlay.class)
public interface SubtitleOverlayAccessor {
    @Accessor("subtitles")
    List<SubtitleOverlay.Subtitle> melroLor$getSubtitles();
}
