/*
 * Runs timed server commands and chat broadcasts from one shared task list. init() sets the file
 * paths and fills the list from schedules.json, then from config.json. Each tick() call either
 * counts a task down or checks its daily clock time, and fires due tasks through executeTask().
 * addTask, editTask and removeTask change the list and then call save(). tick() also saves after
 * each firing, so countdowns and run dates survive a restart. init() must run before any other
 * method, because the paths stay null until then.
 */
package me.SolraRen.timed_command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps every schedule in memory and mirrors it to schedules.json, while config.json adds further
 * tasks on each load that are kept in memory alone.
 */
public class CommandScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger("TimedCommand");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Zero-padded 24-hour form, so a quarter past nine in the evening reads "21:15" and five past
     * nine in the morning reads "09:05".
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Iterators over this list walk a snapshot, so tick() can loop while commands add or remove
     * tasks; those changes are seen on the next tick.
     */
    private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * One past the highest id handed out; load() and reload() reset it, and loadConfig() keeps
     * counting from wherever load() left it.
     */
    private int nextId = 1;
    private Path configDir;
    private Path schedulesFile;
    private Path configFile;

    public void init(MinecraftServer server) {
        // The folder sits at config/timed_command below the path returned by method_3831; both
        // files are resolved inside it.
        this.configDir = server.method_3831().resolve("config").resolve("timed_command");
        this.schedulesFile = configDir.resolve("schedules.json");
        this.configFile = configDir.resolve("config.json");

        try {
            // A failure here is only logged; the reads and writes that follow then fail and log
            // their own errors.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory", e);
        }

        // load() runs first, so config tasks get ids above the highest id stored in schedules.json
        // and the two sets never clash.
        load();
        loadConfig();
        LOGGER.info("TimedCommand: Loaded {} schedule(s)", tasks.size());
    }

    public void tick(MinecraftServer server) {
        // ISO date string such as yyyy-MM-dd, compared as text against lastRunDate.
        String today = LocalDate.now().toString();
        LocalTime now = LocalTime.now();
        String nowStr = now.format(TIME_FORMAT);

        Iterator<ScheduledTask> iter = tasks.iterator();
        // Finished one-shot tasks are collected here and removed after the loop rather than
        // through the iterator, which does not support removal on this list type.
        List<ScheduledTask> toRemove = new ArrayList<>();

        while (iter.hasNext()) {
            ScheduledTask task = iter.next();

            if (task.isDaily()) {
                // The time matches "HH:mm", e.g. "09:05", or "9:05" with the leading zero left
                // out; a null time never fires. lastRunDate stops a second run in the same minute
                // and day. If no tick falls in that minute, that day is skipped.
                if ((nowStr.equals(task.getDailyTime()) || nowStr.equals("0" + task.getDailyTime()))
                        && !today.equals(task.getLastRunDate())) {
                    executeTask(server, task);
                    task.setLastRunDate(today);
                    save();
                }
                continue;
            }

            // One unit per tick() call, and seconds convert at 20 units each. A task built with
            // delaySeconds 0 starts at 0, drops to -1 on its first tick and fires at once.
            task.setRemainingTicks(task.getRemainingTicks() - 1);
            if (task.getRemainingTicks() <= 0) {
                executeTask(server, task);
                // A positive interval restarts the countdown, so an interval of 300 gives 6000
                // ticks. A zero or negative interval marks the task as one-shot.
                if (task.getRepeatInterval() > 0) {
                    task.setRemainingTicks((long) task.getRepeatInterval() * 20);
                } else {
                    toRemove.add(task);
                }
                save();
            }
        }

        // A second save() after the removal writes the file without the finished tasks.
        if (!toRemove.isEmpty()) {
            tasks.removeAll(toRemove);
            save();
        }
    }

    private void executeTask(MinecraftServer server, ScheduledTask task) {
        for (String command : task.getCommands()) {
            if (!command.isEmpty()) {
                try {
                    // A case-insensitive "&" followed by 0-9, a-f, k-o or r becomes "§" with the
                    // same character, so "&aHi" runs as "§aHi".
                    String formattedCmd = command.replaceAll("(?i)&([0-9a-fk-or])", "§$1");
                    // The source and dispatcher are fetched again for each command, and each
                    // command is tried on its own, so one failing command neither stops the rest
                    // nor blocks the messages below.
                    class_2168 source = server.method_3739();
                    CommandDispatcher<class_2168> dispatcher =
                        server.method_3734().method_9235();
                    dispatcher.execute(formattedCmd, source);
                    LOGGER.info("TimedCommand: Executed command '/{}'", formattedCmd);
                } catch (Exception e) {
                    LOGGER.error("TimedCommand: Failed to execute command '/{}'", command, e);
                }
            }
        }

        // Messages are sent after all commands have run. Empty strings are skipped, and the same
        // colour-code rewrite is applied before each message goes to method_43514.
        for (String message : task.getMessages()) {
            if (!message.isEmpty()) {
                String formattedMsg = message.replaceAll("(?i)&([0-9a-fk-or])", "§$1");
                class_2561 text = class_2561.method_43470(formattedMsg);
                server.method_3760().method_43514(text, false);
                LOGGER.info("TimedCommand: Broadcast message '{}'", formattedMsg);
            }
        }
    }

    public ScheduledTask addTask(List<String> commands, List<String> messages,
            int delaySeconds, boolean daily, String dailyTime, int repeatInterval) {
        // The constructor copies both lists and starts the countdown at delaySeconds × 20.
        ScheduledTask task = new ScheduledTask(nextId++, commands, messages,
            delaySeconds, daily, dailyTime, repeatInterval);
        tasks.add(task);
        save();
        return task;
    }

    public ScheduledTask editTask(int id, List<String> commands, List<String> messages,
            int delaySeconds, boolean daily, String dailyTime, int repeatInterval) {
        ScheduledTask existing = getTask(id);
        if (existing == null) return null;

        // The replacement keeps the id but goes to the end of the list. It starts with a fresh
        // countdown and an empty lastRunDate, and it is not marked fromConfig, so save() writes it
        // to schedules.json.
        tasks.removeIf(t -> t.getId() == id);

        ScheduledTask updated = new ScheduledTask(id, commands, messages,
            delaySeconds, daily, dailyTime, repeatInterval);
        tasks.add(updated);
        save();
        return updated;
    }

    public boolean removeTask(int id) {
        boolean removed = tasks.removeIf(t -> t.getId() == id);
        if (removed) {
            save();
        }
        return removed;
    }

    public List<ScheduledTask> getTasks() {
        // The list is a copy, but the task objects are shared, so changing a returned task changes
        // the live schedule.
        return new ArrayList<>(tasks);
    }

    public ScheduledTask getTask(int id) {
        return tasks.stream().filter(t -> t.getId() == id).findFirst().orElse(null);
    }

    /**
     * Rewrites the whole file, leaving out the tasks from config.json. An I/O error is only logged,
     * and memory keeps the current tasks.
     */
    public void save() {
        try {
            JsonArray arr = new JsonArray();
            for (ScheduledTask task : tasks) {
                // Every other task is written along with its remainingTicks and lastRunDate. This
                // lets a countdown resume where it stopped after a restart.
                if (!task.isFromConfig()) arr.add(task.toJson());
            }
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(schedulesFile.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(arr, writer);
            }
        } catch (IOException e) {
            LOGGER.error("TimedCommand: Failed to save schedules", e);
        }
    }

    public void load() {
        // The list is emptied first, so any config tasks are dropped until loadConfig() adds them
        // back.
        tasks.clear();
        nextId = 1;
        if (!Files.exists(schedulesFile)) {
            return;
        }

        try (Reader reader = new InputStreamReader(
                new FileInputStream(schedulesFile.toFile()), StandardCharsets.UTF_8)) {
            // The top level must be an array. If a parse or cast fails, the error is logged and
            // the tasks read before it stay loaded.
            JsonArray arr = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement el : arr) {
                ScheduledTask task = ScheduledTask.fromJson(el.getAsJsonObject());
                tasks.add(task);
                // nextId ends one past the highest stored id, so ids 3 and 7 give 8.
                if (task.getId() >= nextId) {
                    nextId = task.getId() + 1;
                }
            }
        } catch (Exception e) {
            LOGGER.error("TimedCommand: Failed to load schedules", e);
        }
    }

    public void loadConfig() {
        if (!Files.exists(configFile)) {
            createDefaultConfig();
            return;
        }

        try (Reader reader = new InputStreamReader(
                new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("schedules")) {
                JsonArray arr = root.getAsJsonArray("schedules");
                for (JsonElement el : arr) {
                    // Config entries take consecutive ids from nextId. Their ids can change
                    // between loads as the stored ids change.
                    ScheduledTask task = ScheduledTask.fromConfigJson(
                        el.getAsJsonObject(), nextId++);
                    tasks.add(task);
                }
                LOGGER.info("TimedCommand: Loaded {} schedule(s) from config", arr.size());
            }
        } catch (Exception e) {
            LOGGER.error("TimedCommand: Failed to load config", e);
        }
    }

    public void reload(MinecraftServer server) {
        // Clearing here duplicates what load() does; the order, file then config, matches init().
        tasks.clear();
        nextId = 1;
        load();
        loadConfig();
        LOGGER.info("TimedCommand: Reloaded. {} schedule(s) active", tasks.size());
    }

    private void createDefaultConfig() {
        JsonObject root = new JsonObject();
        JsonArray schedules = new JsonArray();
        JsonObject sample = new JsonObject();
        JsonArray cmds = new JsonArray();
        cmds.add("say Server has started!");
        sample.add("commands", cmds);
        JsonArray msgs = new JsonArray();
        msgs.add("§aWelcome to the server!");
        sample.add("messages", msgs);
        sample.addProperty("delaySeconds", 10);
        sample.addProperty("daily", false);
        sample.addProperty("repeatInterval", 0);
        schedules.add(sample);
        root.add("schedules", schedules);
        // This key is only written, and fromConfigJson ignores it. The sample entry starts a
        // one-shot task 10 seconds after each load.
        root.addProperty("_comment", "Add schedule objects to the 'schedules' array. " +
            "Fields: command(s), message(s), delaySeconds, daily, dailyTime, repeatInterval");

        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            LOGGER.info("TimedCommand: Created default config.json");
        } catch (IOException e) {
            LOGGER.error("TimedCommand: Failed to create default config", e);
        }
    }
}
