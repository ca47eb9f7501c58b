/*
 * Sets the contract every studio dialog follows. init fixes the layout, render draws from that
 * layout each frame, and each input method answers whether the modal handled the event.
 */
package com.example.blockfinder.architect.ui;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A dialog drawn over the Architect Studio. While one is open the studio screen routes every
 * input to it and returns the modal's answer, so nothing behind the card reacts. A modal closes
 * itself by running the close callback its creator gave it.
 */
public interface ArchitectModal {

    /** Lays the card out for the screen size; called on open and again on every relayout. */
    void init(int screenWidth, int screenHeight, class_327 font);

    void render(class_332 context, int mouseX, int mouseY, int screenWidth, int screenHeight, class_327 font);

    /**
     * The modals in this package return true for every click, so a click never reaches the studio
     * while one is open.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button);

    /** Releases are consumed by default, so a drag that ends on the card reaches no tool. */
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return true;
    }

    /** Drags are consumed by default, so the camera does not orbit behind an open modal. */
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return true;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double amount);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    boolean charTyped(char codePoint, int modifiers);
}
