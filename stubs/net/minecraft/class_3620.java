// Stands in for the game's MapColor, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's MapColor: the RGB colour a block shows on maps. The stand-in gives each
 * block its own colour (close to its texture's average) instead of the game's fixed palette.
 */
public final class class_3620 {
    /** color (0xRRGGBB) */
    public final int field_16011;

    public class_3620(int rgb) {
        this.field_16011 = rgb & 0xFFFFFF;
    }

    @Override
    public String toString() { return String.format("MapColor{#%06X}", field_16011); }
}
