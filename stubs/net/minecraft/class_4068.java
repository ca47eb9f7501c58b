// Stands in for the game's Drawable, with only the members screens and widgets use.
package net.minecraft;

@FunctionalInterface
public interface class_4068 {
    /** render. */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
