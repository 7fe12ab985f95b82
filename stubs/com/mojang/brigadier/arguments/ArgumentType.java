// Stand-in of the host: Brigadier's argument type.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The part of the remaining input that this argument reads: by default the next word. */
    default String take(String input) {
        int space = input.indexOf(' ');
        return space < 0 ? input : input.substring(0, space);
    }

    T parse(String text) throws CommandSyntaxException;
}
