// Stands in for the game's BlockView, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's BlockView: something block states can be read from. */
public interface class_1922 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);
}
