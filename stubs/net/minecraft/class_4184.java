// Stands in for the game's Camera, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/** Where the world is seen from: the player's eye. */
public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);

    /** Places the camera (the launcher does this each frame). */
    public void update(class_243 pos) {
        this.pos = pos;
    }

    /** getPos. */
    public class_243 method_19326() {
        return pos;
    }
}
