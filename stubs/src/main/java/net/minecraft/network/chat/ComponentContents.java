// Stand-in for Minecraft's ComponentContents: what one chat component says, before its style and siblings.
package net.minecraft.network.chat;

import java.util.function.Function;

public interface ComponentContents {
    /** The text, each argument written by that function (its plain text, or its rendering for the host log). */
    String text(Function<Object, String> argument);
}
