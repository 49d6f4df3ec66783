// Stand-in for Brigadier's ParsedArgument (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier.context;

/**
 * Only the result; Brigadier's also keeps the parsed text's range.
 */
public class ParsedArgument<S, T> {
    private final T result;
    public ParsedArgument(T result) { this.result = result; }
    public T getResult() { return result; }
}
