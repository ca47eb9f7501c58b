/*
 * Builds a small row of text segments beside the mouse cursor from whichever tool state applies,
 * then draws them as one bordered pill. The first matching branch wins: a 3D marquee drag under
 * SELECT, then a non-IDLE box stage, then an active push/pull, then a LINE preview that has a
 * first point and a hit. Each branch adds segments and may replace the border color. The pill's
 * width is measured from the segments, the pill is flipped to the other side of the cursor near
 * screen edges, and each segment is drawn scaled with thin separators between them.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Cursor HUD — pequeño pill de información contextual junto al cursor.
 *
 * <p>Ultra-minimal: solo muestra datos esenciales (dimensiones, altura, estado).
 * No etiquetas redundantes ("W:", "H:", "D:").</p>
 */
public class CursorHudOverlay {

    /**
     * The same scale is used to measure widths and to draw text, and each scaled width is rounded
     * up, so the measured layout matches the drawn one.
     */
    private static final float TEXT_SCALE = 0.74F;
    
    /**
     * One piece of the pill, holding its text and the color used to draw that text.
     */
    private static class Segment {
        final String text;
        final int color;
        Segment(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Draws nothing if toolManager or volume is null, or if no branch adds a segment;
     * selectionManager and currentHit may be null and only turn off the branches that need them.
     */
    public void render(class_332 guiGraphics,
                       int mouseX, int mouseY,
                       int screenWidth, int screenHeight,
                       class_327 font,
                       ToolManager toolManager,
                       CadSelectionManager selectionManager,
                       VoxelHitResult currentHit,
                       VoxelVolume volume) {

        if (toolManager == null || volume == null) return;

        List<Segment> segs = new ArrayList<Segment>();
        // Default border color, kept unless a branch below replaces it.
        int borderColor = 0xFF06B6D4; // default accent

        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager != null
                && selectionManager.isMarquee3DDragging()) {
            // Bounds are read as inclusive min x,y,z at indices 0-2 and max x,y,z at 3-5, hence
            // the +1: min x 2 and max x 5 gives a width of 4.
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                int w = mb[3] - mb[0] + 1;
                int h = mb[4] - mb[1] + 1;
                int d = mb[5] - mb[2] + 1;
                segs.add(new Segment("\uD83D\uDCE6 " + w + "×" + h + "×" + d, 0xFFF59E0B));
                borderColor = 0xFFF59E0B;
            }
        }
        else if (toolManager.getBoxStage() != ToolManager.BoxStage.IDLE) {
            // Preview dimensions from the active box bounds.
            int[] b = toolManager.getActiveBoxBounds(volume);
            // Null bounds add no segments, so the early return below skips drawing.
            if (b != null) {
                int w = b[3] - b[0] + 1;
                int h = b[4] - b[1] + 1;
                int d = b[5] - b[2] + 1;

                // The prefix is the primitive's icon for primitives; otherwise one glyph marks
                // spray and another marks a plain box.
                boolean isPrim = toolManager.isBoxStageIsPrimitive();
                String prefix = isPrim
                    ? toolManager.getPrimitiveType().icon + " "
                    : (toolManager.isBoxStageIsSpray() ? "\u2056 " : "\u25A0 ");

                // In the footprint stage the height is not chosen yet, so only width by depth is
                // shown, plus a hint text looked up by key.
                if (toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
                    // Stage 1: FOOTPRINT — W×D + advice
                    segs.add(new Segment(prefix + w + "×" + d, 0xFF06B6D4));
                    
                    // Gable roof — show ridge axis
                    if (isPrim && toolManager.getPrimitiveType()
                            == PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                        segs.add(new Segment("\u21BB " + (toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z"), 0xFFF59E0B));
                    }
                    
                    segs.add(new Segment(class_1074.method_4662("architect.cursor.click_lock_base"), 0xFF848E9F));
                } else {
                    // Stage 2: EXTRUDE / HEIGHT — W×H×D + ΔY + geometry state
                    int dy = toolManager.getExtrudeTargetY() - toolManager.getFirstPointY();
                    // A zero delta shows Y:1; otherwise the signed delta is followed by the box
                    // height from the bounds, e.g. first Y 64 and target 61 give "-3 (4)" when the
                    // bounds span 4 rows, since String.valueOf keeps the minus sign.
                    String dyStr = dy == 0 ? "\u2195 Y:1" : ("\u2195 " + (dy > 0 ? "+" + dy : String.valueOf(dy)) + " (" + h + ")");
                    
                    segs.add(new Segment(prefix + w + "×" + h + "×" + d, 0xFF06B6D4));
                    segs.add(new Segment(dyStr, 0xFF93C5FD));

                    if (isPrim) {
                        // Show ridge axis for gable roof
                        String ridgeSuffix = toolManager.getPrimitiveType()
                                == PrimitiveGenerator.PrimitiveType.GABLE_ROOF
                            ? " · " + (toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z")
                            : "";
                        // Primitive in height stage: show regime/mode + shell state.
                        if (toolManager.isPrimitiveSmoothStairs()) {
                            // The slope regime label is only fetched when smooth stairs are on;
                            // otherwise the localized pure-mode label is used.
                            PrimitiveGenerator.SlopeRegime slope = toolManager.getActivePrimitiveSlope(volume);
                            segs.add(new Segment("[" + slope.getLabel() + ridgeSuffix + "]", 0xFF22C55E));
                        } else {
                            segs.add(new Segment("[" + class_1074.method_4662("architect.primitive.mode.pure") + ridgeSuffix + "]", 0xFFE2E8F0));
                        }
                        // Effective hollow state.
                        boolean pHollow = toolManager.isEffectivePrimitiveHollow();
                        segs.add(new Segment(pHollow
                            ? ("[" + class_1074.method_4662("architect.context.hollow") + "]")
                            : ("[" + class_1074.method_4662("architect.context.solid") + "]"), pHollow ? 0xFF848E9F : 0xFFF59E0B));
                    } else if (toolManager.isBoxStageIsSpray()) {
                        segs.add(new Segment("[" + class_1074.method_4662("architect.cursor.surface_only") + "]", 0xFFF59E0B));
                        borderColor = 0xFFF59E0B;
                    } else {
                        // Show explicit geometry state (solid/hollow).
                        boolean hollow = toolManager.isEffectiveHollow();
                        segs.add(new Segment(hollow
                            ? ("[" + class_1074.method_4662("architect.context.hollow") + "]")
                            : ("[" + class_1074.method_4662("architect.context.solid") + "]"), hollow ? 0xFFF59E0B : 0xFF848E9F));
                    }
                    // Snap alignment indicator
                    if (toolManager.isSnapActive()) {
                        // Snap is checked after the spray branch, so its border color replaces the
                        // spray border when both apply.
                        segs.add(new Segment("\uD83E\uDDF2 Y:" + toolManager.getSnapSourceY(), 0xFFFFD54F));
                        borderColor = 0xFFFFD54F;
                    }
                }
            }
        }
        // Push/Pull preview — shows depth delta, neutral, or carve.
        else if (toolManager.isPushPullActive()) {
            // The sign of the depth picks extend, carve or neutral; a depth of zero keeps the
            // default border.
            int depth = toolManager.getPushPullDepth();
            if (depth > 0) {
                segs.add(new Segment("\u21EA +" + depth, 0xFF06B6D4));
                segs.add(new Segment(class_1074.method_4662("architect.cursor.pushpull_extend"), 0xFFE2E8F0));
                borderColor = 0xFF06B6D4;
            } else if (depth < 0) {
                segs.add(new Segment("\u21EA " + depth, 0xFFEF4444));
                segs.add(new Segment(class_1074.method_4662("architect.cursor.pushpull_carve"), 0xFFEF4444));
                borderColor = 0xFFEF4444;
            } else {
                segs.add(new Segment("\u21EA 0", 0xFF848E9F));
                segs.add(new Segment(class_1074.method_4662("architect.cursor.pushpull_neutral"), 0xFF848E9F));
            }
        }
        // LINE tool en preview
        else if (toolManager.getActiveTool() == VoxelTool.LINE && toolManager.hasFirstPoint()
                && currentHit != null && currentHit.isHit()) {
            int tx, ty, tz;
            // With mask-existing-only on and a voxel hit, the hit cell itself is the line's end;
            // otherwise the placement coordinates are used.
            if (toolManager.isMaskExistingOnly() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                tx = currentHit.hitX; ty = currentHit.hitY; tz = currentHit.hitZ;
            } else {
                tx = currentHit.placeX; ty = currentHit.placeY; tz = currentHit.placeZ;
            }
            // The box height offset is added to Y before measuring, so the shown length matches
            // the offset end point.
            ty += toolManager.getBoxHeightOffset();
            int dx = Math.abs(tx - toolManager.getFirstPointX());
            int dy = Math.abs(ty - toolManager.getFirstPointY());
            int dz = Math.abs(tz - toolManager.getFirstPointZ());
            // Length is the largest axis delta plus one: first point (0,0,0) and end (3,1,5) give
            // deltas (3,1,5) and a length of 6.
            int len = Math.max(dx, Math.max(dy, dz)) + 1;
            segs.add(new Segment("\u2571 " + len, 0xFF06B6D4));
            segs.add(new Segment("\u0394(" + dx + "," + dy + "," + dz + ")", 0xFF848E9F));
        }

        if (segs.isEmpty()) return;

        int padX = 5;
        int sepW = 6;
        // Total width is padding on both sides plus each scaled width rounded up, with sepW
        // between segments: widths 40 and 20 at 0.74 round up to 30 and 15, so 10+30+6+15 = 61.
        int totalW = padX * 2;
        for (int i = 0; i < segs.size(); i++) {
            totalW += (int) Math.ceil(font.method_1727(segs.get(i).text) * TEXT_SCALE);
            if (i < segs.size() - 1) totalW += sepW;
        }

        int pillH = 14;
        int px = mouseX + 12;
        int py = mouseY + 12;
        // If the pill would pass within 6 of the right edge it moves to the left of the cursor,
        // but never left of x 6.
        if (px + totalW > screenWidth - 6) px = Math.max(6, mouseX - totalW - 10);
        // The bottom keeps a 16 margin; if that is crossed, the pill moves above the cursor,
        // clamped to y 6.
        if (py + pillH > screenHeight - 16) py = Math.max(6, mouseY - pillH - 10);

        // Drop shadow for depth
        guiGraphics.method_25294(px + 1, py + 1, px + totalW + 1, py + pillH + 1, 0x66000000);
        // Background
        guiGraphics.method_25294(px, py, px + totalW, py + pillH, 0xE6141821);
        // Border
        guiGraphics.method_49601(px, py, totalW, pillH, borderColor);

        // Render
        int curX = px + padX;
        for (int i = 0; i < segs.size(); i++) {
            Segment seg = segs.get(i);
            // The bracketing pair of matrix calls keeps this segment's translation and scale from
            // leaking into later draws; the text is then drawn at the local origin.
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(curX, py + 3.5F, 0);
            guiGraphics.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, 1f);
            guiGraphics.method_51433(font, seg.text, 0, 0, seg.color, false);
            guiGraphics.method_51448().method_22909();
            
            // The advance uses the same rounding as the width loop above, so the last segment ends
            // padX before the right border.
            curX += (int) Math.ceil(font.method_1727(seg.text) * TEXT_SCALE);
            
            if (i < segs.size() - 1) {
                // The separator is a 1-pixel-wide bar 2 pixels into the sepW gap, inset 3 from the
                // top and bottom.
                guiGraphics.method_25294(curX + 2, py + 3, curX + 3, py + pillH - 3, 0xFF2B3140); // subtle separator line
                curX += sepW;
            }
        }
    }
}
