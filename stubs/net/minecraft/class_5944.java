// Stands in for the game's ShaderProgram, with only the members the stand-in renderers use.
package net.minecraft;

/** A shader program; the stand-in compiles none. */
public class class_5944 {
}
