// Stand-in for Minecraft's GuiMessageTag: the mark beside a chat line (none for a verified player's line).
package net.minecraft.client;

/**
 * Empty here; Minecraft's has a colour, icon, text and log tag.
 */
public class GuiMessageTag {
}
