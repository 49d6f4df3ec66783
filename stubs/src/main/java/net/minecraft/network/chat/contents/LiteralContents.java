// Stand-in for Minecraft's LiteralContents: a component's own plain text.
package net.minecraft.network.chat.contents;

import java.util.function.Function;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String text(Function<Object, String> argument) {
        return text;
    }
}
