// Stands in for the game's BlockRotation, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's BlockRotation enum (turns about the Y axis, clockwise seen from above). */
public enum class_2470 {
    /**
     * The game's BlockRotation also has NONE, a zero turn; this stub has only these three.
     */
    field_11463(1),
    field_11464(2),
    field_11465(3);

    private final int quarterTurns;

    class_2470(int quarterTurns) { this.quarterTurns = quarterTurns; }

    /** rotate(Direction): vertical directions stay. */
    public class_2350 method_10503(class_2350 d) {
        if (d.method_10166() == class_2350.class_2351.field_11052) return d;
        for (int i = 0; i < quarterTurns; i++) d = d.method_10170();
        return d;
    }

    /** rotate(rotation, fullTurn): turns a rotation step (e.g. 0..15 of a sign) the same way. */
    public int method_10502(int rotation, int fullTurn) {
        return Math.floorMod(rotation + fullTurn * quarterTurns / 4, fullTurn);
    }
}
