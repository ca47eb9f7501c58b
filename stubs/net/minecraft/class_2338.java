// Stands in for the game's BlockPos (and BlockPos.Mutable), with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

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

    public class_2338(class_2382 v) { this(v.method_10263(), v.method_10264(), v.method_10260()); }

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

    /** fromLong */
    public static class_2338 method_10092(long packed) {
        return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
    }

    /** asLong */
    public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); }

    /** add(int, int, int) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** add(Vec3i) */
    public class_2338 method_10081(class_2382 v) { return method_10069(v.method_10263(), v.method_10264(), v.method_10260()); }

    /** subtract(Vec3i) */
    public class_2338 method_10059(class_2382 v) { return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260()); }

    /** offset(Direction) */
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }

    /** offset(Direction, int) */
    public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }

    /** up / up(n) / down / down(n) / north / south / west / east */
    public class_2338 method_10084() { return method_10079(class_2350.field_11036, 1); }
    public class_2338 method_10086(int n) { return method_10079(class_2350.field_11036, n); }
    public class_2338 method_10074() { return method_10079(class_2350.field_11033, 1); }
    public class_2338 method_10087(int n) { return method_10079(class_2350.field_11033, n); }
    public class_2338 method_10095() { return method_10079(class_2350.field_11043, 1); }
    public class_2338 method_10072() { return method_10079(class_2350.field_11035, 1); }
    public class_2338 method_10067() { return method_10079(class_2350.field_11039, 1); }
    public class_2338 method_10078() { return method_10079(class_2350.field_11034, 1); }

    /** toImmutable */
    public class_2338 method_10062() { return this; }

    /** mutableCopy */
    public class_2339 method_25503() { return new class_2339(method_10263(), method_10264(), method_10260()); }

    /** iterate(a, b): every position of the box between the two corners, as immutable positions. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.method_10263(), b.method_10263()), x1 = Math.max(a.method_10263(), b.method_10263());
        int y0 = Math.min(a.method_10264(), b.method_10264()), y1 = Math.max(a.method_10264(), b.method_10264());
        int z0 = Math.min(a.method_10260(), b.method_10260()), z1 = Math.max(a.method_10260(), b.method_10260());
        List<class_2338> out = new ArrayList<>();
        for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) out.add(new class_2338(x, y, z));
        return out;
    }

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

        /** set(Vec3i) */
        public class_2339 method_10101(class_2382 v) { return method_10103(v.method_10263(), v.method_10264(), v.method_10260()); }

        /** set(double, double, double), floored */
        public class_2339 method_10102(double x, double y, double z) {
            return method_10103((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** move(Direction) / move(Direction, n) / move(dx, dy, dz) */
        public class_2339 method_10098(class_2350 d) { return method_10104(d, 1); }

        public class_2339 method_10104(class_2350 d, int n) {
            return method_10103(method_10263() + d.method_10148() * n, method_10264() + d.method_10164() * n,
                    method_10260() + d.method_10165() * n);
        }

        public class_2339 method_10100(int dx, int dy, int dz) {
            return method_10103(method_10263() + dx, method_10264() + dy, method_10260() + dz);
        }

        /** A mutable position answers new positions, never itself, from add/offset. */
        @Override
        public class_2338 method_10069(int dx, int dy, int dz) {
            return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
        }

        @Override
        public class_2338 method_10062() { return new class_2338(method_10263(), method_10264(), method_10260()); }
    }
}
