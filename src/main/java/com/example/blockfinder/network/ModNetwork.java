/*
 * Carries the build payload from client to server. register declares the client-to-server type and
 * a receiver that places the build. The client checks isServerModded before calling sendToServer,
 * and place then writes each voxel into the sending player's world.
 */
package com.example.blockfinder.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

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

    private ModNetwork() {}

    /** Registers the payload type and the server receiver. */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(BuildPlacementPacket.ID, BuildPlacementPacket.CODEC);
        // The placement is queued on the server with execute and runs in the world of the player
        // who sent the payload.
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
                // Parses the state text against the block registry into the block state that is
                // placed.
                state = class_2259.method_41957(class_7923.field_41175.method_46771(), v.state(), false).comp_622();
            } catch (CommandSyntaxException e) {
                continue;
            }
            // Example: anchor (100, 64, 200) with offset (2, 0, -1) places the block at (102, 64,
            // 199).
            world.method_8652(anchor.method_10069(v.x(), v.y(), v.z()), state, 3);
        }
    }

    public static boolean isServerModded() {
        // True only when the connected server has registered a receiver for this payload id.
        return ClientPlayNetworking.canSend(BuildPlacementPacket.ID);
    }

    /** Sends the build; callers check {@link #isServerModded()} first. */
    public static void sendToServer(BuildPlacementPacket packet) {
        ClientPlayNetworking.send(packet);
    }
}
