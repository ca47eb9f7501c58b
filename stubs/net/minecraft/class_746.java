// Stands in for the game's ClientPlayerEntity, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's ClientPlayerEntity: the player in a client world, creative by default,
 * standing on the flat world's grass at (0.5, 64, 0.5).
 */
public class class_746 extends class_1657 {
    private class_3222 serverPlayer;

    public class_746(class_638 world) {
        super(world);
        method_31549().setCreative(true);
        method_5814(0.5, 64.0, 0.5);
    }

    /** Stand-in: the integrated server's copy of this player, moved to where this player stands. */
    public class_3222 serverPlayer() {
        class_638 clientWorld = (class_638) world;
        if (serverPlayer == null) serverPlayer = new class_3222(clientWorld.server(), this);
        serverPlayer.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        return serverPlayer;
    }
}
