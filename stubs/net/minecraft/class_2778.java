// Stands in for the game's StairShape, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's StairShape enum. */
public enum class_2778 implements class_3542 {
    field_12710("straight"),
    field_12712("inner_left"),
    field_12713("inner_right"),
    field_12708("outer_left"),
    field_12709("outer_right");

    private final String name;

    class_2778(String name) { this.name = name; }

    @Override public String method_15434() { return name; }
    @Override public String toString() { return name; }
}
