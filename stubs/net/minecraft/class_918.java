// Stands in for the game's ItemRenderer, with only the members the mod uses.
package net.minecraft;

public class class_918 {
    /** An item's model: here, the colour its cube is drawn in. */
    private record ItemModel(int argb) implements class_1087 {
    }

    /** getModel: block items take their block's map colour, other items grey. */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        if (stack.method_7909() instanceof class_1747 blockItem) {
            int rgb = blockItem.method_7711().method_26403().field_16011;
            return new ItemModel(rgb == 0 ? 0x60FFFFFF : 0xFF000000 | rgb);
        }
        return new ItemModel(0xFF8B8B8B);
    }

    /** renderItem: a unit cube of the model's colour in the translucent layer. */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices, class_4597 consumers,
                             int light, int overlay, class_1087 model) {
        if (stack.method_7960()) {
            return;
        }
        int argb = model instanceof ItemModel item ? item.argb() : 0xFF8B8B8B;
        // Mode and hand are ignored, and every item goes to the translucent layer, while the game
        // picks the layer per item.
        class_776.emitCube(consumers.getBuffer(class_1921.method_23583()), matrices.method_23760(), argb, light, overlay);
    }
}
