// Stands in for the game's RenderSystem (blaze3d), with only the members the mod and VersionCompat use.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Vector3f;

/**
 * The render state the mod sets: depth test, function and mask, blending, shader lights and
 * program, clears. No GL context exists and nothing reads the state back, so the calls change
 * nothing (3D drawing goes nowhere in the stand-in).
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
    }

    public static void setShader(Supplier<class_5944> program) {
    }

    /** clear: the buffers named in the mask (the frame image has no depth buffer). */
    public static void clear(int mask, boolean getError) {
    }
}
