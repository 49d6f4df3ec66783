// Stand-in for Minecraft's Commands: the server's command dispatcher with the game's own commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

import standin.GameCommands;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // The selection and build context are ignored in this stub; Minecraft's constructor uses
        // the selection to decide which commands to register, such as ones only for dedicated
        // servers.
        GameCommands.register(dispatcher);
    }

    /** literal. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher. */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: runs "/..." as the source; errors are told to it in red. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException failure) {
            source.m_81352_(Component.m_237113_(failure.getRawMessage().getString()));
            if (failure.getInput() != null && failure.getCursor() >= 0) {
                String input = failure.getInput();
                int cursor = Math.min(failure.getCursor(), input.length());
                source.m_81352_(Component.m_237113_(input.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException failure) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + failure));
        }
        return 0;
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
