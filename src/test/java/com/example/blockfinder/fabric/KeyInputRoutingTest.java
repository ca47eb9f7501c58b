/*
 * Checks how one key press is routed. While a hologram is in transform mode, the mod's handler
 * takes the arrow keys and moves the anchor. Otherwise the key reaches the key bindings. With a
 * screen open, the screen gets every key and the hologram is left untouched. Each test boots a
 * game with Up bound to the HUD toggle, so a press that got through to the bindings shows as a
 * pending press on that binding.
 */
package com.example.blockfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.KeyBindings;
import com.example.blockfinder.architect.hologram.HologramManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Keys through the keyboard handler: the mod's mixin first, then the open screen or the key bindings. */
class KeyInputRoutingTest {
    /**
     * JUnit makes a new empty directory for each test, so no files on disk carry over from one
     * boot to the next.
     */
    @TempDir
    Path dir;
    class_310 mc;

    @BeforeEach
    void join() {
        // Up is bound to an action so that a key reaching the bindings shows.
        mc = Main.boot("--gameDir", dir.toString(), "--bind", "key.blockfinder.toggle_hud=UP");
        // The hologram is reached only through static calls, so it is switched off here rather
        // than left to the new boot. The toggle is called only when the hologram is active, so it
        // always ends inactive.
        if (HologramManager.isActive()) HologramManager.toggleActive();
    }

    /**
     * Returns the anchor as it was before any key, so a test can compare it with the anchor after
     * a press.
     */
    private static class_2338 startTransform() {
        BlockFinderFabricClientTest.startHologram();
        HologramManager.setTransformMode(true);
        return HologramManager.getAnchorPos();
    }

    @Test
    void mixinTakesTransformKeysBeforeTheBindings() {
        class_2338 anchor = startTransform();
        Main.press(GLFW.GLFW_KEY_UP);
        // The expected position is the old anchor offset by (0, 0, 1), one block along the third
        // axis for a single Up.
        assertEquals(anchor.method_10069(0, 0, 1), HologramManager.getAnchorPos());
        // method_1436 gives true once per press and then false, as the next test shows. False here
        // means Up never reached the binding.
        assertFalse(KeyBindings.TOGGLE_HUD_KEY.method_1436());
        // The only output is the click sound played for the move, so the press had no other
        // effect.
        assertEquals(List.of("[SOUND] minecraft:ui.button.click 0.35 1.6"), Main.output());
    }

    @Test
    void keysTheMixinLetThroughReachTheBindings() {
        Main.press(GLFW.GLFW_KEY_UP);
        assertTrue(KeyBindings.TOGGLE_HUD_KEY.method_1436());
        // The second read is false because the single press was counted once.
        assertFalse(KeyBindings.TOGGLE_HUD_KEY.method_1436());
    }

    @Test
    void withAScreenOpenTheMixinStandsAsideAndTheScreenGetsTheKey() {
        class_2338 anchor = startTransform();
        List<Integer> keys = new ArrayList<>();
        // The screen subclass records every key code it is handed and then defers to the base
        // handling. That base handling is what lets Escape close it, as the null check below
        // shows.
        mc.method_1507(new class_437(class_2561.method_43470("Keys")) {
            @Override
            public boolean method_25404(int keyCode, int scanCode, int modifiers) {
                keys.add(keyCode);
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        });
        Main.press(GLFW.GLFW_KEY_UP);
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(List.of(GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_ESCAPE), keys);
        assertNull(mc.field_1755, "Escape closed the screen");
        // Neither key moved the anchor or cancelled the placement, and Up never reached the
        // binding.
        assertEquals(anchor, HologramManager.getAnchorPos());
        assertTrue(HologramManager.isTransformMode(), "the placement was not cancelled");
        assertFalse(KeyBindings.TOGGLE_HUD_KEY.method_1436());
    }
}
