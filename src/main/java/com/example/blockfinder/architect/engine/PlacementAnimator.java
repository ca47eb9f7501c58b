/*
 * Remembers when each voxel started animating and turns the elapsed time into a scale factor for
 * drawing. recordPlacement and recordBatch write start times, and getScale reads them without
 * removing anything. hasActiveAnimations is the only place where finished entries are pruned.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelPos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pop-in of freshly placed or painted voxels: each one starts at a smaller scale and grows
 * past full size for a moment before settling at 1. A voxel that is not animating has a scale of
 * exactly 1, which the renderer uses as its fast path.
 */
public final class PlacementAnimator {
    private static final long DURATION_MS = 220;
    private static final float START_SCALE = 0.55f;
    /** Overshoot of the ease-out-back curve; 1.70158 peaks about 10 % past the target. */
    private static final float OVERSHOOT = 1.70158f;

    /** Start time in milliseconds, keyed by VoxelPos.pack. */
    private static final Map<Long, Long> START_TIMES = new HashMap<>();

    private PlacementAnimator() {
    }

    /**
     * A voxel recorded again restarts its animation from now.
     */
    public static void recordPlacement(int x, int y, int z) {
        START_TIMES.put(VoxelPos.pack(x, y, z), System.currentTimeMillis());
    }

    /** Starts every voxel of one edit together; each array is {x, y, z}. */
    public static void recordBatch(List<int[]> coords) {
        // One shared timestamp keeps every voxel of the batch on the same point of the curve.
        long now = System.currentTimeMillis();
        for (int[] c : coords) {
            START_TIMES.put(VoxelPos.pack(c[0], c[1], c[2]), now);
        }
    }

    /** Drops finished animations and tells whether any is still running. */
    public static boolean hasActiveAnimations() {
        if (START_TIMES.isEmpty()) return false;
        long now = System.currentTimeMillis();
        START_TIMES.values().removeIf(start -> now - start >= DURATION_MS);
        return !START_TIMES.isEmpty();
    }

    /**
     * nowMs must come from System.currentTimeMillis, the clock the start times use.
     */
    public static float getScale(int x, int y, int z, long nowMs) {
        Long start = START_TIMES.get(VoxelPos.pack(x, y, z));
        if (start == null) return 1.0f;
        long elapsed = nowMs - start;
        if (elapsed >= DURATION_MS) return 1.0f;
        // t runs from -1 at the start to 0 at the end; the max clamps a nowMs that is earlier than
        // the start.
        float t = Math.max(0f, elapsed / (float) DURATION_MS) - 1f;
        // Ease-out-back: 0 at the start, 1 at the end, slightly above 1 shortly before it.
        float eased = 1f + (OVERSHOOT + 1f) * t * t * t + OVERSHOOT * t * t;
        // Maps eased 0..1 onto 0.55..1. For example, 110 ms in gives t = -0.5, eased ≈ 1.088 and a
        // scale of ≈ 1.039.
        return START_SCALE + (1f - START_SCALE) * eased;
    }

    public static void clear() {
        START_TIMES.clear();
    }
}
