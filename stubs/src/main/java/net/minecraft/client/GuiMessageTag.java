// Stand-in for Minecraft's GuiMessageTag: the mark beside a chat line (none for a verified player's line).
package net.minecraft.client;

public record GuiMessageTag(int indicatorColor, String logTag) {
    /** system. */
    public static GuiMessageTag m_240701_() {
        return new GuiMessageTag(0xC0C0C0, "System");
    }
}
