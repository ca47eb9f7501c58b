/*
 * Checks the two kinds of hit that RaycastEngine.raycastLocalDDA returns on an 8³ volume. A block
 * hit reports the struck cell, the face entered and the empty neighbour to place into. A floor hit
 * places on the grid plane at the height passed in, and a ray outside the grid reports no hit.
 */
package com.example.blockfinder.architect.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2350;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class VoxelHitResultTest {
    @Test
    void aVoxelHitNamesTheEnteredFaceAndTheEmptyCellBeforeIt() {
        VoxelVolume v = new VoxelVolume(8, 8, 8);
        v.setBlock(2, 1, 2, class_2246.field_10340.method_9564());
        // A ray travelling -X from the east side enters through the east face.
        VoxelHitResult hit = RaycastEngine.raycastLocalDDA(new Vector3f(20f, 1.5f, 2.5f), new Vector3f(-1f, 0f, 0f), -1, v, -1);
        assertEquals(VoxelHitResult.HitType.VOXEL, hit.type);
        assertSame(class_2350.field_11034, hit.hitFace);
        // The ray at y 1.5, z 2.5 runs down x from 20 and first meets the stone at (2,1,2).
        // Placement is one step back along the ray, at x = 3.
        assertEquals(List.of(2, 1, 2, 3, 1, 2), List.of(hit.hitX, hit.hitY, hit.hitZ, hit.placeX, hit.placeY, hit.placeZ));
    }

    @Test
    void aFloorHitPlacesOnTheGridPlaneAndAMissIsNoHit() {
        VoxelVolume v = new VoxelVolume(8, 8, 8);
        // With 3 as the fourth argument, the downward ray at x 4.5, z 5.5 meets no block and
        // places at height 3 in cell (4,3,5).
        VoxelHitResult floor = RaycastEngine.raycastLocalDDA(new Vector3f(4.5f, 20f, 5.5f), new Vector3f(0f, -1f, 0f), 3, v, -1);
        assertEquals(VoxelHitResult.HitType.FLOOR, floor.type);
        assertEquals(List.of(4, 3, 5), List.of(floor.placeX, floor.placeY, floor.placeZ));

        // x and z of 40 lie outside the 8-wide grid, so the same downward ray finds no floor cell.
        assertFalse(RaycastEngine.raycastLocalDDA(new Vector3f(40f, 20f, 40f), new Vector3f(0f, -1f, 0f), 3, v, -1).isHit());
    }
}
