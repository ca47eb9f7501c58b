// Stands in for the game's Window (blaze3d), with only the members the mod and the stand-in launcher use.
package net.minecraft;

/** The GLFW window: its handle, its size in pixels and the GUI scale. */
public class class_1041 {
    private final long handle;
    private int width;
    private int height;
    private final int scaleFactor;

    public class_1041(long handle, int width, int height, int scaleFactor) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    /** Resizes the window's framebuffer (the launcher does this when started with another size). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getScaledWidth. */
    public int method_4486() {
        return (int) Math.ceil(width / (double) scaleFactor);
    }

    /** getScaledHeight. */
    public int method_4502() {
        return (int) Math.ceil(height / (double) scaleFactor);
    }

    /** getHandle: the GLFW window handle. */
    public long method_4490() {
        return handle;
    }
}
