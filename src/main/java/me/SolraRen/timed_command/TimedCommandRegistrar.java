/*
 * Builds the /timedcmd command tree and turns chat input into calls on the shared
 * CommandScheduler. register hooks CommandRegistrationCallback, so registerCommands adds the tree
 * to whichever dispatcher the event supplies. A single requires check on the root gates every
 * subcommand at once. add splits its greedy argument with tokenize, reads flags, converts times
 * with parseTime and validates everything before calling addTask. list, remove and reload pass
 * straight through to the scheduler, and gui hands off to ServerNetworking.sendScheduleList.
 * Handlers return 1 or a count on success, and 0 after an error or, for list, when there is
 * nothing to show.
 */
package me.SolraRen.timed_command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public class TimedCommandRegistrar {

    /**
     * Shared instance supplied at construction; every handler reads or changes schedules through
     * it, and gui passes it on to the networking code.
     */
    private final CommandScheduler scheduler;

    public TimedCommandRegistrar(CommandScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void register() {
        // The lambda runs each time the event fires, adding the same tree to the dispatcher it is
        // given.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerCommands(dispatcher);
        });
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("timedcmd")
                .requires(source -> {
                    // When method_43737 is true, the name of method_44023 must exactly match an
                    // entry in the method_14584 array; for any other source the check passes.
                    // Because it sits on the root literal, it covers every subcommand, including
                    // the bare help form.
                    if (source.method_43737()) {
                        return Arrays.asList(
                                source.method_9211().method_3760().method_14584()
                        ).contains(source.method_44023().method_5477().getString());
                    }
                    return true;
                })
                // /timedcmd add <args>
                .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("args", StringArgumentType.greedyString())
                                .executes(this::addCommand)))
                // /timedcmd list
                .then(class_2170.method_9247("list")
                        .executes(this::listCommand))
                // /timedcmd remove <id>
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                                .executes(this::removeCommand)))
                // /timedcmd reload
                .then(class_2170.method_9247("reload")
                        .executes(this::reloadCommand))
                // /timedcmd gui
                .then(class_2170.method_9247("gui")
                        .executes(this::guiCommand))
                // /timedcmd help
                .then(class_2170.method_9247("help")
                        .executes(this::helpCommand))
                // /timedcmd (no args) = help
                .executes(this::helpCommand)
        );
    }

    /**
     * Reads "<delay> [flags]" from one greedy string. For example, 5m --cmd "say hi" --repeat 1h
     * tokenizes to [5m, --cmd, say hi, --repeat, 1h], giving delay 300, commands [say hi] and
     * repeatInterval 3600. Repeated --cmd or --msg flags add more entries, while a repeated
     * --repeat or --daily keeps the last value. Nothing reaches the scheduler until every check
     * below has passed.
     */
    private int addCommand(CommandContext<class_2168> ctx) {
        String argsStr = StringArgumentType.getString(ctx, "args");
        class_2168 source = ctx.getSource();

        // Parse the argument string into tokens (respecting quotes)
        List<String> commands = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        String dailyTime = null;
        boolean daily = false;
        int repeatInterval = 0;
        String delayStr = null;

        String[] tokens = tokenize(argsStr);
        int i = 0;
        // No tokens, for example from a pair of empty quotes, leaves no delay to read, so usage is
        // shown.
        if (tokens.length == 0) {
            source.method_9213(class_2561.method_43470("§cUsage: /timedcmd add <delay> [--daily <HH:mm>] [--repeat <interval>] [--cmd <command>...] [--msg <message>...]"));
            return 0;
        }
        // The first token is always taken as the delay, even if it looks like a flag; parseTime
        // validates it only after the flags are read.
        delayStr = tokens[i++];

        // Each flag case consumes its value with ++i, and the i++ at the bottom then steps past
        // that value. A flag with no value after it ends the command with an error.
        while (i < tokens.length) {
            String token = tokens[i];
            switch (token) {
                case "--cmd":
                    if (i + 1 < tokens.length) commands.add(tokens[++i]);
                    else { source.method_9213(class_2561.method_43470("§c--cmd requires a value")); return 0; }
                    break;
                case "--msg":
                    if (i + 1 < tokens.length) messages.add(tokens[++i]);
                    else { source.method_9213(class_2561.method_43470("§c--msg requires a value")); return 0; }
                    break;
                case "--daily":
                    daily = true;
                    // Unlike --cmd and --msg, --daily refuses a following token that starts with
                    // --, so --daily --cmd x reports a missing time instead of taking --cmd as the
                    // time.
                    if (i + 1 < tokens.length && !tokens[i + 1].startsWith("--")) {
                        dailyTime = tokens[++i];
                    } else {
                        source.method_9213(class_2561.method_43470("§c--daily requires a time value (HH:mm)"));
                        return 0;
                    }
                    break;
                case "--repeat":
                    if (i + 1 < tokens.length) {
                        // The interval uses the same parser as the delay, so 1h30m gives 5400, and
                        // a -1 from parseTime marks unreadable text.
                        int parsed = parseTime(tokens[++i]);
                        if (parsed < 0) {
                            source.method_9213(class_2561.method_43470("§cInvalid repeat interval: " + tokens[i] + ". Use format like 30s, 5m, 1h, 1d"));
                            return 0;
                        }
                        repeatInterval = parsed;
                    } else {
                        source.method_9213(class_2561.method_43470("§c--repeat requires an interval value"));
                        return 0;
                    }
                    break;
                // Any token in flag position that is not one of the four flags stops the command,
                // including extra unquoted words after a value.
                default:
                    source.method_9213(class_2561.method_43470("§cUnknown flag: " + token));
                    return 0;
            }
            i++;
        }

        // These checks run only after all flags are read, so the content error comes before a bad
        // delay: "5x" with no --cmd or --msg reports the content error.
        if (commands.isEmpty() && messages.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cAt least one of --cmd or --msg is required"));
            return 0;
        }

        int delaySeconds = parseTime(delayStr);
        if (delaySeconds < 0) {
            source.method_9213(class_2561.method_43470("§cInvalid delay: " + delayStr + ". Use format like 0s, 30s, 5m, 1h, 1d"));
            return 0;
        }

        if (daily && dailyTime == null) {
            source.method_9213(class_2561.method_43470("§c--daily requires a time (e.g. --daily 14:00)"));
            return 0;
        }

        // Only the shape is checked: one or two digits, a colon, then two digits. For example,
        // 9:30 and 14:00 pass, while 14.00 and 1400 fail.
        if (dailyTime != null && !dailyTime.matches("\\d{1,2}:\\d{2}")) {
            source.method_9213(class_2561.method_43470("§cInvalid time format. Use HH:mm (e.g. 14:00)"));
            return 0;
        }

        // The parsed pieces go to addTask as they are; repeatInterval stays 0 when --repeat was
        // not given.
        ScheduledTask task = scheduler.addTask(commands, messages, delaySeconds, daily, dailyTime, repeatInterval);
        source.method_9226(() -> class_2561.method_43470("§aSchedule created! " + task.describe()), true);
        return 1;
    }

    private int listCommand(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<ScheduledTask> tasks = scheduler.getTasks();

        if (tasks.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§7No active schedules."), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("§e§l--- Scheduled Tasks (" + tasks.size() + ") ---"), false);

        int index = 1;
        for (ScheduledTask task : tasks) {
            // Copying the counter into i gives each lambda its own effectively final number. Lines
            // are counted from 1 in getTasks order.
            int i = index++;
            source.method_9226(() -> class_2561.method_43470(i + ". " + task.describe()), false);
        }
        // The command result is the number of tasks listed; the empty case above returns 0.
        return tasks.size();
    }

    private int removeCommand(CommandContext<class_2168> ctx) {
        // integer(1) in the tree already rejects ids below 1 before this method runs.
        int id = IntegerArgumentType.getInteger(ctx, "id");
        class_2168 source = ctx.getSource();

        boolean removed = scheduler.removeTask(id);
        if (removed) {
            source.method_9226(() -> class_2561.method_43470("§aRemoved schedule #" + id), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cNo schedule found with ID #" + id));
            return 0;
        }
    }

    private int reloadCommand(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        // The count is read after reload, so it reflects the schedules as they stand after
        // reloading.
        scheduler.reload(source.method_9211());
        int count = scheduler.getTasks().size();
        source.method_9226(() -> class_2561.method_43470("§aReloaded! " + count + " schedule(s) active."), true);
        return 1;
    }

    private int guiCommand(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        // method_44023 is null for sources that are not players, and the requires check lets those
        // through; sendScheduleList needs a player to send to.
        if (source.method_44023() == null) {
            source.method_9213(class_2561.method_43470("§cThis command can only be used by a player"));
            return 0;
        }
        ServerNetworking.sendScheduleList(source.method_44023(), scheduler);
        return 1;
    }

    /**
     * Also runs for a bare /timedcmd, since the root's executes points here.
     */
    private int helpCommand(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        source.method_9226(() -> class_2561.method_43470("§e§l--- Timed Command Help ---"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd add <delay> [flags]§r — Create a schedule"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Flags:"), false);
        source.method_9226(() -> class_2561.method_43470("  §f--cmd \"<command>\"§7 — Command to execute"), false);
        source.method_9226(() -> class_2561.method_43470("  §f--msg \"<message>\"§7 — Message to broadcast"), false);
        source.method_9226(() -> class_2561.method_43470("  §f--daily <HH:mm>§7 — Repeat daily at a time"), false);
        source.method_9226(() -> class_2561.method_43470("  §f--repeat <interval>§7 — Repeat at an interval"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Delay/interval format: 30s, 5m, 1h, 1h30m, 1d"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd list§r — List all schedules"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd remove <id>§r — Remove a schedule"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd reload§r — Reload config file"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd gui§r — Open admin GUI (needs client mod)"), false);
        source.method_9226(() -> class_2561.method_43470("§6/timedcmd help§r — Show this help"), false);
        return 1;
    }

    // --- Time parser ---

    /**
     * Parse a time string like "10s", "5m", "1h30m", "2d" into total seconds.
     * Returns -1 on invalid input.
     */
    public static int parseTime(String input) {
        // Null or empty input gives -1 before any lowercasing or trimming. Whitespace-only text
        // becomes empty after trim and returns 0, because the loop never runs.
        if (input == null || input.isEmpty()) return -1;
        input = input.toLowerCase().trim();

        int totalSeconds = 0;
        StringBuilder numBuf = new StringBuilder();

        // Digits build a number that the next unit letter scales: 1h30m gives 1*3600 plus 30*60,
        // which is 5400. Units may repeat or come in any order, so 1m1m is 120.
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                numBuf.append(c);
            } else if (c == 's' || c == 'm' || c == 'h' || c == 'd') {
                // A unit letter with no digits before it, as in h or the second m of 5mm, makes
                // the whole string invalid.
                if (numBuf.length() == 0) return -1;
                // A digit run beyond int range makes Integer.parseInt throw NumberFormatException
                // rather than return -1.
                int val = Integer.parseInt(numBuf.toString());
                numBuf.setLength(0);
                switch (c) {
                    case 's': totalSeconds += val; break;
                    case 'm': totalSeconds += val * 60; break;
                    case 'h': totalSeconds += val * 3600; break;
                    case 'd': totalSeconds += val * 86400; break;
                }
            } else {
                // This includes an inner space, so "1h 30m" returns -1.
                return -1; // invalid character
            }
        }

        // Trailing digits without a unit count as seconds, so both 90 and 1m30 give 90.
        if (numBuf.length() > 0) {
            totalSeconds += Integer.parseInt(numBuf.toString());
        }

        return totalSeconds;
    }

    /**
     * Tokenize a string respecting double and single quotes.
     */
    private static String[] tokenize(String input) {
        // Splits on plain spaces only, so tabs stay inside a token. A quote opens a span where
        // spaces are kept, and only the same quote character closes it; the quote marks themselves
        // are dropped. Quoted and unquoted text that touch are joined, so a"b c"d gives "ab cd".
        // An unclosed quote runs to the end of the input, and an empty pair "" adds no token.
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuote = false;
        char quoteChar = 0;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if (inQuote) {
                if (c == quoteChar) {
                    inQuote = false;
                } else {
                    current.append(c);
                }
            } else {
                if (c == '"' || c == '\'') {
                    inQuote = true;
                    quoteChar = c;
                } else if (c == ' ') {
                    if (current.length() > 0) {
                        tokens.add(current.toString());
                        current.setLength(0);
                    }
                } else {
                    current.append(c);
                }
            }
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }

        return tokens.toArray(new String[0]);
    }
}
