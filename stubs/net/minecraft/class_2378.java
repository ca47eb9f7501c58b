// Stands in for the game's Registry, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Optional;

/** Stand-in for the game's Registry, with only the members the mod and the other stand-ins call. */
public interface class_2378<T> extends Iterable<T> {
    /** getId: null for an entry that is not registered (a defaulted registry answers its default id). */
    class_2960 method_10221(T value);

    /** getOrEmpty */
    Optional<T> method_17966(class_2960 id);

    /** get: null for an unknown id (a defaulted registry answers its default entry). */
    T method_10223(class_2960 id);

    /** containsId */
    boolean method_10250(class_2960 id);

    /** getReadOnlyWrapper */
    class_7225.class_7226<T> method_46771();

    /** register(registry, id, entry) */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_7923.SimpleRegistry<V>) registry).add(id, entry);
        return entry;
    }
}
