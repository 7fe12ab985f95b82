// Stand-in of the host: Brigadier's command dispatcher, a small working replacement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree word by word; a node whose requirement fails for the source is not there for
     * it. The node reached must have a command, whose result is returned.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Command<S> command = null;
        String rest = input;
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> matched = null;
            int read = -1;
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (node.getRequirement().test(source) && (read = node.read(rest, context)) >= 0) {
                    matched = node;
                    break;
                }
            }
            if (matched == null) {
                throw new CommandSyntaxException((nodes == roots ? "Unknown command" : "Incorrect argument")
                        + " at: " + rest);
            }
            rest = rest.substring(read);
            if (!rest.isEmpty()) {
                if (rest.charAt(0) != ' ') throw new CommandSyntaxException("Expected whitespace at: " + rest);
                rest = rest.substring(1);
            }
            command = matched.getCommand();
            nodes = matched.getChildren();
        }
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(context);
    }
}
