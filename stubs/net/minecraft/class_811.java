// Stands in for the game's ModelTransformationMode, with only the members the mod uses.
package net.minecraft;

public enum class_811 {
    field_4315 // NONE
}
