// Stand-in for Brigadier's CommandDispatcher (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Unlike Brigadier, which returns the freshly built node, this stub returns the node
        // already under root when a literal of that name was registered before.
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> merged ? merged : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> args = new HashMap<>();
        // Redirects and forks are never followed, unlike Brigadier, so a redirecting node ends the
        // walk with its own command or fails as incomplete.
        CommandNode<S> node = match(root, reader, source, args);
        while (reader.canRead()) {
            reader.skip();
            node = match(node, reader, source, args);
        }
        Command<S> command = node.getCommand();
        if (command == null) throw fail("Unknown or incomplete command", reader);
        return command.run(new CommandContext<>(source, input, args));
    }

    // The usable child matching at the cursor (a literal before any argument); the cursor ends after it.
    private CommandNode<S> match(CommandNode<S> node, StringReader reader, S source,
            Map<String, ParsedArgument<S, ?>> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        int end = reader.getString().indexOf(' ', start);
        end = end < 0 ? reader.getString().length() : end;
        CommandNode<S> literal = node.getChild(reader.getString().substring(start, end));
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            reader.setCursor(end);
            return literal;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        args.put(argument.getName(), new ParsedArgument<>(value));
                        return child;
                    }
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
            }
        }
        if (error != null) throw error;
        reader.setCursor(start);
        throw fail(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }

    private static CommandSyntaxException fail(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
