// Stands in for the game's GameRenderer, with only the members VersionCompat uses.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 RENDERTYPE_LINES = new class_5944("rendertype_lines");

    /** getPositionColorProgram. */
    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    /** getRenderTypeLinesProgram. */
    public static class_5944 method_34535() {
        return RENDERTYPE_LINES;
    }
}
