/*
 * Intercepts key events at the head of class_309.method_1466 while field_1755 is null and
 * field_1724 exists. An active world import gets first claim on every key. After it come
 * Shift+PageUp/PageDown project cycling, transform-mode nudges on press or repeat, and press-only
 * rotate, snap, confirm and cancel. Each consumed key cancels the callback so the original method
 * does not run, and unmatched keys fall through to it.
 */
package com.example.blockfinder.fabric.mixin;

import com.example.blockfinder.architect.hologram.HologramManager;

import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles world-import and hologram transform keys while no screen is open,
 * cancelling the vanilla handling of keys it consumes.
 */
@Mixin(class_309.class)
public class KeyboardHandlerMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void onKeyPress(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // In these states every key goes to the original handler untouched.
        if (mc.field_1755 != null || mc.field_1724 == null) {
            return;
        }

        if (com.example.blockfinder.architect.hologram.WorldImportManager.isActive()) {
            // Shift counts as held if the event's modifier bits include GLFW_MOD_SHIFT or
            // class_437.method_25442 returns true.
            boolean shiftDown = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 || net.minecraft.class_437.method_25442();
            // Only a true return consumes the key. On false, the key goes on to the hologram
            // checks below.
            if (com.example.blockfinder.architect.hologram.WorldImportManager.handleKeyInput(mc, key, action, shiftDown)) {
                ci.cancel();
                return;
            }
        }

        if (!HologramManager.isActive()) {
            return;
        }

        // Checked before transform mode, so Shift+PageUp on press cycles projects by -1 even in
        // transform mode. Repeats skip this block: holding Shift+PageUp cycles once, then each
        // repeat reaches the nudgeY(1) branch below if transform mode is on.
        if (action == GLFW.GLFW_PRESS) {
            boolean shiftDown = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 || net.minecraft.class_437.method_25442();
            if (shiftDown) {
                if (key == GLFW.GLFW_KEY_PAGE_UP) {
                    HologramManager.cycleFocusedProject(-1);
                    ci.cancel();
                    return;
                }
                if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                    HologramManager.cycleFocusedProject(1);
                    ci.cancel();
                    return;
                }
            }
        }

        if (!HologramManager.isTransformMode()) {
            return;
        }

        // Repeats are accepted here, so holding an arrow or page key keeps nudging once per repeat
        // event.
        boolean isPressOrRepeat = action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT;

        if (isPressOrRepeat) {
            if (key == GLFW.GLFW_KEY_UP) {
                // The first offset is +1 for UP and -1 for DOWN, the second is -1 for LEFT and +1
                // for RIGHT. Each key plays the same sound at its own pitch.
                HologramManager.nudgeRelative(mc.field_1724.method_5735(), 1, 0);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.6f);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_DOWN) {
                HologramManager.nudgeRelative(mc.field_1724.method_5735(), -1, 0);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.4f);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_LEFT) {
                HologramManager.nudgeRelative(mc.field_1724.method_5735(), 0, -1);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.5f);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_RIGHT) {
                HologramManager.nudgeRelative(mc.field_1724.method_5735(), 0, 1);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.5f);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_PAGE_UP) {
                HologramManager.nudgeY(1);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.8f);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                HologramManager.nudgeY(-1);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.35f, 1.2f);
                ci.cancel();
                return;
            }
        }

        // These act on the initial press only, so holding R rotates once per press.
        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_R) {
                HologramManager.rotateHologram();
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.5f, 1.8f);
                mc.field_1724.method_7353(net.minecraft.class_2561.method_43469("architect.hud.msg_facing", HologramManager.getRotationDeg()), true);
                ci.cancel();
                return;
            }
            if (key == GLFW.GLFW_KEY_N) {
                HologramManager.snapToLook(mc);
                mc.field_1724.method_5783(net.minecraft.class_3417.field_14709, 0.5f, 1.8f);
                mc.field_1724.method_7353(net.minecraft.class_2561.method_43469("architect.hud.msg_snapped", HologramManager.getAnchorPos().method_23854()), true);
                ci.cancel();
                return;
            }
            // Both the main and keypad Enter keys confirm.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                HologramManager.confirmPlacement(mc);
                ci.cancel();
                return;
            }
            // Escape is consumed here while transform mode is on, so it cancels the placement
            // instead of reaching the original handler.
            if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_ESCAPE) {
                HologramManager.cancelPlacement(mc);
                ci.cancel();
                return;
            }
        }
    }
}
