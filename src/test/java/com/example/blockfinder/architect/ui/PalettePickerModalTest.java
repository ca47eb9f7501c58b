/*
 * Checks the path from an empty dock slot to a filled one. A number key opens PalettePickerModal,
 * clicking a saved palette copies its label and blocks into that slot and closes the modal, and
 * Esc leaves the slot empty. The private fields activeModal and paletteDock are read by
 * reflection.
 */
package com.example.blockfinder.architect.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.architect.ArchitectStudioScreen;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PalettePickerModalTest {
    /**
     * Looks the field up only on ArchitectStudioScreen itself, not on its superclasses.
     */
    private static Object field(Object screen, String name) throws ReflectiveOperationException {
        Field f = ArchitectStudioScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    @Test
    void aSavedPalettePickedForADockSlotFillsIt(@TempDir Path dir) throws Exception {
        Main.boot("--gameDir", dir.toString());
        PaletteManager.loadPalettes();
        List<class_2248> blocks = List.of(class_2246.field_10340, class_2246.field_10445);
        // The palette is saved before the studio opens, so it is the first row of the picker.
        PaletteManager.savePalette("Greys", blocks);
        Main.press(GLFW.GLFW_KEY_B);
        Main.run(1);
        ArchitectStudioScreen studio = assertInstanceOf(ArchitectStudioScreen.class, class_310.method_1551().field_1755);

        // Key 2 on the empty second slot opens the picker; the one saved palette is its first row.
        Main.press(GLFW.GLFW_KEY_2);
        Main.run(1);
        assertInstanceOf(PalettePickerModal.class, field(studio, "activeModal"));
        // These screen coordinates land on the picker's first row, the "Greys" palette.
        Main.click(250, 189, 0);
        Main.run(1);
        assertNull(field(studio, "activeModal"));
        // Slots are zero-based: key 2 filled slot 1.
        MultiPaletteDock.PaletteSlot slot = ((MultiPaletteDock) field(studio, "paletteDock")).getSlot(1);
        assertEquals("Greys", slot.label);
        assertEquals(blocks, slot.blocks);

        // Esc closes the picker and leaves the slot empty.
        Main.press(GLFW.GLFW_KEY_3);
        assertInstanceOf(PalettePickerModal.class, field(studio, "activeModal"));
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(field(studio, "activeModal"));
        assertTrue(((MultiPaletteDock) field(studio, "paletteDock")).getSlot(2).isEmpty());
        // Esc closes only the picker; the studio stays the current screen.
        assertEquals(studio, class_310.method_1551().field_1755);
    }
}
