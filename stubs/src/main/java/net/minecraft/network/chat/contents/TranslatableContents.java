// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, shown in English.
package net.minecraft.network.chat.contents;

import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    /** The English text of the vanilla keys that the mod and the stand-in use. */
    private static final Map<String, String> ENGLISH = Map.of(
            "chat.type.text", "<%s> %s",
            "chat.type.advancement.task", "%s has made the advancement %s",
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "death.attack.generic", "%1$s died",
            "death.attack.genericKill", "%1$s was killed",
            "death.attack.mob", "%1$s was slain by %2$s",
            "death.attack.player", "%1$s was slain by %2$s",
            "death.attack.outOfWorld", "%1$s fell out of the world");
    /** The English text of the keys of the local client's screens. */
    private static final Map<String, String> CLIENT_ENGLISH = Map.of(
            "menu.game", "Game Menu",
            "menu.returnToGame", "Back to Game",
            "menu.options", "Options...",
            "menu.returnToMenu", "Save and Quit to Title",
            "chat_screen.title", "Chat screen",
            "screenshot.success", "Saved screenshot as %s",
            "screenshot.failure", "Couldn't save screenshot: %s");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey. */
    public String m_237508_() {
        return key;
    }

    /** getArgs. */
    public Object[] m_237523_() {
        return args;
    }

    /** The English format filled with the arguments (%s in turn, %2$s by place, %% a percent sign); an unknown key shows as itself. */
    @Override
    public String text(Function<Object, String> argument) {
        String format = ENGLISH.getOrDefault(key, CLIENT_ENGLISH.getOrDefault(key, key));
        Matcher matcher = FORMAT.matcher(format);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index < args.length ? argument.apply(args[index]) : "";
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }
}
