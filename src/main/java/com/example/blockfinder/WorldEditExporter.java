/*
 * Holds a per-block integer weight in a static map that stores only weights above 1, so the
 * default weight of 1 needs no entry.
 */
package com.example.blockfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2248;

/**
 * Per-block weights of the palettes. A weight is the block's share when a tool picks blocks at
 * random or along a gradient: weights 1 and 3 give the second block three times the chance of
 * the first. Every block starts at weight 1.
 */
public class WorldEditExporter {
    private static final Map<class_2248, Integer> WEIGHTS = new HashMap<>();

    /** The weight of {@code block}; 1 for a block whose weight was never changed. */
    public static int getWeight(class_2248 block) {
        return WEIGHTS.getOrDefault(block, 1);
    }

    public static void incrementWeight(class_2248 block) {
        // There is no upper bound; e.g. three calls on a fresh block give 4.
        WEIGHTS.put(block, getWeight(block) + 1);
    }

    /** Lowers the weight by one, never below 1, so every palette block keeps a chance. */
    public static void decrementWeight(class_2248 block) {
        int w = getWeight(block) - 1;
        // Weight 3 becomes 2 and stays stored; weight 2 or 1 drops the entry, which then reads
        // back as 1.
        if (w <= 1) WEIGHTS.remove(block);
        else WEIGHTS.put(block, w);
    }
}
