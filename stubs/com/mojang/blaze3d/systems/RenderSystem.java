// Stands in for the game's RenderSystem (blaze3d), with only the members the mod and VersionCompat use.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Vector3f;

/**
 * The render state the mod sets: depth test, function and mask, blending, shader lights and
 * program, line width, culling, shader colour. No GL context exists, so the state is kept and
 * read back only.
 */
public final class RenderSystem {
    private static boolean depthTest;
    private static int depthFunc = 515;
    private static boolean depthMask = true;
    private static boolean blend;
    private static boolean defaultBlendFunc;
    private static boolean cull = true;
    private static float lineWidth = 1.0f;
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private static final Vector3f[] shaderLights = {new Vector3f(), new Vector3f()};
    private static class_5944 shader;
    private static int lastClearMask;

    private RenderSystem() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthFunc(int func) {
        depthFunc = func;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        defaultBlendFunc = true;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        shaderLights[0].set(light0);
        shaderLights[1].set(light1);
    }

    public static void setShader(Supplier<class_5944> program) {
        shader = program.get();
    }

    public static class_5944 getShader() {
        return shader;
    }

    /** clear: the buffers named in the mask (only recorded; the frame image has no depth buffer). */
    public static void clear(int mask, boolean getError) {
        lastClearMask = mask;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static int getDepthFunc() {
        return depthFunc;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }

    public static boolean isBlendEnabled() {
        return blend && defaultBlendFunc;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static float getShaderLineWidth() {
        return lineWidth;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    public static int getLastClearMask() {
        return lastClearMask;
    }
}
