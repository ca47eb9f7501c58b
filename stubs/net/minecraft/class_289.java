// Stands in for the game's Tessellator (1.21), with only the members VersionCompat uses.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    /** getInstance. */
    public static class_289 method_1348() {
        return INSTANCE;
    }

    /** begin: a new builder for one batch. */
    public class_287 method_60827(class_293.class_5596 drawMode, class_293 format) {
        // The draw mode and format are ignored here, while the game's builder lays out each vertex
        // by them.
        return new class_287();
    }
}
