// Stands in for the game's VertexFormats, with only the members the stand-in renderers and VersionCompat use.
package net.minecraft;

public final class class_290 {
    private class_290() {
    }

    /** POSITION_COLOR. */
    public static final class_293 field_1576 = new class_293("position_color");
    /** LINES (position, colour, normal). */
    public static final class_293 field_29337 = new class_293("lines");
}
