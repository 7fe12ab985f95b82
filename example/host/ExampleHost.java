// The example host: plays the game's and Fabric Loader's part on the stand-ins in stubs/. It loads
// the entrypoints named in fabric.mod.json, runs the stand-in server with one player joined from the
// in-process client, and takes typed input (see the README).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

public class ExampleHost {

    /** Makes an instance of each class that fabric.mod.json names under the entrypoint key. */
    public static <T> List<T> entrypoints(String key, Class<T> type) throws Exception {
        JsonObject mod;
        try (var reader = new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<T> found = new ArrayList<>();
        for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
            // Each named class needs a no-argument constructor that can be called from here. The
            // cast throws ClassCastException when the class is not of the requested type.
            found.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
        }
        return found;
    }

    /** Runs one line of input on the server thread. */
    public static void handle(String line, MinecraftServer server, class_3222 player) {
        // Splitting at the first space only keeps later spaces in rest: "type say made" gives the
        // keyword "type" and the rest "say made".
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        // The open screen is read once, before any branch runs, and every screen branch below uses
        // that value.
        class_437 screen = class_310.method_1551().field_1755;
        // A slash line runs as the joined player, from a source built on the server and player. A
        // console line instead uses the source from server.method_3739().
        if (line.startsWith("/")) {
            server.method_3734().execute(line.substring(1), new class_2168(server, player));
        } else if (words[0].equals("console")) {
            server.method_3734().execute(rest, server.method_3739());
        } else if (screen == null && List.of("screen", "click", "type", "key").contains(words[0])) {
            System.out.println("(no screen is open)");
        } else if (words[0].equals("screen")) {
            class_332 context = new class_332();
            screen.method_25394(context, 0, 0, 0);
            context.texts.forEach(System.out::println);
        } else if (words[0].equals("click")) {
            // The input needs two numbers, as in "click 40 180". Anything else throws, and main's
            // RuntimeException catch reports it.
            String[] point = rest.split(" ");
            screen.method_25402(new class_11909(Double.parseDouble(point[0]), Double.parseDouble(point[1])), false);
        } else if (words[0].equals("type")) {
            // Each char of rest is passed on its own, spaces included, so "type say x" sends five
            // chars.
            rest.chars().forEach(c -> screen.charTyped((char) c));
        } else if (words[0].equals("key")) {
            screen.method_25404(new class_11908(Integer.parseInt(rest.trim())));
        } else {
            System.out.println("Unknown input. Use /<command>, console <command>, wait <seconds>, screen, "
                    + "click <x> <y>, type <text>, key <code> or stop.");
        }
        // This comes after every branch, unknown input included, so it runs once per handled line
        // and sees that branch's effects.
        server.runTasks();
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        // Data generation runs only the fabric-datagen entrypoints and returns before any mod is
        // initialized or a server made.
        if (options.contains("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator();
            for (DataGeneratorEntrypoint entrypoint : entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                entrypoint.onInitializeDataGenerator(generator);
            }
            System.out.println("Data generation: " + generator.getPacks().size() + " pack(s), nothing generated");
            return;
        }
        for (ModInitializer entrypoint : entrypoints("main", ModInitializer.class)) entrypoint.onInitialize();
        // Skipping the client entrypoints lets the player act as a client without the mod.
        if (!options.contains("--no-client-mod")) {
            for (ClientModInitializer entrypoint : entrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
        }

        int playerOption = options.indexOf("--player");
        // "--player" must be followed by a name. As the last argument, get throws
        // IndexOutOfBoundsException.
        String name = playerOption >= 0 ? options.get(playerOption + 1) : "Admin";
        // Only a first argument that is not an option names the folder: "world --player Bob" uses
        // world, while "--player Bob" uses run.
        Path runDirectory = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run");
        MinecraftServer server = new MinecraftServer(runDirectory);
        class_3222 player = server.method_3760().join(name);
        if (!options.contains("--not-op")) server.method_3760().op(name);
        ClientPlayNetworking.connect(player);

        // One thread runs start, every tick, each handled line and stop, so none of them overlap.
        ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
        // The get waits for start to finish before the ticks are scheduled.
        serverThread.submit(server::start).get();
        // Every 50 ms gives 20 ticks a second, the first 50 ms after scheduling.
        serverThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Input ends at the end of the stream or at "stop", with spaces around it allowed.
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (line.startsWith("wait ")) {
                // The wait sleeps on the reading thread, so ticks go on while no input is read:
                // "wait 1.5" sleeps 1500 ms.
                Thread.sleep((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
            } else if (!line.isBlank()) {
                String typed = line;
                // The get blocks until the line is handled, so lines run in order and the next is
                // read only afterwards. Errors in a line, such as "click a b", are printed and the
                // loop goes on.
                serverThread.submit(() -> {
                    try {
                        handle(typed, server, player);
                    } catch (RuntimeException e) {
                        System.out.println("Input failed: " + e);
                    }
                }).get();
            }
        }
        // Stop runs on the server thread like everything else, and shutdownNow then cancels the
        // repeating tick.
        serverThread.submit(server::stop).get();
        serverThread.shutdownNow();
    }
}
