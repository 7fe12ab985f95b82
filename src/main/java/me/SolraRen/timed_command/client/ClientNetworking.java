/*
 * Connects the client side of the scheduler to the server. A receiver turns incoming schedule-list
 * JSON into ScheduledTask objects and hands them to a SchedulerScreen. Three send methods pack
 * add, edit and remove requests into the payload types defined in ServerNetworking. The receiver
 * parses inside context.client().execute, so the list is built and shown from the client's own
 * task queue rather than inside the network callback. Add and edit send the same JSON shape,
 * except that edit also carries an "id".
 */
package me.SolraRen.timed_command.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import me.SolraRen.timed_command.ScheduledTask;
import me.SolraRen.timed_command.ServerNetworking;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ClientNetworking {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ServerNetworking.ScheduleListPayload.ID, (payload, context) -> {
            // The JSON string is read out of the payload before the deferred task is queued, so
            // the lambda captures only the string.
            String jsonString = payload.json();
            context.client().execute(() -> {
                List<ScheduledTask> tasks = new ArrayList<>();
                // If parsing fails partway, the stack trace is printed and the tasks parsed so far
                // are still shown. For example, a three-element array whose second element is not
                // an object yields a one-task list.
                try {
                    JsonArray arr = JsonParser.parseString(jsonString).getAsJsonArray();
                    for (JsonElement el : arr) {
                        tasks.add(ScheduledTask.fromJson(el.getAsJsonObject()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                class_310 client = class_310.method_1551();
                // An open scheduler screen takes the new list and keeps its status line.
                if (client.field_1755 instanceof SchedulerScreen screen) {
                    screen.updateTasks(tasks);
                } else {
                    client.method_1507(new SchedulerScreen(tasks));
                }
            });
        });
    }

    /**
     * Null or empty command and message lists leave their keys out, as does a null or empty
     * dailyTime, while delaySeconds, daily and repeatInterval are always written. For example,
     * cmds ["say hi"], msgs null, delay 30, daily false and repeat 0 give {"commands":["say
     * hi"],"delaySeconds":30,"daily":false,"repeatInterval":0}.
     */
    public static void sendAddSchedule(List<String> cmds, List<String> msgs, int delaySeconds, boolean daily, String dailyTime, int repeat) {
        JsonObject obj = new JsonObject();
        if (cmds != null && !cmds.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String c : cmds) arr.add(c);
            obj.add("commands", arr);
        }
        if (msgs != null && !msgs.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String m : msgs) arr.add(m);
            obj.add("messages", arr);
        }
        obj.addProperty("delaySeconds", delaySeconds);
        obj.addProperty("daily", daily);
        if (dailyTime != null && !dailyTime.isEmpty()) obj.addProperty("dailyTime", dailyTime);
        obj.addProperty("repeatInterval", repeat);
        ClientPlayNetworking.send(new ServerNetworking.ScheduleAddPayload(obj.toString()));
    }

    /**
     * Builds the same object as sendAddSchedule, with a leading "id" naming the schedule being
     * edited, and sends it as a ScheduleEditPayload.
     */
    public static void sendEditSchedule(int scheduleId, List<String> cmds, List<String> msgs, int delaySeconds, boolean daily, String dailyTime, int repeat) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", scheduleId);
        if (cmds != null && !cmds.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String c : cmds) arr.add(c);
            obj.add("commands", arr);
        }
        if (msgs != null && !msgs.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String m : msgs) arr.add(m);
            obj.add("messages", arr);
        }
        obj.addProperty("delaySeconds", delaySeconds);
        obj.addProperty("daily", daily);
        if (dailyTime != null && !dailyTime.isEmpty()) obj.addProperty("dailyTime", dailyTime);
        obj.addProperty("repeatInterval", repeat);
        ClientPlayNetworking.send(new ServerNetworking.ScheduleEditPayload(obj.toString()));
    }

    /**
     * Removal sends only the id, placed directly in the payload rather than wrapped in JSON.
     */
    public static void sendRemoveSchedule(int scheduleId) {
        ClientPlayNetworking.send(new ServerNetworking.ScheduleRemovePayload(scheduleId));
    }
}
