// Stand-in for Minecraft's SignText: the four lines of one side of a sign; each change makes a new one.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_("")});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** setMessage: the same text with that line (0-3) replaced. */
    public SignText m_276913_(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy);
    }

    /** The four lines as plain text. */
    public String[] lines() {
        return Arrays.stream(messages).map(Component::getString).toArray(String[]::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignText text && Arrays.equals(lines(), text.lines());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(lines());
    }

    @Override
    public String toString() {
        return Arrays.stream(lines()).map(line -> "\"" + line + "\"").collect(Collectors.joining(" "));
    }
}
