// Stands in for the game's Entity, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's Entity: position, look and a raycast against its world, with only the
 * members the mod and the other stand-ins call. Sounds print {@code [SOUND] id volume pitch}.
 */
public abstract class class_1297 {
    protected class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    protected class_1297(class_1937 world) { this.world = world; }

    /** getX / getY / getZ */
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    /** getYaw / getPitch */
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    /** setYaw / setPitch (non-finite values are ignored, as in the game) */
    public void method_36456(float yaw) { if (Float.isFinite(yaw)) this.yaw = yaw; }
    public void method_36457(float pitch) { if (Float.isFinite(pitch)) this.pitch = pitch; }

    /** getHorizontalFacing */
    public class_2350 method_5735() { return class_2350.method_10150(yaw); }

    /** getRotationVector: the unit look vector (yaw 0 looks south, +Z; pitch 90 looks down). */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double w = -Math.toRadians(yaw);
        double cw = Math.cos(w), sw = Math.sin(w), cp = Math.cos(p), sp = Math.sin(p);
        return new class_243(sw * cp, -sp, cw * cp);
    }

    /** getRotationVec(tickDelta) */
    public class_243 method_5828(float tickDelta) { return method_5720(); }

    /** getStandingEyeHeight */
    public float method_5751() { return 0.0f; }

    /** getCameraPosVec(tickDelta): the eye position */
    public class_243 method_5836(float tickDelta) { return method_33571(); }

    /** getEyePos */
    public class_243 method_33571() { return new class_243(x, y + method_5751(), z); }

    /**
     * raycast(maxDistance, tickDelta, includeFluids): the first block along the look within the
     * distance (class_3965 of type BLOCK), or a MISS result. The stand-in world has no fluids.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 from = method_5836(tickDelta);
        class_243 to = from.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.raycastBlocks(from, to);
    }

    /** playSound: prints {@code [SOUND] id volume pitch}. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_156.print("[SOUND] " + sound.method_14833() + " " + volume + " " + pitch);
    }
}
