// Stands in for the game's Direction (and Direction.Axis), with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's Direction enum (declaration order DOWN, UP, NORTH, SOUTH, WEST, EAST),
 * with only the members the mod and the other stand-ins call.
 */
public enum class_2350 implements class_3542 {
    field_11033(1, -1, "down", class_2351.field_11052, 0, -1, 0),
    field_11036(0, -1, "up", class_2351.field_11052, 0, 1, 0),
    field_11043(3, 2, "north", class_2351.field_11051, 0, 0, -1),
    field_11035(2, 0, "south", class_2351.field_11051, 0, 0, 1),
    field_11039(5, 1, "west", class_2351.field_11048, -1, 0, 0),
    field_11034(4, 3, "east", class_2351.field_11048, 1, 0, 0);

    private final int oppositeId;
    private final int horizontal;
    private final String name;
    private final class_2351 axis;
    private final int dx, dy, dz;

    /** Indexed by the horizontal id: SOUTH, WEST, NORTH, EAST (as the game orders yaw quadrants). */
    private static final class_2350[] HORIZONTAL = new class_2350[4];

    static {
        for (class_2350 d : values()) if (d.horizontal >= 0) HORIZONTAL[d.horizontal] = d;
    }

    class_2350(int oppositeId, int horizontal, String name, class_2351 axis, int dx, int dy, int dz) {
        this.oppositeId = oppositeId;
        this.horizontal = horizontal;
        this.name = name;
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getOffsetX */
    public int method_10148() { return dx; }
    /** getOffsetY */
    public int method_10164() { return dy; }
    /** getOffsetZ */
    public int method_10165() { return dz; }
    /** getAxis */
    public class_2351 method_10166() { return axis; }
    /** getOpposite */
    public class_2350 method_10153() { return values()[oppositeId]; }
    /** getName: "north", ... */
    public String method_10151() { return name; }
    @Override public String method_15434() { return name; }

    /** rotateYClockwise (seen from above: north, east, south, west). */
    public class_2350 method_10170() {
        switch (this) {
            case field_11043: return field_11034;
            case field_11034: return field_11035;
            case field_11035: return field_11039;
            case field_11039: return field_11043;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this.name);
        }
    }

    /** rotateYCounterclockwise */
    public class_2350 method_10160() {
        switch (this) {
            case field_11043: return field_11039;
            case field_11039: return field_11035;
            case field_11035: return field_11034;
            case field_11034: return field_11043;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this.name);
        }
    }

    /** asRotation: the yaw in degrees this horizontal direction looks along (south 0, west 90). */
    public float method_10144() { return (float) ((horizontal & 3) * 90); }

    /** fromHorizontal */
    public static class_2350 method_10139(int horizontalId) { return HORIZONTAL[Math.floorMod(horizontalId, 4)]; }

    /** fromRotation: the horizontal direction a yaw (degrees) faces. */
    public static class_2350 method_10150(double yaw) { return method_10139((int) Math.floor(yaw / 90.0 + 0.5) & 3); }

    /** getFacing: the direction closest to the given vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        // Starting below every possible dot product means a zero vector picks the first constant,
        // down (field_11033). The game starts its search at Float.MIN_VALUE with north, so a zero
        // vector gives north there.
        double bestDot = -Double.MAX_VALUE;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    @Override public String toString() { return name; }

    /** Stand-in for the game's Direction.Axis with only the called members. */
    public enum class_2351 implements class_3542 {
        field_11048("x"),
        field_11052("y"),
        field_11051("z");

        private final String name;

        class_2351(String name) { this.name = name; }

        /** isHorizontal */
        public boolean method_10179() { return this != field_11052; }
        @Override public String method_15434() { return name; }
        @Override public String toString() { return name; }
    }
}
