// Stands in for the game's BooleanProperty, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Collection;
import java.util.List;

/** Stand-in for the game's BooleanProperty. */
public class class_2746 extends class_2769<Boolean> {
    private static final List<Boolean> VALUES = List.of(true, false);

    protected class_2746(String name) { super(name, Boolean.class); }

    /** of(name) */
    public static class_2746 method_11825(String name) { return new class_2746(name); }

    @Override public Collection<Boolean> method_11898() { return VALUES; }

    @Override public String method_11901(Boolean value) { return value.toString(); }
}
