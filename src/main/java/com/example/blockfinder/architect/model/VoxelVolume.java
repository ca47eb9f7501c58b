/*
 * Stores a box of block states in one flat array, with null marking an empty cell, and keeps a
 * running count of filled cells. setBlock, clear and resize each set a dirty flag and bump a
 * modification counter that callers can compare between reads. getVisibleVoxels rebuilds a shared
 * cached list only when the data changed or a different layer cutoff is asked for. It keeps the
 * filled cells that have a side not covered by a neighbour that isOpaqueOccluder accepts.
 */
package com.example.blockfinder.architect.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_2771;

public class VoxelVolume {
    public static class VoxelEntry {
        public final int x, y, z;
        public final class_2680 state;
        public VoxelEntry(int x, int y, int z, class_2680 state) {
            this.x = x; this.y = y; this.z = z; this.state = state;
        }
    }

    private int sizeX, sizeY, sizeZ;
    /**
     * Flat storage indexed by getIndex; setBlock and resize store null for states that pass
     * method_26215.
     */
    private class_2680[] voxels;
    private int voxelCount;
    /**
     * Bumped by each mutation except a no-op setBlock.
     */
    private int modCount = 0;

    private boolean isDirty = true;
    /**
     * Layer cutoff the cache was built for; -1 means the full height.
     */
    private int cachedActiveLayerY = -1;
    private final List<VoxelEntry> visibleVoxelsCache = new ArrayList<>();

    public VoxelVolume(int sizeX, int sizeY, int sizeZ) {
        resize(sizeX, sizeY, sizeZ);
    }

    /**
     * Sizes are raised to at least 1 and a new array is always allocated. The overlap of the old
     * and new bounds is copied cell by cell, since flat indices shift when sizeX or sizeY change.
     */
    public void resize(int newX, int newY, int newZ) {
        int targetX = Math.max(1, newX);
        int targetY = Math.max(1, newY);
        int targetZ = Math.max(1, newZ);

        class_2680[] oldVoxels = this.voxels;
        int oldX = this.sizeX;
        int oldY = this.sizeY;
        int oldZ = this.sizeZ;

        this.sizeX = targetX;
        this.sizeY = targetY;
        this.sizeZ = targetZ;
        this.voxels = new class_2680[sizeX * sizeY * sizeZ];
        this.voxelCount = 0;

        if (oldVoxels != null) {
            int copyLimitX = Math.min(oldX, sizeX);
            int copyLimitY = Math.min(oldY, sizeY);
            int copyLimitZ = Math.min(oldZ, sizeZ);
            for (int z = 0; z < copyLimitZ; z++) {
                for (int y = 0; y < copyLimitY; y++) {
                    for (int x = 0; x < copyLimitX; x++) {
                        // Old layout index, e.g. an old size of 4x3x2 at (1,2,1) gives 1 +
                        // 4*(2+3*1) = 21.
                        int oldIdx = x + oldX * (y + oldY * z);
                        class_2680 st = oldVoxels[oldIdx];
                        if (st != null && !st.method_26215()) {
                            voxels[getIndex(x, y, z)] = st;
                            this.voxelCount++;
                        }
                    }
                }
            }
        }
        this.isDirty = true;
        this.modCount++;
    }

    /**
     * Counts filled cells with any coordinate at or past a bound; with bounds of at least 1 this
     * equals the number of cells that a resize to those sizes would drop.
     */
    public int countVoxelsOutside(int boundX, int boundY, int boundZ) {
        if (voxels == null || this.voxelCount == 0) return 0;
        int count = 0;
        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    if (x >= boundX || y >= boundY || z >= boundZ) {
                        class_2680 st = voxels[getIndex(x, y, z)];
                        if (st != null && !st.method_26215()) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * x varies fastest; callers must check isInside first.
     */
    private int getIndex(int x, int y, int z) {
        return x + this.sizeX * (y + this.sizeY * z);
    }

    public boolean isInside(int x, int y, int z) {
        return x >= 0 && x < this.sizeX && y >= 0 && y < this.sizeY && z >= 0 && z < this.sizeZ;
    }

    /**
     * Out-of-range and empty cells both read as the default state of class_2246.field_10124, never
     * null.
     */
    public class_2680 getBlock(int x, int y, int z) {
        if (!isInside(x, y, z)) return class_2246.field_10124.method_9564();
        class_2680 state = voxels[getIndex(x, y, z)];
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * Returns false, leaving modCount and the cache alone, when the position is out of bounds or
     * the cell already holds the same instance. Because the check uses ==, an equal but distinct
     * state still counts as a change.
     */
    public boolean setBlock(int x, int y, int z, class_2680 state) {
        if (!isInside(x, y, z)) return false;
        int index = getIndex(x, y, z);
        class_2680 prev = voxels[index];
        class_2680 target = (state == null || state.method_26215()) ? null : state;

        if (prev == target) return false;

        if (prev != null && target == null) {
            voxelCount--;
        } else if (prev == null && target != null) {
            voxelCount++;
        }

        voxels[index] = target;
        this.isDirty = true;
        this.modCount++;
        return true;
    }

    public void clear() {
        for (int i = 0; i < voxels.length; i++) {
            voxels[i] = null;
        }
        this.voxelCount = 0;
        this.isDirty = true;
        this.modCount++;
    }

    public int getModCount() { return modCount; }
    public int getVoxelCount() { return voxelCount; }
    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }

    public List<VoxelEntry> getVisibleVoxels() {
        return getVisibleVoxels(-1);
    }

    /**
     * Returns the cache itself, so a caller's list is refilled by the next rebuild. An
     * activeLayerY outside 0..sizeY-1 becomes -1; a slice of 2, for example, scans only y = 0 to
     * 2.
     */
    public List<VoxelEntry> getVisibleVoxels(int activeLayerY) {
        int clampedSlice = (activeLayerY >= 0 && activeLayerY < this.sizeY) ? activeLayerY : -1;
        if (!this.isDirty && this.cachedActiveLayerY == clampedSlice) {
            return visibleVoxelsCache;
        }

        visibleVoxelsCache.clear();
        this.cachedActiveLayerY = clampedSlice;

        if (this.voxelCount == 0) {
            this.isDirty = false;
            return visibleVoxelsCache;
        }

        int maxY = clampedSlice >= 0 ? clampedSlice : (this.sizeY - 1);
        for (int z = 0; z < this.sizeZ; z++) {
            for (int y = 0; y <= maxY; y++) {
                for (int x = 0; x < this.sizeX; x++) {
                    class_2680 current = voxels[getIndex(x, y, z)];
                    if (current == null || current.method_26215()) continue;

                    // Cells on the slice layer are always shown. Otherwise a cell is shown if any
                    // neighbour is not an occluder, and neighbours outside the box never are, so
                    // the outer shell is always listed.
                    boolean isExposed = (y == maxY && clampedSlice >= 0) ||
                            !isOpaqueOccluder(x + 1, y, z) ||
                            !isOpaqueOccluder(x - 1, y, z) ||
                            !isOpaqueOccluder(x, y + 1, z) ||
                            !isOpaqueOccluder(x, y - 1, z) ||
                            !isOpaqueOccluder(x, y, z + 1) ||
                            !isOpaqueOccluder(x, y, z - 1);

                    if (isExposed) {
                        visibleVoxelsCache.add(new VoxelEntry(x, y, z, current));
                    }
                }
            }
        }
        this.isDirty = false;
        return visibleVoxelsCache;
    }

    public boolean isSolid(int x, int y, int z) {
        if (!isInside(x, y, z)) return false;
        class_2680 s = voxels[getIndex(x, y, z)];
        return s != null && !s.method_26215();
    }

    /**
     * Occludes only when the cell is filled, rendered as class_2464.field_11458, has method_26225
     * true and method_26211 false, has any field_12485 value equal to field_12682, and
     * method_26216 returns true. Any Throwable from that last check means false.
     */
    public boolean isOpaqueOccluder(int x, int y, int z) {
        if (!isInside(x, y, z)) return false;
        class_2680 s = voxels[getIndex(x, y, z)];
        if (s == null || s.method_26215()) return false;
        if (s.method_26217() != class_2464.field_11458) return false;
        if (!s.method_26225() || s.method_26211()) return false;

        // Only double slabs fill the whole block
        if (s.method_28498(class_2741.field_12485)) {
            if (s.method_11654(class_2741.field_12485) != class_2771.field_12682) return false;
        }

        try {
            return s.method_26216(class_2682.field_12294, class_2338.field_10980);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a new, uncached list in z, y, x order, with hidden cells included.
     */
    public List<VoxelEntry> getAllVoxels() {
        List<VoxelEntry> list = new ArrayList<>(this.voxelCount);
        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    class_2680 s = voxels[getIndex(x, y, z)];
                    if (s != null && !s.method_26215()) {
                        list.add(new VoxelEntry(x, y, z, s));
                    }
                }
            }
        }
        return list;
    }
}
