// Stand-in for Brigadier's CommandContext (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        // A value of the wrong type gets the same missing-argument message here, and a primitive
        // class such as int.class never matches, whereas Brigadier maps primitives to their
        // wrappers and names the real type.
        if (argument == null || !clazz.isInstance(argument.getResult()))
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        return clazz.cast(argument.getResult());
    }

    public String getInput() { return input; }
}
