// Stands in for the game's PacketByteBuf (a netty ByteBuf there), with only the members the mod and the networking stand-in use.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer with separate read and write positions, big-endian like netty, and the
 * game's varint, string and block position encodings.
 */
public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
        }
    }

    private int next() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++] & 0xFF;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_2540 writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public class_2540 writeShort(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public short readShort() {
        return (short) ((next() << 8) | next());
    }

    public class_2540 writeInt(int value) {
        writeShort(value >> 16);
        return writeShort(value);
    }

    public int readInt() {
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }

    public class_2540 writeLong(long value) {
        writeInt((int) (value >> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public class_2540 writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public class_2540 readBytes(byte[] into) {
        if (readableBytes() < into.length) {
            throw new IndexOutOfBoundsException("length(" + into.length + ") exceeds readable bytes(" + readableBytes() + ")");
        }
        System.arraycopy(data, readerIndex, into, 0, into.length);
        readerIndex += into.length;
        return this;
    }

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt. */
    public int method_10816() {
        int value = 0;
        int shift = 0;
        int b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = next();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeString: varint byte length, then UTF-8; at most 32767 characters. */
    public class_2540 method_10814(String value) {
        if (value.length() > 32767) {
            // The game throws netty's EncoderException here; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        return writeBytes(bytes);
    }

    /** readString (max 32767 characters). */
    public String method_19772() {
        int length = method_10816();
        if (length > 32767 * 3) {
            // Both length checks throw IllegalArgumentException here, where the game throws
            // netty's DecoderException.
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + 32767 * 3 + ")");
        }
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > 32767) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > 32767)");
        }
        return value;
    }

    /** writeBlockPos: packed into one long (x and z 26 bits, y 12 bits). */
    public class_2540 method_10807(class_2338 pos) {
        long packed = ((long) (pos.method_10263() & 0x3FFFFFF) << 38) | ((long) (pos.method_10260() & 0x3FFFFFF) << 12) | (pos.method_10264() & 0xFFF);
        return writeLong(packed);
    }

    /** readBlockPos. */
    public class_2338 method_10811() {
        long packed = readLong();
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new class_2338(x, y, z);
    }
}
