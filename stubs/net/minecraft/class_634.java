// Stands in for the game's ClientPlayNetworkHandler, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/** The client's connection to the server of the world it is in. */
public class class_634 {
}
