/*
 * Checks how WallSimulator.getWall shares a palette out among a wall's cells according to block
 * weights changed through WorldEditExporter. It also checks that the same wall object comes back
 * while nothing changes. Finally, a new boot must drop both the wall cache and the DioramaRenderer
 * cache.
 */
package com.example.blockfinder.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.blockfinder.WorldEditExporter;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WallSimulatorTest {
    private static final List<class_2248> PALETTE = List.of(class_2246.field_10340, class_2246.field_10115);

    /**
     * Counts the cells in all rows that hold that exact block object. Blocks are compared by
     * identity, not equality.
     */
    private static long count(class_2248[][] wall, class_2248 block) {
        return Arrays.stream(wall).flatMap(Arrays::stream).filter(b -> b == block).count();
    }

    @Test
    void theWallMixFollowsTheWeights() {
        // Eight by four gives 32 cells, and with equal weights each of the two blocks gets 16.
        assertEquals(16, count(WallSimulator.getWall(PALETTE, 8, 4), class_2246.field_10340));
        // The expected 8 and 24 are 32 split 1:3, so after two increments andesite must weigh
        // three times as much as stone.
        WorldEditExporter.incrementWeight(class_2246.field_10115);
        WorldEditExporter.incrementWeight(class_2246.field_10115);
        // The weights are changed through static calls and outlive this test, so the finally block
        // undoes both increments even when an assertion fails.
        try {
            class_2248[][] wall = WallSimulator.getWall(PALETTE, 8, 4);
            assertEquals(8, count(wall, class_2246.field_10340));
            assertEquals(24, count(wall, class_2246.field_10115));
            assertSame(wall, WallSimulator.getWall(PALETTE, 8, 4), "kept while nothing changes");
        } finally {
            WorldEditExporter.decrementWeight(class_2246.field_10115);
            WorldEditExporter.decrementWeight(class_2246.field_10115);
        }
        // Three blocks in 10 cells: the spare cell goes to the largest remainder, all equal here, so the first.
        List<class_2248> three = List.of(class_2246.field_10340, class_2246.field_10115, class_2246.field_10445);
        // Ten cells over three equal shares is 3.33 each. Each block gets 3, and the one spare
        // cell goes to the first block, so stone gets 4.
        assertEquals(4, count(WallSimulator.getWall(three, 5, 2), class_2246.field_10340));
        // An empty palette gives an array with no rows at all.
        assertEquals(0, WallSimulator.getWall(List.of(), 5, 2).length);
    }

    @Test
    void leavingTheWorldDropsTheWallAndDioramaCaches(@TempDir Path dir) {
        // The second boot must count as leaving the world. Both lookups after it must build new
        // objects rather than return the cached ones.
        Main.boot("--gameDir", dir.toString());
        Main.run(1);
        class_2248[][] wall = WallSimulator.getWall(PALETTE, 8, 4);
        var stack = DioramaRenderer.stackOf(class_2246.field_10340);
        Main.boot("--gameDir", dir.toString());
        assertNotSame(wall, WallSimulator.getWall(PALETTE, 8, 4));
        assertNotSame(stack, DioramaRenderer.stackOf(class_2246.field_10340));
    }
}
