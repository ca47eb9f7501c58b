// Stands in for the game's BlockArgumentParser, with only the members the mod and the other stand-ins call.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Stand-in for the game's BlockArgumentParser: writes a state as
 * "minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]" (properties in
 * the block's order, which is by name) and parses the same form back ("id", "id[]", "id[a=b,...]",
 * namespace minecraft when left out, unset properties at their defaults).
 */
public final class class_2259 {
    private class_2259() {}

    /** stringifyBlockState */
    public static String method_9685(class_2680 state) {
        StringBuilder sb = new StringBuilder(class_7923.field_41175.method_10221(state.method_26204()).toString());
        List<class_2769<?>> props = List.copyOf(state.method_11656());
        if (!props.isEmpty()) {
            sb.append('[');
            for (int i = 0; i < props.size(); i++) {
                if (i > 0) sb.append(',');
                class_2769<?> p = props.get(i);
                sb.append(p.method_11899()).append('=').append(valueName(state, p));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private static <T extends Comparable<T>> String valueName(class_2680 state, class_2769<T> p) {
        return p.method_11901(state.method_11654(p));
    }

    /**
     * block(registry, text, allowSnbt): parses a block state. With allowSnbt a trailing {...}
     * compound is accepted and ignored (the stand-in keeps no block-entity data).
     */
    public static class_7211 method_41957(class_7225<class_2248> registry, String text, boolean allowSnbt)
            throws CommandSyntaxException {
        if (text == null) throw new CommandSyntaxException("Expected a block", "", 0);
        int i = skipSpaces(text, 0);
        int idStart = i;
        while (i < text.length() && class_2960.isIdChar(text.charAt(i))) i++;
        String idText = text.substring(idStart, i);
        if (idText.isEmpty()) throw new CommandSyntaxException("Expected a block", text, idStart);
        class_2960 id = class_2960.method_12829(idText);
        if (id == null) throw new CommandSyntaxException("Invalid ID", text, idStart);
        Optional<class_2248> block = registry.lookup(id);
        if (block.isEmpty()) throw new CommandSyntaxException("Unknown block type '" + id + "'", text, idStart);
        class_2680 state = block.get().method_9564();
        Set<class_2769<?>> given = new HashSet<>();
        i = skipSpaces(text, i);
        if (i < text.length() && text.charAt(i) == '[') {
            i = skipSpaces(text, i + 1);
            boolean first = true;
            while (true) {
                if (i >= text.length()) throw new CommandSyntaxException("Expected closing ] for block state properties", text, i);
                if (text.charAt(i) == ']') { i++; break; }
                if (!first) {
                    if (text.charAt(i) != ',') throw new CommandSyntaxException("Expected closing ] for block state properties", text, i);
                    i = skipSpaces(text, i + 1);
                }
                first = false;
                int nameStart = i;
                while (i < text.length() && isWordChar(text.charAt(i))) i++;
                String name = text.substring(nameStart, i);
                class_2769<?> prop = null;
                for (class_2769<?> p : state.method_11656()) if (p.method_11899().equals(name)) prop = p;
                if (prop == null) {
                    throw new CommandSyntaxException("Block " + id + " does not have property '" + name + "'", text, nameStart);
                }
                if (given.contains(prop)) {
                    throw new CommandSyntaxException("Property '" + name + "' can only be set once for block " + id, text, nameStart);
                }
                i = skipSpaces(text, i);
                if (i >= text.length() || text.charAt(i) != '=') {
                    throw new CommandSyntaxException("Expected value for property '" + name + "' on block " + id, text, i);
                }
                i = skipSpaces(text, i + 1);
                int valueStart = i;
                while (i < text.length() && isWordChar(text.charAt(i))) i++;
                String valueText = text.substring(valueStart, i);
                state = withParsed(state, prop, valueText, id, text, valueStart);
                given.add(prop);
                i = skipSpaces(text, i);
            }
        }
        i = skipSpaces(text, i);
        if (allowSnbt && i < text.length() && text.charAt(i) == '{') {
            // Braces are counted without regard to quoted strings, so a '}' inside a string ends
            // the compound early, unlike the game, which parses the compound as SNBT and keeps it.
            int depth = 0;
            for (; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') depth++;
                else if (c == '}' && --depth == 0) { i++; break; }
            }
            if (depth != 0) throw new CommandSyntaxException("Expected '}'", text, i);
            i = skipSpaces(text, i);
        }
        if (i < text.length()) throw new CommandSyntaxException("Unexpected trailing data", text, i);
        return new class_7211(state);
    }

    private static <T extends Comparable<T>> class_2680 withParsed(class_2680 state, class_2769<T> prop, String valueText,
                                                                     class_2960 id, String text, int at)
            throws CommandSyntaxException {
        Optional<T> value = prop.method_11900(valueText);
        if (value.isEmpty()) {
            throw new CommandSyntaxException("Block " + id + " does not accept '" + valueText + "' for " + prop.method_11899()
                    + " property", text, at);
        }
        return state.method_11657(prop, value.get());
    }

    private static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static int skipSpaces(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /** Stand-in for BlockArgumentParser.BlockResult (the stand-in carries no block-entity data). */
    public record class_7211(class_2680 comp_622) {
    }
}
