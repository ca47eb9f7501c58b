// Stands in for the game's MapColor, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's MapColor: the RGB colour a block shows on maps. The stand-in gives each
 * block its own colour (close to its texture's average) instead of the game's fixed palette.
 */
public final class class_3620 {
    private static int nextId = 0;

    /** color (0xRRGGBB) */
    public final int field_16011;
    /** id */
    public final int field_16021;

    public class_3620(int rgb) {
        this.field_16011 = rgb & 0xFFFFFF;
        synchronized (class_3620.class) {
            this.field_16021 = nextId++;
        }
    }

    @Override
    public String toString() { return String.format("MapColor{#%06X}", field_16011); }
}
