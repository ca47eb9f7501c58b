// Stands in for the game's BakedModel, with only the members the mod uses (it is a type only there).
package net.minecraft;

/** A model ready to render. */
public interface class_1087 {
}
