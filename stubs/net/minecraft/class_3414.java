// Stands in for the game's SoundEvent, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's SoundEvent: an id ("minecraft:ui.button.click"). */
public final class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) { this.id = id; }

    /** of(id) */
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id); }

    /** getId */
    public class_2960 method_14833() { return id; }

    @Override
    public boolean equals(Object o) { return o instanceof class_3414 s && s.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
