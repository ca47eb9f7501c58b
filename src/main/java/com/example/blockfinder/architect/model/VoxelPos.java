/*
 * Packs three signed coordinates into one long and back: pack masks each axis to its low 21 bits
 * and places x at bit 42, y at bit 21 and z at bit 0. Each unpack method reads its field back
 * through the sign-restoring field helper.
 */
package com.example.blockfinder.architect.model;

/**
 * Packs a voxel coordinate into one long for sets and map keys. Each axis takes 21 bits in two's
 * complement, so every coordinate from -1048576 to 1048575, negatives included, unpacks to
 * exactly what was packed.
 */
public final class VoxelPos {
    private static final int BITS = 21;
    private static final long MASK = (1L << BITS) - 1;

    private VoxelPos() {
    }

    public static long pack(int x, int y, int z) {
        // Masking keeps a negative value's sign bits out of the neighbouring fields; a value
        // outside the 21-bit range wraps, e.g. 1048576 unpacks as -1048576.
        return ((x & MASK) << (2 * BITS)) | ((y & MASK) << BITS) | (z & MASK);
    }

    /** Shifts the field to the top of the long and back, which restores its sign. */
    private static int field(long packed, int shift) {
        // For y (shift 21), the left shift by 22 puts the field's top bit at bit 63 and the
        // arithmetic right shift by 43 brings it down sign-extended, so -1, stored as 2097151,
        // returns -1.
        return (int) ((packed << (64 - BITS - shift)) >> (64 - BITS));
    }

    public static int unpackX(long packed) {
        return field(packed, 2 * BITS);
    }

    public static int unpackY(long packed) {
        return field(packed, BITS);
    }

    public static int unpackZ(long packed) {
        return field(packed, 0);
    }

    /** Returns {x, y, z}. */
    public static int[] unpack(long packed) {
        return new int[]{unpackX(packed), unpackY(packed), unpackZ(packed)};
    }
}
