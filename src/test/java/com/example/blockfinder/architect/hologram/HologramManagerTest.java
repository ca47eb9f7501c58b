/*
 * Drives holograms, direct building and world import end to end. Each test boots a fresh world
 * with command-line options and reaches features through key presses, studio buttons and clicks at
 * fixed offsets inside the open modal. It then checks HologramManager, WorldImportManager and
 * HologramHudConfig state alongside the chat, action-bar and sound lines in Main.output. Shared
 * static state matters: the studio canvas is a static field that canvas resets, hologram mode is
 * forced off after each boot, and the HUD config is reloaded for the new game directory. Some
 * input goes through the real X window with xdotool, so the per-tick key and button polls see held
 * keys, not just events.
 */
package com.example.blockfinder.architect.hologram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.ui.CadIconButton;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Holograms, direct build and world import as a player reaches them: keys, the studio's modals, the HUD. */
class HologramManagerTest {
    /**
     * JUnit gives each test its own game directory, so config files and world data from one test
     * do not reach another.
     */
    @TempDir
    Path dir;
    /**
     * The client from the most recent boot. Tests that boot twice see only the second one here.
     */
    class_310 mc;

    /** A fresh world with these options, holograms off and the HUD settings read from the new config dir. */
    private void boot(String... options) {
        List<String> args = new ArrayList<>(List.of("--gameDir", dir.toString()));
        args.addAll(List.of(options));
        mc = Main.boot(args.toArray(String[]::new));
        // toggleActive flips, so it is called only when active; after this every test starts with
        // holograms inactive.
        if (HologramManager.isActive()) HologramManager.toggleActive();
        // Rereads the HUD settings from the config directory under the new gameDir.
        HologramHudConfig.init();
    }

    static class_2680 state(String s) {
        try {
            // Parses block-state text such as minecraft:oak_stairs[facing=north] into a state. Any
            // failure is rethrown as IllegalArgumentException carrying the text.
            return class_2259.method_41957(class_7923.field_41175.method_46771(), s, false).comp_622();
        } catch (Exception e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    /**
     * Unlike StudioDriver.field, this looks only in the given class, not its superclasses. Every
     * reflective failure, a missing field included, becomes IllegalStateException.
     */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The studio's canvas, cleared to the given size. */
    static VoxelVolume canvas(int sx, int sy, int sz) {
        // resize keeps the same object, so callers holding an earlier reference to the canvas
        // still see what the studio and imports write into it.
        VoxelVolume v = (VoxelVolume) field(ArchitectStudioScreen.class, null, "volume");
        v.resize(sx, sy, sz);
        v.clear();
        return v;
    }

    /** B, then the studio's capsule button held in the named field (btnExportWorld, btnImportWorld). */
    private Object openModal(String button) {
        Main.press(GLFW.GLFW_KEY_B);
        // One run step opens the studio so field_1755 can be checked; a second run step after the
        // click lets the button open its modal.
        Main.run(1);
        ArchitectStudioScreen studio = assertInstanceOf(ArchitectStudioScreen.class, mc.field_1755);
        CadIconButton b = (CadIconButton) field(ArchitectStudioScreen.class, studio, button);
        Main.click(b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0, 0);
        Main.run(1);
        // activeModal is read from the studio instance. A null means the click opened no modal,
        // and the test stops here.
        Object modal = field(ArchitectStudioScreen.class, studio, "activeModal");
        assertNotNull(modal);
        return modal;
    }

    /** A click at a point of the modal, relative to its dialog corner. */
    private static void click(Object modal, int dx, int dy) {
        // Offsets are added to the dialogX and dialogY of the modal's own class, so the fixed
        // offsets in the tests follow the dialog wherever it is placed.
        Main.click((int) field(modal.getClass(), modal, "dialogX") + dx, (int) field(modal.getClass(), modal, "dialogY") + dy, 0);
        Main.run(1);
    }

    private static HologramManager.HologramProject project(String name, class_2338 anchor, int rot) {
        // A 3x1x1 row of stone. At rotation 0 with an anchor at (0,64,z), it covers x 0 to 2 on
        // that row, which the completion test counts against.
        VoxelVolume v = new VoxelVolume(3, 1, 1);
        for (int x = 0; x < 3; x++) v.setBlock(x, 0, 0, class_2246.field_10340.method_9564());
        HologramManager.addOrStartProject(name, anchor, v, HologramManager.DisplayMode.TRANSLUCENT, rot);
        // The focused project is returned as the one just added.
        return HologramManager.getFocusedProject();
    }

    private static void pressTicked(int key) {
        Main.press(key);
        // One game tick after the press, so the tick-time key handling acts on it.
        Main.tick();
    }

    /** Real X input to this game's window (xdotool), which the tick's GLFW key and button polls see too. */
    private static void x(String... command) {
        try {
            // xdotool lists the windows of this process by pid, and the first id in its
            // whitespace-separated output is used.
            Process find = new ProcessBuilder("xdotool", "search", "--pid", String.valueOf(ProcessHandle.current().pid())).start();
            String window = new String(find.getInputStream().readAllBytes()).trim().split("\\s+")[0];
            List<String> args = new ArrayList<>(List.of("xdotool", command[0], "--window", window));
            args.addAll(List.of(command).subList(1, command.length));
            // A non-zero exit fails at once; otherwise the input would just never reach the
            // window.
            assertEquals(0, new ProcessBuilder(args).start().waitFor());
            // The pause gives X time to deliver the event before two game steps poll it. keydown
            // and keyup are separate calls, so a key stays down across those steps.
            Thread.sleep(100);
            Main.run(2);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── Jobs ─────────────────────────────────────────────────────────────

    @Test
    void ghostTabLaunchesAndManagesProjectionsAndSavesHudSettings() throws IOException {
        // Positions of the later clicks are fixed offsets from the dialog corner, so the first
        // three clicks set the HUD before any projection exists.
        boot();
        canvas(4, 4, 4).setBlock(0, 0, 0, class_2246.field_10340.method_9564());
        Object modal = openModal("btnExportWorld");
        click(modal, 150, 72);   // HUD position
        click(modal, 290, 72);   // HUD style
        click(modal, 50, 72);    // HUD visible
        // The file already holds the new position while the modal is still open. init then rereads
        // it to show that all three settings survive a reload.
        assertTrue(Files.readString(dir.resolve("config/blockfinder-hologram-hud.json")).contains("BOTTOM_LEFT"));
        HologramHudConfig.init();
        assertEquals(HologramHudConfig.HudPosition.BOTTOM_LEFT, HologramHudConfig.getPosition());
        assertEquals(HologramHudConfig.HudStyle.COMPACT, HologramHudConfig.getStyle());
        assertFalse(HologramHudConfig.isHudVisible());

        click(modal, 150, 148);  // rotation 90
        click(modal, 150, 128);  // anchor from the player
        click(modal, 100, 234);  // launch
        assertNull(mc.field_1755, "the screen closed for the transform keys");
        HologramManager.HologramProject p = HologramManager.getFocusedProject();
        assertEquals("Projection 1", p.getName());
        // Anchoring from the player in a fresh world gives (0,64,0).
        assertEquals(new class_2338(0, 64, 0), p.getAnchorPos());
        assertEquals(90, p.getRotationDeg());
        assertTrue(HologramManager.isActive() && HologramManager.isTransformMode());
        assertTrue(Main.output().contains("[CHAT] Projection Projection 1 launched: arrows move it, R rotates, Enter locks it."));

        modal = openModal("btnExportWorld");
        click(modal, 100, 237);  // canvas to a new projection
        click(modal, 100, 234);  // launch
        modal = openModal("btnExportWorld");
        click(modal, 300, 95);   // row 1: hide
        // Hiding keeps the project in the list; only remove takes it out.
        assertFalse(HologramManager.getActiveProjects().get(0).isVisible());
        click(modal, 260, 95);   // row 1: focus
        // Row 1 on screen is index 0, since rows count from 1 and indices from 0.
        assertEquals(0, HologramManager.getFocusedIndex());
        click(modal, 330, 95);   // row 1: remove
        // After Projection 1 is removed, only the second launch, Projection 2, is left.
        assertEquals(List.of("Projection 2"), HologramManager.getActiveProjects().stream().map(HologramManager.HologramProject::getName).toList());
        click(modal, 280, 237);  // close all
        assertTrue(HologramManager.getActiveProjects().isEmpty());
    }

    @Test
    void hjgToggleHologramModeAndTransformWithTheirChatLines() {
        boot();
        project("P", new class_2338(0, 64, 2), 0);
        pressTicked(GLFW.GLFW_KEY_H);
        pressTicked(GLFW.GLFW_KEY_G);
        assertFalse(HologramManager.isTransformMode(), "G does nothing while the hologram is hidden");
        pressTicked(GLFW.GLFW_KEY_H);
        // J switches the display mode. The project was started TRANSLUCENT, so one press gives
        // Opaque, as getDisplayMode confirms after the chat check.
        pressTicked(GLFW.GLFW_KEY_J);
        pressTicked(GLFW.GLFW_KEY_G);
        assertTrue(HologramManager.isTransformMode());
        pressTicked(GLFW.GLFW_KEY_G);
        // Only chat lines are kept, in order, so the G pressed while hidden must have printed
        // nothing at all.
        assertEquals(List.of("[CHAT] Hologram hidden", "[CHAT] Hologram shown", "[CHAT] Hologram mode: Opaque",
                "[CHAT] Transform mode on: arrows move, R rotates, Enter locks, Esc cancels", "[CHAT] Transform mode off"),
                Main.output().stream().filter(l -> l.startsWith("[CHAT]")).toList());
        assertEquals(HologramManager.DisplayMode.OPAQUE, HologramManager.getDisplayMode());
    }

    @Test
    void transformKeysActOncePerPress() {
        // --look sets the view that the inline comments call facing south, with a block in sight
        // for N and the ghost block under the crosshair in the pick test.
        boot("--look", "0,30");
        project("P", new class_2338(0, 64, 2), 0);
        Main.press(GLFW.GLFW_KEY_G);
        Main.run(2);
        Main.press(GLFW.GLFW_KEY_UP);      // facing south: +Z
        Main.press(GLFW.GLFW_KEY_RIGHT);   // the player's right: west
        Main.press(GLFW.GLFW_KEY_PAGE_UP);
        Main.run(2);
        // Starting from (0,64,2), UP adds 1 to z, RIGHT takes 1 from x and PAGE_UP adds 1 to y.
        // Each acts once despite two run steps, giving (-1,65,3).
        assertEquals(new class_2338(-1, 65, 3), HologramManager.getAnchorPos());
        Main.press(GLFW.GLFW_KEY_R);
        Main.run(2);
        // One R press turns the rotation from 0 to 90.
        assertEquals(90, HologramManager.getRotationDeg());
        Main.press(GLFW.GLFW_KEY_N);       // on top of the grass block looked at
        // N has already acted without any run step, so it works on the key event itself.
        assertEquals(new class_2338(0, 64, 3), HologramManager.getAnchorPos());
        // A key held across ticks, from the window: the mixin acts on the press, the tick poll not again.
        x("keydown", "Up");
        x("keyup", "Up");
        class_2338 snapped = HologramManager.getAnchorPos();
        // One step of +z from (0,64,3). Had the tick poll also acted while the key was held, z
        // would be past 4.
        assertEquals(new class_2338(0, 64, 4), snapped);
        // Output is cleared so that only the lock press is checked for its action-bar line.
        Main.clearOutput();
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertFalse(HologramManager.isTransformMode());
        assertTrue(Main.output().contains("[ACTION BAR] Hologram locked at 0, 64, 4"));

        pressTicked(GLFW.GLFW_KEY_G);
        // Esc that closes a screen and is still held on the next ticks leaves the placement alone.
        pressTicked(GLFW.GLFW_KEY_C);
        x("keydown", "Escape");
        x("keyup", "Escape");
        assertNull(mc.field_1755);
        assertTrue(HologramManager.isTransformMode());
        // DOWN and R are applied, then Esc ends transform mode and restores the anchor and
        // rotation held when it began, as the asserts below show.
        Main.press(GLFW.GLFW_KEY_DOWN);
        Main.press(GLFW.GLFW_KEY_R);
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.field_1755, "Esc did not reach the game's pause handling");
        assertEquals(snapped, HologramManager.getAnchorPos());
        assertEquals(90, HologramManager.getRotationDeg());
        assertFalse(HologramManager.isTransformMode());
    }

    @Test
    void completionCountsCorrectWrongAndMissingCellsOnTheHudAndCelebrates() {
        // Stone at (0,64,5) matches the project, oak planks at (1,64,5) is wrong, and (2,64,5) is
        // empty. That gives 1 correct, 1 wrong and 3 in total.
        boot("--block", "0,64,5,minecraft:stone", "--block", "1,64,5,minecraft:oak_planks");
        HologramManager.HologramProject p = project("Wall", new class_2338(0, 64, 5), 0);
        // One run step lets the counts be computed before they are read.
        Main.run(1);
        assertEquals(1, p.getCompletedCount());
        assertEquals(1, p.getWrongCount());
        assertEquals(3, p.getTotalBlockCount());
        assertEquals(Set.of(new class_2338(1, 64, 5)), HologramManager.getAllWrongVoxelPositions());
        List<String> text = new ArrayList<>();
        // An anonymous class_332 on the last frame records every string passed to method_51433,
        // then draws it as usual.
        class_332 recording = new class_332(Main.lastFrame()) {
            @Override
            public int method_51433(class_327 font, String s, int x, int y, int color, boolean shadow) {
                text.add(s);
                return super.method_51433(font, s, x, y, color, shadow);
            }
        };
        // Calls the registered HUD callbacks directly, with a lambda that returns 0f, so the text
        // is captured without waiting for a frame.
        HudRenderCallback.EVENT.invoker().onHudRender(recording, ignoreFreeze -> 0f);
        // 1 of 3 correct shows as 33%. The text list goes into the failure message.
        assertTrue(text.stream().anyMatch(s -> s.startsWith("1/3 (33%)")), String.join(" | ", text));
        assertTrue(text.contains("⚠ 1 wrong blocks"));

        // Stone is written into the wrong cell and the missing cell, so all three cells of the row
        // now match.
        mc.field_1687.method_8652(new class_2338(1, 64, 5), class_2246.field_10340.method_9564(), 3);
        mc.field_1687.method_8652(new class_2338(2, 64, 5), class_2246.field_10340.method_9564(), 3);
        Main.clearOutput();
        // Twenty run steps give the completion check time to see the change, reach 100% and
        // announce it.
        Main.run(20);
        assertEquals(100f, p.getProgressPercentage());
        assertTrue(p.isCelebrationActive(mc.field_1687.method_8510()));
        assertTrue(Main.output().contains("[CHAT] 🎉 Wall is complete!"));
    }

    @Test
    void middleClickPickTakesTheGhostBlockInCreativeAndSurvival() {
        boot("--look", "0,30");
        project("P", new class_2338(0, 64, 2), 0);
        Main.run(1);
        // One run step targets the ghost block at (0,64,2) from the view set at boot.
        assertEquals(new class_2338(0, 64, 2), HologramManager.getTargetedGhostBlock().worldPos);
        // The middle button goes through X, so the tick's button poll sees it held.
        x("mousedown", "2");
        x("mouseup", "2");
        assertEquals(class_2246.field_10340.method_8389(), mc.field_1724.method_31548().method_7391().method_7909());

        // A second boot, in survival, with dirt given before stone. The pick must now bring the
        // existing stone forward instead of creating it.
        boot("--look", "0,30", "--survival", "--give", "minecraft:dirt*576", "--give", "minecraft:stone*5");
        project("P", new class_2338(0, 64, 2), 0);
        Main.run(1);
        x("mousedown", "2");
        x("mouseup", "2");
        assertEquals(class_2246.field_10340.method_8389(), mc.field_1724.method_31548().method_7391().method_7909(), "swapped in from the inventory");
        // Picking moves the stone without changing its total of 5.
        assertEquals(5, HologramManager.countBlockInInventory(mc.field_1724, class_2246.field_10340));
        mc.field_1724.method_31548().method_5448();
        Main.clearOutput();
        HologramManager.tryPickGhostBlock(mc);
        // With the inventory emptied by method_5448, the pick only gives a sound and an action-bar
        // line.
        assertEquals(List.of("[SOUND] minecraft:block.dispenser.dispense 0.6 0.6", "[ACTION BAR] No Stone in your inventory"), Main.output());
    }

    @Test
    void directBuildAndLivePreviewPlaceTheRotatedCanvas() {
        boot();
        VoxelVolume c = canvas(4, 4, 4);
        // North-facing stairs at (0,0,0) and stone at (0,0,1) show both how positions turn and how
        // facings turn.
        c.setBlock(0, 0, 0, state("minecraft:oak_stairs[facing=north]"));
        c.setBlock(0, 0, 1, class_2246.field_10340.method_9564());
        Object modal = openModal("btnExportWorld");
        click(modal, 150, 148);  // Ghost tab rotation: 90
        click(modal, 130, 30);   // Direct Build tab
        click(modal, 150, 104);  // anchor from the player (0, 64, 0)
        click(modal, 250, 225);  // Direct Build Now
        Main.run(1);
        // At rotation 90 on the 4-deep canvas, cell (0,0,0) lands at (3,64,0) and its north-facing
        // stairs face east. Cell (0,0,1) lands at (2,64,0).
        assertEquals(state("minecraft:oak_stairs[facing=east]"), mc.field_1687.method_8320(new class_2338(3, 64, 0)));
        assertEquals(class_2246.field_10340, mc.field_1687.method_8320(new class_2338(2, 64, 0)).method_26204());

        modal = openModal("btnExportWorld");
        click(modal, 130, 30);
        click(modal, 100, 225);  // Live Preview
        // Live Preview does not build at once: it leaves a pending build in transform mode, so the
        // keys can place it first.
        assertTrue(HologramManager.isBuildPending() && HologramManager.isTransformMode());
        Main.press(GLFW.GLFW_KEY_UP);
        Main.press(GLFW.GLFW_KEY_ENTER);
        Main.run(1);
        assertFalse(HologramManager.isBuildPending());
        // This time the build is unrotated and shifted one step in z by UP, so (0,0,0) lands at
        // (0,64,1) and (0,0,1) at (0,64,2).
        assertEquals(state("minecraft:oak_stairs[facing=north]"), mc.field_1687.method_8320(new class_2338(0, 64, 1)));
        assertEquals(class_2246.field_10340, mc.field_1687.method_8320(new class_2338(0, 64, 2)).method_26204());

        modal = openModal("btnExportWorld");
        click(modal, 130, 30);
        click(modal, 100, 225);
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        Main.run(1);
        // Esc drops the pending preview: nothing is built, and holograms end inactive.
        assertFalse(HologramManager.isBuildPending() || HologramManager.isActive());
        assertTrue(mc.field_1687.method_8320(new class_2338(0, 64, 0)).method_26215(), "the dropped preview built nothing");
    }

    @Test
    void withoutTheServerReceiverBothBuildButtonsRefuseAndSendNothing() throws IOException {
        // The test name says this server lacks the Block Finder receiver, so both build buttons
        // must refuse before sending anything.
        boot("--vanilla-server");
        canvas(4, 4, 4).setBlock(0, 0, 0, class_2246.field_10340.method_9564());
        Object modal = openModal("btnExportWorld");
        click(modal, 130, 30);
        click(modal, 100, 225);
        assertFalse(HologramManager.isBuildPending());
        assertEquals("The server needs Block Finder installed to build", field(modal.getClass(), modal, "statusMessage"));
        click(modal, 250, 225);
        assertEquals("The server needs Block Finder installed to build", field(modal.getClass(), modal, "statusMessage"));
        Main.run(1);
        mc.field_1687.saveNonAir(dir.resolve("world.txt"));
        // The saved listing is empty, so neither refused build placed a block.
        assertEquals("", Files.readString(dir.resolve("world.txt")));
    }

    @Test
    void worldImportAdjustsTheBoxImportsAndCancelsAndDirectImportUndoes() {
        boot("--block", "2,64,2,minecraft:stone", "--block", "3,64,2,minecraft:oak_planks");
        canvas(4, 4, 4);
        Object modal = openModal("btnImportWorld");
        click(modal, 150, 154);  // Adjust in world
        assertTrue(WorldImportManager.isActive());
        assertNull(mc.field_1755);
        // RIGHT then LEFT return the anchor to where it began. Shift+UP grows the box in z from 4
        // to 5, and R turns it by 90, as the asserts and the rotation note below confirm.
        Main.press(GLFW.GLFW_KEY_RIGHT);
        Main.press(GLFW.GLFW_KEY_LEFT);
        Main.press(GLFW.GLFW_KEY_UP, GLFW.GLFW_MOD_SHIFT);
        Main.press(GLFW.GLFW_KEY_R);
        Main.run(1);
        assertEquals(new class_2338(0, 64, 0), WorldImportManager.getAnchorPos());
        assertEquals(5, WorldImportManager.getSizeZ());
        // Only the stone at (2,64,2) and the planks at (3,64,2) are non-air inside the box.
        assertEquals(2, WorldImportManager.getCachedNonAirCount());
        Main.press(GLFW.GLFW_KEY_ENTER);
        // Enter imports and reopens the studio at once, with no run step.
        assertInstanceOf(ArchitectStudioScreen.class, mc.field_1755);
        VoxelVolume c = (VoxelVolume) field(ArchitectStudioScreen.class, null, "volume");
        // The canvas x size becomes 5, which is the box's z size after the quarter turn.
        assertEquals(5, c.getSizeX());
        // Rotated 90°: box cell (x, z) lands at (sizeZ-1-z, x).
        assertEquals(class_2246.field_10340, c.getBlock(2, 0, 2).method_26204());
        // Stone at box (2,2) goes to (5-1-2, 2) = (2,2), and planks at box (3,2) go to (2,3).
        assertEquals(class_2246.field_10161, c.getBlock(2, 0, 3).method_26204());

        // Leaving the studio with method_1507(null) lets the next B open it again.
        mc.method_1507(null);
        modal = openModal("btnImportWorld");
        click(modal, 150, 154);
        // Esc ends adjust mode without importing anything.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(WorldImportManager.isActive());
        assertNull(mc.field_1755, "cancel stays in the world");

        canvas(4, 4, 4);
        modal = openModal("btnImportWorld");
        click(modal, 50, 176);   // Import into the open studio
        // Imported unrotated this time into the same canvas object c, so the stone at world
        // (2,64,2) lands on (2,0,2).
        assertEquals(class_2246.field_10340, c.getBlock(2, 0, 2).method_26204());
        // Ctrl is held as a key and also sent as the modifier on Z, so the studio sees an undo.
        Main.key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_PRESS, 0);
        Main.press(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        Main.key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_RELEASE, 0);
        Main.run(1);
        // A single undo empties the canvas, so the whole import was recorded as one step.
        assertEquals(0, c.getVoxelCount());
    }

    @Test
    void leavingTheWorldClearsProjectsPreviewAndImport() {
        boot();
        project("P", new class_2338(0, 64, 2), 0);
        VoxelVolume v = canvas(2, 2, 2);
        v.setBlock(0, 0, 0, class_2246.field_10340.method_9564());
        // Every kind of world-bound state is started at once: a project, an import adjust box and
        // a pending preview build.
        WorldImportManager.startAdjustMode(new class_2338(0, 64, 0), 4, 4, 4, 0, true, true, v, null);
        HologramManager.startPreviewBuild(new class_2338(0, 64, 0), v, 0);
        Main.run(1);
        // Booting again leaves the first world, and none of its projects, preview, transform or
        // import state may survive.
        boot();
        assertTrue(HologramManager.getActiveProjects().isEmpty());
        assertFalse(HologramManager.isBuildPending() || HologramManager.isTransformMode() || WorldImportManager.isActive());
        assertNull(HologramManager.getFocusedProject());
    }

    // ── Rules ────────────────────────────────────────────────────────────

    @Test
    void rotatedOffsetsTurnPositionsTheWayRotatedStatesTurnFacings() {
        // No world is booted; only offsets and block states are computed.
        class_2680 south = state("minecraft:oak_stairs[facing=south]");
        for (int rot : new int[]{0, 90, 180, 270}) {
            // Cells (1,0,1) and (1,0,2) are one step apart in +z within a 3-wide, 4-deep
            // footprint, the same direction as facing=south. After each rotation, their difference
            // must equal the x and z step of the rotated facing.
            class_2338 a = HologramManager.getRotatedOffset(1, 0, 1, 3, 4, rot);
            class_2338 b = HologramManager.getRotatedOffset(1, 0, 2, 3, 4, rot);
            class_2350 f = HologramManager.rotateBlockState(south, rot).method_11654(class_2741.field_12481);
            assertEquals(new class_2338(f.method_10148(), 0, f.method_10165()), b.method_10059(a), "rot " + rot);
            // Quarter turns swap width and depth, so the 3x4 footprint becomes 4x3 at 90 and 270.
            int boundX = rot % 180 == 0 ? 3 : 4, boundZ = rot % 180 == 0 ? 4 : 3;
            class_2338 far = HologramManager.getRotatedOffset(2, 0, 3, 3, 4, rot);
            class_2338 near = HologramManager.getRotatedOffset(0, 0, 0, 3, 4, rot);
            // One of the opposite corners (0,0,0) and (2,0,3) must reach the last column and the
            // last row of the rotated footprint.
            assertEquals(boundX - 1, Math.max(far.method_10263(), near.method_10263()), "rot " + rot);
            assertEquals(boundZ - 1, Math.max(far.method_10260(), near.method_10260()), "rot " + rot);
        }
    }

    @Test
    void nudgeMovesRelativeToEachFacing() {
        boot();
        project("P", new class_2338(0, 64, 0), 0);
        for (class_2350 f : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}) {
            class_2338 start = HologramManager.getAnchorPos();
            HologramManager.nudgeRelative(f, 1, 0);
            assertEquals(start.method_10069(f.method_10148(), 0, f.method_10165()), HologramManager.getAnchorPos(), f + " forward");
            class_2350 right = f.method_10170();
            // -1 forward cancels the step just taken, and 1 sideways moves toward method_10170 of
            // the facing. The net result is one step to that side of the start, and the next
            // facing begins from there.
            HologramManager.nudgeRelative(f, -1, 1);
            assertEquals(start.method_10069(right.method_10148(), 0, right.method_10165()), HologramManager.getAnchorPos(), f + " right");
        }
    }

    @Test
    void focusCyclesWithWrapAroundAndFollowsRemoval() {
        boot();
        project("A", new class_2338(0, 64, 0), 0);
        project("B", new class_2338(4, 64, 0), 0);
        project("C", new class_2338(8, 64, 0), 0);
        // C, added last, is focused at index 2. Shift+PAGE_DOWN wraps forward to 0, and
        // Shift+PAGE_UP then wraps back to 2.
        Main.press(GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_MOD_SHIFT);
        assertEquals(0, HologramManager.getFocusedIndex());
        Main.press(GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_MOD_SHIFT);
        assertEquals(2, HologramManager.getFocusedIndex());
        assertTrue(Main.output().contains("[ACTION BAR] Focused: C (3/3)"));
        // Removing index 0 while C is focused keeps C in focus, now at index 1. Removing that one
        // moves focus to B, the only one left.
        HologramManager.removeProject(0);
        assertEquals("C", HologramManager.getFocusedProject().getName());
        HologramManager.removeProject(1);
        assertEquals("B", HologramManager.getFocusedProject().getName());
    }
}
