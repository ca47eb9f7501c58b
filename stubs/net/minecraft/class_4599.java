// Stands in for the game's BufferBuilderStorage, with only the members the mod uses.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    /** getEntityVertexConsumers. */
    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }
}
