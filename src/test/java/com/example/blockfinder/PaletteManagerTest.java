/*
 * Checks that PaletteManager.loadPalettes reads palettes.json from the game directory given to
 * Main.boot and drops ids it cannot resolve. It also checks that a truncated file, read
 * afterwards, leaves no palettes and no active one.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaletteManagerTest {
    @Test
    void loadingSkipsUnknownIdsAndSurvivesABrokenFile(@TempDir Path dir) throws Exception {
        Main.boot("--gameDir", dir.toString());
        Path file = dir.resolve("config/blockfinder/palettes.json");
        Files.createDirectories(file.getParent());
        // Both "minecraft:stone" and the bare "stone" resolve to class_2246.field_10340, while
        // "minecraft:no_such_block" is dropped, so two entries remain.
        Files.writeString(file, "{\"active\":\"Greys\",\"palettes\":[{\"name\":\"Greys\",\"blocks\":[\"minecraft:stone\",\"minecraft:no_such_block\",\"stone\"]}]}");
        PaletteManager.loadPalettes();
        assertEquals(List.of(new PaletteManager.Palette("Greys", List.of(class_2246.field_10340, class_2246.field_10340))), PaletteManager.getPalettes());
        assertEquals("Greys", PaletteManager.getActivePalette().name());

        // The truncated JSON proves a failed load does not keep the palettes from the previous
        // successful one.
        Files.writeString(file, "{\"palettes\":[{\"name\":");
        PaletteManager.loadPalettes();
        assertTrue(PaletteManager.getPalettes().isEmpty());
        assertNull(PaletteManager.getActivePalette());
    }
}
