// Stands in for the game's RegistryByteBuf (1.21), with only the members the mod and the networking stand-in use.
package net.minecraft;

/** The play-phase payload buffer. */
public class class_9129 extends class_2540 {
}
