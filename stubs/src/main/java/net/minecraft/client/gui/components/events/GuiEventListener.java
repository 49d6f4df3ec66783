// Stand-in for Minecraft's GuiEventListener: a part of a screen that takes keys and typed characters.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** keyPressed (GLFW key codes: 256 escape, 257 enter, 259 backspace). */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped. */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** setFocused. */
    void m_93692_(boolean focused);
}
