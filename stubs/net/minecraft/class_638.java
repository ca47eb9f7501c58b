// Stands in for the game's ClientWorld, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's ClientWorld. {@code new class_638()} makes a fresh flat world together
 * with its integrated server's world ({@link #server()}), both reading and writing one store.
 */
public class class_638 extends class_1937 {
    private final class_3218 server;

    public class_638() {
        super(new Store());
        this.server = new class_3218(store);
    }

    /** Stand-in: the server world of the same single-player game. */
    public class_3218 server() { return server; }
}
