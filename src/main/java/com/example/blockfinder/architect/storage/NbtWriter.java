/*
 * Builds a gzip-compressed NBT file as one byte stream in memory and writes it to disk in one
 * step. The constructor opens the root compound. Callers then add tags and must close each
 * compound they open with endCompound. writeTo closes the root, so it is the last call on an
 * instance. Nothing checks that compounds or list counts balance.
 */
package com.example.blockfinder.architect.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the game's binary NBT format one tag at a time: big-endian numbers, names and strings
 * in modified UTF-8, and the file gzip-compressed, as structure and schematic files are stored.
 * The tags are collected in memory and reach the disk only in {@link #writeTo}, so a failed
 * export never leaves half a file behind. Used by both exports (.nbt and .schem).
 */
final class NbtWriter {
    /** Data version of Minecraft 1.21.1, stamped into every exported file. */
    static final int DATA_VERSION = 3955;

    static final byte TAG_END = 0;
    static final byte TAG_SHORT = 2;
    static final byte TAG_INT = 3;
    static final byte TAG_BYTE_ARRAY = 7;
    static final byte TAG_STRING = 8;
    static final byte TAG_LIST = 9;
    static final byte TAG_COMPOUND = 10;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    /** Opens the root compound, which every NBT file is. */
    NbtWriter(String rootName) throws IOException {
        beginCompound(rootName);
    }

    /**
     * Every named tag begins with its type byte and its name. writeUTF puts a two-byte length
     * before the name, so a name over 65535 encoded bytes throws.
     */
    private void header(byte type, String name) throws IOException {
        out.writeByte(type);
        out.writeUTF(name);
    }

    /** A named compound; close it with {@link #endCompound}. */
    NbtWriter beginCompound(String name) throws IOException {
        header(TAG_COMPOUND, name);
        return this;
    }

    /** Closes the innermost compound, a named one or a list element. */
    NbtWriter endCompound() throws IOException {
        out.writeByte(TAG_END);
        return this;
    }

    NbtWriter putShort(String name, int value) throws IOException {
        header(TAG_SHORT, name);
        // Only the low 16 bits of value are written.
        out.writeShort(value);
        return this;
    }

    NbtWriter putInt(String name, int value) throws IOException {
        header(TAG_INT, name);
        out.writeInt(value);
        return this;
    }

    NbtWriter putString(String name, String value) throws IOException {
        header(TAG_STRING, name);
        out.writeUTF(value);
        return this;
    }

    NbtWriter putByteArray(String name, byte[] value) throws IOException {
        header(TAG_BYTE_ARRAY, name);
        out.writeInt(value.length);
        out.write(value);
        return this;
    }

    /**
     * A named list of {@code size} elements of one type, which follow unnamed: {@link #listInt}
     * for ints, and for compounds their tags each closed with {@link #endCompound}. An empty list
     * takes {@link #TAG_END} as its type, as the game writes it.
     */
    NbtWriter beginList(String name, byte elementType, int size) throws IOException {
        header(TAG_LIST, name);
        // The count is never checked against the elements written afterwards, so callers must
        // write exactly size of them.
        out.writeByte(elementType);
        out.writeInt(size);
        return this;
    }

    NbtWriter listInt(int value) throws IOException {
        // No type or name comes before this value, so it is valid only inside a list begun with
        // TAG_INT.
        out.writeInt(value);
        return this;
    }

    /**
     * Closes the root compound and writes the gzip file through a temporary sibling, which
     * replaces the target only once it is complete.
     */
    void writeTo(File file) throws IOException {
        endCompound();
        out.flush();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Closing the gzip stream at the end of this block writes its trailer. The move must
            // come after that, or the target would hold an incomplete archive.
            try (OutputStream gz = new GZIPOutputStream(Files.newOutputStream(tmp.toPath()))) {
                buffer.writeTo(gz);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Removes the temporary file when writing or moving failed. After a successful move
            // the file is already gone and this does nothing.
            Files.deleteIfExists(tmp.toPath());
        }
    }
}
