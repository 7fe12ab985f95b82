/*
 * Client entry point that, once the client initializes, registers ClientNetworking, the class
 * SchedulerScreen uses to send schedule changes.
 */
package me.SolraRen.timed_command.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Timed_commandClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientNetworking.register();
	}
}
