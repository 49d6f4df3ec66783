// Stand-in for Minecraft's EditBox: a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    /** setValue: cut to the maximum length, the cursor at the end. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
    }

    /** setCursorPosition. */
    public void m_94196_(int position) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
    }

    /** setMaxLength. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            m_94144_(value);
        }
    }

    /** insertText: at the cursor, as far as the maximum length allows. */
    public void m_94164_(String text) {
        String inserted = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
    }

    /** charTyped: a character allowed in chat goes in at the cursor while the box has the focus. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!f_93624_ || !f_93623_ || !m_93696_()) {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            m_94164_(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    /** keyPressed: backspace deletes before the cursor. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || !m_93696_() || cursorPos == 0) {
            return false;
        }
        value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
        cursorPos--;
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) {
            graphics.m_280488_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0);
        }
    }
}
