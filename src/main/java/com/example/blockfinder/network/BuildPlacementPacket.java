/*
 * Carries a whole build from client to server in one payload. The codec's write puts the anchor,
 * the voxel count and each voxel in order, and the private constructor reads them back in the same
 * order through readVoxels.
 */
package com.example.blockfinder.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client-to-server build request: the anchor (the minimum corner of the placed footprint) and, for
 * every non-air voxel, its offset from the anchor and its block state in block-argument syntax.
 * Offsets and states arrive already rotated, so the server only adds and places.
 */
public record BuildPlacementPacket(class_2338 anchor, List<VoxelData> voxels) implements class_8710 {

    /** One block: offset from the anchor and a state string such as "minecraft:oak_stairs[facing=east,...]". */
    public record VoxelData(short x, short y, short z, String state) {}

    public static final class_8710.class_9154<BuildPlacementPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("blockfinder", "build_placement"));

    /** Wire format: anchor, varint count, then per voxel three shorts and the state string. */
    public static final class_9139<class_9129, BuildPlacementPacket> CODEC =
            class_9139.method_56438(BuildPlacementPacket::write, BuildPlacementPacket::new);

    /**
     * Fields are read in exactly the order write puts them: the anchor first, then the voxels.
     */
    private BuildPlacementPacket(class_9129 buf) {
        this(buf.method_10811(), readVoxels(buf));
    }

    private static List<VoxelData> readVoxels(class_9129 buf) {
        int count = buf.method_10816();
        List<VoxelData> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the three shorts fill x, y and z in the
            // order they were written.
            list.add(new VoxelData(buf.readShort(), buf.readShort(), buf.readShort(), buf.method_19772()));
        }
        return list;
    }

    private void write(class_9129 buf) {
        buf.method_10807(anchor);
        buf.method_10804(voxels.size());
        for (VoxelData v : voxels) {
            // Offsets go out as shorts, so each one must lie within -32768 to 32767 of the anchor.
            buf.writeShort(v.x());
            buf.writeShort(v.y());
            buf.writeShort(v.z());
            buf.method_10814(v.state());
        }
    }

    @Override
    public class_8710.class_9154<BuildPlacementPacket> method_56479() {
        return ID;
    }
}
