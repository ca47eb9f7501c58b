// Stands in for the game's BlockState, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the game's BlockState, with only the members the mod and the other stand-ins call.
 * Instances are canonical: the same block and values always give the same instance.
 */
public final class class_2680 {
    private final class_2248 block;
    private final List<Comparable<?>> values;

    class_2680(class_2248 block, List<Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isAir */
    public boolean method_26215() { return (block.flags() & class_2248.AIR) != 0; }

    /** getProperties */
    public Collection<class_2769<?>> method_11656() { return block.properties(); }

    /** contains */
    public boolean method_28498(class_2769<?> property) { return block.properties().contains(property); }

    /** get: throws IllegalArgumentException when the block has no such property, as the game does. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        int i = block.properties().indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.method_11902().cast(values.get(i));
    }

    /** with: the canonical state with one value changed. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!block.properties().contains(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block
                    + ", it is not an allowed value");
        }
        return withRaw(property, value);
    }

    Object valueAt(int index) { return values.get(index); }

    class_2680 withRaw(class_2769<?> property, Object value) {
        int i = block.properties().indexOf(property);
        if (values.get(i).equals(value)) return this;
        if (!property.method_11898().contains(value)) return this;
        Comparable<?>[] copy = values.toArray(new Comparable<?>[0]);
        copy[i] = (Comparable<?>) value;
        return block.stateFor(copy);
    }

    /** rotate */
    public class_2680 method_26186(class_2470 rotation) { return block.method_9598(this, rotation); }

    /** mirror */
    public class_2680 method_26185(class_2415 mirror) { return block.method_9569(this, mirror); }

    /** getRenderType */
    public class_2464 method_26217() {
        return (block.flags() & class_2248.NO_MODEL) != 0 ? class_2464.field_11455 : class_2464.field_11458;
    }

    /** isOpaque (canOcclude) */
    public boolean method_26225() {
        return (block.flags() & (class_2248.NON_OPAQUE | class_2248.AIR)) == 0
                && ((block.flags() & class_2248.PARTIAL) == 0 || (block.flags() & class_2248.SIDED) != 0);
    }

    /** hasSidedTransparency (light occlusion follows the shape) */
    public boolean method_26211() { return (block.flags() & class_2248.SIDED) != 0; }

    /** isFullCube(view, pos) */
    public boolean method_26234(class_1922 world, class_2338 pos) {
        // world and pos are ignored, so the answer depends on the state alone; the game works it
        // out from the block's collision shape at that position.
        return !method_26215() && block.isFullCube(this);
    }

    /** isOpaqueFullCube(view, pos) */
    public boolean method_26216(class_1922 world, class_2338 pos) {
        return method_26225() && method_26234(world, pos);
    }

    /** getSoundGroup */
    public class_2498 method_26231() { return block.soundGroup(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            List<class_2769<?>> props = block.properties();
            for (int i = 0; i < props.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(props.get(i).method_11899()).append('=').append(nameOf(props.get(i), values.get(i)));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String nameOf(class_2769 property, Object value) {
        return property.method_11901((Comparable) value);
    }
}
