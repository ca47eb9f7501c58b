// Stands in for the game's ServerWorld, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's ServerWorld: the integrated server's side of the client's world. */
public class class_3218 extends class_1937 {
    class_3218(Store store) { super(store); }
}
