// Stands in for the game's Registries, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the game's Registries, with the block and item registries. Loading this class
 * registers every block of class_2246 (and its item).
 */
public final class class_7923 {
    private class_7923() {}

    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new SimpleRegistry<>(class_2960.method_60656("air"));
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new SimpleRegistry<>(class_2960.method_60656("air"));

    static {
        try {
            Class.forName("net.minecraft.class_2246", true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The stand-in registry: insertion ordered, with a default id. */
    static final class SimpleRegistry<T> implements class_7922<T>, class_7225.class_7226<T> {
        private final class_2960 defaultId;
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> idOf = new IdentityHashMap<>();
        private final List<T> byRawId = new ArrayList<>();

        SimpleRegistry(class_2960 defaultId) { this.defaultId = defaultId; }

        synchronized void add(class_2960 id, T entry) {
            if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
            byId.put(id, entry);
            idOf.put(entry, id);
            byRawId.add(entry);
        }

        @Override public class_2960 method_10137() { return defaultId; }

        @Override public class_2960 method_10221(T value) {
            class_2960 id = idOf.get(value);
            return id != null ? id : defaultId;
        }

        @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

        @Override public T method_10223(class_2960 id) {
            T v = id == null ? null : byId.get(id);
            return v != null ? v : byId.get(defaultId);
        }

        @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

        @Override public class_7225.class_7226<T> method_46771() { return this; }

        @Override public Optional<T> lookup(class_2960 id) { return method_17966(id); }

        @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byRawId).iterator(); }
    }
}
