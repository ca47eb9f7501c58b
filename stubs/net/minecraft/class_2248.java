// Stands in for the game's Block, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's Block, with only the members the mod and the other stand-ins call.
 * A block knows its properties (sorted by name, as the game's state manager keeps them), its
 * default values and its map colour, and hands out one canonical class_2680 per value combination.
 */
public class class_2248 implements class_1935 {
    /** Stand-in shape flags: light passes through (glass, ice). */
    public static final int NON_OPAQUE = 1;
    /** Stand-in shape flags: the outline is not a full cube (stairs, slabs, rods, signs). */
    public static final int PARTIAL = 2;
    /** Stand-in shape flags: no block model is drawn (air; signs, banners and skulls draw as block entities). */
    public static final int NO_MODEL = 4;
    /** Stand-in shape flags: the block is air. */
    public static final int AIR = 8;
    /** Stand-in shape flags: light occlusion follows the shape (stairs, slabs). */
    public static final int SIDED = 16;

    private final class_3620 mapColor;
    private final int flags;
    private final List<class_2769<?>> properties;
    private final Map<List<Comparable<?>>, class_2680> states = new ConcurrentHashMap<>();
    private final class_2680 defaultState;
    /** The block's item; set when class_2246 registers the block. */
    class_1792 item;

    /**
     * @param propertyDefaults pairs of (class_2769 property, default value)
     */
    public class_2248(class_3620 mapColor, int flags, Object... propertyDefaults) {
        this.mapColor = mapColor;
        this.flags = flags;
        List<class_2769<?>> props = new ArrayList<>();
        for (int i = 0; i < propertyDefaults.length; i += 2) props.add((class_2769<?>) propertyDefaults[i]);
        props.sort(Comparator.comparing(class_2769::method_11899));
        this.properties = Collections.unmodifiableList(props);
        Comparable<?>[] defaults = new Comparable<?>[props.size()];
        for (int i = 0; i < propertyDefaults.length; i += 2) {
            class_2769<?> p = (class_2769<?>) propertyDefaults[i];
            Object v = propertyDefaults[i + 1];
            if (!p.method_11898().contains(v)) throw new IllegalArgumentException(v + " is not a value of " + p);
            defaults[props.indexOf(p)] = (Comparable<?>) v;
        }
        this.defaultState = stateFor(defaults);
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    /** getTranslationKey: "block.minecraft.oak_stairs" */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName */
    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /** getDefaultMapColor */
    public class_3620 method_26403() { return mapColor; }

    /** asItem */
    @Override
    public class_1792 method_8389() { return item != null ? item : class_1802.field_8162; }

    /** rotate(state, rotation): turns facing, axis and rotation properties. */
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Every block here turns its facing, axis and rotation properties, unlike the game, where
        // Block.rotate returns the state unchanged and only block classes that override it, such
        // as stairs, pillars and signs, change it.
        class_2680 s = state;
        for (class_2769<?> p : properties) {
            Object v = s.valueAt(properties.indexOf(p));
            if (v instanceof class_2350 d) {
                s = s.withRaw(p, rotation.method_10503(d));
            } else if (p == class_2741.field_12496) {
                boolean quarter = rotation == class_2470.field_11463 || rotation == class_2470.field_11465;
                if (quarter && v == class_2350.class_2351.field_11048) s = s.withRaw(p, class_2350.class_2351.field_11051);
                else if (quarter && v == class_2350.class_2351.field_11051) s = s.withRaw(p, class_2350.class_2351.field_11048);
            } else if (p == class_2741.field_12532) {
                s = s.withRaw(p, rotation.method_10502((Integer) v, 16));
            }
        }
        return s;
    }

    /** mirror(state, mirror): mirrors facing and rotation properties. */
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Every block here mirrors its facing and rotation properties, unlike the game, where
        // Block.mirror returns the state unchanged unless a block class overrides it.
        class_2680 s = state;
        for (class_2769<?> p : properties) {
            Object v = s.valueAt(properties.indexOf(p));
            if (v instanceof class_2350 d) {
                s = s.withRaw(p, mirror.method_10343(d));
            } else if (p == class_2741.field_12532) {
                s = s.withRaw(p, mirror.method_10344((Integer) v, 16));
            }
        }
        return s;
    }

    /** Stand-in: whether the state's outline fills the whole block. */
    protected boolean isFullCube(class_2680 state) { return (flags & PARTIAL) == 0; }

    /** The block's sound group, by what its id says it is made of. */
    final class_2498 soundGroup() {
        // The group is picked from the id text, unlike the game, where each block's settings name
        // its sound group, so any id containing a wood name, such as dark_oak_stairs or oak_sign,
        // gets the wood group.
        String path = class_7923.field_41175.method_10221(this).method_12832();
        if (path.contains("glass") || path.equals("ice") || path.equals("sea_lantern") || path.equals("glowstone")) return class_2498.field_11537;
        if (path.endsWith("_wool") || path.equals("white_banner")) return class_2498.field_11543;
        if (path.contains("planks") || path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem")
                || path.endsWith("_hyphae") || path.contains("oak") || path.contains("spruce") || path.contains("birch")
                || path.contains("jungle") || path.contains("acacia") || path.contains("mangrove") || path.contains("cherry")
                || path.contains("crimson") || path.contains("warped") || path.equals("crafting_table") || path.equals("bookshelf")) {
            return class_2498.field_11547;
        }
        if (path.equals("grass_block") || path.equals("podzol") || path.equals("mycelium") || path.equals("hay_block")
                || path.equals("moss_block") || path.equals("sponge") || path.equals("slime_block")) return class_2498.field_11535;
        if (path.equals("gravel") || path.contains("dirt") || path.equals("clay") || path.equals("mud")) return class_2498.field_11529;
        if (path.equals("sand") || path.equals("red_sand") || path.endsWith("concrete_powder")) return class_2498.field_11526;
        return class_2498.field_11544;
    }

    final int flags() { return flags; }

    final List<class_2769<?>> properties() { return properties; }

    /** The canonical state for these values (one instance per combination). */
    final class_2680 stateFor(Comparable<?>[] values) {
        // States are made on first request, unlike the game, whose state manager builds every
        // combination when the block is created.
        List<Comparable<?>> key = Collections.unmodifiableList(Arrays.asList(values.clone()));
        return states.computeIfAbsent(key, k -> new class_2680(this, k));
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + id + "}";
    }
}
