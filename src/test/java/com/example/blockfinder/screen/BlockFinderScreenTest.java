/*
 * Drives the Palette Studio with simulated key presses, typing and clicks, and reads the screen's
 * private fields by reflection to check the outcome. Searching must sort results by colour
 * distance from the target, and an unknown name must keep the old target. The V eyedropper hands
 * over a looked-at block once and does nothing when the view meets air. A two-block palette built
 * from results must survive being saved under a name and read back after a new boot.
 */
package com.example.blockfinder.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.PaletteManager;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Palette Studio as the player opens and uses it (default layout, 640x360 GUI). */
class BlockFinderScreenTest {
    // Default layout: first result cell at (192, 40), palette chips from (14, 84), name box at
    // y 294, Save at y 314, wall preview from (192, 152).
    private static final int RESULT_X = 202;
    /**
     * The click point is 10 pixels into the first result cell at (192, 40), so it lands inside the
     * cell rather than on its edge. The second cell is clicked 20 pixels further right.
     */
    private static final int RESULT_Y = 50;

    @TempDir
    Path dir;

    /**
     * Presses C and runs one tick so the screen can open. Fails unless field_1755 then holds a
     * BlockFinderScreen, and returns it.
     */
    private BlockFinderScreen openWithC() {
        Main.press(GLFW.GLFW_KEY_C);
        Main.run(1);
        return assertInstanceOf(BlockFinderScreen.class, class_310.method_1551().field_1755);
    }

    /** A field of the screen (null for a static one), read as the screen holds it. */
    @SuppressWarnings("unchecked")
    private static <T> T field(BlockFinderScreen screen, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on BlockFinderScreen itself, not inherited
        // ones, and setAccessible lets private ones be read. For a static field the instance is
        // ignored, which is why null works. The cast to T is unchecked, so a wrong type fails only
        // where the caller uses the value.
        Field f = BlockFinderScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(screen);
    }

    private static class_2248 target() throws ReflectiveOperationException {
        // Reading lastTarget with a null instance works only because it is static. An instance
        // field would throw a NullPointerException here.
        return field(null, "lastTarget");
    }

    private static void clearSearch() {
        // Ten backspaces empty any query of up to ten characters, which covers the five-letter
        // names typed in these tests.
        for (int i = 0; i < 10; i++) Main.press(GLFW.GLFW_KEY_BACKSPACE);
    }

    @Test
    void cOpensTheStudioAndTypingABlockListsItsNearestColours() throws Exception {
        Main.boot("--gameDir", dir.toString());
        Main.run(1);
        BlockFinderScreen screen = openWithC();
        Main.type("stone");
        Main.run(1);
        // Typing a name sets the target after one tick, and that block heads its own result list.
        assertEquals(class_2246.field_10340, target());
        List<class_2248> results = field(screen, "results");
        assertEquals(class_2246.field_10340, results.get(0));
        Color stone = ColorAnalyzer.BLOCK_COLOR_CACHE.get(class_2246.field_10340);
        // Every neighbouring pair must be in non-decreasing distance from stone's cached colour,
        // which checks the order of the whole list.
        for (int i = 1; i < results.size(); i++) {
            assertTrue(ColorAnalyzer.distance(stone, ColorAnalyzer.BLOCK_COLOR_CACHE.get(results.get(i - 1)))
                    <= ColorAnalyzer.distance(stone, ColorAnalyzer.BLOCK_COLOR_CACHE.get(results.get(i))), "nearest in colour first");
        }
        assertTrue(results.contains(class_2246.field_10115), "andesite is among stone's neighbours");

        clearSearch();
        // The target is read after clearing, so the check below does not depend on what an empty
        // search box does to it.
        class_2248 before = target();
        Main.type("xyzzy");
        Main.run(1);
        assertTrue((boolean) field(screen, "noMatch"));
        assertEquals(before, target(), "an unknown name keeps the target");
    }

    @Test
    void theEyedropperHandsTheLookedAtBlockOverOnceAndIgnoresAir() throws Exception {
        // The player is placed facing the single oak plank block that --block puts in the world,
        // so V has a block to pick.
        Main.boot("--gameDir", dir.toString(), "--block", "0,65,2,minecraft:oak_planks", "--look", "0,0");
        Main.run(1);
        Main.press(GLFW.GLFW_KEY_V);
        Main.run(1);
        assertInstanceOf(BlockFinderScreen.class, class_310.method_1551().field_1755);
        assertEquals(class_2246.field_10161, target());
        // The override is back to null once the screen has opened, so the pick is consumed rather
        // than left for the next opening.
        assertNull(BlockFinderScreen.targetBlockOverride);
        assertTrue(Main.output().contains("[CHAT] Picked Oak Planks"), Main.output().toString());

        // Taken once: a later C keeps the last target, here the one searched for.
        Main.type("stone");
        // Escape closes the studio with no tick after typing. The reopened screen must still show
        // stone, not the planks that were picked earlier.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        openWithC();
        assertEquals(class_2246.field_10340, target());

        // This new boot has no --block, so the view meets only air. V must open no screen and post
        // no chat line.
        Main.boot("--gameDir", dir.toString(), "--look", "0,-90");
        Main.run(1);
        Main.press(GLFW.GLFW_KEY_V);
        Main.run(1);
        assertNull(class_310.method_1551().field_1755);
        assertTrue(Main.output().isEmpty(), Main.output().toString());
    }

    @Test
    void aPaletteBuiltFromTheResultsIsPreviewedSavedAndLoadedAgain() throws Exception {
        Main.boot("--gameDir", dir.toString());
        PaletteManager.loadPalettes();
        // WORKING_PALETTE is static and can be changed, so it is cleared here to keep blocks from
        // an earlier test out of the palette compared below.
        List<class_2248> working = field(null, "WORKING_PALETTE");
        working.clear();
        Main.run(1);
        BlockFinderScreen screen = openWithC();
        Main.type("red_wool");
        Main.run(1);
        // Clicking the first result and then the second adds the target and results.get(1) to the
        // working palette, in click order.
        Main.click(RESULT_X, RESULT_Y, 0);
        Main.run(1);
        // The wall is fingerprinted after the first block only, so a change after the second click
        // shows that the preview follows the palette.
        int wallBefore = hashOfWall();
        Main.click(RESULT_X + 20, RESULT_Y, 0);
        Main.run(1);
        // copyOf fixes the palette as built, because the working list can still change and it is
        // compared again after the restart.
        List<class_2248> palette = List.copyOf(working);
        List<class_2248> results = field(screen, "results");
        assertEquals(List.of(target(), results.get(1)), palette);
        assertNotEquals(wallBefore, hashOfWall(), "the wall shows the second block");

        // The points y 322 and 302 are 8 pixels below the tops of Save (314) and the name box
        // (294), so the clicks land inside them.
        Main.click(90, 322, 0);
        assertTrue(PaletteManager.getPalettes().isEmpty(), "no save without a name");
        Main.click(90, 302, 0);
        Main.type("Reds");
        Main.click(90, 322, 0);
        // The file exists straight after the click on Save, with no tick in between, so saving
        // writes it at once.
        assertTrue(Files.exists(dir.resolve("config/blockfinder/palettes.json")));

        // A restart reads the file again.
        Main.boot("--gameDir", dir.toString());
        PaletteManager.loadPalettes();
        // The reloaded palette equals the one built, block order included, and the only saved
        // palette is the active one.
        assertEquals(List.of(new PaletteManager.Palette("Reds", palette)), PaletteManager.getPalettes());
        assertEquals("Reds", PaletteManager.getActivePalette().name());
    }

    /** A fingerprint of the wall preview's pixels. */
    private static int hashOfWall() {
        // Samples every fourth pixel of the 256 by 96 area from (192, 152), which is 64 by 24, or
        // 1536 pixels. They are folded with the 31-multiplier scheme of String.hashCode, and an
        // int overflow simply wraps.
        int h = 0;
        for (int y = 152; y < 248; y += 4) {
            for (int x = 192; x < 448; x += 4) h = 31 * h + Main.lastFrame().getRGB(x, y);
        }
        return h;
    }
}
