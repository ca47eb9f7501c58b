// Stands in for Fabric API's ServerPlayNetworking (1.21), with only the members the mod and the networking stand-in use.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the server's handler for a payload id; false when the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.comp_2242())) {
            return false;
        }
        RECEIVERS.put(type.comp_2242(), handler);
        return true;
    }

    /** The handler registered for an id, or null. */
    public static synchronized PlayPayloadHandler<?> getReceiver(class_2960 id) {
        return RECEIVERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Who sent the payload, and the server it arrived on. */
    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
