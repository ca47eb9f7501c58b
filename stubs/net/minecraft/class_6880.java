// Stands in for the game's RegistryEntry, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's RegistryEntry (a holder of a registered value). */
public interface class_6880<T> {
    /** value */
    T comp_349();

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

        @Override
        public String toString() { return "Reference{" + id + "=" + value + "}"; }
    }
}
