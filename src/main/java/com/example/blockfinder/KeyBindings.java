/*
 * Declares the mod's key bindings as class_304 constants, each built from a translation key,
 * class_3675.class_307.field_1668, a GLFW key code used as its default, and the shared category
 * string.
 */
package com.example.blockfinder;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {
    /**
     * Translation key shared by every binding below, so they all appear under one category.
     */
    public static final String CATEGORY = "key.category.blockfinder";

    /**
     * Defaults to C; the first string is the translation key for the binding's display name.
     */
    public static final class_304 OPEN_GUI_KEY = new class_304(
            "key.blockfinder.open_gui",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    public static final class_304 EYEDROPPER_KEY = new class_304(
            "key.blockfinder.eyedropper",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    /**
     * GLFW_KEY_UNKNOWN leaves this binding without a default key, so the user has to assign one.
     */
    public static final class_304 TOGGLE_HUD_KEY = new class_304(
            "key.blockfinder.toggle_hud",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            CATEGORY
    );

    public static final class_304 OPEN_ARCHITECT_KEY = new class_304(
            "key.blockfinder.open_architect",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_B,
            CATEGORY
    );

    public static final class_304 TOGGLE_HOLOGRAM_KEY = new class_304(
            "key.blockfinder.toggle_hologram",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );

    public static final class_304 CYCLE_HOLOGRAM_MODE_KEY = new class_304(
            "key.blockfinder.cycle_hologram_mode",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_J,
            CATEGORY
    );

    public static final class_304 TRANSFORM_HOLOGRAM_KEY = new class_304(
            "key.blockfinder.transform_hologram",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );

    /**
     * Also starts unbound, like TOGGLE_HUD_KEY.
     */
    public static final class_304 TOGGLE_HOLOGRAM_HUD_KEY = new class_304(
            "key.blockfinder.toggle_hologram_hud",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            CATEGORY
    );
}
