/*
 * Turns a voxel canvas into a Sponge schematic. One pass over every cell builds the palette and
 * the varint block data together. NbtWriter then lays out the header tags, the palette compound
 * and the block bytes, and writes the file. writeVarInt is the only encoding step of its own.
 */
package com.example.blockfinder.architect.storage;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2259;

/**
 * Sponge schematic export (version 2, the format WorldEdit and its forks read as .schem).
 */
public final class SchematicIO {
    private SchematicIO() {}

    /**
     * Writes the canvas as {@code <name>.schem} into the exports folder: the root compound
     * "Schematic" with Version 2, DataVersion, Width/Height/Length (x/y/z), a Palette from state
     * string to index with "minecraft:air" at 0 for the empty cells, PaletteMax, and BlockData
     * holding one varint palette index per cell in the order x + z * Width + y * Width * Length.
     * Throws with the message the export modal shows when the canvas is empty.
     */
    public static File exportSpongeSchematic(String name, VoxelVolume volume) throws IOException {
        File file = ArchitectProjectManager.exportFile(name, volume, ".schem");
        int width = volume.getSizeX();
        int height = volume.getSizeY();
        int length = volume.getSizeZ();

        // Empty cells read back as the air state, whose string is "minecraft:air".
        Map<String, Integer> palette = new LinkedHashMap<>();
        palette.put("minecraft:air", 0);
        // Sized for one byte per cell. Indexes of 128 and above take two bytes, and the buffer
        // then grows.
        ByteArrayOutputStream blockData = new ByteArrayOutputStream(width * height * length);
        // The nesting of the loops, y then z then x, is what produces the required index order.
        // Reordering the loops would scramble the schematic.
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    String state = class_2259.method_9685(volume.getBlock(x, y, z));
                    // A state seen for the first time gets the palette's current size as its
                    // index, so indexes run 0, 1, 2 in order of first appearance: air is 0, then
                    // for example stone is 1.
                    writeVarInt(blockData, palette.computeIfAbsent(state, s -> palette.size()));
                }
            }
        }

        NbtWriter nbt = new NbtWriter("Schematic");
        nbt.putInt("Version", 2);
        nbt.putInt("DataVersion", NbtWriter.DATA_VERSION);
        nbt.putShort("Width", width);
        nbt.putShort("Height", height);
        nbt.putShort("Length", length);
        nbt.putInt("PaletteMax", palette.size());
        nbt.beginCompound("Palette");
        for (Map.Entry<String, Integer> e : palette.entrySet()) {
            nbt.putInt(e.getKey(), e.getValue());
        }
        nbt.endCompound();
        nbt.putByteArray("BlockData", blockData.toByteArray());
        nbt.writeTo(file);
        return file;
    }

    /**
     * Seven bits per byte, lowest first, the high bit set on every byte but the last: 127 is one
     * byte (0x7F), 128 two (0x80 0x01), 300 two (0xAC 0x02).
     */
    static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            // The unsigned shift makes a negative value stop after five bytes instead of looping
            // forever.
            value >>>= 7;
        }
        out.write(value);
    }
}
