/*
 * Keeps five block palette slots and draws them as a bottom-centered dock above a status bar, with
 * a horizontally scrolling strip of the active slot's entries and an optional drawer grid that can
 * be filtered by typed text. Each of render, mouseClicked and mouseScrolled first calls
 * computeLayout with the current screen size, which rewrites the shared geometry fields and clamps
 * the scroll offsets; the hit tests then reuse exactly those rectangles, so drawing and input stay
 * aligned. render collects at most one tooltip, the last hovered element winning, and
 * renderDeferredTooltip draws it afterwards. Choosing a slot or an entry updates activeSlotIndex
 * and the slot's selectedBlockIndex, which getActiveBlockState and getActiveSlotBlockStates read
 * to supply the current brush, and picker requests go out through the callback given to
 * setOnOpenPicker. Right-click and Shift-scroll change per-entry weights held by
 * WorldEditExporter.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.tools.BlockOrientationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * MultiPaletteDock: A compact, horizontal, non-modal dock at the bottom-center
 * of the screen (just above the status bar) that provides quick access to up to
 * 5 named block palette slots without interrupting the 3D editor workflow.
 *
 * Slot interaction:
 * ▸ Left-click an empty palette slot [ index + 1 ]
 * → makes it the active slot AND immediately opens its picker.
 * ▸ Left-click a filled palette slot
 * → swaps the active slot to it, showing the slot's blocks inline.
 * ▸ Left-click the currently-active filled slot
 * → opens its picker.
 */
public class MultiPaletteDock {

    // ─── Constants ───────────────────────────────────────────────────────────

    public static final int CAPSULE_HEIGHT = 26; // Dock height
    public static final int SLOT_SIZE = 18; // size of a palette slot square
    public static final int SLOT_GAP = 2;
    /**
     * A 20 px chip inside the 26 px dock, placed at stripChipY = dockY + 2, ends at dockY + 22,
     * which leaves dockY + 23 to dockY + 25 for the strip scrollbar.
     */
    public static final int CHIP_SIZE = 20; // size of a single block chip in the strip
    public static final int CHIP_GAP = 2;

    /**
     * Both arrows take NAV_BTN_W plus a 2 px gap, so a scrolling strip loses 26 px of visible
     * width to them.
     */
    private static final int NAV_BTN_W = 11; // width of ◀ / ▶ scroll arrow buttons
    private static final int DRAWER_BTN_W = 28; // width of the ▲ drawer toggle button
    /**
     * With the gap, every drawer row and column advances 24 px; computeLayout, the drawing code
     * and every grid hit test use this same step.
     */
    private static final int DRAWER_CELL = 22; // grid cell size in the expanded drawer
    private static final int DRAWER_CELL_GAP = 2;

    // ─── Inner types ─────────────────────────────────────────────────────────

    public static class PaletteSlot {
        /**
         * When null or empty, the tooltip and the drawer header show the localized default title
         * instead.
         */
        public String label; // display label (nullable)
        /**
         * Entries in insertion order; only setActiveSlotBlock avoids duplicates, while the
         * constructor and setSlotPalette copy the given list as is.
         */
        public final List<class_2248> blocks = new ArrayList<>();
        /**
         * Index into blocks; it can go stale when blocks shrink, and getSelectedBlock repairs that
         * by resetting it to 0.
         */
        public int selectedBlockIndex = 0;

        /**
         * Copies the elements of initialBlocks into the slot's own list, so later changes to the
         * caller's list do not reach the slot; a null or empty list leaves the slot empty.
         */
        public PaletteSlot(String label, List<class_2248> initialBlocks) {
            this.label = label;
            if (initialBlocks != null && !initialBlocks.isEmpty()) {
                blocks.addAll(initialBlocks);
            }
        }

        public boolean isEmpty() { return blocks.isEmpty(); }

        /**
         * An empty slot returns the fixed class_2246.field_10340 without touching
         * selectedBlockIndex; an out-of-range index is reset to 0 as a side effect, so index 7 on
         * a 3-entry slot yields entry 0 and stays 0.
         */
        public class_2248 getSelectedBlock() {
            if (blocks.isEmpty()) return class_2246.field_10340; // safe fallback
            if (selectedBlockIndex < 0 || selectedBlockIndex >= blocks.size()) selectedBlockIndex = 0;
            return blocks.get(selectedBlockIndex);
        }
    }

    // ─── State ────────────────────────────────────────────────────────────────

    private final PaletteSlot[] slots;
    /**
     * Holds one class_1799 per block, created on first use by getStack and reused on every later
     * frame instead of building a new one per chip per frame; nothing in this class removes
     * entries.
     */
    private final Map<class_2248, class_1799> stackCache = new HashMap<>();
    private class_1799 getStack(class_2248 b) {
        return stackCache.computeIfAbsent(b, class_1799::new);
    }
    /**
     * Kept in 0..4 because every writer either range-checks the index or takes it from a loop over
     * slots, so slots[activeSlotIndex] is read without a bound check.
     */
    private int activeSlotIndex = 0;
    /**
     * Pixel offset of the strip content; computeLayout clamps it to 0..stripMaxScroll and forces
     * it to 0 whenever the strip fits.
     */
    private int blockScrollOffset = 0; // horizontal scroll in strip (single-palette strip)
    /**
     * May be null; every call site checks for null, in which case the picker request is dropped.
     */
    private Consumer<Integer> onOpenPickerCallback; // opens the block picker for a slot index

    // Drawer (expanded brush gallery) state
    private boolean drawerOpen = false;
    /**
     * Filter text for the drawer grid, at most 24 characters as enforced by charTyped; each change
     * resets drawerScrollRow so the filtered view starts at its first row.
     */
    private String drawerSearch = "";
    /**
     * The first visible filtered item is at position drawerScrollRow * drCols in the filtered
     * list.
     */
    private int drawerScrollRow = 0; // scroll row index

    // ── Layout regions (updated each frame via computeLayout) ─────────────────
    private int dockX, dockY, dockW, dockH;
    // Strip clip + scroll
    private int stripClipLeft, stripClipRight;
    private int stripChipY;
    /**
     * True only when the active slot has entries whose total width exceeds the strip width; it
     * decides between arrow scrolling and wheel cycling of the selection.
     */
    private boolean stripNeedsScroll = false;
    private int stripMaxScroll = 0;
    // Drawer button
    private int drawerBtnX, drawerBtnY;
    // Expanded drawer
    private int drX, drY, drW, drH;
    /**
     * Defaults used until computeLayout runs with the drawer open; both are recomputed only while
     * it is open.
     */
    private int drCols = 8;
    private int drVisibleRows = 4;
    private int drGridStartX, drGridStartY;
    private int drSearchX, drSearchY, drSearchW, drSearchH;
    private int drSwapX, drSwapY; // the tiny swap glyph button
    private int drCloseX, drCloseY;

    // Deferred tooltip
    private List<class_2561> pendingTooltip = null;

    /**
     * Creates exactly five empty, unlabeled slots; the count never changes afterwards, and the
     * layout math reads it from slots.length.
     */
    public MultiPaletteDock() {
        this.slots = new PaletteSlot[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = new PaletteSlot(null, null);
        }
    }

    /**
     * The callback receives the index of the slot whose picker should open.
     */
    public void setOnOpenPicker(Consumer<Integer> callback) { this.onOpenPickerCallback = callback; }

    // ─── Slot management ─────────────────────────────────────────────────────

    public void setSlotPalette(int index, String label, List<class_2248> newBlocks) {
        // Out-of-range indexes are ignored without any change.
        if (index < 0 || index >= slots.length) return;
        PaletteSlot slot = slots[index];
        slot.label = label;
        slot.blocks.clear();
        if (newBlocks != null) slot.blocks.addAll(newBlocks);
        // Replacing the contents makes this slot active and resets selection, strip scroll, drawer
        // scroll and search, so no stale index or filter from the previous contents survives.
        slot.selectedBlockIndex = 0;
        activeSlotIndex = index;
        blockScrollOffset = 0;
        drawerScrollRow = 0;
        drawerSearch = "";
    }

    public PaletteSlot getSlot(int index) {
        if (index < 0 || index >= slots.length) return null;
        return slots[index];
    }

    public int getActiveSlotIndex() { return activeSlotIndex; }
    /**
     * Unlike the dock's own slot clicks, this clears drawer search and scroll; the drawer is
     * closed only when an empty slot triggers the picker.
     */
    public void selectSlot(int index) {
        if (index < 0 || index >= slots.length) return;
        activeSlotIndex = index;
        blockScrollOffset = 0;
        drawerScrollRow = 0;
        drawerSearch = "";
        // If slot is empty, immediately open the picker
        if (slots[index].isEmpty() && onOpenPickerCallback != null) {
            drawerOpen = false;
            onOpenPickerCallback.accept(index);
        }
    }

    public boolean isDrawerOpen() { return drawerOpen; }
    /**
     * A call with the current state does nothing, so repeated calls keep the scroll position;
     * closing also clears the search text.
     */
    public void setDrawerOpen(boolean open) {
        if (drawerOpen != open) {
            drawerOpen = open;
            drawerScrollRow = 0;
            if (!open) drawerSearch = "";
        }
    }
    /**
     * With an empty active slot and the drawer closed, the picker is requested instead and no
     * sound plays; an open drawer still closes even when the slot is empty.
     */
    public void toggleDrawer() {
        PaletteSlot active = slots[activeSlotIndex];
        if (active.isEmpty() && !drawerOpen) {
            // Empty palette: open picker instead of drawer
            if (onOpenPickerCallback != null) onOpenPickerCallback.accept(activeSlotIndex);
            return;
        }
        setDrawerOpen(!drawerOpen);
        // drawerOpen is read after the toggle, so opening plays pitch 1.3 and closing 0.95.
        StudioSoundEngine.playTick(drawerOpen ? 1.3f : 0.95f, 0.22f);
    }

    // ─── Active brush accessors ───────────────────────────────────────────────

    public class_2680 getActiveBlockState() {
        // An empty slot yields the fallback from getSelectedBlock; the state from method_9564 is
        // then passed through the shared BlockOrientationManager instance.
        class_2680 base = slots[activeSlotIndex].getSelectedBlock().method_9564();
        return BlockOrientationManager.getInstance().applyOrientation(base);
    }

    /**
     * A filled active slot gives one state per entry, duplicates included, in slot order.
     */
    public List<class_2680> getActiveSlotBlockStates() {
        PaletteSlot active = slots[activeSlotIndex];
        BlockOrientationManager orient = BlockOrientationManager.getInstance();
        if (!active.blocks.isEmpty()) {
            List<class_2680> list = new ArrayList<>();
            for (class_2248 b : active.blocks) list.add(orient.applyOrientation(b.method_9564()));
            return list;
        }
        // Active slot is empty: combine the blocks of all slots
        List<class_2680> combined = new ArrayList<>();
        // Deduplication uses List.contains, so states that compare equal after orientation appear
        // once, in first-seen order across slots 1 to 5.
        for (PaletteSlot s : slots) {
            for (class_2248 b : s.blocks) {
                class_2680 bs = orient.applyOrientation(b.method_9564());
                if (!combined.contains(bs)) combined.add(bs);
            }
        }
        // Reached only when all five slots are empty; List.of returns an unmodifiable list.
        if (combined.isEmpty()) {
            // Fallback placeholder set
            return List.of(
                    class_2246.field_10340.method_9564(),
                    class_2246.field_10445.method_9564(),
                    class_2246.field_10056.method_9564(),
                    class_2246.field_10416.method_9564(),
                    class_2246.field_10065.method_9564(),
                    class_2246.field_10093.method_9564());
        }
        return combined;
    }

    /**
     * Returns the slot's own list, not a copy, so a caller's changes alter the palette directly
     * without adjusting selectedBlockIndex.
     */
    public List<class_2248> getActiveSlotBlocks() { return slots[activeSlotIndex].blocks; }

    /**
     * Selects the block if the active slot already holds it, otherwise appends it and selects the
     * new last index; either way the strip is then scrolled toward it.
     */
    public void setActiveSlotBlock(class_2248 block) {
        PaletteSlot slot = slots[activeSlotIndex];
        int existing = slot.blocks.indexOf(block);
        if (existing >= 0) {
            slot.selectedBlockIndex = existing;
        } else {
            slot.blocks.add(block);
            slot.selectedBlockIndex = slot.blocks.size() - 1;
        }
        ensureSelectedVisible();
    }

    /** After changing the selected block, scroll the strip so the selected chip is visible. */
    private void ensureSelectedVisible() {
        PaletteSlot active = slots[activeSlotIndex];
        // Uses the geometry from the most recent computeLayout, so a block appended since then is
        // measured against the previous frame's stripMaxScroll; the next computeLayout clamps the
        // offset again.
        if (active.isEmpty() || !stripNeedsScroll) return;
        int visibleW = Math.max(CHIP_SIZE, stripClipRight - stripClipLeft);
        int chipStep = CHIP_SIZE + CHIP_GAP;
        // With a 22 px chip step, index 12 gives chipLeft 264 and chipRight 284; with visibleW 239
        // and offset 0 the chip is past the right edge, so the offset becomes min(stripMaxScroll,
        // 45).
        int chipLeft = active.selectedBlockIndex * chipStep;
        int chipRight = chipLeft + CHIP_SIZE;
        if (chipLeft < blockScrollOffset) {
            blockScrollOffset = Math.max(0, chipLeft);
        } else if (chipRight > blockScrollOffset + visibleW) {
            blockScrollOffset = Math.min(stripMaxScroll, chipRight - visibleW);
        }
    }

    // ─── Interaction queries ─────────────────────────────────────────────────

    public boolean isPointerOverDock(double mouseX, double mouseY) {
        // dockW stays 0 until the first computeLayout, so no pointer hits the dock before anything
        // is laid out.
        return dockW > 0 && mouseX >= dockX && mouseX < dockX + dockW
                && mouseY >= dockY && mouseY < dockY + dockH;
    }

    public boolean isPointerOverDrawer(double mouseX, double mouseY) {
        // Requires drawerOpen, so the rectangle left over from an earlier opening never catches
        // the pointer.
        return drawerOpen && drW > 0 && mouseX >= drX && mouseX < drX + drW
                && mouseY >= drY && mouseY < drY + drH;
    }

    public boolean isPointerOver(double mouseX, double mouseY) {
        return isPointerOverDock(mouseX, mouseY) || isPointerOverDrawer(mouseX, mouseY);
    }

    // ─── Layout ───────────────────────────────────────────────────────────────

    private void computeLayout(int screenWidth, int screenHeight, int statusBarHeight) {
        PaletteSlot active = slots[activeSlotIndex];
        // 5 * (18 + 2) - 2 = 98 px for the slot squares.
        int slotsZoneW = slots.length * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP; // 5 squares + gaps
        int padX = 5;
        int sepSpace = 7;
        int maxDockW = Math.max(180, screenWidth - 68);
        // The fixed parts total 10 + 98 + 7 + 28 + 4 = 147 px, so on a 480 px screen maxDockW is
        // 412 and the strip may use up to 265 px; the 48 px floor keeps some strip on narrow
        // screens.
        int maxStripAreaW = Math.max(48, maxDockW - (padX * 2 + slotsZoneW + sepSpace + DRAWER_BTN_W + 4));

        // Compute desired strip width
        int numBlocks = active.blocks.size();
        int desiredStripW;
        if (numBlocks == 0) {
            // An empty slot reserves up to 110 px for the prompt text.
            desiredStripW = Math.min(maxStripAreaW, 110);
        } else {
            // 15 entries need 15 * 20 + 14 * 2 = 328 px, more than 265, so the strip is capped at
            // 265 and will scroll.
            int rawChipsW = numBlocks * CHIP_SIZE + Math.max(0, numBlocks - 1) * CHIP_GAP;
            desiredStripW = Math.min(maxStripAreaW, rawChipsW);
        }

        int totalW = padX * 2 + slotsZoneW + sepSpace + desiredStripW + 4 + DRAWER_BTN_W;
        // Caps the dock at maxDockW and gives the strip all of the remaining area.
        if (totalW > maxDockW) { totalW = maxDockW; desiredStripW = maxStripAreaW; }

        dockW = totalW;
        dockH = CAPSULE_HEIGHT;
        int centeredX = (screenWidth - dockW) / 2;
        // Centered when possible, but kept at least 30 px from the left and 4 px from the right;
        // on a 480 px screen a 412 px dock lands at x 34.
        dockX = Math.max(30, Math.min(screenWidth - dockW - 4, centeredX));
        // The dock's bottom edge sits 3 px above the status bar.
        dockY = screenHeight - statusBarHeight - dockH - 3;

        int stripStartX = dockX + padX + slotsZoneW + sepSpace;
        int stripEndX = stripStartX + desiredStripW;

        stripChipY = dockY + 2;
        int rawChipsW = numBlocks * CHIP_SIZE + Math.max(0, numBlocks - 1) * CHIP_GAP;
        // In the 15-entry example 328 > 265, so the strip scrolls; an empty slot never scrolls.
        stripNeedsScroll = numBlocks > 0 && rawChipsW > desiredStripW;

        if (stripNeedsScroll) {
            // Reserve space for ◀▶ nav buttons
            stripClipLeft = stripStartX + NAV_BTN_W + 2;
            stripClipRight = stripEndX - NAV_BTN_W - 2;
            int visibleW = Math.max(CHIP_SIZE, stripClipRight - stripClipLeft);
            // Continuing the example, stripMaxScroll is 328 - 239 = 89; the offset is clamped into
            // 0..89 on every layout pass, which absorbs lists or screens that shrank.
            stripMaxScroll = Math.max(0, rawChipsW - visibleW);
            blockScrollOffset = Math.max(0, Math.min(stripMaxScroll, blockScrollOffset));
        } else {
            stripClipLeft = stripStartX;
            stripClipRight = stripEndX;
            stripMaxScroll = 0;
            // A strip that fits never keeps an offset, so switching to a short slot always shows
            // its first chip.
            blockScrollOffset = 0;
        }

        // Drawer toggle button
        drawerBtnX = stripEndX + 4;
        drawerBtnY = dockY + 3;

        // Drawer geometry (only while the drawer is open)
        if (drawerOpen) {
            // Drawer width is bounded to 176..340 px, independent of the dock width.
            int maxDrawerW = Math.max(176, Math.min(340, screenWidth - 68));
            int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
            // On a 480 px screen (340 - 18) / 24 = 13, clamped to 12 columns, which gives drW = 12
            // * 24 - 2 + 18 = 304.
            drCols = Math.max(6, Math.min(12, (maxDrawerW - 18) / cellStep));
            drW = drCols * cellStep - DRAWER_CELL_GAP + 18;

            List<Integer> filtered = getFilteredIndices(active);
            // At least one row even with no matches, so an empty result still leaves room for the
            // no-match text.
            int totalRows = Math.max(1, (int) Math.ceil((double) filtered.size() / drCols));
            // Header area (20 px) + grid + footer padding
            int headerH = 20;
            int maxDrawerH = Math.max(headerH + DRAWER_CELL + 10, screenHeight - statusBarHeight - dockH - 54);
            // Never more than 5 visible rows; on a 270 px screen with a 12 px status bar
            // maxDrawerH is 178, (178 - 28) / 24 = 6, capped to 5.
            int maxRows = Math.max(1, Math.min(5, (maxDrawerH - headerH - 8) / cellStep));
            // The drawer shrinks to the rows actually needed: 30 matches in 12 columns need 3
            // rows, giving drH = 20 + 3 * 24 - 2 + 8 = 98.
            drVisibleRows = Math.max(1, Math.min(maxRows, totalRows));
            drH = headerH + drVisibleRows * cellStep - DRAWER_CELL_GAP + 8;

            int idealDrX = (screenWidth - drW) / 2;
            drX = Math.max(30, Math.min(screenWidth - drW - 4, idealDrX));
            // Anchor drawer to sit immediately above the dock
            drY = Math.max(42, dockY - drH - 4);

            drGridStartX = drX + 6;
            drGridStartY = drY + headerH + 2;

            // Header controls are laid out right to left: close 16 px from the right edge, swap 16
            // px left of close, and the search box 4 px left of swap.
            drCloseX = drX + drW - 16;
            drCloseY = drY + 3;
            drSwapX = drCloseX - 16;
            drSwapY = drY + 3;

            // The search box is a third of the drawer width, kept within 54..92 px.
            drSearchW = Math.min(92, Math.max(54, drW / 3));
            drSearchH = 13;
            drSearchX = drSwapX - drSearchW - 4;
            drSearchY = drY + 3;

            int maxRowScroll = Math.max(0, totalRows - drVisibleRows);
            // Re-clamped because the filter or the screen size may have reduced the row count
            // since the last scroll.
            drawerScrollRow = Math.max(0, Math.min(maxRowScroll, drawerScrollRow));
        }
    }

    // ─── Filtered indices helper ──────────────────────────────────────────────

    private List<Integer> getFilteredIndices(PaletteSlot slot) {
        // Returns positions in slot.blocks rather than the blocks themselves, so selection and
        // weight changes made through the filtered grid act on the real entries.
        List<Integer> out = new ArrayList<>();
        // Trimmed and lowercased with Locale.ROOT, so matching ignores case and surrounding
        // spaces; an all-blank query keeps every index.
        String q = drawerSearch.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < slot.blocks.size(); i++) {
            class_2248 b = slot.blocks.get(i);
            if (q.isEmpty()) {
                out.add(i);
                continue;
            }
            String disp = b.method_9518().getString().toLowerCase(Locale.ROOT);
            // Also matches against the lowercased method_12832 string of the identifier from
            // class_7923.field_41175; a null identifier leaves only the name to match.
            class_2960 id = class_7923.field_41175.method_10221(b);
            String idStr = id != null ? id.method_12832().toLowerCase(Locale.ROOT) : "";
            if (disp.contains(q) || idStr.contains(q)) out.add(i);
        }
        return out;
    }

    // ─── Rendering ───────────────────────────────────────────────────────────

    public void render(class_332 ctx, int screenWidth, int screenHeight, int statusBarHeight,
                       int mouseX, int mouseY) {
        // Layout is recomputed every frame from the current screen size, and the click and scroll
        // handlers repeat this so that their hit tests match what was drawn.
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        // Cleared each frame; later hovered elements overwrite it, so a drawer tooltip, which is
        // collected last, wins over any dock tooltip.
        pendingTooltip = null;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // ── 1. Dock background ────────────────────────────────────────────────
        ctx.method_25294(dockX + 1, dockY + 1, dockX + dockW + 1, dockY + dockH + 1, 0x55000000); // shadow
        ctx.method_25294(dockX, dockY, dockX + dockW, dockY + dockH, 0xDC161922);               // background
        ctx.method_49601(dockX, dockY, dockW, dockH, 0xFF2F3440);                               // border

        // ── 2. Named palette slots [1..5] ────────────────────────────────────
        int slotStartX = dockX + 5;
        int slotY = dockY + 4;

        for (int i = 0; i < slots.length; i++) {
            PaletteSlot slot = slots[i];
            int sx = slotStartX + i * (SLOT_SIZE + SLOT_GAP);
            boolean isActive = (i == activeSlotIndex);
            // Dock hover effects are suppressed while the drawer is open, because clicks then go
            // to the drawer or only close it.
            boolean hovered = !drawerOpen
                    && mouseX >= sx && mouseX < sx + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;

            // Slot background
            int bg = isActive ? 0x443B82F6 : hovered ? 0xEA222836 : 0xCC12151C;
            int border = isActive ? 0xFF3B82F6 : hovered ? 0xFF4B5568 : 0xFF2F3440;
            ctx.method_25294(sx, slotY, sx + SLOT_SIZE, slotY + SLOT_SIZE, bg);
            ctx.method_49601(sx, slotY, SLOT_SIZE, SLOT_SIZE, border);

            if (slot.isEmpty()) {
                // Empty slot: show number  dimmed & + hint on hover
                String lbl = hovered ? "+" : String.valueOf(i + 1);
                int c = hovered ? 0xFF06B6D4 : 0xFF535D6E;
                int tw = font.method_1727(lbl);
                ctx.method_51433(font, lbl, sx + (SLOT_SIZE - tw) / 2, slotY + 5, c, false);
            } else {
                // Filled slot: render selected block icon (scaled 0.875×)
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(sx + 2, slotY + 2, 0.0f);
                ctx.method_51448().method_22905(0.875f, 0.875f, 1.0f);
                ctx.method_51445(getStack(slot.getSelectedBlock()), 0, 0);
                ctx.method_51448().method_22909();
                // Slot index badge
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(sx + 1.5f, slotY + 1.0f, 200.0f);
                ctx.method_51448().method_22905(0.58f, 0.58f, 1.0f);
                ctx.method_51433(font, String.valueOf(i + 1), 0, 0, isActive ? 0xFF93C5FD : 0xFFE2E8F0, true);
                ctx.method_51448().method_22909();
            }

            if (hovered) {
                List<class_2561> tip = new ArrayList<>();
                if (slot.isEmpty()) {
                    tip.add(class_2561.method_43470("§7[" + (i + 1) + "] " + class_1074.method_4662("architect.palette.dock_empty_slot")));
                    tip.add(class_2561.method_43470("§e" + class_1074.method_4662("architect.palette.slot_pick_hint")));
                } else {
                    // The count in parentheses is the number of entries, duplicates included.
                    String title = (slot.label != null && !slot.label.isEmpty())
                            ? slot.label
                            : class_1074.method_4662("architect.palette.dock_default_title");
                    tip.add(class_2561.method_43470("§b[" + (i + 1) + "] " + title + " §7(" + slot.blocks.size() + ")"));
                    tip.add(class_2561.method_43470("§e" + class_1074.method_4662("architect.palette.slot_swap_hint")));
                }
                pendingTooltip = tip;
            }
        }

        // ── 3. Separator ─────────────────────────────────────────────────────
        int sepX = slotStartX + slots.length * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP + 3;
        ctx.method_25294(sepX, dockY + 4, sepX + 1, dockY + dockH - 4, 0xFF2B3140);

        // ── 4. Block chip strip ───────────────────────────────────────────────
        if (activeSlot.isEmpty()) {
            // Empty palette: show hint text
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(stripClipLeft + 4, dockY + 9, 0.0f);
            ctx.method_51448().method_22905(0.72f, 0.72f, 1.0f);
            ctx.method_51433(font, class_1074.method_4662("architect.palette.dock_select_prompt"),
                    0, 0, 0xFF848E9F, false);
            ctx.method_51448().method_22909();
        } else {
            // Scroll arrows (always drawn when strip can scroll)
            if (stripNeedsScroll) {
                // Left arrow button
                int btnLeftX = stripClipLeft - NAV_BTN_W - 2;
                int btnRightX = stripClipRight + 2;
                int navH = CHIP_SIZE;
                // The left arrow is drawn dimmed at offset 0 and the right one at stripMaxScroll,
                // though clicks on them are still accepted.
                boolean canL = blockScrollOffset > 0;
                boolean hovL = !drawerOpen
                        && mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + navH;
                ctx.method_25294(btnLeftX, stripChipY, btnLeftX + NAV_BTN_W, stripChipY + navH,
                        canL ? (hovL ? 0xEA222836 : 0xCC1B202C) : 0xAA10131A);
                ctx.method_49601(btnLeftX, stripChipY, NAV_BTN_W, navH,
                        canL ? (hovL ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(btnLeftX + 2.5f, stripChipY + 6.5f, 0.0f);
                ctx.method_51448().method_22905(0.72f, 0.72f, 1.0f);
                ctx.method_51433(font, "◀", 0, 0, canL ? (hovL ? 0xFFFFFFFF : 0xFF94A3B8) : 0xFF3E4552, false);
                ctx.method_51448().method_22909();

                // Right arrow
                boolean canR = blockScrollOffset < stripMaxScroll;
                boolean hovR = !drawerOpen
                        && mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + navH;
                ctx.method_25294(btnRightX, stripChipY, btnRightX + NAV_BTN_W, stripChipY + navH,
                        canR ? (hovR ? 0xEA222836 : 0xCC1B202C) : 0xAA10131A);
                ctx.method_49601(btnRightX, stripChipY, NAV_BTN_W, navH,
                        canR ? (hovR ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(btnRightX + 2.5f, stripChipY + 6.5f, 0.0f);
                ctx.method_51448().method_22905(0.72f, 0.72f, 1.0f);
                ctx.method_51433(font, "▶", 0, 0, canR ? (hovR ? 0xFFFFFFFF : 0xFF94A3B8) : 0xFF3E4552, false);
                ctx.method_51448().method_22909();
            }

            // Clip content to strip area
            int contentStartX = stripClipLeft - blockScrollOffset;
            ctx.method_44379(stripClipLeft, dockY + 1, stripClipRight, dockY + dockH - 1);

            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                class_2248 blk = activeSlot.blocks.get(b);
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                // Skips chips wholly outside the clip; partly visible ones are drawn and cut by
                // the clip.
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;

                boolean isSelected = (b == activeSlot.selectedBlockIndex);
                // Hover covers only the visible part of a clipped chip, so a hidden edge cannot be
                // hovered.
                boolean hovered = !drawerOpen
                        && mouseX >= Math.max(bx, stripClipLeft) && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE;

                renderBlockChip(ctx, font, blk, bx, stripChipY, CHIP_SIZE, isSelected, hovered);

                if (hovered) pendingTooltip = buildBlockTooltip(blk);
            }

            // Ends the clip before the scrollbar and toggle, which lie outside the strip
            // rectangle.
            ctx.method_44380();

            // Inline scrollbar: visible when content overflows
            if (stripNeedsScroll && stripMaxScroll > 0) {
                int trackW = Math.max(10, stripClipRight - stripClipLeft);
                int trackY = dockY + dockH - 3;
                ctx.method_25294(stripClipLeft, trackY, stripClipRight, trackY + 2, 0xFF1D222E);
                int totalW = activeSlot.blocks.size() * (CHIP_SIZE + CHIP_GAP);
                // Thumb width is trackW squared over the content width: trackW 239 and 15 chips
                // (330 px, counted with a trailing gap) give 173 px, never below 14.
                int thumbW = Math.max(14, (int) (trackW * ((float) trackW / Math.max(trackW, totalW))));
                // Position is the offset's fraction of stripMaxScroll across the free track:
                // offset 45 of 89 gives 45 / 89 * 66 = 33 px; the stripMaxScroll > 0 test above
                // keeps this division from dividing by zero.
                int thumbX = stripClipLeft + (int) (((float) blockScrollOffset / stripMaxScroll) * (trackW - thumbW));
                ctx.method_25294(thumbX, trackY, thumbX + thumbW, trackY + 2, 0xFF06B6D4);
            }
        }

        // ── 5. Drawer toggle button: ▲/▼ + count ─────────────────────────────
        boolean drBtnHov = !drawerOpen && mouseX >= drawerBtnX && mouseX < drawerBtnX + DRAWER_BTN_W
                && mouseY >= drawerBtnY && mouseY < drawerBtnY + CHIP_SIZE;
        int drBtnBg = drawerOpen ? 0x443B82F6 : (drBtnHov ? 0xEA222836 : 0xCC1B202C);
        int drBtnBorder = drawerOpen ? 0xFF06B6D4 : (drBtnHov ? 0xFF4B5568 : 0xFF2F3440);
        ctx.method_25294(drawerBtnX, drawerBtnY, drawerBtnX + DRAWER_BTN_W, drawerBtnY + CHIP_SIZE, drBtnBg);
        ctx.method_49601(drawerBtnX, drawerBtnY, DRAWER_BTN_W, CHIP_SIZE, drBtnBorder);

        // The entry count follows the arrow and is omitted for an empty slot.
        String drLabel = (drawerOpen ? "▼" : "▲")
                + (activeSlot.isEmpty() ? "" : " " + activeSlot.blocks.size());
        float drScale = 0.72f;
        // Width is scaled by 0.72 before centering, so the scaled label is centered in the 28 px
        // button.
        float drTw = font.method_1727(drLabel) * drScale;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drawerBtnX + (DRAWER_BTN_W - drTw) / 2f, drawerBtnY + 7f, 0.0f);
        ctx.method_51448().method_22905(drScale, drScale, 1.0f);
        ctx.method_51433(font, drLabel, 0, 0,
                drawerOpen ? 0xFF06B6D4 : (drBtnHov ? 0xFFE2E8F0 : 0xFF848E9F), false);
        ctx.method_51448().method_22909();

        if (drBtnHov) {
            pendingTooltip = List.of(
                    class_2561.method_43470("§b" + class_1074.method_4662("architect.palette.drawer_title")),
                    class_2561.method_43470("§7" + class_1074.method_4662("architect.palette.drawer_hint")));
        }

        // ── 6. Expanded brush gallery drawer ─────────────────────────────────
        if (drawerOpen) {
            // Drawn last so the drawer covers the dock and its hover tooltip takes precedence.
            renderDrawer(ctx, font, activeSlot, mouseX, mouseY);
        }
    }

    /**
     * Draws the header controls and the visible page of the filtered grid from the rectangles
     * computeLayout set for this frame, so it relies on computeLayout having run with drawerOpen
     * true.
     */
    private void renderDrawer(class_332 ctx, class_327 font, PaletteSlot activeSlot,
                              int mouseX, int mouseY) {
        // Drawer shadow + background
        ctx.method_25294(drX + 2, drY + 2, drX + drW + 2, drY + drH + 2, 0x77000000);
        ctx.method_25294(drX, drY, drX + drW, drY + drH, 0xEC141821);
        ctx.method_49601(drX, drY, drW, drH, 0xFF06B6D4);

        // Header row: name (left) + search box + swap button + close button (right)
        String palName = (activeSlot.label != null && !activeSlot.label.isEmpty())
                ? activeSlot.label
                : class_1074.method_4662("architect.palette.dock_default_title");

        // The title may use the space between the drawer's left padding and the search box, at
        // least 24 px.
        int maxTitleW = Math.max(24, drSearchX - (drX + 6) - 4);
        String headerText = palName + " (" + activeSlot.blocks.size() + ")";
        // The title is drawn at 0.74 scale, so widths are compared after scaling and the text is
        // cut at the unscaled width maxTitleW / 0.74, less 6 px left for the appended ellipsis.
        if ((int) (font.method_1727(headerText) * 0.74f) > maxTitleW) {
            headerText = font.method_27523(headerText, (int) (maxTitleW / 0.74f) - 6) + "…";
        }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drX + 6, drY + 6, 0.0f);
        ctx.method_51448().method_22905(0.74f, 0.74f, 1.0f);
        ctx.method_51433(font, headerText, 0, 0, 0xFF06B6D4, false);
        ctx.method_51448().method_22909();

        // Search box
        ctx.method_25294(drSearchX, drSearchY, drSearchX + drSearchW, drSearchY + drSearchH, 0xFF0E1117);
        ctx.method_49601(drSearchX, drSearchY, drSearchW, drSearchH,
                drawerSearch.isEmpty() ? 0xFF2F3440 : 0xFF06B6D4);
        String searchDisp = drawerSearch.isEmpty()
                ? class_1074.method_4662("architect.palette.drawer_search")
                : drawerSearch + "_";
        int searchColor = drawerSearch.isEmpty() ? 0xFF535D6E : 0xFFE2E8F0;
        // Clips so long search text cannot spill beyond the box.
        ctx.method_44379(drSearchX + 2, drSearchY, drSearchX + drSearchW - 2, drSearchY + drSearchH);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drSearchX + 3, drSearchY + 3.5f, 0.0f);
        ctx.method_51448().method_22905(0.7f, 0.7f, 1.0f);
        ctx.method_51433(font, searchDisp, 0, 0, searchColor, false);
        ctx.method_51448().method_22909();
        ctx.method_44380();

        // ↻ Swap-to-other-slot button
        boolean swapHov = mouseX >= drSwapX && mouseX < drSwapX + 14
                && mouseY >= drSwapY && mouseY < drSwapY + 13;
        ctx.method_25294(drSwapX, drSwapY, drSwapX + 14, drSwapY + 13,
                swapHov ? 0xEA222836 : 0xFF1D222E);
        ctx.method_49601(drSwapX, drSwapY, 14, 13,
                swapHov ? 0xFF06B6D4 : 0xFF2F3440);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drSwapX + 4, drSwapY + 3.5f, 0.0f);
        ctx.method_51448().method_22905(0.75f, 0.75f, 1.0f);
        ctx.method_51433(font, "↻", 0, 0, swapHov ? 0xFFFFFFFF : 0xFF848E9F, false);
        ctx.method_51448().method_22909();
        if (swapHov) {
            pendingTooltip = List.of(class_2561.method_43470("§e" + class_1074.method_4662("architect.palette.drawer_swap")));
        }

        // ✕ Close button
        boolean closeHov = mouseX >= drCloseX && mouseX < drCloseX + 13
                && mouseY >= drCloseY && mouseY < drCloseY + 13;
        ctx.method_25294(drCloseX, drCloseY, drCloseX + 13, drCloseY + 13,
                closeHov ? 0x44EF4444 : 0xFF1D222E);
        ctx.method_49601(drCloseX, drCloseY, 13, 13,
                closeHov ? 0xFFEF4444 : 0xFF2F3440);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(drCloseX + 3.8f, drCloseY + 3.5f, 0.0f);
        ctx.method_51448().method_22905(0.72f, 0.72f, 1.0f);
        ctx.method_51433(font, "✕", 0, 0, closeHov ? 0xFFFFFFFF : 0xFF848E9F, false);
        ctx.method_51448().method_22909();

        // Header separator
        ctx.method_25294(drX + 4, drY + 18, drX + drW - 4, drY + 19, 0xFF2B3140);

        // Block grid
        List<Integer> filtered = getFilteredIndices(activeSlot);
        // With no matches, the grid and the scrollbar are skipped entirely.
        if (filtered.isEmpty()) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(drX + 10, drGridStartY + 8, 0.0f);
            ctx.method_51448().method_22905(0.75f, 0.75f, 1.0f);
            ctx.method_51433(font, class_1074.method_4662("architect.palette.drawer_no_match"), 0, 0, 0xFF848E9F, false);
            ctx.method_51448().method_22909();
            return;
        }

        int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
        // The visible page is the slice of filtered indices starting at drawerScrollRow * drCols,
        // at most drVisibleRows * drCols long; mouseClicked and mouseScrolled walk the same slice
        // to map a pointer to an entry.
        int startIdx = drawerScrollRow * drCols;
        int maxVisibleItems = drVisibleRows * drCols;

        for (int i = 0; i < maxVisibleItems && startIdx + i < filtered.size(); i++) {
            int origIdx = filtered.get(startIdx + i);
            class_2248 blk = activeSlot.blocks.get(origIdx);
            int col = i % drCols;
            int row = i / drCols;
            int cx = drGridStartX + col * cellStep;
            int cy = drGridStartY + row * cellStep;

            // Selection is compared by original index, so the selected entry stays marked whatever
            // the filter.
            boolean isSelected = (origIdx == activeSlot.selectedBlockIndex);
            boolean hovered = mouseX >= cx && mouseX < cx + DRAWER_CELL
                    && mouseY >= cy && mouseY < cy + DRAWER_CELL;

            renderBlockChip(ctx, font, blk, cx, cy, DRAWER_CELL, isSelected, hovered);
            if (hovered) pendingTooltip = buildBlockTooltip(blk);
        }

        // Scrollbar
        int totalRows = (int) Math.ceil((double) filtered.size() / drCols);
        if (totalRows > drVisibleRows) {
            int sbX = drX + drW - 6;
            int sbY = drGridStartY;
            int sbH = drVisibleRows * cellStep - DRAWER_CELL_GAP;
            ctx.method_25294(sbX, sbY, sbX + 3, sbY + sbH, 0xFF1D222E);
            // Thumb length follows the visible fraction: 5 of 8 rows in a 118 px track gives 73
            // px.
            int thumbH = Math.max(12, (int) (sbH * ((float) drVisibleRows / totalRows)));
            // This branch already has more rows than are visible, so the max(1, ...) never changes
            // the value; at row 3 of 3 the thumb moves 118 - 73 = 45 px down.
            int maxRowScroll = Math.max(1, totalRows - drVisibleRows);
            int thumbY = sbY + (int) (((float) drawerScrollRow / maxRowScroll) * (sbH - thumbH));
            ctx.method_25294(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF06B6D4);
        }
    }

    /** Render a single block chip in either the strip or the drawer grid. */
    private void renderBlockChip(class_332 ctx, class_327 font, class_2248 blk,
                                  int x, int y, int size, boolean isSelected, boolean hovered) {
        // Selected styling wins over hover.
        int bg = isSelected ? 0xFF1C2D44 : (hovered ? 0xFF2A3140 : 0xCC12151C);
        int border = isSelected ? 0xFF06B6D4 : (hovered ? 0xFF4B5568 : 0xFF2F3440);
        ctx.method_25294(x, y, x + size, y + size, bg);
        ctx.method_49601(x, y, size, size, border);

        // Block icon centered
        int iconOffset = (size - 16) / 2;
        ctx.method_51445(getStack(blk), x + iconOffset, y + iconOffset);

        // Weight badge (bottom-right corner)
        int weight = WorldEditExporter.getWeight(blk);
        String weightBadge = weight + "x";
        // Weights above 1 get their own color unless the chip is selected.
        int badgeColor = isSelected ? 0xFF00FFFF : (weight > 1 ? 0xFFFFAA00 : 0xFF8C95A5);
        ctx.method_51448().method_22903();
        // The badge is right-aligned by its scaled width, 1.5 px from the chip's right edge.
        int textW = (int) (font.method_1727(weightBadge) * 0.6f);
        ctx.method_51448().method_46416(x + size - textW - 1.5f, y + size - 5.5f, 200.0f);
        ctx.method_51448().method_22905(0.6f, 0.6f, 1.0f);
        ctx.method_51433(font, weightBadge, 0, 0, badgeColor, true);
        ctx.method_51448().method_22909();
    }

    /**
     * Builds three lines: the block's name, its current weight passed as the format argument of
     * the localized label, and a localized hint.
     */
    private List<class_2561> buildBlockTooltip(class_2248 blk) {
        int w = WorldEditExporter.getWeight(blk);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("§f" + blk.method_9518().getString()));
        lines.add(class_2561.method_43470("§b" + class_1074.method_4662("architect.palette.weight_label", w)));
        lines.add(class_2561.method_43470("§7" + class_1074.method_4662("architect.palette.weight_hint")));
        return lines;
    }

    /** Draws the tooltip collected during the last render; call after the other widgets are drawn. */
    public boolean renderDeferredTooltip(class_332 ctx, int mouseX, int mouseY, class_327 font) {
        // Reports whether anything was drawn; the list reflects the last render call, so this has
        // to follow render in the same frame.
        if (pendingTooltip != null && !pendingTooltip.isEmpty()) {
            ctx.method_51434(font, pendingTooltip, mouseX, mouseY);
            return true;
        }
        return false;
    }

    // ─── Input ────────────────────────────────────────────────────────────────

    public boolean mouseClicked(double mouseX, double mouseY, int button,
                                int screenWidth, int screenHeight, int statusBarHeight) {
        // Layout is recomputed first so the hit rectangles match the given screen size even if no
        // frame was rendered since a resize.
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // ── Drawer open: handle drawer interactions ──────────────────────────
        if (drawerOpen) {
            // While open, a click anywhere outside the drawer, even on the dock, only closes it
            // and is consumed; this path sets the fields directly rather than through
            // setDrawerOpen, and reopening through setDrawerOpen resets the row anyway.
            if (!isPointerOverDrawer(mouseX, mouseY)) {
                drawerOpen = false;
                drawerSearch = "";
                StudioSoundEngine.playTick(0.9f, 0.2f);
                return true; // consume click-away
            }
            // ✕ Close button
            if (mouseX >= drCloseX && mouseX < drCloseX + 13
                    && mouseY >= drCloseY && mouseY < drCloseY + 13) {
                setDrawerOpen(false); StudioSoundEngine.playTick(0.9f, 0.2f); return true;
            }
            // ↻ Swap button
            if (mouseX >= drSwapX && mouseX < drSwapX + 14
                    && mouseY >= drSwapY && mouseY < drSwapY + 13) {
                // Closes the drawer and requests the active slot's picker.
                setDrawerOpen(false);
                if (onOpenPickerCallback != null) onOpenPickerCallback.accept(activeSlotIndex);
                return true;
            }
            // Right-click inside search to clear
            if (button == 1 && mouseX >= drSearchX && mouseX < drSearchX + drSearchW
                    && mouseY >= drSearchY && mouseY < drSearchY + drSearchH) {
                drawerSearch = ""; drawerScrollRow = 0; return true;
            }
            // Block grid clicks
            List<Integer> filtered = getFilteredIndices(activeSlot);
            int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
            int startIdx = drawerScrollRow * drCols;
            int maxVisible = drVisibleRows * drCols;
            for (int i = 0; i < maxVisible && startIdx + i < filtered.size(); i++) {
                int origIdx = filtered.get(startIdx + i);
                int col = i % drCols, row = i / drCols;
                int cx = drGridStartX + col * cellStep;
                int cy = drGridStartY + row * cellStep;
                if (mouseX >= cx && mouseX < cx + DRAWER_CELL && mouseY >= cy && mouseY < cy + DRAWER_CELL) {
                    class_2248 blk = activeSlot.blocks.get(origIdx);
                    if (button == 0) {
                        activeSlot.selectedBlockIndex = origIdx;
                        ensureSelectedVisible();
                        StudioSoundEngine.playTick(1.3f, 0.24f);
                        // With Shift held the drawer stays open for several picks in a row;
                        // otherwise a pick closes it.
                        if (!class_437.method_25442()) setDrawerOpen(false);
                    } else if (button == 1) {
                        // Right-click only raises a weight; lowering is done with Shift plus
                        // wheel.
                        WorldEditExporter.incrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.22f);
                    }
                    // Any other button on a cell is consumed without effect.
                    return true;
                }
            }
            return true; // consume all drawer pointer events
        }

        // ── Not over dock: pass through ──────────────────────────────────────
        if (!isPointerOverDock(mouseX, mouseY)) return false;

        // ── Dock: ▲ toggle button ────────────────────────────────────────────
        if (mouseX >= drawerBtnX && mouseX < drawerBtnX + DRAWER_BTN_W
                && mouseY >= drawerBtnY && mouseY < drawerBtnY + CHIP_SIZE) {
            toggleDrawer(); return true;
        }

        // ── Dock: named palette slots ────────────────────────────────────────
        int slotStartX = dockX + 5;
        int slotY = dockY + 4;
        for (int i = 0; i < slots.length; i++) {
            int sx = slotStartX + i * (SLOT_SIZE + SLOT_GAP);
            if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                PaletteSlot slot = slots[i];
                // Right-click opens the picker for any slot, filled or not, and makes it active;
                // drawer search and scroll are not reset here, unlike selectSlot.
                if (button == 1) {
                    // Right-click: select the slot and open its picker
                    activeSlotIndex = i; blockScrollOffset = 0;
                    if (onOpenPickerCallback != null) onOpenPickerCallback.accept(i);
                    return true;
                }
                // With slot 1 active and slot 3 filled, a left-click on slot 3 activates it; a
                // second left-click on slot 3 then opens its picker.
                if (!slot.isEmpty() && i != activeSlotIndex) {
                    // Non-empty + not yet active → swap to this slot without opening picker
                    activeSlotIndex = i; blockScrollOffset = 0;
                    StudioSoundEngine.playTick(1.2f, 0.22f);
                    return true;
                }
                // Empty slot OR already-active slot → select and open picker
                activeSlotIndex = i; blockScrollOffset = 0;
                if (onOpenPickerCallback != null) onOpenPickerCallback.accept(i);
                return true;
            }
        }

        // ── Dock: strip scroll arrows ─────────────────────────────────────────
        if (!activeSlot.isEmpty()) {
            if (stripNeedsScroll) {
                int btnLeftX = stripClipLeft - NAV_BTN_W - 2;
                int btnRightX = stripClipRight + 2;
                if (mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    // Each arrow click moves three chip steps, 66 px, clamped to
                    // 0..stripMaxScroll.
                    blockScrollOffset = Math.max(0, blockScrollOffset - (CHIP_SIZE + CHIP_GAP) * 3);
                    StudioSoundEngine.playTick(1.1f, 0.18f); return true;
                }
                if (mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    blockScrollOffset = Math.min(stripMaxScroll, blockScrollOffset + (CHIP_SIZE + CHIP_GAP) * 3);
                    StudioSoundEngine.playTick(1.1f, 0.18f); return true;
                }
            }
            // ── Dock: block chips in strip ────────────────────────────────────
            int contentStartX = stripClipLeft - blockScrollOffset;
            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                // The same culling and visible-part test as the drawing code, so a click lands on
                // the chip that was highlighted.
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;
                if (mouseX >= Math.max(bx, stripClipLeft) && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    class_2248 blk = activeSlot.blocks.get(b);
                    if (button == 0) {
                        // Selecting from the strip does not call ensureSelectedVisible; the
                        // clicked chip is already at least partly visible.
                        activeSlot.selectedBlockIndex = b;
                        StudioSoundEngine.playTick(1.3f, 0.22f);
                    } else if (button == 1) {
                        WorldEditExporter.incrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.22f);
                    }
                    return true;
                }
            }
        } else {
            // Empty palette: click anywhere in strip → open picker
            if (mouseX >= stripClipLeft && mouseX <= stripClipRight) {
                if (onOpenPickerCallback != null) onOpenPickerCallback.accept(activeSlotIndex);
                return true;
            }
        }
        // Clicks on padding, the separator or gaps are still consumed so they never pass through
        // the dock.
        return true; // consume all dock-area events
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta,
                                 int screenWidth, int screenHeight, int statusBarHeight) {
        // Layout is recomputed for the same reason as in mouseClicked.
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // Drawer: scroll list or alter weight on Shift
        if (isPointerOverDrawer(mouseX, mouseY)) {
            if (activeSlot.isEmpty()) return true;
            List<Integer> filtered = getFilteredIndices(activeSlot);
            // With Shift, the wheel changes the hovered cell's weight: up raises it, down lowers
            // it, and a zero delta changes nothing but still plays the tick.
            if (class_437.method_25442()) {
                int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
                int startIdx = drawerScrollRow * drCols;
                int maxVisible = drVisibleRows * drCols;
                for (int i = 0; i < maxVisible && startIdx + i < filtered.size(); i++) {
                    int origIdx = filtered.get(startIdx + i);
                    int cx = drGridStartX + (i % drCols) * cellStep;
                    int cy = drGridStartY + (i / drCols) * cellStep;
                    if (mouseX >= cx && mouseX < cx + DRAWER_CELL && mouseY >= cy && mouseY < cy + DRAWER_CELL) {
                        class_2248 blk = activeSlot.blocks.get(origIdx);
                        if (delta > 0) WorldEditExporter.incrementWeight(blk);
                        else if (delta < 0) WorldEditExporter.decrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.20f);
                        return true;
                    }
                }
                // Shift-scroll over empty drawer space is consumed without scrolling.
                return true;
            }
            int totalRows = (int) Math.ceil((double) filtered.size() / drCols);
            int maxRowScroll = Math.max(0, totalRows - drVisibleRows);
            // Wheel up moves one row toward the top; the result is clamped to 0..totalRows -
            // drVisibleRows.
            drawerScrollRow = Math.max(0, Math.min(maxRowScroll, drawerScrollRow + (delta > 0 ? -1 : 1)));
            return true;
        }

        if (!isPointerOverDock(mouseX, mouseY)) return false;

        // Empty palettes consume the wheel without effect, which also keeps the modulo below from
        // dividing by zero.
        if (activeSlot.isEmpty()) return true;

        if (class_437.method_25442()) {
            int contentStartX = stripClipLeft - blockScrollOffset;
            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;
                if (mouseX >= Math.max(bx, stripClipLeft) && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    class_2248 blk = activeSlot.blocks.get(b);
                    if (delta > 0) WorldEditExporter.incrementWeight(blk);
                    else if (delta < 0) WorldEditExporter.decrementWeight(blk);
                    StudioSoundEngine.playTick(1.15f, 0.20f);
                    return true;
                }
            }
            return true;
        }

        if (stripNeedsScroll) {
            // One wheel notch moves two chip steps: delta 1 gives -44 px, so wheel up scrolls
            // toward the start.
            blockScrollOffset = Math.max(0, Math.min(stripMaxScroll,
                    blockScrollOffset + (int) (-delta * (CHIP_SIZE + CHIP_GAP) * 2)));
        } else {
            // Not enough content to scroll – cycle selected block via scroll
            int cur = activeSlot.selectedBlockIndex;
            // Wheel up selects the previous entry and wraps: index 0 of 4 becomes (0 - 1 + 4) % 4
            // = 3, and wheel down takes 3 back to 0; a zero delta counts as down.
            activeSlot.selectedBlockIndex = delta > 0
                    ? (cur - 1 + activeSlot.blocks.size()) % activeSlot.blocks.size()
                    : (cur + 1) % activeSlot.blocks.size();
            StudioSoundEngine.playTick(1.25f, 0.18f);
        }
        return true;
    }

    /**
     * Keys are handled only while the drawer is open; returning false leaves the key to the
     * caller.
     */
    public boolean keyPressed(int keyCode) {
        if (!drawerOpen) return false;
        // Escape works in two stages: the first press clears a non-empty search, the next closes
        // the drawer.
        if (keyCode == 256) { // ESC
            if (!drawerSearch.isEmpty()) { drawerSearch = ""; drawerScrollRow = 0; }
            else setDrawerOpen(false);
            return true;
        }
        if (keyCode == 259) { // Backspace
            // Removes one character and is consumed even when the search is already empty.
            if (!drawerSearch.isEmpty()) { drawerSearch = drawerSearch.substring(0, drawerSearch.length() - 1); drawerScrollRow = 0; }
            return true;
        }
        if (keyCode == 258) { setDrawerOpen(false); return true; } // Tab
        return false;
    }

    /**
     * Accepts characters from 32 upward except 127 while the search holds fewer than 24, resetting
     * the grid to its first row; anything else returns false.
     */
    public boolean charTyped(char codePoint) {
        if (!drawerOpen) return false;
        if (codePoint >= 32 && codePoint != 127 && drawerSearch.length() < 24) {
            drawerSearch = drawerSearch + codePoint; drawerScrollRow = 0; return true;
        }
        return false;
    }
}
