// Stands in for the game's BlockRenderManager, with only the members the mod uses.
package net.minecraft;

import org.joml.Matrix4f;

public class class_776 {
    /**
     * renderBlockAsEntity: a block with a model becomes a unit cube of its map colour in the
     * solid layer (translucent for colourless blocks such as glass).
     */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        // Render types other than the one checked draw nothing here. The game draws animated
        // entity blocks with its built-in item renderer.
        if (state.method_26217() != class_2464.field_11458) {
            return;
        }
        int rgb = state.method_26204().method_26403().field_16011;
        class_1921 layer = rgb == 0 ? class_1921.method_23583() : class_1921.method_23577();
        emitCube(consumers.getBuffer(layer), matrices.method_23760(), rgb == 0 ? 0x60FFFFFF : 0xFF000000 | rgb, light, overlay);
    }

    /** The six faces of the unit cube, four vertices each, with colour, light, overlay and normal. */
    static void emitCube(class_4588 consumer, class_4587.class_4665 entry, int argb, int light, int overlay) {
        Matrix4f m = entry.method_23761();
        float[][][] faces = {
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, -1, 0}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
            {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}, {0, 0, -1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 0}},
            {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}, {1, 0, 0}}
        };
        for (float[][] face : faces) {
            float[] n = face[4];
            for (int i = 0; i < 4; i++) {
                consumer.method_22918(m, face[i][0], face[i][1], face[i][2]).method_39415(argb).method_22913(0, 0)
                        .method_22922(overlay).method_60803(light).method_60831(entry, n[0], n[1], n[2]);
            }
        }
    }
}
