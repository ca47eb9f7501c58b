/*
 * Checks ToolFlyoutMenu's click handling: a row click runs that option's action, a click on the
 * title is consumed and keeps the menu open, and a click outside closes the menu while reporting
 * it handled, so the click does not reach what lies beneath.
 */
package com.example.blockfinder.architect.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolFlyoutMenuTest {
    @Test
    void aRowRunsItsActionAndAClickOutsideClosesWithoutPassingThrough(@TempDir Path dir) {
        Main.boot("--gameDir", dir.toString());
        List<String> picked = new ArrayList<>();
        ToolFlyoutMenu menu = new ToolFlyoutMenu();
        menu.open(100, 50, "Mode", List.of(
                new ToolFlyoutMenu.FlyoutOption("a", "●", "Alpha", true, () -> picked.add("a")),
                new ToolFlyoutMenu.FlyoutOption("b", "■", "Beta", false, () -> picked.add("b"))));
        assertTrue(menu.isOpen());
        assertTrue(menu.isHovered(105, 52));

        // Rows are 13 px high below a 13 px title row.
        assertTrue(menu.mouseClicked(110, 50 + 13 + 13 + 6, 0));
        assertEquals(List.of("b"), picked);
        assertTrue(menu.mouseClicked(110, 55, 0));
        assertTrue(menu.isOpen());

        // The outside click returns true so it is not passed on, yet it closes the menu.
        assertTrue(menu.mouseClicked(400, 300, 0));
        assertFalse(menu.isOpen());
        // Once the menu is closed, a click on the "Alpha" row is not handled and runs nothing.
        assertFalse(menu.mouseClicked(110, 50 + 13 + 6, 0));
        assertEquals(List.of("b"), picked);
    }
}
