/*
 * Draws the active palette as a box in the top-left corner, with the palette's name on top and,
 * when it has blocks, one row of their item icons beneath. It draws nothing while disabled or when
 * no palette is active. It sizes the box again every frame from the current screen width.
 */
package com.example.blockfinder.hud;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.screen.ThemeManager;
import com.example.blockfinder.screen.ThemeManager.Colour;
import com.example.blockfinder.simulator.DioramaRenderer;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The active palette on the in-game HUD: its name over a row of its block icons, in the top-left
 * corner. Off until the player toggles it with the (unbound by default) HUD key.
 */
public final class HudPaletteOverlay {
    public static boolean enabled = false;

    private static final int MARGIN = 4;
    private static final int ICON = 18;

    private HudPaletteOverlay() {
    }

    public static void render(class_332 g, int screenWidth, int screenHeight) {
        if (!enabled) return;
        PaletteManager.Palette palette = PaletteManager.getActivePalette();
        if (palette == null) return;
        class_327 font = class_310.method_1551().field_1772;
        // As many icons as fit the screen width; the name is cut to the same width.
        int fit = Math.max(1, (screenWidth - 2 * MARGIN - 6) / ICON);
        int shown = Math.min(fit, palette.blocks().size());
        String name = font.method_27523(palette.name(), fit * ICON);
        int w = Math.max(font.method_1727(name), shown * ICON) + 6;
        // 14 pixels hold the name line; a palette with blocks adds one icon row.
        int h = palette.blocks().isEmpty() ? 14 : 14 + ICON;
        int x = MARGIN;
        int y = MARGIN;
        g.method_25294(x, y, x + w, y + h, ThemeManager.get(Colour.BACKGROUND));
        g.method_49601(x, y, w, h, ThemeManager.get(Colour.BORDER));
        g.method_51433(font, name, x + 3, y + 3, ThemeManager.get(Colour.ACCENT), false);
        for (int i = 0; i < shown; i++) {
            // Icons start at y + 13, just under the name, each shifted one pixel right inside its
            // 18-pixel slot.
            g.method_51445(DioramaRenderer.stackOf(palette.blocks().get(i)), x + 3 + i * ICON + 1, y + 13);
        }
    }
}
