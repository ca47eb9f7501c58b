/*
 * Boots with K bound to the HUD toggle and saves a two-block palette with stone first. It then
 * samples one pixel inside the first icon over three frames: stone's colour shows only after the
 * first K and is gone after the second. Each toggle also posts one chat line.
 */
package com.example.blockfinder.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.blockfinder.PaletteManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class HudPaletteOverlayTest {
    @Test
    void theBoundToggleShowsAndHidesTheActivePalette(@TempDir Path dir) {
        Main.boot("--gameDir", dir.toString(), "--bind", "key.blockfinder.toggle_hud=K");
        PaletteManager.loadPalettes();
        PaletteManager.savePalette("Stones", List.of(class_2246.field_10340, class_2246.field_10115));
        // The expected pixel is stone's map colour with the alpha byte forced to FF, because
        // getRGB returns opaque pixels as ARGB.
        int stone = 0xFF000000 | class_2246.field_10340.method_26403().field_16011;

        // Off until toggled. The first icon is drawn at (8, 17), its colour filling (9..22, 18..31).
        Main.run(1);
        // The point (15, 24) lies inside the icon's fill area (9..22, 18..31). One run tick comes
        // before each frame is read.
        assertNotEquals(stone, Main.lastFrame().getRGB(15, 24));
        Main.press(GLFW.GLFW_KEY_K);
        Main.run(1);
        assertEquals(stone, Main.lastFrame().getRGB(15, 24));
        Main.press(GLFW.GLFW_KEY_K);
        Main.run(1);
        assertNotEquals(stone, Main.lastFrame().getRGB(15, 24));
        assertEquals(List.of("[CHAT] Palette HUD enabled", "[CHAT] Palette HUD disabled"), Main.output());
    }
}
