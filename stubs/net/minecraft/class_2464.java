// Stands in for the game's BlockRenderType, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's BlockRenderType enum. */
public enum class_2464 {
    field_11455,
    field_11458
}
