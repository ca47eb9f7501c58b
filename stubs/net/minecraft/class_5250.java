// Stands in for the game's MutableText, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

/** Stand-in for the game's MutableText, with only the members the mod and the other stand-ins call. */
public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) { return new class_5250(text, null, null); }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args.clone());
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(literal);
        } else {
            Object[] resolved = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
            }
            sb.append(class_1074.translateText(key, resolved));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_5250 t)) return false;
        return Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args)); }

    @Override
    public String toString() { return getString(); }
}
