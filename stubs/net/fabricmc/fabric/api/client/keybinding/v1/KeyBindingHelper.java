// Stands in for Fabric API's KeyBindingHelper, with only the members the mod uses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Adds the binding to the game options' key list (the Controls screen's list); a second registration throws. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_315 options = class_310.method_1551().field_1690;
        // Refuses only the same object. Fabric API also refuses another binding with an equal
        // translation key.
        for (class_304 existing : options.field_1839) {
            if (existing == keyBinding) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.method_1431());
            }
        }
        class_304[] keys = Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
        keys[keys.length - 1] = keyBinding;
        options.field_1839 = keys;
        return keyBinding;
    }
}
