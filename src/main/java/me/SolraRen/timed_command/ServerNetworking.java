/*
 * Moves schedule data between the server and a GUI client over four custom payloads. One
 * server-to-client payload carries a JSON array of tasks, and three client-to-server requests add
 * a task, edit a task (both as JSON) or remove one by int id. register stores the shared
 * CommandScheduler in a static field, registers each payload type with its codec, then attaches
 * receivers. Each receiver checks the sender's name, hands the work to the server's execute,
 * changes the scheduler, and answers with a chat line plus a fresh list. The receivers read the
 * static field, so they depend on register having stored it, while sendScheduleList takes the
 * scheduler as a parameter.
 */
package me.SolraRen.timed_command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages C2S and S2C networking payloads for the GUI mod integration.
 * The server registers these payloads but they're only used when the
 * client has the GUI mod installed.
 */
public class ServerNetworking {

    private static final Logger LOGGER = LoggerFactory.getLogger("TimedCommand");

    // --- S2C payload: sends schedule list JSON to client ---

    public record ScheduleListPayload(String json) implements class_8710 {
        /**
         * Type key bound to the list channel id; register pairs it with CODEC, and
         * sendScheduleList checks it with canSend before sending.
         */
        public static final class_8710.class_9154<ScheduleListPayload> ID =
                new class_8710.class_9154<>(NetworkingConstants.SCHEDULE_LIST_S2C);
        /**
         * Wire form is an int byte length, read back with readInt, followed by that many UTF-8
         * bytes. The length counts bytes, not chars, so "é" is sent with length 2.
         */
        public static final class_9139<class_2540, ScheduleListPayload> CODEC =
                class_9139.method_56438(
                        (payload, buf) -> {
                            byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                            buf.method_53002(bytes.length);
                            buf.method_52983(bytes);
                        },
                        buf -> {
                            int len = buf.readInt();
                            // A negative length, or one larger than what is left in the buffer, is
                            // rejected before the array is allocated, so a bad header cannot
                            // request a huge buffer. For example, len 5 with 3 bytes readable
                            // throws out of the decoder.
                            if (len < 0 || len > buf.readableBytes()) {
                                throw new IndexOutOfBoundsException("Invalid payload length: " + len);
                            }
                            byte[] bytes = new byte[len];
                            buf.method_52979(bytes);
                            return new ScheduleListPayload(new String(bytes, StandardCharsets.UTF_8));
                        }
                );
        /**
         * Returns the type key that ties this payload to the codec registered for it.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // --- C2S payload: add a new schedule ---

    public record ScheduleAddPayload(String json) implements class_8710 {
        public static final class_8710.class_9154<ScheduleAddPayload> ID =
                new class_8710.class_9154<>(NetworkingConstants.SCHEDULE_ADD_C2S);
        /**
         * Same length-prefixed UTF-8 framing as the list payload; the add receiver expects the
         * text to be a task object readable by ScheduledTask.fromJson.
         */
        public static final class_9139<class_2540, ScheduleAddPayload> CODEC =
                class_9139.method_56438(
                        (payload, buf) -> {
                            byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                            buf.method_53002(bytes.length);
                            buf.method_52983(bytes);
                        },
                        buf -> {
                            int len = buf.readInt();
                            // Same bounds guard as the list decoder, applied to a length that
                            // comes from the client.
                            if (len < 0 || len > buf.readableBytes()) {
                                throw new IndexOutOfBoundsException("Invalid payload length: " + len);
                            }
                            byte[] bytes = new byte[len];
                            buf.method_52979(bytes);
                            return new ScheduleAddPayload(new String(bytes, StandardCharsets.UTF_8));
                        }
                );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // --- C2S payload: remove a schedule by ID ---

    public record ScheduleRemovePayload(int id) implements class_8710 {
        public static final class_8710.class_9154<ScheduleRemovePayload> ID =
                new class_8710.class_9154<>(NetworkingConstants.SCHEDULE_REMOVE_C2S);
        /**
         * A single int with no length header or range check; whatever value arrives is handed to
         * removeTask unchanged.
         */
        public static final class_9139<class_2540, ScheduleRemovePayload> CODEC =
                class_9139.method_56438(
                        (payload, buf) -> buf.method_53002(payload.id()),
                        buf -> new ScheduleRemovePayload(buf.readInt())
                );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // --- C2S payload: edit an existing schedule ---

    public record ScheduleEditPayload(String json) implements class_8710 {
        public static final class_8710.class_9154<ScheduleEditPayload> ID =
                new class_8710.class_9154<>(NetworkingConstants.SCHEDULE_EDIT_C2S);
        /**
         * Same framing again; here the JSON also carries the id of the task to change, read back
         * through getId.
         */
        public static final class_9139<class_2540, ScheduleEditPayload> CODEC =
                class_9139.method_56438(
                        (payload, buf) -> {
                            byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                            buf.method_53002(bytes.length);
                            buf.method_52983(bytes);
                        },
                        buf -> {
                            int len = buf.readInt();
                            if (len < 0 || len > buf.readableBytes()) {
                                throw new IndexOutOfBoundsException("Invalid payload length: " + len);
                            }
                            byte[] bytes = new byte[len];
                            buf.method_52979(bytes);
                            return new ScheduleEditPayload(new String(bytes, StandardCharsets.UTF_8));
                        }
                );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Set by register and read by all three receiver lambdas when payloads arrive; null until
     * register runs.
     */
    private static CommandScheduler scheduler;

    /**
     * Register all payloads and listeners. Call once during mod init.
     */
    public static void register(CommandScheduler sched) {
        // Stored before anything else; the receivers below read this field at call time rather
        // than capturing sched.
        scheduler = sched;

        // Register payload types
        PayloadTypeRegistry.playS2C().register(ScheduleListPayload.ID, ScheduleListPayload.CODEC);
        // Client-to-server types are registered on playC2S so incoming packets can be decoded, and
        // this happens before any receiver is attached for these IDs.
        PayloadTypeRegistry.playC2S().register(ScheduleAddPayload.ID, ScheduleAddPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ScheduleRemovePayload.ID, ScheduleRemovePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ScheduleEditPayload.ID, ScheduleEditPayload.CODEC);

        // Handle: client adds a schedule
        ServerPlayNetworking.registerGlobalReceiver(ScheduleAddPayload.ID, (payload, context) -> {
            // The sender passes only if its name string equals an entry in the method_14584 array;
            // List.contains uses equals, so the match is exact and case-sensitive.
            class_3222 player = context.player();

            // Permission check: only OPs
            if (!Arrays.asList(context.server().method_3760().method_14584())
                    .contains(player.method_5477().getString())) {
                // A rejected sender gets only this line, and the payload never reaches the
                // scheduler.
                player.method_64398(class_2561.method_43470("§cYou don't have permission to do that."));
                return;
            }

            // Scheduler changes and replies run inside server().execute, so they happen as a
            // server task rather than inside the receiver call.
            context.server().execute(() -> {
                try {
                    // getAsJsonObject throws if the text is valid JSON but not an object, such as
                    // an array; that lands in the catch below like any parse or fromJson failure.
                    JsonObject obj = JsonParser.parseString(payload.json()).getAsJsonObject();
                    ScheduledTask parsed = ScheduledTask.fromJson(obj);

                    // A task with neither commands nor messages is refused here, the same rule the
                    // chat add command applies.
                    if (parsed.getCommands().isEmpty() && parsed.getMessages().isEmpty()) {
                        player.method_64398(class_2561.method_43470("§cAt least one command or message is required."));
                        return;
                    }

                    // Only the field values are passed to addTask; any id inside the client JSON
                    // is not used for a new task.
                    ScheduledTask task = scheduler.addTask(
                            parsed.getCommands(),
                            parsed.getMessages(),
                            parsed.getDelaySeconds(),
                            parsed.isDaily(),
                            parsed.getDailyTime(),
                            parsed.getRepeatInterval()
                    );
                    player.method_64398(class_2561.method_43470("§aSchedule created: " + task.describe()));
                    // The list is pushed back so an open GUI shows the change; a client that
                    // cannot receive it gets chat hints from sendScheduleList instead.
                    sendScheduleList(player, scheduler);
                } catch (Exception e) {
                    // Any exception, including a syntax error from malformed JSON, is logged with
                    // its stack trace, and the player only sees a generic failure line.
                    LOGGER.error("Failed to parse schedule add payload", e);
                    player.method_64398(class_2561.method_43470("§cFailed to create schedule."));
                }
            });
        });

        // Handle: client removes a schedule
        ServerPlayNetworking.registerGlobalReceiver(ScheduleRemovePayload.ID, (payload, context) -> {
            class_3222 player = context.player();

            if (!Arrays.asList(context.server().method_3760().method_14584())
                    .contains(player.method_5477().getString())) {
                player.method_64398(class_2561.method_43470("§cYou don't have permission to do that."));
                return;
            }

            context.server().execute(() -> {
                // removeTask reports whether a task with that id existed, and the list is resent
                // in both branches.
                boolean removed = scheduler.removeTask(payload.id());
                if (removed) {
                    player.method_64398(class_2561.method_43470("§aRemoved schedule #" + payload.id()));
                } else {
                    player.method_64398(class_2561.method_43470("§cNo schedule found with ID #" + payload.id()));
                }
                sendScheduleList(player, scheduler);
            });
        });

        // Handle: client edits a schedule
        ServerPlayNetworking.registerGlobalReceiver(ScheduleEditPayload.ID, (payload, context) -> {
            class_3222 player = context.player();

            if (!Arrays.asList(context.server().method_3760().method_14584())
                    .contains(player.method_5477().getString())) {
                player.method_64398(class_2561.method_43470("§cYou don't have permission to do that."));
                return;
            }

            context.server().execute(() -> {
                try {
                    JsonObject obj = JsonParser.parseString(payload.json()).getAsJsonObject();
                    ScheduledTask parsed = ScheduledTask.fromJson(obj);

                    if (parsed.getCommands().isEmpty() && parsed.getMessages().isEmpty()) {
                        player.method_64398(class_2561.method_43470("§cAt least one command or message is required."));
                        return;
                    }

                    // The id comes from the client JSON; editTask returning null is treated as no
                    // task with that id.
                    ScheduledTask task = scheduler.editTask(
                            parsed.getId(),
                            parsed.getCommands(),
                            parsed.getMessages(),
                            parsed.getDelaySeconds(),
                            parsed.isDaily(),
                            parsed.getDailyTime(),
                            parsed.getRepeatInterval()
                    );
                    if (task != null) {
                        player.method_64398(class_2561.method_43470("§aSchedule updated: " + task.describe()));
                    } else {
                        player.method_64398(class_2561.method_43470("§cFailed to update schedule: ID not found."));
                    }
                    // Resent even when the id was not found, so the GUI can resync with the
                    // server's real list.
                    sendScheduleList(player, scheduler);
                } catch (Exception e) {
                    LOGGER.error("Failed to parse schedule edit payload", e);
                    player.method_64398(class_2561.method_43470("§cFailed to edit schedule."));
                }
            });
        });
    }

    /**
     * Send the current schedule list to a player who has the GUI mod.
     */
    public static void sendScheduleList(class_3222 player, CommandScheduler sched) {
        // canSend is true only when the client has announced a receiver for this payload ID.
        // Without one, the player gets two chat hints and no packet is sent.
        if (!ServerPlayNetworking.canSend(player, ScheduleListPayload.ID)) {
            player.method_64398(class_2561.method_43470("§eYou need the Timed Command mod installed on your client to use the GUI."));
            player.method_64398(class_2561.method_43470("§7Use §f/timedcmd list§7 and §f/timedcmd add§7 instead."));
            return;
        }

        List<ScheduledTask> tasks = sched.getTasks();
        // Each task is serialized with its own toJson into one array in getTasks order; an empty
        // schedule still sends "[]", so the GUI always gets a reply.
        JsonArray arr = new JsonArray();
        for (ScheduledTask task : tasks) {
            arr.add(task.toJson());
        }

        // The array goes out as compact JSON text inside a ScheduleListPayload, framed by its
        // CODEC.
        ServerPlayNetworking.send(player, new ScheduleListPayload(arr.toString()));
    }
}
