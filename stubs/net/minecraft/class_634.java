// Stands in for the game's ClientPlayNetworkHandler, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/** The client's connection to the server of the world it is in. */
public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    /** The client this connection belongs to. */
    public class_310 client() {
        return client;
    }
}
