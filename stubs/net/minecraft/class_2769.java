// Stands in for the game's block-state Property, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

/**
 * Stand-in for the game's block-state Property, with only the members the mod and the other
 * stand-ins call. Properties are singletons, compared by identity.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /** getName */
    public String method_11899() { return name; }

    /** getType */
    public Class<T> method_11902() { return type; }

    /** getValues, in the game's order. */
    public abstract Collection<T> method_11898();

    /** name(value): how the value is written in a state string. */
    public abstract String method_11901(T value);

    /** parse: the value written as the given name, if any. */
    public Optional<T> method_11900(String name) {
        for (T v : method_11898()) if (method_11901(v).equals(name)) return Optional.of(v);
        return Optional.empty();
    }

    /**
     * Only toString is overridden, so two properties are equal only when they are the same object,
     * while the game's Property compares them by name and type.
     */
    @Override
    public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + method_11898() + "}"; }
}
