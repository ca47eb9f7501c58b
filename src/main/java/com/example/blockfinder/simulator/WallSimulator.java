/*
 * Turns a working palette into a fixed-size preview grid. getWall reads each block's current
 * weight from WorldEditExporter and compares palette, weights and size with the previous call; it
 * reruns simulate only when one of them differs. simulate splits columns × rows cells in
 * proportion to the weights, lists the copies in palette order, shuffles them with a fixed seed,
 * and fills the grid row by row. The cache is static and shared by every caller.
 */
package com.example.blockfinder.simulator;

import com.example.blockfinder.WorldEditExporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2248;

/**
 * The Palette Studio's wall preview: a grid of the working palette's blocks, each taking a share
 * of the cells in proportion to its {@link WorldEditExporter} weight, in a shuffled order. The
 * grid is kept until the palette, a weight or the size changes, or the cache is invalidated.
 */
public final class WallSimulator {
    /** Fixed, so the same palette and weights always give the same wall. */
    private static final long SEED = 0x5EED_3A11L;

    private static List<class_2248> cachedPalette;
    private static List<Integer> cachedWeights;
    private static int cachedColumns;
    private static int cachedRows;
    private static class_2248[][] cachedWall;

    private WallSimulator() {
    }

    /** The wall for {@code palette}, {@code rows} arrays of {@code columns} blocks; empty for an empty palette. */
    public static class_2248[][] getWall(List<class_2248> palette, int columns, int rows) {
        // Weights are read on every call, because comparing them here is the only way a weight
        // change in WorldEditExporter triggers a rebuild.
        List<Integer> weights = new ArrayList<>();
        for (class_2248 b : palette) weights.add(WorldEditExporter.getWeight(b));
        // equals against a null cachedPalette is false, so the first call and any call after
        // invalidateCache always rebuild.
        if (!palette.equals(cachedPalette) || !weights.equals(cachedWeights)
                || columns != cachedColumns || rows != cachedRows) {
            // The palette is copied, so later edits to the caller's list show up as a difference
            // instead of altering the cached key.
            cachedPalette = List.copyOf(palette);
            cachedWeights = weights;
            cachedColumns = columns;
            cachedRows = rows;
            cachedWall = simulate(cachedPalette, weights, columns, rows);
        }
        // Every caller gets the same array until the next rebuild; writing into it changes the
        // cached wall.
        return cachedWall;
    }

    /** Drops the cached wall; the next {@link #getWall} builds it again. */
    public static void invalidateCache() {
        cachedPalette = null;
    }

    private static class_2248[][] simulate(List<class_2248> palette, List<Integer> weights, int columns, int rows) {
        if (palette.isEmpty()) return new class_2248[0][0];
        int cells = columns * rows;
        long total = 0;
        for (int w : weights) total += w;
        // Shares by largest remainder: each entry gets the floor of its exact share, and the cells
        // left over go to the largest fractions (the earlier entry on a tie). Weights are at least 1.
        int n = palette.size();
        int[] counts = new int[n];
        long[] remainders = new long[n];
        int given = 0;
        for (int i = 0; i < n; i++) {
            long w = weights.get(i);
            // Worked example: 10 cells with weights 1, 1, 1 (total 3) give floors 3, 3, 3 and
            // remainders 1, 1, 1; the single leftover goes to the first entry, giving counts 4, 3,
            // 3. The long weight keeps cells * w from overflowing.
            counts[i] = (int) (cells * w / total);
            remainders[i] = cells * w % total;
            given += counts[i];
        }
        for (; given < cells; given++) {
            int best = 0;
            for (int i = 1; i < n; i++) if (remainders[i] > remainders[best]) best = i;
            counts[best]++;
            // The -1 stops one entry from taking a second leftover. There are always fewer
            // leftovers than entries, because each remainder is below total.
            remainders[best] = -1;
        }
        List<class_2248> mix = new ArrayList<>(cells);
        for (int i = 0; i < n; i++) mix.addAll(Collections.nCopies(counts[i], palette.get(i)));
        // A new Random with the same seed each time means the result depends only on mix's
        // contents and order.
        Collections.shuffle(mix, new Random(SEED));
        class_2248[][] wall = new class_2248[rows][columns];
        // Entry i goes to row i / columns and column i % columns; with 16 columns, i = 20 lands at
        // row 1, column 4.
        for (int i = 0; i < cells; i++) wall[i / columns][i % columns] = mix.get(i);
        return wall;
    }
}
