// Stand-in of the host: Minecraft's CommandManager. Making it fires CommandRegistrationCallback; it
// holds the game's own `say <message>` command so that scheduled commands have one to run.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // This say command has no permission check, whereas Minecraft's requires permission level
        // 2.
        dispatcher.register(method_9247("say")
                .then(method_9244("message", StringArgumentType.greedyString())
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            String name = source.method_43737() ? source.method_44023().method_5477().getString() : "Server";
                            source.method_9211().method_3760().method_43514(class_2561.method_43470(
                                    "[" + name + "] " + StringArgumentType.getString(context, "message")), false);
                            return 1;
                        })));
        // Listeners get a null registry access and ALL here, whereas Minecraft passes a real
        // registry access and its own environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_5364.ALL);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** Host part: runs a typed command for the source, and reports a syntax error to it. */
    public int execute(String command, class_2168 source) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
