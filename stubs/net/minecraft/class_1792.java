// Stands in for the game's Item, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's Item, with only the members the mod and the other stand-ins call. */
public class class_1792 implements class_1935 {
    public class_1792() {}

    /** asItem */
    @Override
    public class_1792 method_8389() { return this; }

    /** getMaxCount */
    public int method_7882() { return 64; }

    @Override
    public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }
}
