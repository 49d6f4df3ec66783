// Stand-in for Brigadier's IntegerArgumentType (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value >= min && value <= max) return value;
        reader.setCursor(start);
        String bound = value < min ? "less than " + min : "more than " + max;
        // Errors come from a fresh SimpleCommandExceptionType, unlike Brigadier's built-in
        // integerTooLow and integerTooHigh types; the message text is the same.
        throw new SimpleCommandExceptionType(new LiteralMessage("Integer must not be " + bound + ", found " + value))
                .createWithContext(reader);
    }
}
