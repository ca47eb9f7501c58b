/*
 * Drives the Architect Studio end to end through Main's simulated keys, mouse, scrolls and ticks
 * plus StudioDriver helpers, then checks the volume, selection, undo history, dock, weights and
 * private screen fields. Each test opens a studio in its own temporary directory, so files such as
 * the autosave land there. Coordinates given to clickAt and hover are place positions: y 1 over a
 * voxel at y 0 aims at that voxel's top. Static state, such as block weights and mute, is shared
 * with other tests in the same run.
 */
package com.example.blockfinder.architect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.ConfirmationModal;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The studio jobs, each done as a player does them: key B, then mouse and keys in the open studio. */
class ArchitectStudioScreenTest {
    @TempDir
    Path dir;

    @Test
    void theCanvasOutlivesClosingAndIsAutoSaved() {
        StudioDriver s = StudioDriver.open(dir);
        s.clickAt(8, 0, 8, 0);
        assertFalse(s.volume().getBlock(8, 0, 8).method_26215());

        // Escape closes the studio outright, leaving no screen, and that close writes
        // autosave.txt.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(class_310.method_1551().field_1755);
        Path autosave = dir.resolve("blockfinder/architect/projects/autosave.txt");
        assertTrue(Files.exists(autosave));

        // B opens a new ArchitectStudioScreen instance, and after one Main.run step the voxel
        // placed before closing is still there.
        Main.press(GLFW.GLFW_KEY_B);
        Main.run(1);
        assertNotSame(s.screen, assertInstanceOf(ArchitectStudioScreen.class, class_310.method_1551().field_1755));
        assertFalse(s.volume().getBlock(8, 0, 8).method_26215());

        // With the file deleted and no close, 1201 ticks are enough for the periodic save to write
        // it again.
        autosave.toFile().delete();
        for (int i = 0; i < 1201; i++) Main.tick();
        assertTrue(Files.exists(autosave));
    }

    @Test
    void hoveringFindsTheFloorCellThenTheVoxelFace() {
        StudioDriver s = StudioDriver.open(dir);
        s.hover(3, 0, 5);
        VoxelHitResult floor = s.hit();
        // With nothing built, the hover ends on the floor grid, and the place position is the
        // hovered cell itself.
        assertEquals(VoxelHitResult.HitType.FLOOR, floor.type);
        assertEquals(List.of(3, 0, 5), List.of(floor.placeX, floor.placeY, floor.placeZ));

        s.clickAt(3, 0, 5, 0);
        s.hover(3, 1, 5);
        VoxelHitResult top = s.hit();
        // Hovering one cell above the new voxel hits the voxel itself on face field_11036, and the
        // place position is the cell beyond that face.
        assertEquals(VoxelHitResult.HitType.VOXEL, top.type);
        assertEquals(List.of(3, 0, 5), List.of(top.hitX, top.hitY, top.hitZ));
        assertSame(class_2350.field_11036, top.hitFace);
        assertEquals(List.of(3, 1, 5), List.of(top.placeX, top.placeY, top.placeZ));
    }

    @Test
    void undoAndRedoByButtonsAndKeys() {
        StudioDriver s = StudioDriver.open(dir);
        s.clickAt(2, 0, 2, 0);
        s.clickAt(4, 0, 4, 0);
        // The counts trace the chain: 2 voxels, button undo to 1, Ctrl+Z to 0, ctrl with true
        // redoes to 1, Ctrl+Y redoes to 2.
        s.button("btnUndo", 0);
        assertEquals(1, s.volume().getVoxelCount());
        StudioDriver.ctrl(GLFW.GLFW_KEY_Z, false);
        assertEquals(0, s.volume().getVoxelCount());
        StudioDriver.ctrl(GLFW.GLFW_KEY_Z, true);
        assertEquals(1, s.volume().getVoxelCount());
        StudioDriver.ctrl(GLFW.GLFW_KEY_Y, false);
        assertEquals(2, s.volume().getVoxelCount());

        // A new edit after an undo ends the redo chain.
        s.button("btnUndo", 0);
        // After undoing 4,0,4 and placing 6,0,6, the volume holds 2,0,2 and 6,0,6; the redo button
        // brings nothing back.
        s.clickAt(6, 0, 6, 0);
        s.button("btnRedo", 0);
        assertTrue(s.volume().getBlock(4, 0, 4).method_26215());
        assertEquals(2, s.volume().getVoxelCount());
    }

    @Test
    void clearingAndShrinkingAskFirst() {
        StudioDriver s = StudioDriver.open(dir);
        s.clickAt(1, 0, 1, 0);
        s.button("btnClear", 0);
        assertInstanceOf(ConfirmationModal.class, s.get("activeModal"));
        // Escape dismisses the confirmation and keeps the voxel; Enter confirms the clear, and
        // Ctrl+Z restores it, so the clear is undoable.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(s.get("activeModal"));
        assertEquals(1, s.volume().getVoxelCount());
        s.button("btnClear", 0);
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertEquals(0, s.volume().getVoxelCount());
        StudioDriver.ctrl(GLFW.GLFW_KEY_Z, false);
        assertEquals(1, s.volume().getVoxelCount());

        // btnDim steps the size to 24, then 32, then back to 16, and only that shrink asks.
        // Afterwards 1,0,1 survives, 20,0,20 is outside 16 and gone, and the undo history is
        // empty.
        s.button("btnDim", 0);
        assertEquals(24, s.volume().getSizeX());
        s.clickAt(20, 0, 20, 0);
        s.button("btnDim", 0);
        assertEquals(32, s.volume().getSizeX());
        s.button("btnDim", 0);
        assertInstanceOf(ConfirmationModal.class, s.get("activeModal"));
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertEquals(16, s.volume().getSizeX());
        assertEquals(1, s.volume().getVoxelCount());
        assertNull(s.history().peekUndoName());
    }

    @Test
    void displayToggleElevationSlicerMuteAndZen() {
        StudioDriver s = StudioDriver.open(dir);
        // Each button flips its flag, and O toggles the same blockWireframe flag as its button.
        s.button("btnGrid", 0);
        assertEquals(false, s.get("showGrid"));
        s.button("btnBlockWireframe", 0);
        assertEquals(true, s.get("blockWireframe"));
        Main.press(GLFW.GLFW_KEY_O);
        assertEquals(false, s.get("blockWireframe"));

        // Two left clicks and one right click on btnGridY end at elevation 1; PAGE_UP then raises
        // it by one.
        s.button("btnGridY", 0);
        s.button("btnGridY", 0);
        s.button("btnGridY", 1);
        assertEquals(1, (int) s.get("gridElevationY"));
        Main.press(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(2, (int) s.get("gridElevationY"));
        // At elevation 2 the floor hit places at y 2, not y 0.
        s.hover(5, 2, 5);
        assertEquals(List.of(5, 2, 5), List.of(s.hit().placeX, s.hit().placeY, s.hit().placeZ));

        // Backslash sets activeLayerY to 2, the grid elevation at that moment; ] moves it up one,
        // and Alt with a scroll of -1 moves it down one.
        Main.press(GLFW.GLFW_KEY_BACKSLASH);
        assertEquals(2, (int) s.get("activeLayerY"));
        Main.press(GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals(3, (int) s.get("activeLayerY"));
        Main.key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_PRESS, 0);
        Main.scroll(320, 150, -1);
        Main.key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_RELEASE, 0);
        assertEquals(2, (int) s.get("activeLayerY"));

        // While muted, [ adds no output line at all; once unmuted, the same key logs the button
        // click sound.
        s.button("btnMute", 0);
        assertTrue(StudioSoundEngine.isMuted());
        Main.clearOutput();
        Main.press(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertTrue(Main.output().isEmpty());
        s.button("btnMute", 0);
        Main.press(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertTrue(Main.output().stream().anyMatch(l -> l.startsWith("[SOUND] minecraft:ui.button.click")));

        // Escape in zen mode only leaves zen mode; unlike the earlier Escape, the studio stays the
        // current screen.
        Main.press(GLFW.GLFW_KEY_H);
        assertEquals(true, s.get("zenMode"));
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(false, s.get("zenMode"));
        assertSame(s.screen, class_310.method_1551().field_1755);
    }

    @Test
    void cameraOrbitsPansZoomsAndSnapsBack() throws InterruptedException {
        StudioDriver s = StudioDriver.open(dir);
        float yaw = s.get("dioramaYaw");
        // A 40 px drag with button 1 adds 30 to dioramaYaw, 0.75 per pixel; the Alt and
        // left-button drag below adds the same 30.
        Main.drag(300, 150, 340, 150, 1);
        assertEquals(yaw + 30f, (float) s.get("dioramaYaw"), 0.01f);
        // Alt with the left button orbits too.
        Main.key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_PRESS, 0);
        Main.drag(300, 150, 340, 150, 0);
        Main.key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_RELEASE, GLFW.GLFW_MOD_ALT);
        assertEquals(yaw + 60f, (float) s.get("dioramaYaw"), 0.01f);
        float panX = s.get("dioramaPanX");
        // A 20 px drag with button 2 pans by 20, one unit per pixel.
        Main.drag(300, 150, 320, 150, 2);
        assertEquals(panX + 20f, (float) s.get("dioramaPanX"), 0.01f);
        // One scroll step of +1 leaves the zoom at 1.12.
        Main.scroll(320, 150, 1);
        assertEquals(1.12f, (float) s.get("dioramaZoom"), 0.001f);

        // The centre of the view cube (top right) glides back to the isometric view.
        Main.click(s.screen.field_22789 - 41 + 18, 25 + 18, 0);
        Thread.sleep(250);
        Main.run(1);
        assertEquals(-45f, (float) s.get("dioramaYaw"), 0.01f);
        assertEquals(1f, (float) s.get("dioramaZoom"), 0.001f);
    }

    @Test
    void buildingWithToolsAndTheirFlyout() {
        StudioDriver s = StudioDriver.open(dir);
        VoxelVolume v = s.volume();
        // L picks the tool recorded as "Line Draw"; clicks at x 0 and x 4 fill the five cells from
        // 0 to 4 inclusive.
        Main.press(GLFW.GLFW_KEY_L);
        s.clickAt(0, 0, 0, 0);
        s.clickAt(4, 0, 0, 0);
        assertEquals("Line Draw", s.history().peekUndoName());
        assertEquals(5, v.getVoxelCount());

        // The box footprint from 6,0,6 to 8,0,8 is 3 by 3. After the two E presses, the click on
        // 8,0,8's screen point fills 27 voxels, three layers, for 32 in all.
        Main.press(GLFW.GLFW_KEY_F);
        s.clickAt(6, 0, 6, 0);
        s.clickAt(8, 0, 8, 0);
        Main.press(GLFW.GLFW_KEY_E);
        Main.press(GLFW.GLFW_KEY_E);
        Main.click(s.point(8, 0, 8)[0], s.point(8, 0, 8)[1], 0);
        assertEquals("Box Fill", s.history().peekUndoName());
        assertEquals(5 + 27, v.getVoxelCount());
        // Ctrl+A takes every voxel, the box's enclosed centre too.
        Main.press(GLFW.GLFW_KEY_V);
        StudioDriver.ctrl(GLFW.GLFW_KEY_A, false);
        assertEquals(5 + 27, s.selection().getSelectionCount());

        // The eraser click at place position 8,3,8 removes the voxel under it, the box's top at
        // 8,2,8.
        s.tool(VoxelTool.ERASER, 0);
        s.clickAt(8, 3, 8, 0);
        assertTrue(v.getBlock(8, 2, 8).method_26215());
        // A right click erases too, with any tool.
        Main.press(GLFW.GLFW_KEY_P);
        s.clickAt(0, 1, 0, 1);
        assertTrue(v.getBlock(0, 0, 0).method_26215());
        assertEquals("Quick Erase", s.history().peekUndoName());

        // Right-click on the spray button opens its mode flyout; the second row picks BOX.
        s.tool(VoxelTool.SPRAY, 1);
        ToolFlyoutMenu flyout = s.get("flyoutMenu");
        assertTrue(flyout.isOpen());
        Map<VoxelTool, CadIconButton> buttons = s.get("toolButtonMap");
        CadIconButton spray = buttons.get(VoxelTool.SPRAY);
        // The click lands 20 px right of the spray button's right edge and 13 + 13 + 6 below its
        // top; choosing a row also closes the flyout.
        Main.click(spray.method_46426() + spray.method_25368() + 20, spray.method_46427() + 13 + 13 + 6, 0);
        assertFalse(flyout.isOpen());
        assertEquals(ToolManager.SprayMode.BOX, s.tools().getSprayMode());
    }

    @Test
    void selectingMovingAndDeletingVoxels() {
        StudioDriver s = StudioDriver.open(dir);
        s.clickAt(3, 0, 3, 0);
        s.clickAt(4, 0, 3, 0);
        Main.press(GLFW.GLFW_KEY_V);
        // A 3D marquee dragged from one voxel to the other takes both.
        double[] from = s.hover(3, 1, 3);
        Main.mouseDown(from[0], from[1], 0);
        double[] to = s.hover(4, 1, 3);
        Main.mouseUp(to[0], to[1], 0);
        assertEquals(2, s.selection().getSelectionCount());
        // Escape empties the selection without closing the studio, and Ctrl+A takes both voxels
        // again.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(0, s.selection().getSelectionCount());
        StudioDriver.ctrl(GLFW.GLFW_KEY_A, false);
        assertEquals(2, s.selection().getSelectionCount());
        // RIGHT shifts the selection one cell along +x, from 3 and 4 to 4 and 5; Enter commits, so
        // 3,0,3 is empty, 5,0,3 is filled, and the history names the move.
        Main.press(GLFW.GLFW_KEY_RIGHT);
        Main.press(GLFW.GLFW_KEY_ENTER);
        VoxelVolume v = s.volume();
        assertTrue(v.getBlock(3, 0, 3).method_26215());
        assertFalse(v.getBlock(5, 0, 3).method_26215());
        assertEquals("CAD Commit Move", s.history().peekUndoName());

        // A Shift marquee, 3D or on screen, started while the selection is moved places it first.
        for (CadSelectionManager.SelectMode mode : List.of(CadSelectionManager.SelectMode.BOX_3D, CadSelectionManager.SelectMode.XRAY_2D)) {
            s.selection().setSelectMode(mode);
            Main.press(GLFW.GLFW_KEY_RIGHT);
            Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS, 0);
            from = s.hover(10, 0, 10);
            Main.drag(from[0], from[1], from[0] + 20, from[1] + 20, 0);
            Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE, GLFW.GLFW_MOD_SHIFT);
            assertEquals(2, v.getVoxelCount());
            assertEquals(2, s.selection().getSelectionCount());
        }
        assertFalse(v.getBlock(7, 0, 3).method_26215());

        // Delete removes every selected voxel, here both, as a single history entry.
        Main.press(GLFW.GLFW_KEY_DELETE);
        assertEquals(0, v.getVoxelCount());
        assertEquals("CAD Delete Selected", s.history().peekUndoName());
    }

    @Test
    void flippingAndRotatingTurnFacingsWithPositions() throws Exception {
        StudioDriver s = StudioDriver.open(dir);
        VoxelVolume v = s.volume();
        String stairs = "minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]";
        // Three class_2246.field_10340 blocks run along x 2 to 4 at z 2, with the east-facing
        // stairs above the x 2 end.
        for (int x = 2; x <= 4; x++) v.setBlock(x, 0, 2, class_2246.field_10340.method_9564());
        v.setBlock(2, 1, 2, class_2259.method_41957(class_7923.field_41175.method_46771(), stairs, false).comp_622());
        Main.press(GLFW.GLFW_KEY_V);

        // The X flip mirrors east and west; the Z flip leaves them and mirrors north and south only.
        StudioDriver.ctrl(GLFW.GLFW_KEY_A, false);
        // The X flip mirrors within the selection's bounds x 2 to 4, so x becomes 6 - x: the
        // stairs move from 2 to 4 and face west.
        s.selection().flip(class_2350.class_2351.field_11048, v);
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertEquals(stairs.replace("east", "west"), class_2259.method_9685(v.getBlock(4, 1, 2)));
        StudioDriver.ctrl(GLFW.GLFW_KEY_A, false);
        // The selection spans only z 2, so the Z flip moves nothing and the west facing stays.
        s.selection().flip(class_2350.class_2351.field_11051, v);
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertEquals(stairs.replace("east", "west"), class_2259.method_9685(v.getBlock(4, 1, 2)));

        // R turns one step clockwise seen from above: the row's east end goes south, and the stair
        // that faced west along the row faces north along it.
        StudioDriver.ctrl(GLFW.GLFW_KEY_A, false);
        // The turn pivots on the bounds' centre x 3, z 2: the row x 2..4 at z 2 becomes z 1..3 at
        // x 3, and the stairs at 4,1,2 land on 3,1,3.
        Main.press(GLFW.GLFW_KEY_R);
        Main.press(GLFW.GLFW_KEY_ENTER);
        for (int z = 1; z <= 3; z++) assertSame(class_2246.field_10340, v.getBlock(3, 0, z).method_26204());
        assertEquals(stairs.replace("east", "north"), class_2259.method_9685(v.getBlock(3, 1, 3)));
    }

    @Test
    void theDockPicksBlocksWeightsThemAndSamplesTheCanvas() {
        StudioDriver s = StudioDriver.open(dir);
        PaletteManager.loadPalettes();
        List<class_2248> greys = List.of(class_2246.field_10340, class_2246.field_10445);
        // Greys lists field_10340 first and field_10445 second; key 2 and the click at 250,189
        // make slot index 1 active, and placing uses the first block.
        PaletteManager.savePalette("Greys", greys);
        Main.press(GLFW.GLFW_KEY_2);
        Main.run(1);
        Main.click(250, 189, 0);
        MultiPaletteDock dock = s.dock();
        assertEquals(1, dock.getActiveSlotIndex());
        s.clickAt(5, 0, 5, 0);
        assertSame(class_2246.field_10340, s.volume().getBlock(5, 0, 5).method_26204());

        // The chip point comes from the dock's private strip fields plus 10 px; a scroll of -1
        // over it moves slot 1's selection to Greys' second block.
        int chipX = (int) StudioDriver.field(MultiPaletteDock.class, dock, "stripClipLeft") + 10;
        int chipY = (int) StudioDriver.field(MultiPaletteDock.class, dock, "stripChipY") + 10;
        Main.scroll(chipX, chipY, -1);
        assertSame(class_2246.field_10445, dock.getSlot(1).getSelectedBlock());
        // A right click on the chip raises field_10340's weight from 1 to 2, even though the slot
        // now selects field_10445; a Shift scroll of -1 lowers it back to 1.
        Main.click(chipX, chipY, 1);
        assertEquals(2, WorldEditExporter.getWeight(class_2246.field_10340));
        Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS, 0);
        Main.scroll(chipX, chipY, -1);
        Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE, 0);
        assertEquals(1, WorldEditExporter.getWeight(class_2246.field_10340));

        // Tab opens the drawer, and the next Tab closes it.
        Main.press(GLFW.GLFW_KEY_TAB);
        assertTrue(dock.isDrawerOpen());
        Main.press(GLFW.GLFW_KEY_TAB);
        assertFalse(dock.isDrawerOpen());

        // A middle click on a voxel makes its block the active one again.
        s.clickAt(5, 1, 5, 2);
        assertSame(class_2246.field_10340, dock.getSlot(1).getSelectedBlock());
    }
}
