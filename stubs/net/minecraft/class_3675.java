// Stands in for the game's InputUtil, with only the members the mod and the stand-in game use.
package net.minecraft;

import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    /** UNKNOWN_KEY: GLFW_KEY_UNKNOWN. */
    public static final class_306 field_16237 = new class_306(class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN);

    /**
     * isKeyPressed: whether the key is held, as the launcher tracks it from the window's key
     * events and from its test input.
     */
    public static boolean method_15987(long window, int code) {
        // The window argument is ignored: the game asks GLFW for the key's state in that window,
        // while this reads the launcher's own record of held keys.
        return Main.isKeyDown(code);
    }

    /** fromKeyCode for a keyboard key. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? field_16237 : new class_306(class_307.field_1668, keyCode);
    }

    /** Type: how a key code is read. */
    public enum class_307 {
        field_1668, // KEYSYM
        field_1672; // MOUSE

        /** createFromCode. */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** Key: a key code of a type. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCode. */
        public int method_1444() {
            return code;
        }

        /** getLocalizedText: the key's name as the Controls screen shows it. */
        public class_2561 method_27445() {
            return class_2561.method_43470(keyName(type, code));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + code;
        }

        @Override
        public String toString() {
            return type + ":" + code;
        }
    }

    private static String keyName(class_307 type, int code) {
        if (code == GLFW.GLFW_KEY_UNKNOWN) return "Not Bound";
        if (type == class_307.field_1672) return "Button " + (code + 1);
        // The game asks GLFW for a printable key's name on the current layout and translates the
        // rest; this stub spells names out in fixed English.
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) return String.valueOf((char) code);
        if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) return String.valueOf((char) code);
        if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return "F" + (code - GLFW.GLFW_KEY_F1 + 1);
        String named = Main.keyDisplayName(code);
        return named != null ? named : "Key " + code;
    }
}
