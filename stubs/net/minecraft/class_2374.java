// Stands in for the game's Position, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's Position interface (x, y, z as doubles), with only the called members. */
public interface class_2374 {
    double method_10216();
    double method_10214();
    double method_10215();
}
