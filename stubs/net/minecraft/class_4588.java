// Stands in for the game's VertexConsumer (1.21), with only the members the mod and the stand-in renderers use.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Receives vertices element by element: position, colour, texture, overlay, light, normal. */
public interface class_4588 {
    /** vertex. */
    class_4588 method_22912(float x, float y, float z);

    /** color (0-255 each). */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture. */
    class_4588 method_22913(float u, float v);

    /** overlay. */
    class_4588 method_60796(int u, int v);

    /** light. */
    class_4588 method_22921(int u, int v);

    /** normal. */
    class_4588 method_22914(float x, float y, float z);

    /** color (0-1 each). */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0f), (int) (green * 255.0f), (int) (blue * 255.0f), (int) (alpha * 255.0f));
    }

    /** color (ARGB). */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    /** light (packed). */
    default class_4588 method_60803(int light) {
        return method_22921(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    /** overlay (packed). */
    default class_4588 method_22922(int overlay) {
        return method_60796(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    /** vertex transformed by a position matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    /** normal transformed by an entry's normal matrix. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        // The transformed normal goes out unnormalized, but the game's entry normalizes it. So
        // after a non-uniform scale this stub can send normals that are not unit length.
        Vector3f n = entry.method_23762().transform(x, y, z, new Vector3f());
        return method_22914(n.x, n.y, n.z);
    }
}
