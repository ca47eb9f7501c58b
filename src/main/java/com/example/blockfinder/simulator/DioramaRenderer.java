/*
 * Draws a grid of class_2248 values as scaled item icons, one per cell. It keeps the class_1799
 * made for each in a shared map, so repeated frames reuse them. render walks rows, then columns,
 * placing entry [row][col] at x + col * cell, y + row * cell. clearCache empties the map, so later
 * calls build fresh stacks.
 */
package com.example.blockfinder.simulator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_332;

/**
 * Draws a {@link WallSimulator} wall as a front view of the blocks' item icons. The item stacks it
 * makes are cached per block until {@link #clearCache()}.
 */
public final class DioramaRenderer {
    /**
     * computeIfAbsent on a ConcurrentHashMap makes at most one stack per block; entries stay until
     * clearCache.
     */
    private static final Map<class_2248, class_1799> STACK_CACHE = new ConcurrentHashMap<>();

    private DioramaRenderer() {
    }

    /** The cached icon stack of {@code block}. */
    public static class_1799 stackOf(class_2248 block) {
        return STACK_CACHE.computeIfAbsent(block, class_1799::new);
    }

    /** Draws {@code wall} with its top-left block at x, y, each block {@code cell} pixels square. */
    public static void render(class_332 g, class_2248[][] wall, int x, int y, int cell) {
        // Icons are 16 px, so cell / 16.0f is the scale: the default WALL_CELL of 16 gives 1.0,
        // and a cell of 20 gives 1.25.
        float scale = cell / 16.0f;
        for (int row = 0; row < wall.length; row++) {
            // Each row's own length is used, so ragged rows work, and an empty wall from an empty
            // palette draws nothing.
            for (int col = 0; col < wall[row].length; col++) {
                class_2248 block = wall[row][col];
                // The 16 px icon is scaled to the cell around the cell's corner.
                g.method_51448().method_22903();
                g.method_51448().method_46416(x + col * cell, y + row * cell, 0.0f);
                g.method_51448().method_22905(scale, scale, 1.0f);
                g.method_51445(stackOf(block), 0, 0);
                g.method_51448().method_22909();
            }
        }
    }

    public static void clearCache() {
        STACK_CACHE.clear();
    }
}
