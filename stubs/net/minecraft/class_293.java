// Stands in for the game's VertexFormat (blaze3d), with only the members the stand-in renderers and VersionCompat use.
package net.minecraft;

/** A vertex layout, named by its elements. */
public class class_293 {
    private final String name;

    /**
     * A format here holds only a name, while the game's format also lists its elements.
     */
    class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** DrawMode: how vertices join into primitives. */
    public enum class_5596 {
        field_27377, // LINES
        field_29344, // DEBUG_LINES
        field_27382  // QUADS
    }
}
