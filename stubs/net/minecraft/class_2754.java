// Stands in for the game's EnumProperty, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Stand-in for the game's EnumProperty, with only the members the other stand-ins call. */
public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /** of(name, type): every constant of the enum. */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override public Collection<T> method_11898() { return values; }

    @Override public String method_11901(T value) { return value.method_15434(); }
}
