// Stands in for the game's ServerPlayerEntity, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's ServerPlayerEntity: the server's copy of a single-player player,
 * sharing its inventory and abilities.
 */
public class class_3222 extends class_1657 {
    private final class_3218 serverWorld;

    public class_3222(class_3218 world, class_1657 same) {
        super(world, same);
        this.serverWorld = world;
        method_5808(same.method_23317(), same.method_23318(), same.method_23321(), same.method_36454(), same.method_36455());
    }

    /** getServerWorld */
    public class_3218 method_51469() { return serverWorld; }
}
