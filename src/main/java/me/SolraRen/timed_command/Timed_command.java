/*
 * Wires the mod together at load. One CommandScheduler is created and shared with the chat
 * commands and the GUI networking. Server events then drive it: init on start, save while
 * stopping, and tick at the end of every server tick.
 */
package me.SolraRen.timed_command;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Timed_command implements ModInitializer {

	public static final String MOD_ID = "timed_command";
	public static final Logger LOGGER = LoggerFactory.getLogger("TimedCommand");

	private static CommandScheduler scheduler;

	@Override
	public void onInitialize() {
		scheduler = new CommandScheduler();

		// Register commands
		TimedCommandRegistrar registrar = new TimedCommandRegistrar(scheduler);
		registrar.register();

		// Register networking payloads + handlers
		ServerNetworking.register(scheduler);

		// Lifecycle hooks
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			scheduler.init(server);
		});

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			scheduler.save();
			LOGGER.info("TimedCommand: Saved schedules on shutdown");
		});

		// Tick scheduler every server tick
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			scheduler.tick(server);
		});

		LOGGER.info("TimedCommand: Mod initialized");
	}

	/**
	 * Returns null until onInitialize has run.
	 */
	public static CommandScheduler getScheduler() {
		return scheduler;
	}
}
