// Stand-in of the host: Brigadier's string argument; only the greedy kind, which takes the rest.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String take(String input) { return input; }

    @Override
    public String parse(String text) { return text; }
}
