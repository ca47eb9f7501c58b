// Stands in for the game's DefaultedRegistry, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's DefaultedRegistry: unknown ids and entries map to a default (air). */
public interface class_7922<T> extends class_2378<T> {
    /** getDefaultId */
    class_2960 method_10137();
}
