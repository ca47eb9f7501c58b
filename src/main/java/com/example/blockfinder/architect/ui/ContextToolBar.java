/*
 * Builds, draws and handles clicks for a one-row strip of chips whose contents depend on the
 * active tool and, for SELECT, on whether a selection exists. Each render call clears the items
 * list, refills it from the current ToolManager and CadSelectionManager state, measures and places
 * every chip, then draws them. isHovered, mouseClicked and renderDeferredTooltip all use the items
 * and bar rectangle from the latest render, so clicks and tooltips only make sense after a frame
 * has been drawn. Chip actions are lambdas that change the managers, play a tick sound and report
 * back through HostCallbacks.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * CAD-style **context toolbar**.
 *
 * <p>This strip shows the actions for the **currently selected tool**. Tools with no special actions
 * contribute nothing and the bar is not drawn.</p>
 *
 * <p>Buttons support both <b>left</b> and <b>right</b> click:</p>
 * <ul>
 *   <li>Left-click — primary action.</li>
 *   <li>Right-click — alternate action where one exists (flyouts, radius down, half toggle).</li>
 * </ul>
 *
 * <p><b>Rendering</b>: compact pill-shaped chip row on a semi-transparent dark background with an outline,
 * 0.76× scaled font. Tooltips are exposed via {@link #renderDeferredTooltip} for a later render pass.</p>
 */
public class ContextToolBar {

    // ----- Layout constants -----
    public static final int BAR_HEIGHT = 16;
    /**
     * Multiplier applied both when measuring label widths in rebuild and when drawing the text in
     * render; both uses must match, or labels would no longer fit or centre inside their chips.
     */
    private static final float TEXT_SCALE = 0.76f;

    // ----- Hit rectangle for the entire context bar -----
    private int barX = 0;
    /**
     * Starts at 23 but is overwritten with topY on every rebuild, so this value only matters
     * before the first render.
     */
    private int barY = 23;
    /**
     * Stays 0 until the first rebuild computes the real width. Combined with the empty-items check
     * in isHovered, the bar claims no clicks before then.
     */
    private int barW = 0;
    /**
     * No shown code reassigns this, so the bar's hit height stays at BAR_HEIGHT (16), while chips
     * are BTN_HEIGHT (14) tall and sit one pixel below barY.
     */
    private int barH = BAR_HEIGHT;

    /**
     * These return the layout from the most recent rebuild, so the host sees the rectangle of the
     * last drawn frame.
     */
    public int getBarX() { return barX; }
    public int getBarY() { return barY; }
    public int getBarW() { return barW; }
    public int getBarH() { return barH; }

    /** Hover/hit region test — used by screen to consume mouse events. */
    public boolean isHovered(double mouseX, double mouseY) {
        // With no items (before the first rebuild, or for a tool with no actions) nothing is drawn,
        // so the bar claims no mouse events.
        return !items.isEmpty() && mouseX >= barX && mouseX < barX + barW
            && mouseY >= barY && mouseY < barY + barH;
    }

    /**
     * One chip in the row. The final fields describe what it shows and does, and x, y, w, h are
     * rewritten by each rebuild. Dividers and titles are both label-only, so they never get a chip
     * background and never receive clicks.
     */
    private static class PillItem {
        final String label;
        final List<class_2561> tooltip;
        final boolean active;
        /**
         * When non-zero, this colour replaces the label colour in every state and the outline
         * colour when the chip is active.
         */
        final int customColor; // 0 = theme default
        /**
         * A divider is drawn as a one-pixel vertical rule and is skipped by the click and tooltip
         * lookups.
         */
        final boolean isDivider;
        final boolean isLabelOnly;
        /**
         * Either handler may be null. A click with a button that has no handler is still consumed
         * by mouseClicked but does nothing.
         */
        final Runnable onLeftClick;
        final Runnable onRightClick;
        // Layout (computed in rebuild)
        int x, y, w, h;

        PillItem(String label, List<class_2561> tooltip, boolean active, int customColor,
                 boolean isDivider, boolean isLabelOnly,
                 Runnable onLeftClick, Runnable onRightClick) {
            this.label = label;
            this.tooltip = tooltip;
            this.active = active;
            this.customColor = customColor;
            this.isDivider = isDivider;
            this.isLabelOnly = isLabelOnly;
            this.onLeftClick = onLeftClick;
            this.onRightClick = onRightClick;
        }

        /**
         * Marked both divider and label-only with empty text and no handlers. Layout gives it a
         * fixed width of 1.
         */
        static PillItem divider() {
            return new PillItem("", Collections.emptyList(), false, 0, true, true, null, null);
        }
        /**
         * Has no handlers and an empty tooltip, so it is skipped for both clicks and tooltips. Its
         * custom colour makes the text light blue, and it is drawn without a chip background.
         */
        static PillItem title(String label) {
            return new PillItem(label, Collections.emptyList(), false, 0xFF93C5FD, false, true, null, null);
        }
        /**
         * The only factory that makes a clickable chip. The active flag decides the blue highlight
         * fill and outline in render.
         */
        static PillItem button(String label, List<class_2561> tooltip, boolean active, int customColor,
                               Runnable onLeft, Runnable onRight) {
            return new PillItem(label, tooltip, active, customColor, false, false, onLeft, onRight);
        }
    }

    /**
     * Shared between rebuild, render, click and tooltip handling. It is cleared and refilled every
     * frame, so no chip survives across frames.
     */
    private final List<PillItem> items = new ArrayList<>();

    // ----- Layout / rendering -----

    /**
     * Compute layout for the current tool + selection state. Called by {@link #render} every frame.
     */
    private void rebuild(int screenWidth, int topY, class_327 font,
                         ToolManager toolManager, CadSelectionManager selectionManager, VoxelVolume volume,
                         HistoryManager historyManager, class_2680 activeBlockState, List<class_2680> activePaletteStates,
                         HostCallbacks callbacks) {
        // Clearing first means that, for tools without a case below, the list stays empty and
        // render draws nothing.
        items.clear();
        // Chip y positions and flyout anchors below are derived from this, so it must be set
        // before any branch computes barY + BAR_HEIGHT + 2.
        barY = topY;
        // Below 580 px, most chips drop their text and show only an icon, which keeps the bar
        // narrow. For example, a 560 px screen shows the bare pencil glyph as the PENCIL title.
        boolean compact = screenWidth < 580;

        // Each case adds a title or mode chip first, then groups separated by dividers. Adding a
        // group means appending items in the order they should appear, because layout places them
        // left to right in list order.
        VoxelTool tool = toolManager.getActiveTool();
        switch (tool) {
            case SELECT -> {
                // SELECT context bar contains ONLY object-related actions:
                //   1) Move selected voxels 6-way (X-/X+/Y+/Y-/Z-/Z+).
                //   2) Rotate / flip selection (90° around Y, X/Z axis-mirror).
                //   3) Paint selected surface (left = apply, right = color-mode flyout).
                //   4) Duplicate, Commit, Delete, Deselect.
                if (!selectionManager.hasSelection()) {
                    // Without a selection, only the tool title and one chip per select mode
                    // appear, so the mode can be chosen before a selection is made.
                    items.add(PillItem.title(compact ? "↖" : "↖ " + class_1074.method_4662("architect.tool.select")));
                    items.add(PillItem.divider());
                    // Selection-mode chips, so the mode can be chosen before dragging a selection.
                    for (CadSelectionManager.SelectMode mode : CadSelectionManager.SelectMode.values()) {
                        // Only the chip matching the current mode gets the active highlight. That
                        // changes on the next frame, after the click sets the new mode.
                        boolean isAct = selectionManager.getSelectMode() == mode;
                        String lbl = compact ? mode.icon : mode.icon + " " + mode.getLabel();
                        items.add(PillItem.button(lbl, List.of(
                            class_2561.method_43470("§b" + mode.getLabel())
                        ), isAct, 0,
                        () -> {
                            // The mode lambda captures its own enum constant, so each chip sets
                            // exactly the mode it shows.
                            selectionManager.setSelectMode(mode);
                            StudioSoundEngine.playTick(1.20f, 0.22f);
                            callbacks.onShowToast(mode.icon + " " + mode.getLabel(), 0xFF06B6D4);
                        }, null));
                    }
                } else {
                    // Clicking the mode chip opens the select-mode flyout.
                    items.add(PillItem.button(
                            selectionManager.getSelectMode().icon, List.of(
                                class_2561.method_43470("§6" + class_1074.method_4662("architect.cad.selection_mode")),
                                class_2561.method_43470("§b" + selectionManager.getSelectMode().getLabel())
                            ), true, 0,
                            () -> callbacks.onOpenSelectModeFlyout(barX, barY + barH + 2),
                            () -> callbacks.onOpenSelectModeFlyout(barX, barY + barH + 2)));
                    // With a selection present, the mode chip opens the select-mode flyout on both
                    // left and right click, anchored two pixels under the bar's left edge.
                    items.add(PillItem.divider());
                    // 1) Move 6-way
                    addMoveBtn("X-", -1, 0, 0, selectionManager, volume);
                    addMoveBtn("X+",  1, 0, 0, selectionManager, volume);
                    addMoveBtn("Y+",  0, 1, 0, selectionManager, volume);
                    addMoveBtn("Y-",  0,-1, 0, selectionManager, volume);
                    addMoveBtn("Z-",  0, 0,-1, selectionManager, volume);
                    addMoveBtn("Z+",  0, 0, 1, selectionManager, volume);
                    // Rotate and flip chips follow. Rotation calls rotateY with true, and the two
                    // flips pass the X and Z axis constants of class_2350.class_2351.
                    items.add(PillItem.divider());
                    // 2) Rotate / flip
                    items.add(PillItem.button("↻90", List.of(class_2561.method_43470(
                        class_1074.method_4662("architect.context.rotate_sel"))), false, 0,
                        () -> { selectionManager.rotateY(true, volume); StudioSoundEngine.playTick(1.25f, 0.25f); },
                        null));
                    // Uses the field_11048 axis constant. The label names it X.
                    items.add(PillItem.button("⇄X", List.of(class_2561.method_43470(
                        class_1074.method_4662("architect.context.flip_x"))), false, 0,
                        () -> { selectionManager.flip(class_2350.class_2351.field_11048, volume); StudioSoundEngine.playTick(1.15f, 0.25f); },
                        null));
                    // Uses the field_11051 axis constant. The label names it Z.
                    items.add(PillItem.button("⇅Z", List.of(class_2561.method_43470(
                        class_1074.method_4662("architect.context.flip_z"))), false, 0,
                        () -> { selectionManager.flip(class_2350.class_2351.field_11051, volume); StudioSoundEngine.playTick(1.15f, 0.25f); },
                        null));
                    // Paint group. flyoutY is captured when the chip is built, while the
                    // right-click lambda reads barX and barW at click time, so the flyout's x
                    // follows the latest layout.
                    items.add(PillItem.divider());
                    // 3) Paint surface
                    //    Left-click = apply with current BrushColorMode.
                    //    Right-click = open the color-mode flyout.
                    int flyoutY = barY + BAR_HEIGHT + 2;
                    // This is the only SELECT button with a custom amber colour. Its label and
                    // outline use that colour, and the chip is never marked active.
                    items.add(PillItem.button(
                            compact ? "🎨" : "🎨 " + class_1074.method_4662("architect.context.paint_sel"),
                            List.of(class_2561.method_43470("§6"
                                    + class_1074.method_4662("architect.context.paint_sel_title")),
                                    class_2561.method_43470("§b" + class_1074.method_4662("architect.color.mode.active",
                                        toolManager.getBrushColorMode().getLabel())),
                                    class_2561.method_43470("§e" + class_1074.method_4662("architect.context.paint_sel_hint"))),
                            false, 0xFFF59E0B,
                            () -> {
                                // The returned count decides feedback: a toast appears only when
                                // at least one cell was painted, and no tick sound is played here.
                                int painted = selectionManager.paintSelectedSurface(toolManager, activeBlockState,
                                        activePaletteStates, volume, historyManager);
                                // A return of zero, for example when no surface cell changes,
                                // leaves the user with no toast.
                                if (painted > 0) {
                                    // The painted count is passed as an argument to the toast
                                    // string.
                                    callbacks.onShowToast("🎨 "
                                        + class_1074.method_4662("architect.context.paint_sel_toast", painted),
                                        0xFFF59E0B);
                                }
                            },
                            () -> callbacks.onOpenColorModeFlyout(Math.max(30, barX + barW / 2 - 40), flyoutY)));
                    // 4) Operations
                    items.add(PillItem.button(compact ? "⧉" : class_1074.method_4662("architect.cad.duplicate"),
                            List.of(class_2561.method_43470(
                                class_1074.method_4662("architect.cad.duplicate") + " [Ctrl+D]")),
                            false, 0,
                            () -> { selectionManager.duplicate(volume, historyManager); StudioSoundEngine.playTick(1.30f, 0.28f); },
                            null));
                    // Commit is always shown as active with a green custom colour, so it stands
                    // out as the primary action. Its lambda plays no sound and shows no toast.
                    items.add(PillItem.button(compact ? "✓" : class_1074.method_4662("architect.cad.commit"),
                            List.of(class_2561.method_43470(
                                class_1074.method_4662("architect.cad.commit") + " [Enter]")),
                            true, 0xFF22C55E,
                            () -> selectionManager.commit(volume, historyManager), null));
                    // Delete gets a red custom colour and, like commit, produces no sound or toast
                    // from this class.
                    items.add(PillItem.button("🗑", List.of(class_2561.method_43470(
                        class_1074.method_4662("architect.cad.delete") + " [Del]")), false, 0xFFEF4444,
                        () -> selectionManager.deleteSelected(volume, historyManager), null));
                    // Deselect passes the volume and history manager to clearSelection and plays a
                    // lower-pitched tick than the other operations.
                    items.add(PillItem.button("✕", List.of(class_2561.method_43470(
                        class_1074.method_4662("architect.gui.cancel_btn") + " [Esc]")), false, 0xFF848E9F,
                        () -> { selectionManager.clearSelection(volume, historyManager); StudioSoundEngine.playTick(0.9f, 0.22f); },
                        null));
                }
            }
            // PENCIL shows orientation, colour-mode and mask controls. Only the first two are
            // separated by a divider, so the colour and mask chips sit next to each other.
            case PENCIL -> {
                items.add(PillItem.title(compact ? "✏" : "✏ " + class_1074.method_4662("architect.tool.pencil")));
                items.add(PillItem.divider());
                // Orientation is read from activeBlockState at build time, so the label reflects
                // the block state passed into this frame's render.
                addOrientationControl(compact, activeBlockState, callbacks);
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            // LINE has the same controls as PENCIL except orientation.
            case LINE -> {
                items.add(PillItem.title(compact ? "╱" : "╱ " + class_1074.method_4662("architect.tool.line")));
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            // BOX_FILL adds a solid/hollow toggle before the usual colour and mask controls.
            case BOX_FILL -> {
                items.add(PillItem.title(compact ? "■" : "■ " + class_1074.method_4662("architect.tool.box")));
                items.add(PillItem.divider());
                // Solid / hollow toggle.
                boolean hollow = toolManager.isEffectiveHollow();
                // Label and active state come from isEffectiveHollow, while the click flips and
                // reports the stored isBoxHollow value. The toast reflects the stored value, and
                // the chip shows the effective one on the next frame.
                items.add(PillItem.button(
                        hollow ? (compact ? "🔲" : "🔲 " + class_1074.method_4662("architect.context.hollow"))
                               : (compact ? "🧱" : "🧱 " + class_1074.method_4662("architect.context.solid")),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662("architect.context.box_mode_title")),
                            class_2561.method_43470("§7" + class_1074.method_4662("architect.context.box_mode_hint")),
                            class_2561.method_43470("§e" + class_1074.method_4662("architect.context.box_shift_hint"))),
                        hollow, 0,
                        () -> {
                            // Toggles by writing the negation of the current stored flag, not
                            // through a dedicated toggle method.
                            toolManager.setBoxHollow(!toolManager.isBoxHollow());
                            StudioSoundEngine.playTick(1.20f, 0.22f);
                            // Reads the flag again after setting it, so the toast names the new
                            // state.
                            callbacks.onShowToast(toolManager.isBoxHollow()
                                ? "🔲 " + class_1074.method_4662("architect.context.hollow")
                                : "🧱 " + class_1074.method_4662("architect.context.solid"),
                                0xFF06B6D4);
                        },
                        null));
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            // PRIMITIVE has no title chip. The primitive-type chip takes that first position and
            // is always shown as active.
            case PRIMITIVE -> {
                // The type is read once here. The ridge-axis chip below depends on it, so that
                // chip appears or disappears only after the next rebuild.
                PrimitiveGenerator.PrimitiveType pType = toolManager.getPrimitiveType();
                // Primitive-type chip: left-click cycles the type, right-click opens the type flyout
                // anchored under the bar.
                int primFlyoutY = barY + BAR_HEIGHT + 2;
                // In compact mode only the type icon is shown. Otherwise the icon is followed by
                // the type's label.
                items.add(PillItem.button(
                        pType.icon + (compact ? "" : " " + pType.getLabel()),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662("architect.primitive.title")),
                            class_2561.method_43470("§b" + pType.getLabel()),
                            class_2561.method_43470("§e" + class_1074.method_4662("architect.primitive.type_hint"))
                        ), true, 0,
                        () -> {
                            // Left-click: cycle.
                            toolManager.cyclePrimitiveType();
                            // The host is notified after the cycle but before the new type is read
                            // for the toast, so the host sees the updated type.
                            callbacks.onPrimitiveTypeChanged();
                            // The type is re-read instead of using pType, because pType still
                            // holds the value from before the click.
                            PrimitiveGenerator.PrimitiveType next = toolManager.getPrimitiveType();
                            StudioSoundEngine.playTick(1.25f, 0.22f);
                            callbacks.onShowToast(next.icon + " " + next.getLabel(), 0xFF06B6D4);
                        },
                        () -> callbacks.onOpenPrimitiveFlyout(Math.max(30, barX), primFlyoutY)));
                // Divider between the type chip and the stairs, ridge and shell toggles.
                items.add(PillItem.divider());
                // Smooth / pure stairs toggle.
                boolean smooth = toolManager.isPrimitiveSmoothStairs();
                // The chip is active when smooth stairs are on, and its tooltip description
                // switches with the mode.
                items.add(PillItem.button(smooth
                        ? (compact ? "📐" : "📐 " + class_1074.method_4662("architect.primitive.mode.smooth"))
                        : (compact ? "🧱" : "🧱 " + class_1074.method_4662("architect.primitive.mode.pure")),
                    List.of(
                        class_2561.method_43470("§6" + class_1074.method_4662("architect.primitive.mode.title")),
                        class_2561.method_43470("§7" + class_1074.method_4662(smooth
                            ? "architect.primitive.mode.smooth_desc"
                            : "architect.primitive.mode.pure_desc")),
                        class_2561.method_43470("§e" + class_1074.method_4662("architect.primitive.mode.hint"))),
                    smooth, 0,
                    () -> {
                        // After toggling, the new state picks the sound pitch: 1.32 for smooth,
                        // 1.05 for pure.
                        toolManager.togglePrimitiveSmoothStairs();
                        boolean s = toolManager.isPrimitiveSmoothStairs();
                        StudioSoundEngine.playTick(s ? 1.32f : 1.05f, 0.22f);
                        callbacks.onShowToast(s
                            ? "📐 " + class_1074.method_4662("architect.primitive.mode.smooth")
                            : "🧱 " + class_1074.method_4662("architect.primitive.mode.pure"),
                            0xFF06B6D4);
                    },
                    null));
                // Ridge-axis toggle — visible ONLY for GABLE_ROOF.
                if (pType == PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                    // The axis letter is passed as an argument to both the button label string and
                    // the toast string.
                    String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                    // Built only for GABLE_ROOF. In compact mode the label is just the rotate
                    // glyph plus X or Z.
                    items.add(PillItem.button(
                        compact ? ("↻" + axisStr) : ("↻ " + class_1074.method_4662(
                            "architect.primitive.ridge_btn", axisStr)),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662(
                                "architect.primitive.ridge_title")),
                            class_2561.method_43470("§e" + class_1074.method_4662(
                                "architect.primitive.ridge_hint"))),
                        false, 0,
                        () -> {
                            // The new axis is read after the toggle, so the toast shows the axis
                            // now in effect.
                            toolManager.togglePrimitiveRidgeAxis();
                            String nextAxis = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                            StudioSoundEngine.playTick(1.28f, 0.22f);
                            callbacks.onShowToast("↻ " + class_1074.method_4662(
                                "architect.primitive.ridge_toast", nextAxis), 0xFF06B6D4);
                        },
                        null));
                }
                // Solid / hollow shell toggle.
                boolean pHollow = toolManager.isEffectivePrimitiveHollow();
                // Like the box toggle: the display uses isEffectivePrimitiveHollow, while the
                // toast reads isPrimitiveHollow after togglePrimitiveHollow.
                items.add(PillItem.button(pHollow
                    ? (compact ? "🔲" : "🔲 " + class_1074.method_4662("architect.context.hollow"))
                    : (compact ? "🧱" : "🧱 " + class_1074.method_4662("architect.context.solid")),
                    List.of(
                        class_2561.method_43470("§6" + class_1074.method_4662("architect.primitive.shell_title")),
                        class_2561.method_43470("§e" + class_1074.method_4662("architect.context.box_shift_hint"))),
                    pHollow, 0,
                    () -> {
                        toolManager.togglePrimitiveHollow();
                        StudioSoundEngine.playTick(1.20f, 0.22f);
                        callbacks.onShowToast(toolManager.isPrimitiveHollow()
                            ? "🔲 " + class_1074.method_4662("architect.context.hollow")
                            : "🧱 " + class_1074.method_4662("architect.context.solid"),
                            0xFF06B6D4);
                    },
                    null));
                // PRIMITIVE shows the colour-mode control but no mask control.
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
            }
            // EXTRUDE shows a material-source toggle, and adds the colour-mode control only when
            // the palette is the source.
            case EXTRUDE -> {
                items.add(PillItem.title(compact ? "⇪" : "⇪ " + class_1074.method_4662("architect.context.pushpull_title")));
                items.add(PillItem.divider());
                // Material source toggle — surface block vs palette color mode.
                boolean usePal = toolManager.isPushPullUsePalette();
                // Active when the palette is the material source. Left click toggles it. There is
                // no right-click action.
                items.add(PillItem.button(
                        usePal
                            ? (compact ? "🎨" : "🎨 " + class_1074.method_4662("architect.context.pushpull_palette"))
                            : (compact ? "🧱" : "🧱 " + class_1074.method_4662("architect.context.pushpull_surface")),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662("architect.context.pushpull_mat_title")),
                            class_2561.method_43470("§7" + class_1074.method_4662("architect.context.pushpull_mat_hint"))),
                        usePal, 0,
                        () -> {
                            toolManager.togglePushPullUsePalette();
                            StudioSoundEngine.playTick(1.20f, 0.22f);
                            callbacks.onShowToast(toolManager.isPushPullUsePalette()
                                ? "🎨 " + class_1074.method_4662("architect.context.pushpull_palette")
                                : "🧱 " + class_1074.method_4662("architect.context.pushpull_surface"),
                                0xFF06B6D4);
                        },
                        null));
                // usePal was read before any click, so after toggling, the colour-mode chip
                // appears or disappears on the next frame's rebuild.
                if (usePal) {
                    items.add(PillItem.divider());
                    addColorModeControl(compact, toolManager, callbacks);
                }
            }
            // BRUSH shows a scope chip, an optional radius chip, then colour and mask controls.
            case BRUSH -> {
                items.add(PillItem.title(compact ? "🖌" : "🖌 " + class_1074.method_4662("architect.tool.brush")));
                items.add(PillItem.divider());
                // Brush scope toggle; the radius control is shown only outside SURFACE scope.
                boolean isSurface = toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE;
                // The scope chip is highlighted only in SURFACE scope. Its tooltip uses the
                // scope's own description text.
                items.add(PillItem.button(
                        (isSurface ? "▤ " : "🖌 ") + toolManager.getBrushScope().getLabel(),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662("architect.brush.scope.title")),
                            class_2561.method_43470("§7" + toolManager.getBrushScope().getDesc()),
                            class_2561.method_43470(class_1074.method_4662("architect.brush.scope.hotkey"))),
                        isSurface, 0,
                        () -> {
                            // The toast reads the scope after the cycle, so it names the new
                            // scope.
                            toolManager.cycleBrushScope();
                            StudioSoundEngine.playTick(1.20f, 0.22f);
                            callbacks.onShowToast(toolManager.getBrushScope().getLabel(), 0xFF06B6D4);
                        },
                        null));
                // Outside SURFACE scope, the radius chip sits directly after the scope chip with
                // no divider between them.
                if (!isSurface) {
                    addRadiusControl(compact, toolManager, callbacks);
                }
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            // SPRAY shows a mode chip, an optional radius chip and the colour-mode control, but no
            // mask control.
            case SPRAY -> {
                items.add(PillItem.title(compact ? "⁖" : "⁖ " + class_1074.method_4662("architect.tool.spray")));
                items.add(PillItem.divider());
                // Spray mode toggle; the radius control is shown only outside BOX mode.
                boolean isBox = toolManager.getSprayMode() == ToolManager.SprayMode.BOX;
                // The chip is highlighted only in BOX mode, the one mode that hides the radius
                // control.
                items.add(PillItem.button(
                        toolManager.getSprayMode().icon + (compact ? "" : " " + toolManager.getSprayMode().getLabel()),
                        List.of(
                            class_2561.method_43470("§6" + class_1074.method_4662("architect.spray.mode.title")),
                            class_2561.method_43470("§e" + class_1074.method_4662("architect.spray.mode.hint"))),
                        isBox, 0,
                        () -> {
                            toolManager.cycleSprayMode();
                            StudioSoundEngine.playTick(1.22f, 0.22f);
                            callbacks.onShowToast(toolManager.getSprayMode().icon + " " + toolManager.getSprayMode().getLabel(), 0xFF06B6D4);
                        },
                        null));
                // BOX mode omits the radius chip, so the divider that follows sits right after the
                // mode chip.
                if (!isBox) {
                    addRadiusControl(compact, toolManager, callbacks);
                }
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
            }
            // ERASER shows only its title, a divider and the radius control.
            case ERASER -> {
                items.add(PillItem.title(compact ? "✕" : "✕ " + class_1074.method_4662("architect.tool.eraser")));
                items.add(PillItem.divider());
                addRadiusControl(compact, toolManager, callbacks);
            }
            // Any other tool leaves items empty, which hides the bar and lets clicks pass through
            // to the screen.
            default -> { /* no contextual actions */ }
        }

        // ----- Compute total width and center-align bar -----
        final int PAD_X = 4;
        // PAD_X pads both ends of the bar, and GAP separates neighbouring items. No gap is added
        // after the last item.
        final int GAP = 2;
        // Example: a title 20 units wide becomes 16 after scaling, a divider is 1, and a button
        // measuring 30 becomes 23 + 8 = 31. That gives 8 + 16 + 2 + 1 + 2 + 31 = 60.
        int totalW = PAD_X * 2;
        for (int i = 0; i < items.size(); i++) {
            PillItem it = items.get(i);
            // Dividers ignore their empty label and always take one pixel.
            if (it.isDivider) {
                it.w = 1;
            } else {
                // The value font.method_1727 returns for the label is scaled and rounded up. For
                // example, 20 × 0.76 = 15.2 becomes 16, so a chip never ends up narrower than its
                // scaled text.
                int tw = (int) Math.ceil(font.method_1727(it.label) * TEXT_SCALE);
                // Titles add 4 px of padding and buttons add 8 px. Either way the width is at
                // least 14. For example, a one-glyph button with scaled width 5 gets max(14, 13) =
                // 14.
                it.w = Math.max(14, tw + (it.isLabelOnly ? 4 : 8));
            }
            // Every item, including titles and dividers, gets height 14. That height is used for
            // hit tests and chip backgrounds.
            it.h = BTN_HEIGHT;
            // The gap is added only between items, so the total is left padding + widths + gaps +
            // right padding.
            totalW += it.w + (i < items.size() - 1 ? GAP : 0);
        }
        // The bar's width is exactly the sum just computed, so barW changes frame to frame
        // whenever labels or tools change.
        barW = totalW;
        // Centered horizontally, kept clear of the right 46 px and the left 28 px of the screen.
        int maxRight = screenWidth - 46;
        // Example with screenWidth 400: maxRight is 354. A 200 px bar centres at 100 and ends at
        // 300, within the limit, so barX is 100.
        int idealX = (screenWidth - barW) / 2;
        // Example: a 340 px bar on a 400 px screen centres at 30 and would end at 370, past 354.
        // maxRight - barW is 14, so the left clamp makes it 28, and the bar still reaches 368.
        if (idealX + barW > maxRight) idealX = Math.max(28, maxRight - barW);
        // The 28 px left clamp wins over the right limit, so a bar wider than screenWidth - 74
        // extends past maxRight instead of off the left edge.
        barX = Math.max(28, idealX);
        // Place items
        int curX = barX + PAD_X;
        // Items are placed left to right in list order, starting after the left padding. This
        // order is also the click and tooltip lookup order.
        for (PillItem it : items) {
            it.x = curX;
            // One pixel below the bar's top, so the 14 px chips fit within the 16 px bar with a 1
            // px margin above and below.
            it.y = barY + 1;
            curX += it.w + GAP;
        }
    }

    /**
     * Must stay at most BAR_HEIGHT - 2 for chips to stay inside the bar's hit rectangle, because
     * chips are placed at barY + 1.
     */
    private static final int BTN_HEIGHT = 14;

    /**
     * The deltas are captured per chip, so each click moves the selection by exactly that offset,
     * with a short tick.
     */
    private void addMoveBtn(String label, int dx, int dy, int dz, CadSelectionManager sel, VoxelVolume vol) {
        // The label string, for example "X+", is passed as the argument to the move tooltip text.
        items.add(PillItem.button(label, List.of(class_2561.method_43470(
                class_1074.method_4662("architect.context.move_sel", label))), false, 0,
                () -> { sel.translate(dx, dy, dz, vol); StudioSoundEngine.playTick(1.10f, 0.20f); },
                null));
    }

    /**
     * Left click steps the orientation by one and right click toggles the half. Both re-read the
     * display text for the toast after the change.
     */
    private void addOrientationControl(boolean compact, class_2680 activeBlockState, HostCallbacks callbacks) {
        // A shared singleton, so orientation changes made here are visible wherever else
        // getInstance is used.
        BlockOrientationManager orient = BlockOrientationManager.getInstance();
        // Computed at build time, so the label shows the state from this frame's rebuild, while
        // the toasts show the value after the click.
        String disp = orient.getOrientationDisplay(activeBlockState);
        String lbl = compact ? "↻ " + disp : "📐 " + disp;
        List<class_2561> tip = List.of(
            class_2561.method_43470("§6" + class_1074.method_4662("architect.gui.orientation_title")),
            class_2561.method_43470(class_1074.method_4662("architect.color.mode.active", disp)),
            class_2561.method_43470("§e" + class_1074.method_4662("architect.context.orient_scroll_hint")),
            class_2561.method_43470(class_1074.method_4662("architect.orientation.tooltip_rotate")),
            class_2561.method_43470(class_1074.method_4662("architect.orientation.tooltip_flip"))
        );
        // Never marked active and has no custom colour, so it is highlighted only on hover.
        items.add(PillItem.button(lbl, tip, false, 0,
            () -> {
                // The false argument is passed through unchanged. The step of 1 advances the
                // orientation once per click.
                orient.rotateStep(1, activeBlockState, false);
                StudioSoundEngine.playTick(1.35f, 0.22f);
                callbacks.onShowToast("↻ " + orient.getOrientationDisplay(activeBlockState), 0xFF06B6D4);
            },
            () -> {
                // Right click is the alternate action here, toggling the half on the same block
                // state passed to this frame's render.
                orient.toggleHalf(activeBlockState);
                StudioSoundEngine.playTick(1.15f, 0.22f);
                callbacks.onShowToast("↕ " + orient.getOrientationDisplay(activeBlockState), 0xFF06B6D4);
            }));
    }

    /**
     * Shared by most tools. The icon is chosen by colour mode, with every mode not listed below
     * falling back to the palette glyph.
     */
    private void addColorModeControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        ToolManager.BrushColorMode mode = toolManager.getBrushColorMode();
        // Example: GRADIENT gives the rainbow icon. In compact mode only that icon is the label.
        // Otherwise it is followed by the mode's label.
        String icon = switch (mode) {
            case RANDOM -> "🎲";
            case GRADIENT -> "🌈";
            case NATURAL -> "🌿";
            default -> "🎨";
        };
        String lbl = compact ? icon : icon + " " + mode.getLabel();
        List<class_2561> tip = List.of(
            class_2561.method_43470("§6" + class_1074.method_4662("architect.brush.colormode.title")),
            class_2561.method_43470(class_1074.method_4662("architect.color.mode.active", mode.getLabel())),
            class_2561.method_43470("§7" + mode.getDesc()),
            class_2561.method_43470(class_1074.method_4662("architect.color.mode.tooltip_cycle")),
            class_2561.method_43470(class_1074.method_4662("architect.color.mode.tooltip_menu"))
        );
        // Left-click cycles the color mode; right-click opens the color-mode flyout below the bar.
        int anchorY = barY + BAR_HEIGHT + 2;
        // Active whenever the mode is not SINGLE, so any non-default colour mode is highlighted.
        // anchorY is captured at build time, while barX and barW are read when the flyout opens.
        items.add(PillItem.button(lbl, tip, mode != ToolManager.BrushColorMode.SINGLE, 0,
            () -> {
                toolManager.cycleBrushColorMode();
                StudioSoundEngine.playTick(1.25f, 0.22f);
                callbacks.onShowToast(toolManager.getBrushColorMode().getLabel(), 0xFF06B6D4);
            },
            () -> callbacks.onOpenColorModeFlyout(Math.max(30, barX + barW / 2 - 40), anchorY)));
    }

    /**
     * The mask chip is highlighted and outlined green when restricted to existing blocks. In
     * compact mode the label does not change with the state.
     */
    private void addMaskControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        // Read once at build time for the label, tooltip and colour. The click handler re-reads
        // the flag after toggling.
        boolean masked = toolManager.isMaskExistingOnly();
        String lbl = compact ? "🎭" : (masked ? "🎭 " + class_1074.method_4662("architect.context.mask_on")
                                              : "🎭 " + class_1074.method_4662("architect.context.mask_off"));
        List<class_2561> tip = List.of(
            class_2561.method_43470("§6" + class_1074.method_4662("architect.context.mask_title")),
            class_2561.method_43470("§7" + class_1074.method_4662(masked
                ? "architect.context.mask_desc_on" : "architect.context.mask_desc_off"))
        );
        // When masked, the green custom colour is used for both the label text and the active
        // outline. When off, the chip uses theme colours.
        items.add(PillItem.button(lbl, tip, masked, masked ? 0xFF22C55E : 0, () -> {
            toolManager.toggleMaskExistingOnly();
            // After the toggle, enabling gives a higher pitch (1.35) and disabling a lower one
            // (0.95). The toast colour follows the same state.
            StudioSoundEngine.playTick(toolManager.isMaskExistingOnly() ? 1.35f : 0.95f, 0.22f);
            callbacks.onShowToast("🎭 " + class_1074.method_4662(
                toolManager.isMaskExistingOnly() ? "architect.context.mask_on" : "architect.context.mask_off"),
                    toolManager.isMaskExistingOnly() ? 0xFF22C55E : 0xFF848E9F);
        }, null));
    }

    /**
     * Left click grows the radius by one and right click shrinks it. Feedback plays only when
     * adjustActiveRadius reports a change, so clicks at a limit are silent.
     */
    private void addRadiusControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        // The label shows the diameter squared as a size. For example, d = 5 is shown as "5×5", or
        // "●5" in compact mode.
        int d = toolManager.getActiveRadiusDiameter();
        String sizeStr = d + "×" + d;
        String lbl = compact ? ("●" + d) : ("● " + sizeStr);
        List<class_2561> tip = List.of(
            class_2561.method_43470("§6" + class_1074.method_4662("architect.context.radius_title", sizeStr)),
            class_2561.method_43470("§e" + class_1074.method_4662("architect.context.radius_hint"))
        );
        // Highlighted once the diameter exceeds 1, so the smallest size appears inactive.
        items.add(PillItem.button(lbl, tip, d > 1, 0, () -> {
            // A false return skips both the sound and the toast, so there is no feedback when the
            // radius cannot change.
            if (toolManager.adjustActiveRadius(1)) {
                int nd = toolManager.getActiveRadiusDiameter();
                // Pitch rises with the radius after the change. For example, radius 3 gives 0.95 +
                // 0.30 = 1.25.
                StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.10f, 0.22f);
                callbacks.onShowToast("● " + class_1074.method_4662(
                    "architect.context.radius_toast", nd + "×" + nd), 0xFF06B6D4);
            }
        }, () -> {
            // The mirror of the left-click path with a step of -1. Its diameter and pitch are also
            // read after the change.
            if (toolManager.adjustActiveRadius(-1)) {
                int nd = toolManager.getActiveRadiusDiameter();
                StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.10f, 0.22f);
                callbacks.onShowToast("● " + class_1074.method_4662(
                    "architect.context.radius_toast", nd + "×" + nd), 0xFF06B6D4);
            }
        }));
    }

    // ----- Render entrypoint -----

    /**
     * Rebuild the layout and render the context toolbar. Nothing is drawn when the active tool has no actions.
     */
    public void render(class_332 guiGraphics, int screenWidth, int topY,
                       int mouseX, int mouseY, class_327 font,
                       ToolManager toolManager, CadSelectionManager selectionManager, VoxelVolume volume,
                       HistoryManager historyManager, class_2680 activeBlockState, List<class_2680> activePaletteStates,
                       HostCallbacks callbacks) {
        // Rebuilding on every frame keeps labels, active flags and captured state in step with the
        // managers without any change notifications.
        rebuild(screenWidth, topY, font, toolManager, selectionManager, volume, historyManager,
                activeBlockState, activePaletteStates, callbacks);
        // Tools without actions leave items empty, so nothing is drawn and isHovered stays false.
        if (items.isEmpty()) return;

        // Container background — drop shadow, translucent dark fill and outline.
        guiGraphics.method_25294(barX + 1, barY + 1, barX + barW + 1, barY + barH + 1, 0x55000000);
        // The shadow is drawn first, offset by one pixel, and this fill covers all of it except
        // the right and bottom edges. The outline is drawn last on top of the fill.
        guiGraphics.method_25294(barX, barY, barX + barW, barY + barH, 0xDC161922);
        // The outline uses the same barX, barY, barW and barH that isHovered tests, so the visible
        // border matches the click region.
        guiGraphics.method_49601(barX, barY, barW, barH, 0xFF2F3440);

        // Items are drawn in list order. Backgrounds, then text, are drawn per item, so each label
        // lands on its own chip.
        for (PillItem it : items) {
            if (it.isDivider) {
                // The divider rule is inset 3 px from the top and bottom of the bar instead of
                // using the item's own y and h.
                guiGraphics.method_25294(it.x, barY + 3, it.x + 1, barY + barH - 3, 0xFF2B3140);
                continue;
            }
            // Titles and dividers never count as hovered, so they never get the hover fill.
            boolean hov = !it.isLabelOnly && mouseX >= it.x && mouseX < it.x + it.w
                       && mouseY >= it.y && mouseY < it.y + it.h;
            // Title labels get no chip background or border.
            if (!it.isLabelOnly) {
                // Active chips always get the blue fill, whether hovered or not. The outline uses
                // the custom colour when one is set.
                if (it.active) {
                    guiGraphics.method_25294(it.x, it.y, it.x + it.w, it.y + it.h, 0x443B82F6);
                    // Example: the mask chip while masked gets the blue translucent fill with a
                    // green outline.
                    guiGraphics.method_49601(it.x, it.y, it.w, it.h, it.customColor != 0 ? it.customColor : 0xFF3B82F6);
                } else if (hov) {
                    guiGraphics.method_25294(it.x, it.y, it.x + it.w, it.y + it.h, 0xEA222836);
                    guiGraphics.method_49601(it.x, it.y, it.w, it.h, 0xFF4B5568);
                }
            }
            int color;
            // Label colour priority: custom colour, then active blue, then hover light grey, then
            // idle grey. So a custom-coloured chip keeps its colour even when hovered.
            if (it.customColor != 0) color = it.customColor;
            else if (it.active) color = 0xFF93C5FD;
            else if (hov) color = 0xFFE2E8F0;
            else color = 0xFF848E9F;
            // Unlike layout, this width is not rounded, so the text is centred to a fraction of a
            // pixel within the rounded chip width.
            float tw = font.method_1727(it.label) * TEXT_SCALE;
            // Example: a chip 31 wide with text 22.8 wide starts the text 4.1 px in.
            float tx = it.x + (it.w - tw) / 2F;
            float ty = it.y + (it.h - 6.08F) / 2F; // 8 * TEXT_SCALE centered
            // The calls on method_51448 before and after method_51433 must stay paired, so that
            // the offset and TEXT_SCALE set for this label do not carry over to the next item.
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(tx, ty, 0F);
            guiGraphics.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, 1F);
            // The label is drawn at 0,0 because the position and scale were applied just before.
            guiGraphics.method_51433(font, it.label, 0, 0, color, false);
            guiGraphics.method_51448().method_22909();
        }
    }

    /**
     * Render hover tooltips in the screen's late-pass tooltip slot.
     */
    public boolean renderDeferredTooltip(class_332 guiGraphics, int mouseX, int mouseY, class_327 font) {
        // The whole-bar test comes first, so empty bars and points outside the bar return false
        // without scanning items.
        if (!isHovered(mouseX, mouseY)) return false;
        for (PillItem it : items) {
            // Titles and dividers have empty tooltips, so only buttons can show one.
            if (it.isDivider || it.tooltip.isEmpty()) continue;
            // The first item whose rectangle contains the cursor wins. Items do not overlap, so at
            // most one matches.
            if (mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h) {
                guiGraphics.method_51434(font, it.tooltip, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /** Click dispatch. Returns true for any click inside the bar (so the screen doesn't paint through the bar). */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returning false outside the bar lets the screen handle the click itself.
        if (!isHovered(mouseX, mouseY)) return false;
        for (PillItem it : items) {
            // Titles and dividers are skipped, so a click on them falls through to the final
            // consumed return.
            if (it.isDivider || it.isLabelOnly) continue;
            if (mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h) {
                // Button 0 runs the left handler and button 1 the right handler. Any other button,
                // or a missing handler, skips to the end and is still consumed.
                if (button == 0 && it.onLeftClick != null) { it.onLeftClick.run(); return true; }
                // The handler runs immediately and may change managers that the next frame's
                // rebuild reads. The chip list itself is not changed until that rebuild.
                if (button == 1 && it.onRightClick != null) { it.onRightClick.run(); return true; }
            }
        }
        // Click inside bar but no hit (e.g. divider/title) — still consume to avoid clicking raster underneath.
        return true;
    }

    /** Callbacks back to the screen so context-bar buttons can forward into existing screen logic. */
    public interface HostCallbacks {
        /**
         * Color is an ARGB int such as 0xFF06B6D4, passed straight through from the chip lambdas.
         */
        void onShowToast(String msg, int color);

        /** Open the color-mode flyout at the given anchor. */
        void onOpenColorModeFlyout(int anchorX, int anchorY);

        /** Open the SELECT-tool selection-mode flyout. */
        void onOpenSelectModeFlyout(int anchorX, int anchorY);

        /** Open the PRIMITIVE shape-type flyout at the given anchor. */
        void onOpenPrimitiveFlyout(int anchorX, int anchorY);

        /** Fires after the primitive-type chip cycles the active primitive shape. */
        void onPrimitiveTypeChanged();
    }
}
