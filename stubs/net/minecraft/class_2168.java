// Stand-in of the host: Minecraft's ServerCommandSource, a player or the console.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2168 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final MinecraftServer server;
    private final class_3222 player;

    /** A null player makes the console. */
    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer method_9211() { return server; }

    public class_3222 method_44023() { return player; }

    public boolean method_43737() { return player != null; }

    /**
     * The broadcastToOps flag is ignored here, whereas Minecraft also sends the feedback to online
     * operators when it is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (player != null) player.method_64398(feedback.get());
        else LOGGER.info(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        if (player != null) player.method_64398(message);
        else LOGGER.error(message.getString());
    }
}
