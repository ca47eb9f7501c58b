// Stands in for the game's KeyBinding, with only the members the mod and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A named action bound to a key. A press of the bound key while no screen is open counts one
 * click, and each click makes {@link #method_1436()} true once.
 */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        this.boundKey = this.defaultKey;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** onKeyPressed: counts a click on every binding bound to the key. */
    public static void method_1420(class_3675.class_306 key) {
        // Every binding on the key counts the press here, while the game maps each key to one
        // binding, so only that binding counts.
        for (class_304 binding : snapshot()) {
            if (binding.boundKey.equals(key) && key.method_1444() != -1) {
                binding.timesPressed++;
            }
        }
    }

    /** unpressAll. */
    public static void method_1437() {
        for (class_304 binding : snapshot()) {
            binding.timesPressed = 0;
        }
    }

    private static List<class_304> snapshot() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }

    /** wasPressed: consumes one counted click. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** getBoundKeyLocalizedText. */
    public class_2561 method_16007() {
        return boundKey.method_27445();
    }

    /** getTranslationKey. */
    public String method_1431() {
        return translationKey;
    }

    /** getCategory. */
    public String method_1423() {
        return category;
    }

    /** getDefaultKey. */
    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    /** setBoundKey, as the Controls screen does. */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }
}
