// Stands in for the game's Properties, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's Properties holder, with only the properties the stand-in blocks use. */
public final class class_2741 {
    private class_2741() {}

    /** HORIZONTAL_FACING */
    public static final class_2753 field_12481 = class_2753.method_11845("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    /** FACING */
    public static final class_2753 field_12525 = class_2753.method_11845("facing", class_2350.values());
    /** AXIS */
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    /** BLOCK_HALF */
    public static final class_2754<class_2760> field_12518 = class_2754.method_11850("half", class_2760.class);
    /** SLAB_TYPE */
    public static final class_2754<class_2771> field_12485 = class_2754.method_11850("type", class_2771.class);
    /** STAIR_SHAPE */
    public static final class_2754<class_2778> field_12503 = class_2754.method_11850("shape", class_2778.class);
    /** ROTATION (0..15, sixteenths of a turn, 0 = south) */
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15);
    /** WATERLOGGED */
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    /** SNOWY */
    public static final class_2746 field_12512 = class_2746.method_11825("snowy");
    /** LIT */
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    /** POWERED */
    public static final class_2746 field_12484 = class_2746.method_11825("powered");
    /** TRIGGERED */
    public static final class_2746 field_12497 = class_2746.method_11825("triggered");
}
