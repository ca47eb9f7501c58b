// Stands in for the game's BufferRenderer, with only the members VersionCompat uses.
package net.minecraft;

public final class class_286 {
    private class_286() {
    }

    /** drawWithGlobalProgram: draws a built batch once (here: nowhere) and frees it. */
    public static void method_43433(class_9801 built) {
        if (built.isClosed()) {
            throw new IllegalStateException("Buffer already drawn");
        }
        built.close();
    }
}
