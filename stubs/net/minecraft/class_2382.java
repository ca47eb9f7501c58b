// Stands in for the game's Vec3i, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's Vec3i (integer vector), with only the members the mod and the other
 * stand-ins call. Equal coordinates are equal, whatever the subclass (BlockPos, Mutable).
 */
public class class_2382 implements Comparable<class_2382> {
    private int x;
    private int y;
    private int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int method_10263() { return x; }
    /** getY */
    public int method_10264() { return y; }
    /** getZ */
    public int method_10260() { return z; }

    /** setX / setY / setZ (used by BlockPos.Mutable). */
    protected class_2382 method_20787(int x) { this.x = x; return this; }
    protected class_2382 method_10099(int y) { this.y = y; return this; }
    protected class_2382 method_20788(int z) { this.z = z; return this; }

    /** toShortString: "x, y, z". */
    public String method_23854() { return x + ", " + y + ", " + z; }

    /** getSquaredDistance(Position): from this block's centre to the position. */
    public double method_19770(class_2374 pos) {
        double dx = x + 0.5 - pos.method_10216();
        double dy = y + 0.5 - pos.method_10214();
        double dz = z + 0.5 - pos.method_10215();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_2382 v)) return false;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(class_2382 o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
