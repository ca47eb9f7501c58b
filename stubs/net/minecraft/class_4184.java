// Stands in for the game's Camera, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/** Where the world is seen from: the player's eye, with the player's yaw and pitch. */
public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;

    /** Places the camera (the launcher does this each frame). */
    public void update(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** getPos. */
    public class_243 method_19326() {
        return pos;
    }

    /** getYaw. */
    public float method_19330() {
        return yaw;
    }

    /** getPitch. */
    public float method_19329() {
        return pitch;
    }
}
