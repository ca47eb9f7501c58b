// Stands in for the game's SlabType, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's SlabType enum (TOP, BOTTOM, DOUBLE). */
public enum class_2771 implements class_3542 {
    field_12679("top"),
    field_12681("bottom"),
    field_12682("double");

    private final String name;

    class_2771(String name) { this.name = name; }

    @Override public String method_15434() { return name; }
    @Override public String toString() { return name; }
}
