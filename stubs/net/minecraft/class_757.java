// Stands in for the game's GameRenderer, with only the members VersionCompat uses.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944();

    /** getPositionColorProgram. */
    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }
}
