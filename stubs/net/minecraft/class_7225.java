// Stands in for the game's RegistryWrapper, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for the game's RegistryWrapper (a read-only view of a registry, as parsers take it).
 * {@code lookup} is a stand-in-only name.
 */
public interface class_7225<T> {
    /** Stand-in: the entry registered under the id. */
    Optional<T> lookup(class_2960 id);

    /** Stand-in for RegistryWrapper.Impl. */
    interface class_7226<T> extends class_7225<T> {
    }
}
