// Stands in for the game's DiffuseLighting, with only the members the mod uses.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;

public class class_308 {
    /** disableGuiDepthLighting: the flat item lights. */
    public static void method_24210() {
        RenderSystem.setShaderLights(new Vector3f(0.2f, 1.0f, -0.7f).normalize(), new Vector3f(-0.2f, 1.0f, 0.7f).normalize());
    }
}
