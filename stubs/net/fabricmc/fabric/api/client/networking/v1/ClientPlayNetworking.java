// Stand-in of the host: Fabric API's client side of play networking. The one client of the process
// is joined to one player of the in-process server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static class_3222 player;

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(id, handler);
    }

    public static void send(class_8710 payload) {
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** Host part: the client joins the server as this player. */
    public static void connect(class_3222 joined) {
        player = joined;
    }

    /** Host part: whether the player is this client's and it has a receiver for the id. */
    public static boolean canReceive(class_3222 target, class_8710.class_9154<?> id) {
        return target == player && RECEIVERS.containsKey(id);
    }

    /** Host part: a payload that the server sent to a player reaches this client's receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 target, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (target == player && handler != null) handler.receive(payload, new Context(class_310.method_1551()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
