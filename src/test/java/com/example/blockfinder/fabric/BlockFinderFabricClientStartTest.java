/*
 * Checks the client entrypoint's one-time start, as the launcher calls it. Config files written
 * before the first boot must be loaded into PaletteManager, ThemeManager, LayoutManager and
 * HologramHudConfig. The mod's key bindings must be registered in a fixed order with fixed default
 * keys, and the placement packet must be sendable. A second boot with another game dir must
 * register nothing more and must keep the palettes already loaded.
 */
package com.example.blockfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.KeyBindings;
import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.architect.hologram.HologramHudConfig;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.screen.LayoutManager;
import com.example.blockfinder.screen.ThemeManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The client start as the launcher runs it: fabric.mod.json's entrypoint, once per game. */
class BlockFinderFabricClientStartTest {
    @Test
    void startRegistersTheBindingsAndLoadsSavedStateOnce(@TempDir Path dir) throws IOException {
        // The config files go in before the boot because the start reads them only once.
        Path config = dir.resolve("config");
        Files.createDirectories(config.resolve("blockfinder"));
        Files.writeString(config.resolve("blockfinder/palettes.json"), "{\"palettes\":[{\"name\":\"Stones\",\"blocks\":[\"minecraft:stone\"]}]}");
        Files.writeString(config.resolve("blockfinder/theme.json"), "{\"accent\":\"FF112233\"}");
        Files.writeString(config.resolve("blockfinder/layout.json"), "{\"margin\":12}");
        Files.writeString(config.resolve("blockfinder-hologram-hud.json"), "{\"hudVisible\":false}");
        // Surefire runs each test class in its own JVM, so this boot is the game's start.
        assertNull(class_310.method_1551(), "the game must start in this test");

        class_310 mc = Main.boot("--gameDir", dir.toString());
        // Filters the game's key bindings down to the mod's category, keeping their registration
        // order, which both array checks depend on.
        class_304[] ours = Arrays.stream(mc.field_1690.field_1839).filter(k -> k.method_1423().equals(KeyBindings.CATEGORY)).toArray(class_304[]::new);
        assertArrayEquals(new String[] {"key.blockfinder.open_gui", "key.blockfinder.eyedropper", "key.blockfinder.toggle_hud",
                "key.blockfinder.open_architect", "key.blockfinder.toggle_hologram", "key.blockfinder.cycle_hologram_mode",
                "key.blockfinder.transform_hologram", "key.blockfinder.toggle_hologram_hud"},
                Arrays.stream(ours).map(class_304::method_1431).toArray());
        // GLFW_KEY_UNKNOWN marks the two bindings that have no key by default.
        assertArrayEquals(new int[] {GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_H,
                GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_UNKNOWN},
                Arrays.stream(ours).mapToInt(k -> k.method_1429().method_1444()).toArray());
        // canSend is true only once the packet ID has been registered for sending.
        assertTrue(ClientPlayNetworking.canSend(BuildPlacementPacket.ID));
        assertEquals("Stones", PaletteManager.getPalettes().get(0).name());
        assertEquals(0xFF112233, ThemeManager.get(ThemeManager.Colour.ACCENT));
        assertEquals(12, LayoutManager.get(LayoutManager.Size.MARGIN));
        assertFalse(HologramHudConfig.isHudVisible());

        // Joining another world does not start the mod again: nothing is registered or loaded twice.
        int keys = mc.field_1690.field_1839.length;
        Main.boot("--gameDir", dir.resolve("second").toString());
        assertEquals(keys, mc.field_1690.field_1839.length);
        // The second game dir has no palettes file, yet "Stones" remains: the start did not run
        // again to reload.
        assertEquals("Stones", PaletteManager.getPalettes().get(0).name());
    }
}
