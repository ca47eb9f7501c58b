// Stands in for the game's BuiltBuffer (1.21), with only the members the stand-in renderers and VersionCompat use.
package net.minecraft;

/** The finished vertices of one BufferBuilder, ready to draw once. */
public class class_9801 implements AutoCloseable {
    private final int vertexCount;
    private boolean closed;

    class_9801(int vertexCount) {
        this.vertexCount = vertexCount;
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
