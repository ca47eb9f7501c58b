// Stands in for the game's BufferBuilder (1.21), with only the members the mod, VersionCompat and the stand-in renderers use.
package net.minecraft;

/**
 * Builds the vertices of one batch. Each {@link #method_22912 vertex} starts a new vertex; the
 * batch ends with {@link #method_60800()} (an empty one throws) or {@link #method_60794()}, after
 * which the builder takes no more vertices. The stand-in keeps only the vertex count: nothing is
 * drawn on screen.
 */
public class class_287 implements class_4588 {
    private int vertexCount;
    private boolean building = true;

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        ensureBuilding();
        vertexCount++;
        return this;
    }

    /**
     * This setter and the other attribute setters below drop their arguments, while the game's
     * builder writes each one into the current vertex when the format has that element.
     */
    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        ensureBuilding();
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        ensureBuilding();
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        ensureBuilding();
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        ensureBuilding();
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        ensureBuilding();
        return this;
    }

    /** end: the built batch; an empty batch throws. */
    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return built;
    }

    /** endNullable: the built batch, or null when empty. */
    public class_9801 method_60794() {
        ensureBuilding();
        building = false;
        return vertexCount == 0 ? null : new class_9801(vertexCount);
    }
}
