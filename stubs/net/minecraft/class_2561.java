// Stands in for the game's Text, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.List;

/**
 * Stand-in for the game's Text: literal, translatable (resolved through class_1074 when read) or
 * empty, with appended siblings. Only the members the mod and the other stand-ins call.
 */
public interface class_2561 {
    /** The plain text, translations resolved, siblings appended. */
    String getString();

    /** getSiblings */
    List<class_2561> method_10855();

    /** copy */
    class_5250 method_27661();

    /** literal */
    static class_5250 method_43470(String text) { return class_5250.literal(text); }

    /** translatable */
    static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }

    /** translatable with arguments (texts or plain values) */
    static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }

    /** empty */
    static class_5250 method_43473() { return class_5250.literal(""); }

    /** of(String): a literal, "" for null */
    static class_2561 method_30163(String text) { return class_5250.literal(text == null ? "" : text); }
}
