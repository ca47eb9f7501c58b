// Stands in for the game's LivingEntity, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's LivingEntity, with only the members the mod and the other stand-ins call. */
public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1937 world) { super(world); }
}
