// Stand-in of the host: Minecraft's ServerPlayerEntity; its chat is kept and printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    private final MinecraftServer server;
    private final String name;
    /** Host part: every chat line this player got. */
    public final List<String> chat = new ArrayList<>();

    public class_3222(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public void method_64398(class_2561 message) {
        chat.add(message.getString());
        System.out.println("[chat " + name + "] " + message.getString());
    }

    /** Host part: the server the player is on. */
    public MinecraftServer server() { return server; }
}
