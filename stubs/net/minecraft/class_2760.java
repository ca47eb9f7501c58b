// Stands in for the game's BlockHalf, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's BlockHalf enum. */
public enum class_2760 implements class_3542 {
    field_12619("top"),
    field_12617("bottom");

    private final String name;

    class_2760(String name) { this.name = name; }

    @Override public String method_15434() { return name; }
    @Override public String toString() { return name; }
}
