package com.example.blockfinder.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * The build channel. The receiver runs on the server that has this mod (in single-player the
 * integrated server, in the same JVM); a server without it never announces the channel, so
 * {@link #isServerModded()} is false there and nothing is sent.
 */
public final class ModNetwork {

    /**
     * A serverbound custom payload may hold at most 32767 bytes, so a large canvas is cut into
     * several packets below this size. Each part carries the anchor and stands alone.
     */
    private static final int MAX_PACKET_BYTES = 30000;

    private static boolean registered = false;

    private ModNetwork() {}

    /** Registers the payload type and the server receiver once; later calls do nothing. */
    public static void register() {
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playC2S().register(BuildPlacementPacket.ID, BuildPlacementPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BuildPlacementPacket.ID,
                (payload, context) -> context.server().execute(() -> place(context.player().method_51469(), payload)));
    }

    /**
     * Places each voxel's state at anchor + offset with flags 3 (update neighbours and clients).
     * A state string that does not parse is skipped; the rest of the build still goes in.
     */
    private static void place(class_3218 world, BuildPlacementPacket packet) {
        class_2338 anchor = packet.anchor();
        for (BuildPlacementPacket.VoxelData v : packet.voxels()) {
            class_2680 state;
            try {
                state = class_2259.method_41957(class_7923.field_41175.method_46771(), v.state(), false).comp_622();
            } catch (CommandSyntaxException e) {
                continue;
            }
            world.method_8652(anchor.method_10069(v.x(), v.y(), v.z()), state, 3);
        }
    }

    public static boolean isServerModded() {
        return ClientPlayNetworking.canSend(BuildPlacementPacket.ID);
    }

    /** Sends the build, split into packets under the payload limit; nothing when the server lacks the receiver. */
    public static void sendToServer(BuildPlacementPacket packet) {
        if (!isServerModded()) return;
        List<BuildPlacementPacket.VoxelData> part = new ArrayList<>();
        int bytes = 0;
        for (BuildPlacementPacket.VoxelData v : packet.voxels()) {
            // Three shorts, the string's length prefix (at most 3 bytes) and its UTF-8 bytes.
            int size = 9 + v.state().getBytes(StandardCharsets.UTF_8).length;
            if (!part.isEmpty() && bytes + size > MAX_PACKET_BYTES) {
                ClientPlayNetworking.send(new BuildPlacementPacket(packet.anchor(), part));
                part = new ArrayList<>();
                bytes = 0;
            }
            part.add(v);
            bytes += size;
        }
        if (!part.isEmpty()) ClientPlayNetworking.send(new BuildPlacementPacket(packet.anchor(), part));
    }
}
