// Stands in for the game's NarrationMessageBuilder, with only the members widgets use.
package net.minecraft;

/** Collects what the narrator would say about an element, by part ("title", "usage" ...). */
public interface class_6382 {
    /** put: one narrated part. */
    void method_37034(String part, class_2561 text);
}
