/*
 * A screen that finds blocks close in colour to a target and builds a palette from them.
 * method_25426 computes every panel position from the screen size and recreates the two text
 * boxes. Render first refreshes the cached results, then draws the left panel (search, target,
 * palette chips, name, Save, status) and the right panels (results grid and wall preview). Clicks
 * use the same coordinates render uses, checking the text boxes, then Save, then the results grid.
 * Keys and characters go to the focused box, and any change to the search text reruns the search.
 */
package com.example.blockfinder.screen;

import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.screen.LayoutManager.Size;
import com.example.blockfinder.screen.ThemeManager.Colour;
import com.example.blockfinder.simulator.DioramaRenderer;
import com.example.blockfinder.simulator.WallSimulator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * The Block Finder, also called the Palette Studio. A target block, chosen in the search box or
 * handed over by the eyedropper, lists the blocks nearest to it in colour. Clicking a result adds
 * it to the working palette or takes it out again. The working palette is previewed as a wall and
 * can be saved under a name.
 *
 * A new screen is made on every open, so the target and the working palette are kept in statics.
 */
public class BlockFinderScreen extends class_437 {
    /** Set right before opening to make the screen start on this block; the screen clears it. */
    public static class_2248 targetBlockOverride;

    /**
     * The current target, shared by every instance; null until a search matches or an override
     * arrives.
     */
    private static class_2248 lastTarget;
    /**
     * Changed only by toggleInPalette, which keeps it free of duplicates and in the order blocks
     * were added.
     */
    private static final List<class_2248> WORKING_PALETTE = new ArrayList<>();

    private class_342 searchBox;
    private class_342 nameBox;
    /** The search text could not be matched to any block. */
    private boolean noMatch = false;
    /**
     * Message under Save, set only by save; statusColour holds its colour.
     */
    private String status = "";
    private int statusColour;

    /**
     * Results are kept with the target and colour-cache size they were computed for, so
     * refreshResults recomputes only when one of these changes. The starting size of -1 forces the
     * first computation.
     */
    private List<class_2248> results = new ArrayList<>();
    private class_2248 resultsTarget;
    private int resultsCacheSize = -1;

    // Layout, computed in method_25426.
    private int margin, panelX, panelY, panelW, panelBottom, cell;
    private int chipsY, chipColumns, chipRows;
    private int nameY, saveY;
    private int rightX, rightW, resultsY, resultColumns, resultRows, resultsBottom;
    private int wallY, wallCell, wallColumns, wallRows;

    public BlockFinderScreen() {
        super(class_2561.method_43471("gui.blockfinder.title"));
        // Taken once: a later open without an override keeps the last target.
        if (targetBlockOverride != null) {
            lastTarget = targetBlockOverride;
            targetBlockOverride = null;
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        margin = LayoutManager.get(Size.MARGIN);
        cell = LayoutManager.get(Size.CELL);
        panelX = margin;
        panelY = margin + 14;
        // The left panel never takes more than half the screen width.
        panelW = Math.min(LayoutManager.get(Size.PANEL_WIDTH), this.field_22789 / 2);
        panelBottom = this.field_22790 - margin;

        // Left panel: search, target, working palette, then name, Save and the status line.
        chipsY = panelY + 62;
        // The name box and Save are fixed distances above the panel bottom, 20 pixels apart, with
        // room for the status line below Save.
        nameY = panelBottom - 58;
        saveY = panelBottom - 38;
        chipColumns = Math.max(1, (panelW - 12) / cell);
        // The chip rows that fit between the palette top and the name box, leaving a 4-pixel gap.
        // Example: chipsY 100, nameY 200 and cell 20 give (200 - 4 - 100) / 20 = 4 rows. On a
        // short screen this drops to zero, and no chips are drawn.
        chipRows = Math.max(0, (nameY - 4 - chipsY) / cell);

        // Right side: results on top, the wall below, each shrunk to fit the screen.
        rightX = panelX + panelW + margin;
        // At least one cell plus padding wide, even when the left panel leaves little room.
        rightW = Math.max(cell + 12, this.field_22789 - margin - rightX);
        resultsY = panelY + 18;
        // The configured column count, reduced to what fits inside rightW with 6 pixels of padding
        // on each side, and never below one.
        resultColumns = Math.max(1, Math.min(LayoutManager.get(Size.RESULT_COLUMNS), (rightW - 12) / cell));
        resultRows = LayoutManager.get(Size.RESULT_ROWS);
        resultsBottom = resultsY + resultRows * cell + 6;
        wallY = resultsBottom + margin + 18;
        wallColumns = LayoutManager.get(Size.WALL_COLUMNS);
        wallRows = LayoutManager.get(Size.WALL_ROWS);
        int fitW = (rightW - 12) / wallColumns;
        int fitH = (panelBottom - 6 - wallY) / wallRows;
        // The configured wall cell, shrunk to fit both the width and the height left, and at least
        // one pixel. Example: rightW 212 with 10 columns gives fitW 20; if the height allows 15
        // and the configured size is 16, wallCell is 15.
        wallCell = Math.max(1, Math.min(LayoutManager.get(Size.WALL_CELL), Math.min(fitW, fitH)));

        // A relayout keeps what was typed and which box has focus.
        String search = searchBox != null ? searchBox.method_1882() : "";
        String name = nameBox != null ? nameBox.method_1882() : "";
        boolean nameFocused = nameBox != null && nameBox.method_25370();
        // The boxes are recreated on every layout because their positions depend on the screen
        // size; the saved text is then put back into them.
        searchBox = new class_342(this.field_22793, panelX + 6, panelY + 6, panelW - 12, 16, class_2561.method_43471("gui.blockfinder.search"));
        searchBox.method_1880(64);
        searchBox.method_1852(search);
        nameBox = new class_342(this.field_22793, panelX + 6, nameY, panelW - 12, 16, class_2561.method_43471("gui.blockfinder.palette_name"));
        nameBox.method_1880(32);
        nameBox.method_1852(name);
        // Exactly one box has focus afterwards: the search box, unless the name box had it.
        searchBox.method_25365(!nameFocused);
        nameBox.method_25365(nameFocused);
    }

    // ----- Search and results -----

    /** Makes the search text's block the target, or marks that nothing matched. */
    private void applySearch() {
        // Matching ignores case and surrounding spaces. An empty query clears the no-match mark
        // but keeps the current target.
        String q = searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            noMatch = false;
            return;
        }
        class_2248 found = findBlock(q);
        noMatch = found == null;
        // A failed search keeps the last target. Its results stay cached but are hidden and not
        // clickable while noMatch is set.
        if (found != null) lastTarget = found;
    }

    /**
     * The block whose id or name best matches {@code q}: an exact id, path or name first, then one
     * that starts with it, then one that contains it; shorter ids first within each.
     */
    private static class_2248 findBlock(String q) {
        class_2248 best = null;
        int bestRank = Integer.MAX_VALUE;
        String bestPath = null;
        for (class_2248 b : class_7923.field_41175) {
            if (b.method_9564().method_26215()) continue;
            String id = class_7923.field_41175.method_10221(b).toString();
            String path = class_7923.field_41175.method_10221(b).method_12832();
            String name = b.method_9518().getString().toLowerCase(Locale.ROOT);
            int rank;
            // Rank 1 skips the full id because it begins with the namespace, and rank 2 checks the
            // id, which also covers the path. Example: for "oak", oak_log is rank 1 because its
            // path starts with it, and dark_oak_planks is rank 2 because only its id contains it.
            if (id.equals(q) || path.equals(q) || name.equals(q)) rank = 0;
            else if (path.startsWith(q) || name.startsWith(q)) rank = 1;
            else if (id.contains(q) || name.contains(q)) rank = 2;
            else continue;
            // bestPath is set by the first match, since any rank beats Integer.MAX_VALUE, so it is
            // never null when ranks tie. A tie goes to the shorter path, then to the
            // alphabetically earlier one, so the result does not depend on registry order.
            if (rank < bestRank || (rank == bestRank && (path.length() < bestPath.length()
                    || (path.length() == bestPath.length() && path.compareTo(bestPath) < 0)))) {
                best = b;
                bestRank = rank;
                bestPath = path;
            }
        }
        return best;
    }

    private void refreshResults() {
        // Listed again when the target changes or the colour cache has grown since.
        if (resultsTarget != lastTarget || resultsCacheSize != ColorAnalyzer.BLOCK_COLOR_CACHE.size()) {
            // Asks for exactly as many blocks as the results grid can show.
            results = ColorAnalyzer.nearest(lastTarget, resultColumns * resultRows);
            resultsTarget = lastTarget;
            // The cache size serves as a change marker: blocks added to the colour cache later
            // make the list recompute on the next frame.
            resultsCacheSize = ColorAnalyzer.BLOCK_COLOR_CACHE.size();
        }
    }

    private void toggleInPalette(class_2248 block) {
        // remove returns true when the block was present, so one call either takes the block out
        // or appends it at the end.
        if (!WORKING_PALETTE.remove(block)) WORKING_PALETTE.add(block);
    }

    private void save() {
        String name = nameBox.method_1882().trim();
        // Saving needs both a name and at least one block; otherwise only the error status is set.
        if (name.isEmpty() || WORKING_PALETTE.isEmpty()) {
            status = class_1074.method_4662("gui.blockfinder.save_incomplete");
            statusColour = ThemeManager.get(Colour.ERROR);
            return;
        }
        PaletteManager.savePalette(name, WORKING_PALETTE);
        status = class_1074.method_4662("gui.blockfinder.saved", name);
        statusColour = ThemeManager.get(Colour.ACCENT);
    }

    // ----- Rendering -----

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // Refreshed before drawing, so the grid follows a target changed by the last key press.
        refreshResults();
        int text = ThemeManager.get(Colour.TEXT);
        int muted = ThemeManager.get(Colour.MUTED);
        g.method_25294(0, 0, this.field_22789, this.field_22790, ThemeManager.get(Colour.BACKGROUND));
        g.method_25300(this.field_22793, class_1074.method_4662("gui.blockfinder.title"), this.field_22789 / 2, margin, ThemeManager.get(Colour.WARM));
        panel(g, panelX, panelY, panelW, panelBottom - panelY);
        panel(g, rightX, panelY, rightW, resultsBottom - panelY);
        panel(g, rightX, resultsBottom + margin, rightW, panelBottom - resultsBottom - margin);

        // The text boxes are never added as children, so render draws them itself and the input
        // handlers below forward events to them.
        searchBox.method_25394(g, mouseX, mouseY, delta);
        // The hint is drawn only while the box is empty and unfocused.
        if (searchBox.method_1882().isEmpty() && !searchBox.method_25370()) {
            g.method_51433(this.field_22793, class_1074.method_4662("gui.blockfinder.search"), panelX + 10, panelY + 10, muted, false);
        }

        // Target: icon, name and colour.
        int ty = panelY + 28;
        if (lastTarget != null) {
            // The target's colour may not be cached yet; the hex line is then left out.
            Color c = ColorAnalyzer.BLOCK_COLOR_CACHE.get(lastTarget);
            g.method_51445(DioramaRenderer.stackOf(lastTarget), panelX + 6, ty);
            String label = class_1074.method_4662("gui.blockfinder.target", lastTarget.method_9518().getString());
            g.method_51433(this.field_22793, this.field_22793.method_27523(label, panelW - 34), panelX + 26, ty, text, false);
            if (c != null) {
                // Masking drops the alpha byte so exactly six hex digits print; 0xFF8A6B3C shows
                // as #8A6B3C.
                g.method_51433(this.field_22793, String.format("#%06X", c.getRGB() & 0xFFFFFF), panelX + 26, ty + 9, muted, false);
            }
        } else {
            g.method_51433(this.field_22793, this.field_22793.method_27523(class_1074.method_4662("gui.blockfinder.no_target"), panelW - 12), panelX + 6, ty + 4, muted, false);
        }

        // Working palette.
        g.method_51433(this.field_22793, class_1074.method_4662("gui.blockfinder.palette", WORKING_PALETTE.size()), panelX + 6, chipsY - 11, text, false);
        class_2248 hovered = null;
        // Chips past the rows that fit are not drawn, although the count in the heading includes
        // them.
        int shownChips = Math.min(WORKING_PALETTE.size(), chipColumns * chipRows);
        for (int i = 0; i < shownChips; i++) {
            int x = panelX + 6 + (i % chipColumns) * cell;
            int y = chipsY + (i / chipColumns) * cell;
            if (drawCell(g, WORKING_PALETTE.get(i), x, y, false, mouseX, mouseY)) hovered = WORKING_PALETTE.get(i);
        }
        if (WORKING_PALETTE.isEmpty()) {
            g.method_51433(this.field_22793, this.field_22793.method_27523(class_1074.method_4662("gui.blockfinder.palette_hint"), panelW - 12), panelX + 6, chipsY + 4, muted, false);
        }

        // Name, Save and the status line.
        nameBox.method_25394(g, mouseX, mouseY, delta);
        if (nameBox.method_1882().isEmpty() && !nameBox.method_25370()) {
            g.method_51433(this.field_22793, class_1074.method_4662("gui.blockfinder.palette_name"), panelX + 10, nameY + 4, muted, false);
        }
        boolean overSave = isOverSave(mouseX, mouseY);
        g.method_25294(panelX + 6, saveY, panelX + panelW - 6, saveY + 16, overSave ? ThemeManager.get(Colour.SELECTION) : ThemeManager.get(Colour.BORDER));
        g.method_25300(this.field_22793, class_1074.method_4662("gui.blockfinder.save"), panelX + panelW / 2, saveY + 4, text);
        g.method_51433(this.field_22793, this.field_22793.method_27523(status, panelW - 12), panelX + 6, saveY + 22, statusColour, false);

        // Results nearest in colour.
        g.method_51433(this.field_22793, class_1074.method_4662("gui.blockfinder.results"), rightX + 6, panelY + 6, text, false);
        String message = null;
        // Message order: failed search, then no target, then an empty result list. Any message
        // replaces the grid.
        if (noMatch) message = class_1074.method_4662("gui.blockfinder.no_match", searchBox.method_1882().trim());
        else if (lastTarget == null) message = class_1074.method_4662("gui.blockfinder.no_target");
        else if (results.isEmpty()) message = class_1074.method_4662("gui.blockfinder.no_colors");
        if (message != null) {
            g.method_51433(this.field_22793, this.field_22793.method_27523(message, rightW - 12), rightX + 6, resultsY + 4, noMatch ? ThemeManager.get(Colour.ERROR) : muted, false);
        } else {
            for (int i = 0; i < results.size(); i++) {
                class_2248 b = results.get(i);
                int x = rightX + 6 + (i % resultColumns) * cell;
                int y = resultsY + (i / resultColumns) * cell;
                // Results already in the working palette get the accent frame.
                if (drawCell(g, b, x, y, WORKING_PALETTE.contains(b), mouseX, mouseY)) hovered = b;
            }
        }

        // The working palette as a wall.
        g.method_51433(this.field_22793, class_1074.method_4662("gui.blockfinder.wall"), rightX + 6, wallY - 12, text, false);
        // WallSimulator is asked for a wall from the current palette on every frame, so the
        // preview follows each toggle at once.
        DioramaRenderer.render(g, WallSimulator.getWall(WORKING_PALETTE, wallColumns, wallRows), rightX + 6, wallY, wallCell);

        // Drawn last so the tooltip sits above everything else.
        if (hovered != null) g.method_51438(this.field_22793, hovered.method_9518(), mouseX, mouseY);
    }

    private void panel(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, ThemeManager.get(Colour.PANEL));
        g.method_49601(x, y, w, h, ThemeManager.get(Colour.BORDER));
    }

    /** Draws one block cell and reports whether the pointer is over it. */
    private boolean drawCell(class_332 g, class_2248 block, int x, int y, boolean selected, int mouseX, int mouseY) {
        boolean over = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
        if (selected || over) g.method_49601(x, y, cell, cell, selected ? ThemeManager.get(Colour.ACCENT) : ThemeManager.get(Colour.MUTED));
        // The 16-pixel icon is centred in the cell; with a 20-pixel cell it is offset 2 pixels
        // each way.
        g.method_51445(DioramaRenderer.stackOf(block), x + (cell - 16) / 2, y + (cell - 16) / 2);
        return over;
    }

    private boolean isOverSave(double mouseX, double mouseY) {
        return mouseX >= panelX + 6 && mouseX < panelX + panelW - 6 && mouseY >= saveY && mouseY < saveY + 16;
    }

    /** Index of the grid cell under the pointer, or -1. */
    private int cellAt(double mouseX, double mouseY, int x0, int y0, int columns, int count) {
        // Only the left, top and right edges are tested; points below the grid are rejected by the
        // count test instead. Example: 5 columns, cell 20 and a point 45 right and 25 down give
        // row 1, column 2, index 7.
        if (mouseX < x0 || mouseY < y0 || mouseX >= x0 + columns * cell) return -1;
        int i = (int) ((mouseY - y0) / cell) * columns + (int) ((mouseX - x0) / cell);
        return i < count ? i : -1;
    }

    // ----- Input -----

    /** The text box that has focus, or null. */
    private class_342 focusedBox() {
        return searchBox.method_25370() ? searchBox : nameBox.method_25370() ? nameBox : null;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // These rectangles match where method_25426 placed the boxes: 16 pixels high at panelY
            // + 6 and at nameY.
            boolean inSearch = mouseX >= panelX + 6 && mouseX < panelX + panelW - 6 && mouseY >= panelY + 6 && mouseY < panelY + 22;
            boolean inName = mouseX >= panelX + 6 && mouseX < panelX + panelW - 6 && mouseY >= nameY && mouseY < nameY + 16;
            if (inSearch || inName) {
                class_342 box = inSearch ? searchBox : nameBox;
                // Focus is set on both boxes after the forwarded click, so the other box loses it.
                box.method_25402(mouseX, mouseY, button);
                searchBox.method_25365(inSearch);
                nameBox.method_25365(inName);
                return true;
            }
            if (isOverSave(mouseX, mouseY)) {
                save();
                return true;
            }
            // Result clicks are ignored while noMatch is set, because the grid is not shown then.
            int r = noMatch ? -1 : cellAt(mouseX, mouseY, rightX + 6, resultsY, resultColumns, results.size());
            if (r >= 0) {
                toggleInPalette(results.get(r));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape bypasses the boxes, so it always reaches the base screen's handling.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
            class_342 box = focusedBox();
            if (box != null) {
                // Comparing the search text before and after means edits in the name box never
                // rerun the search, while any edit to the search box does.
                String before = searchBox.method_1882();
                boolean used = box.method_25404(keyCode, scanCode, modifiers);
                if (!before.equals(searchBox.method_1882())) applySearch();
                // A key the box did not use falls through to the base screen.
                if (used) return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        class_342 box = focusedBox();
        if (box != null) {
            String before = searchBox.method_1882();
            boolean used = box.method_25400(codePoint, modifiers);
            // The same before-and-after check as for keys, applied to typed characters.
            if (!before.equals(searchBox.method_1882())) applySearch();
            if (used) return true;
        }
        return super.method_25400(codePoint, modifiers);
    }
}
