// Stands in for the game's BlockItem, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's BlockItem: the item of a placeable block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) { this.block = block; }

    /** getBlock */
    public class_2248 method_7711() { return block; }

    /** Signs and banners stack to 16. */
    @Override
    public int method_7882() {
        return block.method_9564().method_28498(class_2741.field_12532) && !(block.method_9539().endsWith("skull")) ? 16 : 64;
    }
}
