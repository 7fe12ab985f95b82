// Stand-in of the host: Minecraft's PlayerManager, the players who joined and the op list.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3324 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<String> ops = new LinkedHashSet<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public String[] method_14584() { return ops.toArray(new String[0]); }

    /** Broadcasts to every player's chat and the server log. */
    public void method_43514(class_2561 message, boolean overlay) {
        LOGGER.info("[broadcast] {}", message.getString());
        for (class_3222 player : players) player.method_64398(message);
    }

    /** Host part: a player joins. */
    public class_3222 join(String name) {
        class_3222 player = new class_3222(server, name);
        players.add(player);
        return player;
    }

    /** Host part: makes the named player an op. */
    public void op(String name) {
        ops.add(name);
    }
}
