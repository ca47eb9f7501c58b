// Stands in for the game's BlockPos (and BlockPos.Mutable), with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's BlockPos (and its Mutable), with only the members the mod and the other
 * stand-ins call. The long packing is the game's: 26 bits X, 26 bits Z, 12 bits Y.
 */
public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private static final int SIZE_BITS_XZ = 26;
    private static final int SIZE_BITS_Y = 12;
    private static final long BITS_X = (1L << SIZE_BITS_XZ) - 1L;
    private static final long BITS_Y = (1L << SIZE_BITS_Y) - 1L;
    private static final long BITS_Z = (1L << SIZE_BITS_XZ) - 1L;
    private static final int BIT_SHIFT_Z = SIZE_BITS_Y;
    private static final int BIT_SHIFT_X = SIZE_BITS_Y + SIZE_BITS_XZ;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** ofFloored(x, y, z) */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** ofFloored(Position) */
    public static class_2338 method_49638(class_2374 pos) {
        return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
    }

    /** asLong(x, y, z) */
    public static long method_10064(int x, int y, int z) {
        long l = 0L;
        l |= ((long) x & BITS_X) << BIT_SHIFT_X;
        l |= ((long) y & BITS_Y);
        l |= ((long) z & BITS_Z) << BIT_SHIFT_Z;
        return l;
    }

    /** unpackLongX */
    public static int method_10061(long packed) { return (int) (packed << (64 - BIT_SHIFT_X - SIZE_BITS_XZ) >> (64 - SIZE_BITS_XZ)); }
    /** unpackLongY */
    public static int method_10071(long packed) { return (int) (packed << (64 - SIZE_BITS_Y) >> (64 - SIZE_BITS_Y)); }
    /** unpackLongZ */
    public static int method_10083(long packed) { return (int) (packed << (64 - BIT_SHIFT_Z - SIZE_BITS_XZ) >> (64 - SIZE_BITS_XZ)); }

    /** asLong */
    public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); }

    /** add(int, int, int) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** subtract(Vec3i) */
    public class_2338 method_10059(class_2382 v) { return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260()); }

    /** offset(Direction, int) */
    public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }

    /** up */
    public class_2338 method_10084() { return method_10079(class_2350.field_11036, 1); }

    /** Stand-in for the game's BlockPos.Mutable. */
    public static class class_2339 extends class_2338 {
        public class_2339() { this(0, 0, 0); }

        public class_2339(int x, int y, int z) { super(x, y, z); }

        /** set(int, int, int) */
        public class_2339 method_10103(int x, int y, int z) {
            method_20787(x);
            method_10099(y);
            method_20788(z);
            return this;
        }

        /** A mutable position answers new positions, never itself, from add/offset. */
        @Override
        public class_2338 method_10069(int dx, int dy, int dz) {
            return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
        }
    }
}
