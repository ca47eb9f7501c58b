// Stands in for the game's WorldRenderer, with only the members the mod uses.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    /** drawBox: the 12 edges of a box as lines, each with its direction as the normal. */
    public static void method_22980(class_4587 matrices, class_4588 consumer, double x1, double y1, double z1, double x2, double y2, double z2,
                                    float red, float green, float blue, float alpha) {
        class_4587.class_4665 entry = matrices.method_23760();
        float a = (float) x1, b = (float) y1, c = (float) z1, d = (float) x2, e = (float) y2, f = (float) z2;
        float[][] edges = {
            {a, b, c, d, b, c}, {a, b, c, a, e, c}, {a, b, c, a, b, f},
            {d, b, c, d, e, c}, {d, e, c, a, e, c}, {a, e, c, a, e, f},
            {a, e, f, a, b, f}, {a, b, f, d, b, f}, {d, b, f, d, b, c},
            {a, e, f, d, e, f}, {d, b, f, d, e, f}, {d, e, c, d, e, f}
        };
        Matrix4f m = entry.method_23761();
        for (float[] edge : edges) {
            // Each normal is the edge's sign direction, so a zero-length edge gets (0, 0, 0). The
            // game gives each edge a fixed unit axis instead.
            float nx = Math.signum(edge[3] - edge[0]);
            float ny = Math.signum(edge[4] - edge[1]);
            float nz = Math.signum(edge[5] - edge[2]);
            consumer.method_22918(m, edge[0], edge[1], edge[2]).method_22915(red, green, blue, alpha).method_60831(entry, nx, ny, nz);
            consumer.method_22918(m, edge[3], edge[4], edge[5]).method_22915(red, green, blue, alpha).method_60831(entry, nx, ny, nz);
        }
    }
}
