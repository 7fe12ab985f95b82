// Stand-in of the host: Minecraft's server, with no world. The host starts, ticks and stops it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final Path runDirectory;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    public Path method_3831() { return runDirectory; }

    /** The console: no player, output to the server log. */
    public class_2168 method_3739() { return new class_2168(this, null); }

    public class_2170 method_3734() { return commandManager; }

    public class_3324 method_3760() { return playerManager; }

    /** Queues the task for the server thread, which runs it before the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host part: fires SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Host part: runs the queued tasks on the calling thread, which is the server thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Host part: one tick, after the queued tasks. */
    public void tick() {
        runTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host part: fires SERVER_STOPPING. */
    public void stop() {
        runTasks();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
