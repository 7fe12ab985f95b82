/*
 * These tests drive the mod end to end through ExampleHost.handle, the same path typed input
 * takes. Entrypoints are loaded once for the class, and each test gets a fresh server in its own
 * temporary folder, with an op player connected through ClientPlayNetworking. Assertions read
 * three things: the player's chat lines, the text the open screen draws into a class_332, and the
 * task list of the scheduler held by Timed_command. Ticks and queued work run only when a test
 * calls them, on the test thread, so timing is counted in ticks rather than waited for. Tests that
 * need another setup call start again, on the same folder or a subfolder.
 */
package me.SolraRen.timed_command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import me.SolraRen.timed_command.client.ClientNetworking;
import me.SolraRen.timed_command.client.SchedulerScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the mod, run as the example host runs it: entrypoints, server, client, input lines. */
class JobsTest {
    // Clicks on the scheduler screen, from its layout at 427 x 240 with one command and one message field.
    static final String ADD = "click 40 180", EDIT = "click 110 180", REMOVE = "click 190 180",
            CLOSE = "click 340 180", ROW1 = "click 50 60", COMMAND = "click 150 65", DELAY = "click 150 130",
            REPEAT = "click 250 130", DAILY = "click 330 130", SUBMIT = "click 200 155";

    /**
     * JUnit gives each test a new empty folder, so config and schedules.json carry over only
     * between the start calls of one test.
     */
    @TempDir Path dir;
    MinecraftServer server;
    class_3222 player;

    /**
     * Static and run once, because the entrypoints register with the shared mod and client state
     * that every test then uses.
     */
    @BeforeAll
    static void loadEntrypoints() throws Exception {
        for (ModInitializer mod : ExampleHost.entrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (ClientModInitializer mod : ExampleHost.entrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
    }

    @BeforeEach
    void startServer() {
        start(dir, "Admin", true);
    }

    /**
     * Order matters: the player must join before op names it, and connect it before start, as the
     * host's main does. Every call replaces the server and player fields, so tests that call it
     * again work on the new ones afterwards.
     */
    void start(Path runDirectory, String name, boolean op) {
        server = new MinecraftServer(runDirectory);
        player = server.method_3760().join(name);
        if (op) server.method_3760().op(name);
        ClientPlayNetworking.connect(player);
        // The client from method_1551 is shared across tests, so its screen state is set with null
        // here rather than left from an earlier test.
        class_310.method_1551().method_1507(null);
        server.start();
    }

    /**
     * Calls handle on the test thread with no executor, so each line and the runTasks call inside
     * handle finish before the next line starts.
     */
    void run(String... lines) {
        for (String line : lines) ExampleHost.handle(line, server, player);
    }

    /**
     * Each call is one server tick; in the tests below, a 1s delay fires on the 20th tick.
     */
    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /**
     * Joining with newlines lets one contains check match two lines in order, as the remove test
     * does.
     */
    String chat() {
        return String.join("\n", player.chat);
    }

    String screen() {
        class_332 context = new class_332();
        class_310.method_1551().field_1755.method_25394(context, 0, 0, 0);
        return String.join("\n", context.texts);
    }

    List<ScheduledTask> tasks() {
        return Timed_command.getScheduler().getTasks();
    }

    List<Integer> ids() {
        return tasks().stream().map(ScheduledTask::getId).toList();
    }

    @Test
    void loadWritesSampleConfigThenLoadsSavedAndConfigSchedules() throws Exception {
        // The BeforeEach start has already written the sample config.json here.
        Path config = dir.resolve("config/timed_command");
        assertTrue(Files.readString(config.resolve("config.json")).contains("say Server has started!"));
        assertTrue(tasks().isEmpty());
        // With a saved id of 7 written, the restart loads #7 first and then gives the config
        // schedule the next id, 8. A second restart still gives [7, 8], so the config schedule is
        // not added again beside the saved copy.
        Files.writeString(config.resolve("schedules.json"), "[{\"id\": 7, \"messages\": [\"saved\"], \"delaySeconds\": 60}]");
        start(dir, "Admin", true);
        assertEquals(List.of(7, 8), ids());
        assertEquals(List.of("say Server has started!"), tasks().get(1).getCommands());
        server.stop();
        start(dir, "Admin", true);
        assertEquals(List.of(7, 8), ids());
    }

    @Test
    void addCreatesScheduleWithQuotedWordsAndReportsIt() {
        // 1m30s is 60 + 30 = 90 seconds and 1h is 3600. Double or single quotes keep "say hello
        // world" and 'a b' as one value each.
        run("/timedcmd add 1m30s --repeat 1h --cmd \"say hello world\" --msg 'a b' --msg c");
        ScheduledTask task = tasks().get(0);
        assertEquals(List.of("say hello world"), task.getCommands());
        assertEquals(List.of("a b", "c"), task.getMessages());
        assertEquals(90, task.getDelaySeconds());
        assertEquals(3600, task.getRepeatInterval());
        assertTrue(chat().contains("Schedule created! §6#1§r §d[Repeat 1h]§r CMD: §f/say hello world"));
    }

    @Test
    void addReportsEachErrorAndCreatesNothing() {
        // Map.of takes at most ten pairs and all ten are used here, so more cases would need
        // Map.ofEntries. Its iteration order is not fixed, so each case clears chat first and must
        // pass on its own.
        Map<String, String> errors = Map.of(
                "add \"\"", "Usage: /timedcmd add <delay>",
                "add 5s --every 1m", "Unknown flag: --every",
                "add 5s --cmd", "--cmd requires a value",
                "add 5s --msg", "--msg requires a value",
                "add 5s --daily --cmd x", "--daily requires a time value (HH:mm)",
                "add 5s --repeat", "--repeat requires an interval value",
                "add 5s --repeat 1y --msg hi", "Invalid repeat interval: 1y",
                "add 5s", "At least one of --cmd or --msg is required",
                "add soon --msg hi", "Invalid delay: soon",
                "add 5s --daily 9am --msg hi", "Invalid time format");
        errors.forEach((args, error) -> {
            player.chat.clear();
            run("/timedcmd " + args);
            assertTrue(chat().contains(error), args + " gave " + chat());
        });
        assertTrue(tasks().isEmpty());
    }

    @Test
    void listNumbersSchedulesOrSaysThereAreNone() {
        run("/timedcmd list");
        assertTrue(chat().contains("§7No active schedules."));
        // After #1 is removed, the list numbers rows 1 and 2 but keeps ids #2 and #3. With no
        // ticks run, the 2m and 3m delays still show 120s and 180s left.
        run("/timedcmd add 1m --msg a", "/timedcmd add 2m --cmd \"say b\"", "/timedcmd remove 1", "/timedcmd add 3m --msg c");
        player.chat.clear();
        run("/timedcmd list");
        assertEquals(List.of("§e§l--- Scheduled Tasks (2) ---", "1. §6#2§r §a[Once, 120s left]§r CMD: §f/say b§r ",
                "2. §6#3§r §a[Once, 180s left]§r MSG: §f\"c\"§r"), player.chat);
    }

    @Test
    void removeDropsScheduleOrSaysNoneHasTheId() {
        run("/timedcmd add 1m --msg a", "/timedcmd remove 1", "/timedcmd remove 1");
        assertTrue(tasks().isEmpty());
        assertTrue(chat().contains("§aRemoved schedule #1\n§cNo schedule found with ID #1"));
    }

    @Test
    void reloadReadsSchedulesAndConfigAgain() throws Exception {
        run("/timedcmd add 1m --msg a");
        // Only the config file is rewritten, so the reload keeps the saved #1 and adds the one
        // config schedule, which gives 2.
        Files.writeString(dir.resolve("config/timed_command/config.json"), "{\"schedules\": [{\"message\": \"from config\"}]}");
        run("/timedcmd reload");
        assertTrue(chat().contains("Reloaded! 2 schedule(s) active."));
        assertEquals(List.of("from config"), tasks().get(1).getMessages());
    }

    @Test
    void helpAloneOrByName() {
        run("/timedcmd");
        assertTrue(chat().startsWith("§e§l--- Timed Command Help ---"));
        player.chat.clear();
        run("/timedcmd help");
        assertTrue(chat().contains("§6/timedcmd gui§r — Open admin GUI (needs client mod)"));
    }

    @Test
    void onlyOpsAndTheConsoleHaveTheCommand() {
        // The guest runs in a subfolder, so its files stay apart from the Admin server's. A non-op
        // gets "Unknown command" because the command's requirement hides it, while the console
        // source can still add.
        start(dir.resolve("guest"), "Guest", false);
        run("/timedcmd list", "/timedcmd add 1m --msg a");
        assertTrue(chat().contains("Unknown command"));
        assertTrue(tasks().isEmpty());
        run("console timedcmd add 1m --msg a");
        assertEquals(1, tasks().size());
    }

    @Test
    void ticksRunOneShotOnceAndRepeatEveryInterval() {
        // A second player shows what the schedules broadcast to others. After 19 ticks nothing has
        // run, and the 20th runs both 1s schedules in order: the & codes become § and the failing
        // "nosuch" command leaves no line for others. The one-shot #1 is then gone. The 2s repeat
        // fires again 40 ticks later, on the 40th tick and not the 39th.
        class_3222 other = server.method_3760().join("Other");
        run("/timedcmd add 1s --cmd \"say &aone\" --cmd nosuch --cmd \"say two\" --msg \"&bhi\"",
                "/timedcmd add 1s --repeat 2s --msg again");
        ticks(19);
        assertTrue(other.chat.isEmpty());
        ticks(1);
        assertEquals(List.of("[Server] §aone", "[Server] two", "§bhi", "again"), other.chat);
        assertEquals(List.of(2), ids());
        ticks(39);
        assertEquals(4, other.chat.size());
        ticks(1);
        assertEquals("again", other.chat.get(4));
    }

    @Test
    void schedulesAndCountdownsSurviveRestartAndIdsGoOn() throws Exception {
        // The schedule is saved as soon as it is added. 10s is 200 ticks, so 20 ticks leave 180,
        // written on stop. After the restart, the saved #1 comes first, the sample config schedule
        // takes #2 and the new add takes #3.
        run("/timedcmd add 10s --msg later");
        Path saved = dir.resolve("config/timed_command/schedules.json");
        assertTrue(Files.readString(saved).contains("\"later\""));
        ticks(20);
        server.stop();
        assertTrue(Files.readString(saved).contains("\"remainingTicks\": 180"));
        start(dir, "Admin", true);
        run("/timedcmd add 1m --msg next");
        assertEquals(List.of(1, 2, 3), ids());
        assertEquals(180, tasks().get(0).getRemainingTicks());
    }

    @Test
    void guiOpensScreenForClientModOnlyAndNotForConsole() {
        run("/timedcmd add 1m --msg a", "/timedcmd gui");
        assertInstanceOf(SchedulerScreen.class, class_310.method_1551().field_1755);
        assertTrue(screen().contains("1. (#1)"));

        // This player joins and is made op but is never connected through ClientPlayNetworking,
        // which is what it takes to get the install message.
        class_3222 vanilla = server.method_3760().join("Vanilla");
        server.method_3760().op("Vanilla");
        server.method_3734().execute("timedcmd gui", new class_2168(server, vanilla));
        assertTrue(vanilla.chat.get(0).contains("You need the Timed Command mod installed on your client"));

        // Console replies go to System.err, so it is captured here and put back in finally, so
        // later tests print normally even if the run throws.
        PrintStream log = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            run("console timedcmd gui");
        } finally {
            System.setErr(log);
        }
        assertTrue(captured.toString().contains("This command can only be used by a player"));
    }

    @Test
    void screenAddSendsNewScheduleAndShowsIt() {
        run("/timedcmd gui", ADD);
        assertTrue(screen().contains("Create Schedule"));
        for (int i = 0; i < 6; i++) run("click 105 62");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the very end of the text.
        assertEquals(5, screen().split("say Hello World", -1).length - 1);
        run(COMMAND, "type say made", "click 200 236");
        assertEquals(List.of("say made"), tasks().get(0).getCommands());
        assertTrue(chat().contains("§aSchedule created: §6#1"));
        assertTrue(screen().contains("1. (#1)"));
        assertTrue(screen().contains("Schedule sent to server!"));
    }

    @Test
    void screenFormShowsItsErrorsAndSendsNothing() {
        run("/timedcmd gui", ADD, SUBMIT);
        assertTrue(screen().contains("At least one command or message is required"));
        run(COMMAND, "type say x", DELAY, "key 259", "key 259", "type soon", SUBMIT);
        assertTrue(screen().contains("Invalid delay format"));
        run(DELAY, "key 259", "key 259", "key 259", "key 259", REPEAT, "type often", SUBMIT);
        assertTrue(screen().contains("Invalid repeat format"));
        run(REPEAT, "key 259", "key 259", "key 259", "key 259", "key 259", DAILY, "type 9am", SUBMIT);
        assertTrue(screen().contains("Invalid daily time"));
        assertTrue(tasks().isEmpty());
    }

    @Test
    void screenEditReplacesSelectedSchedule() {
        run("/timedcmd add 1m --cmd \"say old\"", "/timedcmd gui", EDIT);
        assertTrue(screen().contains("Select a schedule to edit"));
        run(ROW1, EDIT);
        // A resize builds the widgets anew; the open form keeps its text.
        class_310.method_1551().field_1755.init(class_310.method_1551(), 427, 240);
        assertTrue(screen().contains("(127, 65) say old"));
        assertTrue(screen().contains("Update Schedule"));
        assertFalse(screen().contains("1. (#1)"));
        run(COMMAND, "key 259", "key 259", "key 259", "type new", SUBMIT);
        assertEquals(List.of("say new"), tasks().get(0).getCommands());
        assertEquals(List.of(1), ids());
        assertTrue(chat().contains("§aSchedule updated: §6#1"));
        assertTrue(screen().contains("CMD: /say new"));
    }

    @Test
    void screenRemoveAsksServerAndListComesBackWithout() {
        run("/timedcmd add 1m --msg a", "/timedcmd add 2m --msg b", "/timedcmd gui", REMOVE);
        assertTrue(screen().contains("Select a schedule to remove"));
        // The first ROW1 click selects the row and the second REMOVE click acts on it. The
        // refreshed list then numbers #2 as row 1.
        run(ROW1, REMOVE);
        assertEquals(List.of(2), ids());
        assertFalse(screen().contains("(#1)"));
        assertTrue(screen().contains("1. (#2)"));
    }

    @Test
    void escAndCancelCloseFormEscAndCloseCloseScreen() {
        run("/timedcmd gui", ADD, "key 256");
        assertTrue(screen().contains("+ Add"));
        // Clicking ADD again while the form is open leaves no form showing.
        run(ADD, ADD);
        assertFalse(screen().contains("Create Schedule"));
        run("key 256");
        assertNull(class_310.method_1551().field_1755);
        run("/timedcmd gui", CLOSE);
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void serverRefusesScreenRequestsFromNonOpsAndEmptyOnes() {
        start(dir.resolve("guest"), "Guest", false);
        run("console timedcmd add 1m --msg a");
        // These calls go out from the client side directly, skipping the screen. The runTasks call
        // is what lets the server act on them before chat is counted: three refusals for the
        // non-op.
        ClientNetworking.sendAddSchedule(List.of("say x"), null, 0, false, null, 0);
        ClientNetworking.sendEditSchedule(1, List.of("say x"), null, 0, false, null, 0);
        ClientNetworking.sendRemoveSchedule(1);
        server.runTasks();
        assertEquals(3, chat().split("You don't have permission to do that.", -1).length - 1);
        server.method_3760().op("Guest");
        // Now that Guest is op, empty lists and null lists are each refused the same way, and the
        // console's schedule #1 keeps its message.
        ClientNetworking.sendAddSchedule(List.of(), List.of(), 0, false, null, 0);
        ClientNetworking.sendEditSchedule(1, null, null, 0, false, null, 0);
        server.runTasks();
        assertEquals(2, chat().split("At least one command or message is required.", -1).length - 1);
        assertEquals(List.of("a"), tasks().get(0).getMessages());
        assertEquals(1, tasks().size());
    }

    @Test
    void dataGenerationCreatesOnePack() throws Exception {
        FabricDataGenerator generator = new FabricDataGenerator();
        for (DataGeneratorEntrypoint entrypoint : ExampleHost.entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            entrypoint.onInitializeDataGenerator(generator);
        }
        assertEquals(1, generator.getPacks().size());
    }
}
