// Stands in for the game's StringIdentifiable, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's StringIdentifiable, with only the members the mod and the other
 * stand-ins call: the lower-case name a property value is written with in state strings.
 */
public interface class_3542 {
    String method_15434();
}
