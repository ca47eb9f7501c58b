// Stands in for the game's SlabBlock, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's SlabBlock: type (bottom, top, double) and waterlogged. */
public class class_2482 extends class_2248 {
    public class_2482(class_2248 base) {
        // Double slabs get SIDED here too, so method_26211 is true for them; the game's SlabBlock
        // reports sided transparency only for single slabs.
        super(base.method_26403(), (base.flags() & class_2248.NON_OPAQUE) | class_2248.PARTIAL | class_2248.SIDED,
                class_2741.field_12485, class_2771.field_12681,
                class_2741.field_12508, false);
    }

    /** A double slab fills the block. */
    @Override
    protected boolean isFullCube(class_2680 state) {
        return state.method_11654(class_2741.field_12485) == class_2771.field_12682;
    }
}
