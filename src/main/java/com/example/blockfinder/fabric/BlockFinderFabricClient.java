/*
 * Client setup that registers eight key bindings, loads networking, palette, theme, layout and
 * hologram HUD state, and then hooks the disconnect, HUD, world-render and end-of-tick events. At
 * the end of each tick, ClientStudioSession runs first. Without field_1687, the tick stops there.
 * Otherwise the color cache is built if it is empty, hologram completion, targeting and import
 * counts are refreshed, and only then are key bindings and the middle mouse button read. State is
 * shared through static members of HudPaletteOverlay, HologramManager, HologramHudConfig and
 * BlockFinderScreen rather than through this instance.
 */
package com.example.blockfinder.fabric;

import com.example.blockfinder.ClientStudioSession;
import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.KeyBindings;
import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.hologram.HologramHudConfig;
import com.example.blockfinder.architect.hologram.HologramHudOverlay;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.HologramRenderer;
import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.hud.HudPaletteOverlay;
import com.example.blockfinder.network.ModNetwork;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.example.blockfinder.screen.LayoutManager;
import com.example.blockfinder.screen.ThemeManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry point: registers key bindings, loads shared state, and hooks the HUD, world-render,
 * tick and disconnect events. Middle-click state is kept per instance and is reset whenever
 * direct hologram input is inactive.
 */
public class BlockFinderFabricClient implements ClientModInitializer {
    /**
     * Holds the middle button state seen on the previous polled tick, so a button held across many
     * ticks triggers at most one pick.
     */
    private boolean wasMiddleMouseDown = false;

    @Override
    public void onInitializeClient() {
        // handleKeyInputs polls these same bindings, but only on ticks where field_1687 is set.
        KeyBindingHelper.registerKeyBinding(KeyBindings.OPEN_GUI_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.EYEDROPPER_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.TOGGLE_HUD_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.OPEN_ARCHITECT_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.TOGGLE_HOLOGRAM_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.CYCLE_HOLOGRAM_MODE_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.TRANSFORM_HOLOGRAM_KEY);
        KeyBindingHelper.registerKeyBinding(KeyBindings.TOGGLE_HOLOGRAM_HUD_KEY);

        ModNetwork.register();
        PaletteManager.loadPalettes();
        ThemeManager.init();
        LayoutManager.init();
        HologramHudConfig.init();

        // Session state is cleared on every disconnect, whether or not a world was loaded.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientStudioSession.onWorldDisconnect();
        });

        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Both overlays are skipped while field_1842 of field_1690 is true or no field_1687
            // exists.
            if (mc.field_1690.field_1842 || mc.field_1687 == null) {
                return;
            }
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            // The hologram HUD is drawn after the palette overlay, so it lands on top where the
            // two overlap.
            HudPaletteOverlay.render(guiGraphics, sw, sh);
            HologramHudOverlay.render(guiGraphics, sw, sh);
        });

        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
            // Rendering runs when either a hologram or a world import is active. The cast requires
            // context.consumers() to be a class_4597.class_4598, otherwise a ClassCastException is
            // thrown.
            if (HologramManager.isActive() || WorldImportManager.isActive()) {
                HologramRenderer.renderHolograms(context.matrixStack(), context.camera().method_19326(), (net.minecraft.class_4597.class_4598) context.consumers(), context.tickCounter().method_60637(false));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Called before the null check on field_1687, so the session still ticks with no world
            // loaded.
            ClientStudioSession.onClientTick(mc);
            if (mc.field_1687 == null) return;

            // The cache is filled lazily on the first tick with a world and rebuilt whenever it is
            // found empty again.
            if (ColorAnalyzer.BLOCK_COLOR_CACHE.isEmpty()) {
                ColorAnalyzer.buildColorCache();
            }

            HologramManager.updateWorldCompletion(mc.field_1687, mc.field_1687.method_8510());
            // Runs before handleHologramDirectInput, so the getTargetedGhostBlock check there sees
            // this tick's targeting.
            HologramManager.updateTargetedVoxel(mc);
            WorldImportManager.tickCount(mc.field_1687, mc.field_1687.method_8510());

            handleKeyInputs(mc);
            handleHologramDirectInput(mc);
        });
    }

    /**
     * Polls the middle mouse button once per tick; the transform and cycle keys are handled by
     * KeyboardHandlerMixin alone, once per key event. While field_1755 is set, field_1724 is
     * missing, a world import runs or the hologram is off, the edge state is cleared. A button
     * still held when input resumes then counts as a fresh press.
     */
    private void handleHologramDirectInput(net.minecraft.class_310 mc) {
        if (mc.field_1755 != null || mc.field_1724 == null || WorldImportManager.isActive() || !HologramManager.isActive()) {
            wasMiddleMouseDown = false;
            return;
        }

        long window = mc.method_22683().method_4490();

        // Read straight from GLFW rather than through a key binding, so no rebinding applies to
        // this button.
        boolean middleDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS;
        // Fires only on the rising edge, and only with a ghost block targeted. If the press starts
        // with no target, wasMiddleMouseDown still becomes true, so sliding onto a target while
        // holding the button picks nothing until it is released and pressed again.
        if (middleDown && !wasMiddleMouseDown && HologramManager.getTargetedGhostBlock() != null) {
            HologramManager.tryPickGhostBlock(mc);
        }
        wasMiddleMouseDown = middleDown;
    }

    private void handleKeyInputs(net.minecraft.class_310 mc) {
        // The checks are independent, so several bindings can act in the same tick, in the order
        // written here.
        if (KeyBindings.OPEN_GUI_KEY.method_1436()) {
            mc.method_1507(new BlockFinderScreen());
        }

        if (KeyBindings.OPEN_ARCHITECT_KEY.method_1436()) {
            mc.method_1507(new ArchitectStudioScreen());
        }

        // The hit-type comparison guards the class_3965 cast on the next line.
        if (KeyBindings.EYEDROPPER_KEY.method_1436() && mc.field_1765 != null && mc.field_1765.method_17783() == net.minecraft.class_239.class_240.field_1332 && mc.field_1687 != null) {
            net.minecraft.class_3965 blockHit = (net.minecraft.class_3965) mc.field_1765;
            net.minecraft.class_2248 targetedBlock = mc.field_1687.method_8320(blockHit.method_17777()).method_26204();

            // A block equal to class_2246.field_10124 leaves the override untouched, sends no
            // message and opens no screen.
            if (targetedBlock != net.minecraft.class_2246.field_10124) {
                // The static override is set before the new BlockFinderScreen is constructed.
                BlockFinderScreen.targetBlockOverride = targetedBlock;
                if (mc.field_1724 != null) {
                    mc.field_1724.method_43496(net.minecraft.class_2561.method_43469("gui.blockfinder.eyedropper_picked", targetedBlock.method_9518()));
                }
                mc.method_1507(new BlockFinderScreen());
            }
        }

        if (KeyBindings.TOGGLE_HUD_KEY.method_1436()) {
            HudPaletteOverlay.enabled = !HudPaletteOverlay.enabled;
            if (mc.field_1724 != null) {
                // The message key is chosen from the state after the flip.
                String stateKey = HudPaletteOverlay.enabled ? "gui.blockfinder.hud_enabled" : "gui.blockfinder.hud_disabled";
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43471(stateKey));
            }
        }

        if (KeyBindings.TOGGLE_HOLOGRAM_KEY.method_1436()) {
            HologramManager.toggleActive();
            if (mc.field_1724 != null) {
                // The state is read back after toggleActive, so the message reports the resulting
                // state.
                boolean active = HologramManager.isActive();
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43471(active ? "architect.key.hologram_on" : "architect.key.hologram_off"));
            }
        }

        if (KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.method_1436()) {
            HologramManager.toggleDisplayMode();
            if (mc.field_1724 != null) {
                String mode = HologramManager.getDisplayMode().getLabel();
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43469("architect.key.hologram_mode", mode));
            }
        }

        // While no hologram is active, this key press is consumed by method_1436 but changes
        // nothing.
        if (KeyBindings.TRANSFORM_HOLOGRAM_KEY.method_1436() && HologramManager.isActive()) {
            boolean newMode = !HologramManager.isTransformMode();
            HologramManager.setTransformMode(newMode);
            if (mc.field_1724 != null) {
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43471(newMode ? "architect.key.transform_on" : "architect.key.transform_off"));
            }
        }

        if (KeyBindings.TOGGLE_HOLOGRAM_HUD_KEY.method_1436()) {
            // toggleHudVisible returns the new visibility. The same sound plays at pitch 1.4 when
            // shown and 0.9 when hidden, and the message is sent with true as the second argument.
            boolean vis = HologramHudConfig.toggleHudVisible();
            if (mc.field_1724 != null) {
                mc.field_1724.method_5783(net.minecraft.class_3417.field_15015.comp_349(), 0.45f, vis ? 1.4f : 0.9f);
                mc.field_1724.method_7353(net.minecraft.class_2561.method_43471(vis ? "architect.key.hologram_hud_on" : "architect.key.hologram_hud_off"), true);
            }
        }
    }
}
