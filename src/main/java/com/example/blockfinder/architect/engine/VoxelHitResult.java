/*
 * An immutable result of the pick ray, built only through the three factories. The constructor
 * derives the place cell by adding the face's unit offset to the hit cell.
 */
package com.example.blockfinder.architect.engine;

import net.minecraft.class_2350;

/**
 * What the ray under the mouse struck. For a voxel, hit* is the struck cell, hitFace the face the
 * ray entered through, and place* the empty cell against that face where a new block goes (it
 * may lie outside the volume). For a floor hit, place* is the cell resting on the grid plane and
 * hit* the cell below it with the face pointing up, so place = hit + face holds for both.
 */
public class VoxelHitResult {
    public enum HitType { MISS, VOXEL, FLOOR }

    /**
     * One shared miss instance. Its place cell equals its hit cell (-1, -1, -1) because its face
     * is null.
     */
    private static final VoxelHitResult MISS = new VoxelHitResult(HitType.MISS, -1, -1, -1, null);

    public final HitType type;
    public final int hitX, hitY, hitZ;
    public final int placeX, placeY, placeZ;
    public final class_2350 hitFace;

    private VoxelHitResult(HitType type, int hitX, int hitY, int hitZ, class_2350 hitFace) {
        this.type = type;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.hitFace = hitFace;
        // Without a face the place cell is the hit cell itself, which only the miss result uses.
        this.placeX = hitFace == null ? hitX : hitX + hitFace.method_10148();
        this.placeY = hitFace == null ? hitY : hitY + hitFace.method_10164();
        this.placeZ = hitFace == null ? hitZ : hitZ + hitFace.method_10165();
    }

    public static VoxelHitResult miss() {
        return MISS;
    }

    public static VoxelHitResult voxel(int x, int y, int z, class_2350 face) {
        return new VoxelHitResult(HitType.VOXEL, x, y, z, face);
    }

    /** A hit on the grid plane at height gridY: the place cell is (x, gridY, z). */
    public static VoxelHitResult floor(int x, int gridY, int z) {
        // For example, floor(3, 0, 5) stores hit (3, -1, 5) with the face up, so the constructor
        // gives place (3, 0, 5).
        return new VoxelHitResult(HitType.FLOOR, x, gridY - 1, z, class_2350.field_11036);
    }

    public boolean isHit() {
        return type != HitType.MISS;
    }
}
