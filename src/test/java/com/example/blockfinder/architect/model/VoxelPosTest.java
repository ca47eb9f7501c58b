/*
 * Checks that VoxelPos.pack and unpack round-trip negative and far-out coordinates, and that
 * unpackY reads the y part straight from a key. It also checks that cells differing by one on any
 * axis never share a key.
 */
package com.example.blockfinder.architect.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VoxelPosTest {
    @Test
    void packingRoundTripsNegativesAndKeepsNeighboursApart() {
        // The cells include -1 on each axis alone and together, plus large positive and negative
        // values, so any sign or range mix-up would change the key.
        int[][] cells = {{0, 0, 0}, {-1, 0, 0}, {0, -1, 0}, {0, 0, -1}, {-1, -1, -1}, {63, -64, 1048575}, {-1048576, 5, -7}};
        Set<Long> keys = new HashSet<>();
        for (int[] c : cells) {
            long key = VoxelPos.pack(c[0], c[1], c[2]);
            keys.add(key);
            assertArrayEquals(c, VoxelPos.unpack(key));
            assertEquals(c[1], VoxelPos.unpackY(key));
        }
        // A duplicate key would shrink the set, so an equal size proves that the seven cells
        // packed to seven different longs.
        assertEquals(cells.length, keys.size());
    }
}
