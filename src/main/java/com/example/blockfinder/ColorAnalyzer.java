/*
 * Maps each non-air block to an RGB colour once, then ranks blocks by squared RGB distance to a
 * chosen block's colour. buildColorCache must run before nearest, because nearest only sees blocks
 * already in the cache and returns an empty list for a target that has no entry.
 */
package com.example.blockfinder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_7923;

/**
 * The colour of every block, taken from the block's map colour, and the colour-distance search
 * the Palette Studio lists its results with.
 */
public final class ColorAnalyzer {
    /** One colour per registered non-air block; filled by {@link #buildColorCache()}. */
    public static final Map<class_2248, Color> BLOCK_COLOR_CACHE = new ConcurrentHashMap<>();

    private ColorAnalyzer() {
    }

    /** Puts every registered non-air block's map colour into the cache. */
    public static void buildColorCache() {
        // Running again overwrites each entry and removes nothing, so the cache only grows.
        for (class_2248 block : class_7923.field_41175) {
            // The Color(int) constructor reads the low 24 bits as RGB and sets alpha to 255.
            if (!block.method_9564().method_26215()) BLOCK_COLOR_CACHE.put(block, new Color(block.method_26403().field_16011));
        }
    }

    /** Squared distance of two colours in RGB space; 0 for equal colours. */
    public static int distance(Color a, Color b) {
        int dr = a.getRed() - b.getRed();
        int dg = a.getGreen() - b.getGreen();
        int db = a.getBlue() - b.getBlue();
        // The result ranges from 0 to 3 × 255² = 195075, so the int cannot overflow; e.g. (10, 20,
        // 30) against (13, 16, 30) gives 9 + 16 + 0 = 25.
        return dr * dr + dg * dg + db * db;
    }

    /**
     * The cached blocks that have an item, nearest in colour to {@code target} first (the target
     * itself leads at distance 0). Equal distances keep registry-id order, so the list is stable.
     * Empty when the target has no colour yet.
     */
    public static List<class_2248> nearest(class_2248 target, int limit) {
        Color tc = target == null ? null : BLOCK_COLOR_CACHE.get(target);
        List<class_2248> out = new ArrayList<>();
        if (tc == null) return out;
        for (class_2248 b : BLOCK_COLOR_CACHE.keySet()) {
            // A block whose item is the air item has no item form and is left out, even when it is
            // the target itself.
            if (b.method_8389() != class_1802.field_8162) out.add(b);
        }
        // Ties are broken by the id's string form, so two blocks at the same distance come out in
        // alphabetical id order.
        out.sort(Comparator.<class_2248>comparingInt(b -> distance(tc, BLOCK_COLOR_CACHE.get(b)))
                .thenComparing(b -> class_7923.field_41175.method_10221(b).toString()));
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }
}
