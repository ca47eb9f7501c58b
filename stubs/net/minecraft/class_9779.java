// Stands in for the game's RenderTickCounter (1.21), with only the members the mod uses.
package net.minecraft;

/** The frame's position between ticks. */
@FunctionalInterface
public interface class_9779 {
    /** getTickDelta. */
    float method_60637(boolean ignoreFreeze);
}
