// Stands in for the game's Items, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's Items, with only the fields the mod calls; block items come from class_2246. */
public final class class_1802 {
    private class_1802() {}

    /** AIR */
    public static final class_1792 field_8162 = class_7923.field_41178.method_10223(class_2960.method_60656("air"));
}
