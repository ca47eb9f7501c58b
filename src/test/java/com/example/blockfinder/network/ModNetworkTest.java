/*
 * Sends one build packet through ModNetwork and dumps the client world's non-air blocks. It checks
 * that each voxel was placed at the anchor plus its offset with its given state, and that the
 * voxel whose id names no block left nothing.
 */
package com.example.blockfinder.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The build channel between the client and the integrated server's receiver. */
class ModNetworkTest {
    @TempDir
    Path dir;

    /**
     * Writes the world's non-air blocks to a file and reads it back, one line per block in the
     * form "x y z state".
     */
    private List<String> savedWorld() throws IOException {
        Path file = dir.resolve("world.txt");
        net.minecraft.class_310.method_1551().field_1687.saveNonAir(file);
        return Files.readAllLines(file);
    }

    @Test
    void receiverPlacesExactlyThePacketsVoxelsAtTheAnchor() throws IOException {
        Main.boot("--gameDir", dir.toString());
        // The test needs a server with the mod's receiver, so this is checked before anything is
        // sent.
        assertTrue(ModNetwork.isServerModded());
        ModNetwork.sendToServer(new BuildPlacementPacket(new class_2338(10, 64, -3), List.of(
                new BuildPlacementPacket.VoxelData((short) 0, (short) 0, (short) 0, "minecraft:oak_stairs[facing=east,half=top]"),
                new BuildPlacementPacket.VoxelData((short) 2, (short) 1, (short) -1, "minecraft:stone"),
                new BuildPlacementPacket.VoxelData((short) 1, (short) 0, (short) 0, "minecraft:no_such_block"))));
        Main.run(1);
        List<String> world = savedWorld();
        // Two lines, not three: the unknown block id placed no block, and the other two voxels
        // were still placed.
        assertEquals(2, world.size(), world.toString());
        // Only a prefix is compared, because the saved state lists more properties after the two
        // the packet gave. The trailing comma shows that more follow.
        assertTrue(world.get(0).startsWith("10 64 -3 minecraft:oak_stairs[facing=east,half=top,"), world.get(0));
        // The anchor (10, 64, -3) plus the offset (2, 1, -1) gives (12, 65, -4).
        assertEquals("12 65 -4 minecraft:stone", world.get(1));
    }
}
