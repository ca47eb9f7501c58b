/*
 * Checks the hooks that the client entrypoint installs on ticks, world leave, HUD drawing, world
 * rendering and key input, all driven through the launcher's loop. Each test boots fresh into its
 * own temp dir and switches off any hologram that an earlier test left active, since
 * HologramManager keeps static state. startHologram places a one-block volume near the player, and
 * pixels turns frames into comparable arrays. The tests compare frames, vertex counts, the current
 * screen and the printed output before and after each event.
 */
package com.example.blockfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.KeyBindings;
import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.screen.BlockFinderScreen;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The events the client entrypoint hooks, fired by the launcher's loop and input. */
class BlockFinderFabricClientTest {
    @TempDir
    Path dir;
    class_310 mc;

    @BeforeEach
    void join() {
        mc = Main.boot("--gameDir", dir.toString());
        // HologramManager's state survives between tests, so an active hologram from another test
        // is switched off.
        if (HologramManager.isActive()) HologramManager.toggleActive();
    }

    /** A one-block hologram at the player's feet. */
    static void startHologram() {
        VoxelVolume volume = new VoxelVolume(2, 2, 2);
        volume.setBlock(0, 0, 0, class_2246.field_10340.method_9564());
        // Starts a TRANSLUCENT project named "Test" at 0,64,2 from the two-by-two volume with one
        // stone block.
        HologramManager.addOrStartProject("Test", new class_2338(0, 64, 2), volume, HologramManager.DisplayMode.TRANSLUCENT, 0);
    }

    @Test
    void tickRunsTheKeyHandlingInAWorldAndOnlyTheSessionWithout() {
        Main.press(GLFW.GLFW_KEY_C);
        assertNull(mc.field_1755);
        // The key is handled on the tick, not on the press; the screen is still null until then.
        Main.tick();
        assertInstanceOf(BlockFinderScreen.class, mc.field_1755);

        mc.method_1507(null);
        startHologram();
        mc.field_1687 = null;
        // With both fields nulled the next tick has no world: the screen stays closed, the C press
        // stays pending and the hologram session is ended.
        mc.field_1724 = null;
        Main.press(GLFW.GLFW_KEY_C);
        Main.tick();
        assertNull(mc.field_1755);
        assertTrue(KeyBindings.OPEN_GUI_KEY.method_1436(), "the press is left for a tick with a world");
        assertTrue(HologramManager.getActiveProjects().isEmpty(), "the session saw the world go");
    }

    @Test
    void leavingTheWorldDropsTheHolograms() {
        startHologram();
        Main.run(1);
        // A boot into another game dir counts as leaving the world, which must clear the active
        // holograms.
        Main.boot("--gameDir", dir.resolve("next").toString());
        assertTrue(HologramManager.getActiveProjects().isEmpty());
    }

    @Test
    void hudDrawsWithNoScreenOpenUnlessHidden() {
        Main.frame();
        // A frame with no hologram is the baseline that the hidden-HUD frame must match exactly.
        int[] world = pixels(Main.lastFrame());
        startHologram();
        Main.frame();
        assertFalse(Arrays.equals(world, pixels(Main.lastFrame())), "the hologram card is drawn");
        // F1 sets field_1842; after it the frame must equal the baseline even though the hologram
        // is still active.
        Main.press(GLFW.GLFW_KEY_F1);
        assertTrue(mc.field_1690.field_1842);
        Main.frame();
        assertArrayEquals(world, pixels(Main.lastFrame()));
    }

    @Test
    void worldRenderEventHandsTheHologramRendererItsContext() {
        class_4597.class_4598 consumers = mc.method_22940().method_23000();
        long before = consumers.drawnVertices();
        Main.frame();
        // With no hologram, a frame adds no vertices to the buffer, so any later increase comes
        // from the hologram renderer.
        assertEquals(before, consumers.drawnVertices());
        startHologram();
        Main.frame();
        assertTrue(consumers.drawnVertices() > before);
    }

    @Test
    void boundKeyCountsOncePerPressAndGoesToAnOpenScreenInstead() {
        Main.press(GLFW.GLFW_KEY_B);
        Main.tick();
        // B opens the studio on the tick; H is then pressed while the studio is the current
        // screen.
        assertInstanceOf(ArchitectStudioScreen.class, mc.field_1755);
        Main.press(GLFW.GLFW_KEY_H);
        mc.method_1507(null);
        Main.tick();
        // After the screen is closed, the next tick neither reopens the studio nor toggles the
        // hologram, because both presses were already used.
        assertNull(mc.field_1755, "the one press of B was used up");
        assertFalse(HologramManager.isActive(), "H went to the screen");
    }

    @Test
    void f2SavesTheFrameAsPng() throws IOException {
        startHologram();
        Main.run(1);
        // The screenshot is written at the press, with no tick in between.
        Main.press(GLFW.GLFW_KEY_F2);
        List<Path> shots;
        try (Stream<Path> files = Files.list(dir.resolve("screenshots"))) {
            shots = files.toList();
        }
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).toString().endsWith(".png"));
        // The PNG's pixels must match the last frame exactly, and the only output is the chat line
        // naming the file.
        assertArrayEquals(pixels(Main.lastFrame()), pixels(ImageIO.read(shots.get(0).toFile())));
        assertEquals(List.of("[CHAT] Saved screenshot as " + shots.get(0)), Main.output());
    }

    static int[] pixels(BufferedImage image) {
        // Returns the image's ARGB values row by row, using the width as the scan size.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
