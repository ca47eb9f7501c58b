// Stands in for the game's RegistryEntry, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's RegistryEntry (a holder of a registered value). */
public interface class_6880<T> {
    /** value */
    T comp_349();

    /** of(value): a direct entry */
    static <T> class_6880<T> method_40223(T value) { return new class_6881<>(value); }

    /** Stand-in for RegistryEntry.Direct. */
    record class_6881<T>(T comp_349) implements class_6880<T> {
    }

    /** Stand-in for RegistryEntry.Reference: an entry known by its registry id. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2960 id;
        private final T value;

        public class_6883(class_2960 id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public T comp_349() { return value; }

        /** Stand-in: the id the entry is registered under. */
        public class_2960 id() { return id; }

        @Override
        public String toString() { return "Reference{" + id + "=" + value + "}"; }
    }
}
