/*
 * Wraps the rendering calls used for line batches and see-through block drawing. A line batch is
 * beginDebugLines, then addLine for each segment, then endDebugLines, which builds and draws it.
 * The builder comes from the static tessellator getter. createAlphaBufferSource returns a buffer
 * source that ignores the layer it is asked for and wraps base's translucent buffer in a consumer
 * that changes only alpha.
 */
package com.example.blockfinder.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/**
 * The few drawing calls whose form changes between game versions, written here once for 1.21:
 * batches of thin debug lines through the tessellator, and a buffer source that draws blocks
 * see-through.
 */
public final class VersionCompat {
    private VersionCompat() {
    }

    /**
     * Starts a batch of one-pixel lines in position-colour format, with blending on. Callers set
     * the depth test themselves and must close the batch with {@link #endDebugLines}.
     */
    public static class_287 beginDebugLines() {
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Each segment is two consecutive vertices in this mode and format, which addLine supplies
        // as a pair.
        return class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
    }

    /** Adds one line from (x1, y1, z1) to (x2, y2, z2), transformed by mat, in one colour. */
    public static void addLine(class_287 buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2,
                               float r, float g, float b, float a) {
        // Both ends get the same colour, so a line has no gradient.
        buffer.method_22918(mat, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(mat, x2, y2, z2).method_22915(r, g, b, a);
    }

    /**
     * Draws and closes the batch. The builder refuses to end an empty batch, so a batch that may
     * hold no line is passed with hasVertices false and is then only closed, drawing whatever it
     * holds.
     */
    public static void endDebugLines(class_287 buffer, boolean hasVertices) {
        // A null build result means there is nothing to draw, and the call returns without
        // drawing.
        class_9801 built = hasVertices ? buffer.method_60800() : buffer.method_60794();
        if (built != null) class_286.method_43433(built);
    }

    /**
     * A buffer source that sends every vertex into base's translucent layer with its alpha
     * multiplied by alpha, so blocks drawn through it appear see-through. The caller flushes the
     * translucent layer of base afterwards.
     */
    public static class_4597 createAlphaBufferSource(class_4597.class_4598 base, float alpha) {
        // Every layer, including opaque ones, is redirected to translucent so that the scaled
        // alpha blends. Each getBuffer call makes a new wrapper around base's current translucent
        // buffer.
        return layer -> new AlphaVertexConsumer(base.getBuffer(class_1921.method_23583()), alpha);
    }

    /** Passes every element on unchanged except the colour, whose alpha it scales. */
    private static final class AlphaVertexConsumer implements class_4588 {
        private final class_4588 delegate;
        private final float alpha;

        AlphaVertexConsumer(class_4588 delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            delegate.method_22912(x, y, z);
            // Returning this rather than the delegate keeps chained calls inside the wrapper, so a
            // later colour call is still scaled.
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int a) {
            // Example: with alpha 0.4, an opaque 255 becomes round(102.0) = 102.
            delegate.method_1336(red, green, blue, Math.round(a * alpha));
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            delegate.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            delegate.method_22914(x, y, z);
            return this;
        }
    }
}
