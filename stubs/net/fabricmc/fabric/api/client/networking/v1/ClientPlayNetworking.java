// Stands in for Fabric API's ClientPlayNetworking (1.21), with only the members the mod uses.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.client.main.Main;

/**
 * Client-to-server payloads, to the integrated server in the same JVM. A sent payload goes
 * through its codec into a buffer and is read back from it, as it would cross the connection, and
 * the server's receiver gets the copy; a server without a receiver for the id drops it.
 */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** True while in a world whose server has a receiver for the id (a modded server). */
    public static boolean canSend(class_8710.class_9154<?> type) {
        // Reads the server's receiver table directly, whereas Fabric API checks the channels that
        // the connected server declared.
        return class_310.method_1551().field_1687 != null && !Main.vanillaServer
                && ServerPlayNetworking.getReceiver(type.comp_2242()) != null;
    }

    public static void send(class_8710 payload) {
        if (class_310.method_1551().field_1687 == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_8710.class_9155<? super class_9129, ? extends class_8710> type = PayloadTypeRegistry.playC2S().get(payload.method_56479().comp_2242());
        if (type == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for play C2S");
        }
        class_8710 received = transfer(type.comp_2244(), payload);
        if (Main.vanillaServer) {
            return;
        }
        ServerPlayNetworking.PlayPayloadHandler<?> handler = ServerPlayNetworking.getReceiver(payload.method_56479().comp_2242());
        if (handler != null) {
            // The handler runs now, on the sending thread, before send returns. Over a real
            // connection the server handles the packet later, on its own thread.
            deliver(handler, received);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> class_8710 transfer(class_9139<? super class_9129, T> codec, class_8710 payload) {
        class_9129 buf = new class_9129();
        codec.encode(buf, (T) payload);
        class_8710 copy = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.method_56479() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> void deliver(ServerPlayNetworking.PlayPayloadHandler<T> handler, class_8710 payload) {
        handler.receive((T) payload, Main.serverContext());
    }
}
