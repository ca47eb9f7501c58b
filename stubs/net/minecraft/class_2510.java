// Stands in for the game's StairsBlock, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's StairsBlock: facing, half, shape and waterlogged, mirrored as the game does. */
public class class_2510 extends class_2248 {
    public class_2510(class_2248 base) {
        super(base.method_26403(), (base.flags() & class_2248.NON_OPAQUE) | class_2248.PARTIAL | class_2248.SIDED,
                class_2741.field_12481, class_2350.field_11043,
                class_2741.field_12518, class_2760.field_12617,
                class_2741.field_12503, class_2778.field_12710,
                class_2741.field_12508, false);
    }

    /**
     * A mirror across the stair's facing axis turns it around and swaps left and right shapes; a
     * mirror along it leaves the state as it is (the game's rule).
     */
    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        class_2350 facing = state.method_11654(class_2741.field_12481);
        class_2350.class_2351 axis = facing.method_10166();
        boolean across = (mirror == class_2415.field_11300 && axis == class_2350.class_2351.field_11051)
                || (mirror == class_2415.field_11301 && axis == class_2350.class_2351.field_11048);
        if (!across) return state;
        class_2680 turned = state.method_26186(class_2470.field_11464);
        switch (state.method_11654(class_2741.field_12503)) {
            case field_12712: return turned.method_11657(class_2741.field_12503, class_2778.field_12713);
            case field_12713: return turned.method_11657(class_2741.field_12503, class_2778.field_12712);
            case field_12708: return turned.method_11657(class_2741.field_12503, class_2778.field_12709);
            case field_12709: return turned.method_11657(class_2741.field_12503, class_2778.field_12708);
            default: return turned;
        }
    }
}
