/*
 * Holds one schedule: the commands and messages it fires, and how it times them. That is a
 * countdown in ticks, a repeat interval in seconds, or a daily "HH:mm" time. toJson() and
 * fromJson() turn a task into JSON for schedules.json and back. fromConfigJson() builds on
 * fromJson() for config.json entries and resets their runtime state. describe() and
 * formatSeconds() build a one-line summary with § colour codes.
 */
package me.SolraRen.timed_command;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ScheduledTask {
    private int id;
    private List<String> commands = new ArrayList<>();
    private List<String> messages = new ArrayList<>();
    private int delaySeconds;
    private boolean daily;
    /**
     * Read only when daily is true. It is compared as text with the current "HH:mm", so it can be
     * null or malformed, and then it never fires.
     */
    private String dailyTime;
    private int repeatInterval;
    /**
     * Counts down once per scheduler tick. It is marked transient but still written by toJson(),
     * because that method builds the JSON by hand rather than through Gson reflection.
     */
    private transient long remainingTicks;
    /**
     * Holds the ISO date of the last daily run; "" matches no date, so a fresh task may fire
     * today.
     */
    private transient String lastRunDate;
    /**
     * Set for a task read from config.json. config.json adds it again on every load, so it is never
     * written to schedules.json.
     */
    private transient boolean fromConfig;

    public ScheduledTask() {}

    public ScheduledTask(int id, List<String> commands, List<String> messages,
            int delaySeconds, boolean daily, String dailyTime, int repeatInterval) {
        this.id = id;
        // The lists' contents are copied, so later changes to the caller's lists do not reach the
        // task.
        if (commands != null) this.commands.addAll(commands);
        if (messages != null) this.messages.addAll(messages);
        this.delaySeconds = delaySeconds;
        this.daily = daily;
        this.dailyTime = dailyTime;
        this.repeatInterval = repeatInterval;
        // The long multiply keeps a large delay, such as 200000000 seconds, from overflowing int.
        this.remainingTicks = delaySeconds * 20L;
        this.lastRunDate = "";
    }

    public int getId() { return id; }
    public List<String> getCommands() { return commands; }
    public List<String> getMessages() { return messages; }
    public int getDelaySeconds() { return delaySeconds; }
    public boolean isDaily() { return daily; }
    public String getDailyTime() { return dailyTime; }
    public int getRepeatInterval() { return repeatInterval; }
    public long getRemainingTicks() { return remainingTicks; }
    public String getLastRunDate() { return lastRunDate; }
    public boolean isFromConfig() { return fromConfig; }

    public void setId(int id) { this.id = id; }
    /**
     * Unlike the constructor, these setters keep the given list itself and do not copy it.
     */
    public void setCommands(List<String> commands) { this.commands = commands != null ? commands : new ArrayList<>(); }
    public void setMessages(List<String> messages) { this.messages = messages != null ? messages : new ArrayList<>(); }
    public void setRemainingTicks(long remainingTicks) { this.remainingTicks = remainingTicks; }
    public void setLastRunDate(String lastRunDate) { this.lastRunDate = lastRunDate; }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        // Empty lists are left out, and fromJson() reads a missing key back as an empty list.
        if (!commands.isEmpty()) {
            JsonArray cmdsArr = new JsonArray();
            for (String cmd : commands) cmdsArr.add(cmd);
            obj.add("commands", cmdsArr);
        }
        if (!messages.isEmpty()) {
            JsonArray msgsArr = new JsonArray();
            for (String msg : messages) msgsArr.add(msg);
            obj.add("messages", msgsArr);
        }
        obj.addProperty("delaySeconds", delaySeconds);
        obj.addProperty("daily", daily);
        if (dailyTime != null) obj.addProperty("dailyTime", dailyTime);
        obj.addProperty("repeatInterval", repeatInterval);
        obj.addProperty("remainingTicks", remainingTicks);
        if (lastRunDate != null) obj.addProperty("lastRunDate", lastRunDate);
        return obj;
    }

    public static ScheduledTask fromJson(JsonObject obj) {
        ScheduledTask task = new ScheduledTask();
        task.id = obj.has("id") ? obj.get("id").getAsInt() : 0;
        // A single "command" or "message" string and the array form are both accepted. The single
        // value goes first, so {"command":"a","commands":["b"]} gives [a, b].
        if (obj.has("command")) task.commands.add(obj.get("command").getAsString());
        if (obj.has("commands")) for (JsonElement e : obj.getAsJsonArray("commands")) task.commands.add(e.getAsString());
        if (obj.has("message")) task.messages.add(obj.get("message").getAsString());
        if (obj.has("messages")) for (JsonElement e : obj.getAsJsonArray("messages")) task.messages.add(e.getAsString());
        task.delaySeconds = obj.has("delaySeconds") ? obj.get("delaySeconds").getAsInt() : 0;
        task.daily = obj.has("daily") && obj.get("daily").getAsBoolean();
        task.dailyTime = obj.has("dailyTime") ? obj.get("dailyTime").getAsString() : null;
        task.repeatInterval = obj.has("repeatInterval") ? obj.get("repeatInterval").getAsInt() : 0;
        // If the saved countdown is missing, it restarts from the full delay.
        task.remainingTicks = obj.has("remainingTicks") ? obj.get("remainingTicks").getAsLong() : task.delaySeconds * 20L;
        task.lastRunDate = obj.has("lastRunDate") ? obj.get("lastRunDate").getAsString() : "";
        return task;
    }

    public static ScheduledTask fromConfigJson(JsonObject obj, int assignedId) {
        ScheduledTask task = fromJson(obj);
        task.id = assignedId;
        // Config tasks always restart their countdown from delaySeconds, because their state is
        // never saved.
        task.remainingTicks = task.delaySeconds * 20L;
        task.lastRunDate = "";
        task.fromConfig = true;
        return task;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("§6#").append(id).append("§r ");
        if (daily) {
            sb.append("§b[Daily ").append(dailyTime).append("]§r ");
        } else if (repeatInterval > 0) {
            sb.append("§d[Repeat ").append(formatSeconds(repeatInterval)).append("]§r ");
        } else {
            // Integer division rounds down, so 219 remaining ticks show as "10s left".
            sb.append("§a[Once, ").append(remainingTicks / 20).append("s left]§r ");
        }
        if (!commands.isEmpty()) {
            sb.append("CMD: §f/").append(commands.get(0));
            // Only the first entry is shown, and the rest are counted, so three commands show the
            // first one followed by " (+2)".
            if (commands.size() > 1) sb.append(" (+").append(commands.size() - 1).append(")");
            sb.append("§r ");
        }
        if (!messages.isEmpty()) {
            sb.append("MSG: §f\"").append(messages.get(0)).append("\"");
            if (messages.size() > 1) sb.append(" (+").append(messages.size() - 1).append(")");
            sb.append("§r");
        }
        return sb.toString();
    }

    public static String formatSeconds(int totalSeconds) {
        // Leftover seconds are dropped once a value reaches an hour, so 3725 gives "1h2m" and 7200
        // gives "2h". Below an hour, 90 gives "1m30s".
        if (totalSeconds >= 3600) {
            int h = totalSeconds / 3600;
            int m = (totalSeconds % 3600) / 60;
            return m > 0 ? h + "h" + m + "m" : h + "h";
        }
        if (totalSeconds >= 60) {
            int m = totalSeconds / 60;
            int s = totalSeconds % 60;
            return s > 0 ? m + "m" + s + "s" : m + "m";
        }
        return totalSeconds + "s";
    }
}
