// Stands in for the game's BuiltBuffer (1.21), with only the members the stand-in renderers and VersionCompat use.
package net.minecraft;

/** The finished vertices of one BufferBuilder, ready to draw once. */
public class class_9801 implements AutoCloseable {
    private final class_293.class_5596 drawMode;
    private final int vertexCount;
    private boolean closed;

    class_9801(class_293.class_5596 drawMode, int vertexCount) {
        this.drawMode = drawMode;
        this.vertexCount = vertexCount;
    }

    public class_293.class_5596 drawMode() {
        return drawMode;
    }

    public int vertexCount() {
        return vertexCount;
    }

    boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
