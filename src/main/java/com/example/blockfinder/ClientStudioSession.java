/*
 * Each tick, when mc.field_1687 goes from non-null to null, clears the hologram projects, import
 * state, model and diorama caches, placement animations and wall simulator cache so nothing
 * carries into the next session.
 */
package com.example.blockfinder;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.HologramRenderer;
import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.simulator.DioramaRenderer;
import com.example.blockfinder.simulator.WallSimulator;

import net.minecraft.class_310;
import net.minecraft.class_638;

public final class ClientStudioSession {
    /**
     * The field_1687 value from the previous tick; null before one is first seen and after a
     * disconnect.
     */
    private static class_638 lastObservedLevel = null;

    private ClientStudioSession() {
    }

    public static void onClientTick(class_310 mc) {
        if (mc == null) {
            return;
        }
        class_638 currentLevel = mc.field_1687;
        // Fires once per transition, because on later null ticks lastObservedLevel is already
        // null.
        if (currentLevel == null && lastObservedLevel != null) {
            onWorldDisconnect();
        }
        lastObservedLevel = currentLevel;
    }

    public static void onWorldDisconnect() {
        lastObservedLevel = null;
        HologramManager.clearAllProjects();
        WorldImportManager.reset();
        HologramRenderer.clearModelCache();
        ArchitectRenderer.clearModelCache();
        PlacementAnimator.clear();
        DioramaRenderer.clearCache();
        WallSimulator.invalidateCache();
    }
}
