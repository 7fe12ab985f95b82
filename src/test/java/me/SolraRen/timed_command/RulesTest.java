/*
 * These tests check the rules the jobs rest on, each building its own objects instead of loading
 * entrypoints. parseTime and formatSeconds turn time text into seconds and back, and ScheduledTask
 * is checked as JSON (saved and config forms) and as the chat text describe gives.
 * CommandScheduler runs against a MinecraftServer built on a temporary folder and is ticked by
 * hand. The payload codecs of ServerNetworking are checked on raw buffers.
 */
package me.SolraRen.timed_command;

import static me.SolraRen.timed_command.TimedCommandRegistrar.parseTime;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on: times, a schedule's JSON and text, the tick rules, loading, the codecs. */
class RulesTest {
    @TempDir Path dir;

    @Test
    void parseTimeSumsUnitsAndRefusesOtherText() {
        // Units add up: 1h30m is 3600 + 1800 = 5400. Lowercase d counts days (2d is 172800) and
        // uppercase M counts minutes (5M is 300).
        assertEquals(5400, parseTime("1h30m"));
        assertEquals(172800 + 300, parseTime("2d5M"));
        // A trailing number with no unit counts as seconds: 5m10 is 300 + 10. Empty text, a unit
        // with no number, and a space all give -1.
        assertEquals(310, parseTime("5m10"));
        assertEquals(-1, parseTime(""));
        assertEquals(-1, parseTime("1hm"));
        assertEquals(-1, parseTime("1 h"));
    }

    @Test
    void taskJsonRoundTripsAndConfigEntriesStartFresh() {
        ScheduledTask task = new ScheduledTask(4, List.of("say a"), null, 30, true, "09:05", 0);
        task.setRemainingTicks(123);
        task.setLastRunDate("2026-12-01");
        JsonObject json = task.toJson();
        // Null messages are left out of the JSON instead of written as an empty list.
        assertFalse(json.has("messages"));
        assertEquals(json, ScheduledTask.fromJson(json).toJson());

        ScheduledTask bare = ScheduledTask.fromJson(JsonParser.parseString("{\"delaySeconds\": 2}").getAsJsonObject());
        // With no remainingTicks in the JSON, the countdown comes from delaySeconds times 20, so 2
        // gives 40.
        assertEquals(40, bare.getRemainingTicks());
        assertNull(bare.getDailyTime());
        assertEquals("", bare.getLastRunDate());

        // The config form takes its id from the argument (3, not the JSON's 9) and merges
        // "command" before "commands". It ignores the saved countdown and date, so 5 seconds gives
        // 100 ticks and the date is empty.
        ScheduledTask fresh = ScheduledTask.fromConfigJson(JsonParser.parseString("{\"id\": 9, \"command\": \"say one\","
                + " \"commands\": [\"say two\"], \"message\": \"m\", \"delaySeconds\": 5, \"remainingTicks\": 1,"
                + " \"lastRunDate\": \"2026-12-01\"}").getAsJsonObject(), 3);
        assertEquals(3, fresh.getId());
        assertEquals(List.of("say one", "say two"), fresh.getCommands());
        assertEquals(List.of("m"), fresh.getMessages());
        assertEquals(100, fresh.getRemainingTicks());
        assertEquals("", fresh.getLastRunDate());
    }

    @Test
    void describeShowsKindAndFirstEntriesAndFormatSecondsDropsSecondsOnceHoursShow() {
        // 3725 is 1h 2m 5s, and the 5s is dropped because hours show.
        assertEquals("1h2m", ScheduledTask.formatSeconds(3725));
        assertEquals("1h", ScheduledTask.formatSeconds(3600));
        assertEquals("1m30s", ScheduledTask.formatSeconds(90));
        assertEquals("2m", ScheduledTask.formatSeconds(120));
        assertEquals("45s", ScheduledTask.formatSeconds(45));

        ScheduledTask once = new ScheduledTask(2, List.of("say a", "say b"), List.of("hi", "ho"), 10, false, null, 0);
        // 219 ticks show as 10s left, so the seconds are rounded down (219 / 20 is 10.95). The
        // "(+1)" counts the entries not shown.
        once.setRemainingTicks(219);
        assertEquals("§6#2§r §a[Once, 10s left]§r CMD: §f/say a (+1)§r MSG: §f\"hi\" (+1)§r", once.describe());
        assertEquals("§6#3§r §b[Daily 09:00]§r MSG: §f\"hi\"§r",
                new ScheduledTask(3, null, List.of("hi"), 0, true, "09:00", 60).describe());
        assertEquals("§6#4§r §d[Repeat 1m30s]§r CMD: §f/say a§r ",
                new ScheduledTask(4, List.of("say a"), null, 0, false, null, 90).describe());
    }

    @Test
    void zeroDelayRunsOnFirstTickAndDailyRunsOnceADayWithOneOrTwoHourDigits() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A local hour below 10, so that "H:mm" has one hour digit.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(5 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            MinecraftServer server = new MinecraftServer(dir);
            class_3222 player = server.method_3760().join("Player");
            CommandScheduler scheduler = new CommandScheduler();
            scheduler.init(server);
            // Past second 59 the minute could change between formatting the times and the tick, so
            // the test waits into the next minute first.
            if (LocalTime.now().getSecond() == 59) Thread.sleep(1100);
            DateTimeFormatter hoursMinutes = DateTimeFormatter.ofPattern("HH:mm");
            scheduler.addTask(null, List.of("now"), 0, false, null, 0);
            ScheduledTask daily = scheduler.addTask(null, List.of("daily"), 0, true, LocalTime.now().format(hoursMinutes), 0);
            scheduler.addTask(null, List.of("later"), 0, true, LocalTime.now().plusHours(1).format(hoursMinutes), 0);
            scheduler.addTask(null, List.of("one digit"), 0, true, LocalTime.now().format(DateTimeFormatter.ofPattern("H:mm")), 0);
            // Two ticks show that a daily schedule runs once a day and a zero delay runs on the
            // first tick. Only the one-shot #1 is removed afterwards, so 2, 3 and 4 stay.
            scheduler.tick(server);
            scheduler.tick(server);
            assertEquals(List.of("now", "daily", "one digit"), player.chat);
            assertEquals(LocalDate.now().toString(), daily.getLastRunDate());
            assertEquals(List.of(2, 3, 4), scheduler.getTasks().stream().map(ScheduledTask::getId).toList());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void loadGoesOnAfterHighestIdAndKeepsEntriesBeforeABadOne() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("config/timed_command"));
        // Loading stops at the entry whose id is not a number, so #12 after it is dropped. The
        // next id comes from the highest kept id, 7 + 1 = 8, not from 12.
        Files.writeString(folder.resolve("schedules.json"), "[{\"id\": 3}, {\"id\": 7}, {\"id\": \"bad\"}, {\"id\": 12}]");
        CommandScheduler scheduler = new CommandScheduler();
        scheduler.init(new MinecraftServer(dir));
        assertEquals(List.of(3, 7), scheduler.getTasks().stream().map(ScheduledTask::getId).toList());
        assertEquals(8, scheduler.addTask(null, List.of("m"), 0, false, null, 0).getId());
    }

    @Test
    void payloadCodecsKeepUtf8AndRefuseABadLength() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        ServerNetworking.ScheduleListPayload.CODEC.encode(buf, new ServerNetworking.ScheduleListPayload("é"));
        // "é" is two bytes in UTF-8, so 6 readable bytes leave four for the length in front, the
        // same width the bad buffers below write with method_53002.
        assertEquals(6, buf.readableBytes());
        assertEquals("é", ServerNetworking.ScheduleListPayload.CODEC.decode(buf).json());
        List<class_9139<class_2540, ?>> codecs = List.of(ServerNetworking.ScheduleListPayload.CODEC,
                ServerNetworking.ScheduleAddPayload.CODEC, ServerNetworking.ScheduleEditPayload.CODEC);
        for (class_9139<class_2540, ?> codec : codecs) {
            for (int length : new int[] {-1, 5}) {
                // Each codec is given four bytes behind a length of -1 or 5, and must throw rather
                // than read past them.
                class_2540 bad = new class_2540(Unpooled.buffer()).method_53002(length).method_52983(new byte[4]);
                assertThrows(IndexOutOfBoundsException.class, () -> codec.decode(bad));
            }
        }
    }
}
