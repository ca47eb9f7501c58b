// Stands in for the game's BlockMirror, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's BlockMirror enum. As in the game, LEFT_RIGHT swaps north and south
 * (inverts Z) and FRONT_BACK swaps west and east (inverts X).
 */
public enum class_2415 {
    /**
     * The game's BlockMirror also has NONE, which changes nothing; this stub has only these two.
     */
    field_11300,
    field_11301;

    /** apply(Direction) */
    public class_2350 method_10343(class_2350 d) {
        if (this == field_11300 && d.method_10166() == class_2350.class_2351.field_11051) return d.method_10153();
        if (this == field_11301 && d.method_10166() == class_2350.class_2351.field_11048) return d.method_10153();
        return d;
    }

    /** mirror(rotation, fullTurn) for rotation steps (0 = south). */
    public int method_10344(int rotation, int fullTurn) {
        int half = fullTurn / 2;
        int j = rotation > half ? rotation - fullTurn : rotation;
        switch (this) {
            case field_11300: return (half - j + fullTurn) % fullTurn;
            case field_11301: return (fullTurn - j) % fullTurn;
            default: return rotation;
        }
    }
}
