// Stands in for the game's Text, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's Text: literal or translatable (resolved through class_1074 when read).
 * Only the members the mod and the other stand-ins call.
 */
public interface class_2561 {
    /** The plain text, translations resolved. */
    String getString();

    /** literal */
    static class_5250 method_43470(String text) { return class_5250.literal(text); }

    /** translatable */
    static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }

    /** translatable with arguments (texts or plain values) */
    static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }
}
