// Stands in for the game's DirectionProperty, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Arrays;

/** Stand-in for the game's DirectionProperty (1.21: an EnumProperty of directions). */
public class class_2753 extends class_2754<class_2350> {
    protected class_2753(String name, class_2350... values) {
        super(name, class_2350.class, Arrays.asList(values));
    }

    /** of(name, values...) */
    public static class_2753 method_11845(String name, class_2350... values) {
        return new class_2753(name, values);
    }
}
