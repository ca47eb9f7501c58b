// Stands in for the game's ItemConvertible, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's ItemConvertible: anything that has an item (items and blocks). */
public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
