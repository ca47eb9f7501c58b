/*
 * Each frame, this code draws camera-relative overlays for hologram build projects and for the
 * world-import region. renderHolograms is the only entry point. It may first draw the import
 * region, then choose which projects to draw. For each project it translates the pose to the
 * project's anchor and draws every unfinished voxel as a ghost, either through the block renderer
 * or through an item model with a fallback rotation. It then adds a target highlight and bounding
 * boxes, and finishes with x-ray outlines for wrong positions across all projects. All state is
 * read from HologramManager and WorldImportManager, except two static caches keyed by block that
 * live until clearModelCache empties them.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.platform.VersionCompat;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Matrix4f;

/**
 * Renders build ghosts for all active holograms/projects.
 */
public class HologramRenderer {

    /**
     * Keyed by block, not by block state, so every state of one block shares a single model;
     * orientation is added separately by applyFallbackRotation.
     */
    private static final Map<class_2248, class_1087> MODEL_CACHE = new HashMap<>();
    private static final Map<class_2248, class_1799> STACK_CACHE = new HashMap<>();

    /**
     * Empties both caches together, so a model is never kept for a block whose stack was dropped.
     * The next frame rebuilds entries on demand.
     */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
        STACK_CACHE.clear();
    }

    /**
     * Creates the stack once per block via the class_1799 constructor and then reuses it.
     * MODEL_CACHE builds its model from this same stack.
     */
    private static class_1799 getCachedStack(class_2248 block) {
        return STACK_CACHE.computeIfAbsent(block, class_1799::new);
    }

    /**
     * Only one property is applied, checked in this order; a state with none of them, or a null
     * state, keeps the pose unrotated.
     */
    private static void applyFallbackRotation(class_4587 pose, class_2680 state) {
        if (state == null) return;

        // The value counts 22.5-degree steps, so 16 steps make a full turn; for example, rot16 = 4
        // gives a rotation of -90 degrees.
        if (state.method_28498(class_2741.field_12532)) {
            int rot16 = state.method_11654(class_2741.field_12532);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-rot16 * 22.5f));
        } else if (state.method_28498(class_2741.field_12481)) {
            class_2350 dir = state.method_11654(class_2741.field_12481);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-dir.method_10144()));
        } else if (state.method_28498(class_2741.field_12525)) {
            // This property rotates the pose only when method_10179 holds for its direction's
            // axis; any other direction leaves the pose unchanged.
            class_2350 dir = state.method_11654(class_2741.field_12525);
            if (dir.method_10166().method_10179()) {
                pose.method_22907(class_7833.field_40716.rotationDegrees(-dir.method_10144()));
            }
        }
    }

    /**
     * Adds a debug line segment through the version-specific buffer API.
     */
    private static void drawXrayLine(class_287 buffer, Matrix4f mat,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2,
                                     float r, float g, float b, float a) {
        VersionCompat.addLine(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    // ── Main render ──────────────────────────────────────────────────────

    public static void renderHolograms(class_4587 pose, class_243 camPos,
                                        class_4597.class_4598 bufferSource,
                                        float partialTick) {
        class_310 mc = class_310.method_1551();
        // With no world or no player there is nothing to place overlays against, so neither the
        // import region nor the holograms are drawn.
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        // The import overlay is independent of HologramManager, so it is still drawn when no
        // hologram is active.
        if (WorldImportManager.isActive()) renderImportRegion(pose, camPos, bufferSource);
        if (!HologramManager.isActive()) return;

        class_776 blockRenderer = mc.method_1541();
        class_918 itemRenderer = mc.method_1480();

        // While a build is pending, only the focused project is drawn, whatever its visibility.
        // Otherwise every visible project with a volume is drawn.
        List<HologramManager.HologramProject> projects = new ArrayList<>();
        if (HologramManager.isBuildPending()) {
            HologramManager.HologramProject p = HologramManager.getFocusedProject();
            if (p != null) projects.add(p);
        } else {
            for (HologramManager.HologramProject p : HologramManager.getActiveProjects()) {
                if (p.isVisible() && p.getVolume() != null) projects.add(p);
            }
        }
        if (projects.isEmpty()) return;

        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();

        // One wrapper is built per frame with alpha 0.45 and shared by every translucent project.
        class_4597 translucentWrapper = VersionCompat.createAlphaBufferSource(bufferSource, 0.45f);

        for (HologramManager.HologramProject proj : projects) {
            VoxelVolume volume = proj.getVolume();
            class_2338 anchor = proj.getAnchorPos();

            // Skip projects far from camera (beyond 160 blocks)
            double distSq = anchor.method_19770(camPos);
            // Comparing squared distances avoids a square root; 160 × 160 = 25600.
            if (distSq > 160.0 * 160.0) continue;

            pose.method_22903();
            // Offsets are anchor minus camera, so all later coordinates are relative to the
            // camera; the matching method_22909 at the end of the project loop closes this scope.
            pose.method_22904(anchor.method_10263() - camPos.field_1352,
                              anchor.method_10264() - camPos.field_1351,
                              anchor.method_10260() - camPos.field_1350);

            int rot = proj.getRotationDeg();
            int sizeX = volume.getSizeX();
            int sizeZ = volume.getSizeZ();
            List<VoxelVolume.VoxelEntry> voxels = proj.getRenderableVoxels();
            boolean isTranslucent = proj.getDisplayMode() == HologramManager.DisplayMode.TRANSLUCENT;
            class_4597 renderBuffer = isTranslucent ? translucentWrapper : bufferSource;

            for (VoxelVolume.VoxelEntry v : voxels) {
                class_2248 block = v.state.method_26204();
                // Voxels already completed in the world are skipped, so the ghost shows only what
                // is still left to place.
                if (block == class_2246.field_10124 || proj.isVoxelCompleted(v.x, v.y, v.z)) continue;

                // The offset and the block state are both rotated by the same rot, so a voxel's
                // position and its facing stay consistent.
                class_2338 offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                class_2680 oriented = HologramManager.rotateBlockState(v.state, rot);

                // States whose method_26217 equals class_2464.field_11458 are drawn at the block
                // corner. All others go through the item path, which is centred at +0.5 on each
                // axis so that the fallback rotation turns the model about the block centre.
                if (oriented.method_26217() == class_2464.field_11458) {
                    pose.method_22903();
                    pose.method_46416(offset.method_10263(), offset.method_10264(), offset.method_10260());
                    // Any throw is swallowed so one bad state cannot abort the frame; the
                    // method_22909 after the catch still runs, which keeps the pose calls
                    // balanced.
                    try {
                        blockRenderer.method_3353(oriented, pose, renderBuffer, 0x00F000F0, class_4608.field_21444);
                    } catch (Throwable ignored) { }
                    pose.method_22909();
                } else {
                    pose.method_22903();
                    pose.method_46416(offset.method_10263() + 0.5f,
                            offset.method_10264() + 0.5f,
                            offset.method_10260() + 0.5f);
                    applyFallbackRotation(pose, oriented);
                    class_1799 stack = getCachedStack(oriented.method_26204());
                    // The lambda ignores its key and uses the stack fetched just above, which was
                    // built for the same block.
                    class_1087 model = MODEL_CACHE.computeIfAbsent(oriented.method_26204(),
                            b -> itemRenderer.method_4019(stack, null, null, 0));
                    try {
                        itemRenderer.method_23179(stack, class_811.field_4315, false, pose, bufferSource,
                                0x00F000F0, class_4608.field_21444, model);
                    } catch (Throwable ignored) { }
                    pose.method_22909();
                }
            }

            // The target is drawn only for the project it belongs to, as an outer box slightly
            // larger than the cell (-0.005 to 1.005) plus an inner box inset to 0.02–0.98.
            if (target != null && target.project == proj) {
                class_2338 tOffset = target.worldPos.method_10059(anchor);
                pose.method_22903();
                pose.method_46416(tOffset.method_10263(), tOffset.method_10264(), tOffset.method_10260());
                class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), -0.005, -0.005, -0.005, 1.005, 1.005, 1.005, 0.0f, 1.0f, 0.9f, 1.0f);
                class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0.02, 0.02, 0.02, 0.98, 0.98, 0.98, 1.0f, 0.85f, 0.0f, 0.85f);
                pose.method_22909();
            }

            boolean isFocused = (proj == focused);
            boolean isTransform = isFocused && HologramManager.isTransformMode();
            boolean isBuildPending = HologramManager.isBuildPending();

            if (proj.isShowBoundingBox() || isTransform) {
                // A quarter turn swaps the footprint; for example, a volume 5 in X and 8 in Z at
                // rot 90 gets a box 8 in X and 5 in Z.
                int boundX = (rot == 90 || rot == 270) ? sizeZ : sizeX;
                int boundY = volume.getSizeY();
                int boundZ = (rot == 90 || rot == 270) ? sizeX : sizeZ;

                // For colour, a pending build wins, then transform mode, then focus. Alpha ignores
                // the pending build: for example, a focused, non-transform project while a build
                // is pending gets RGB (0, 0.95, 0.45) at alpha 0.75.
                float boxR = isBuildPending ? 0.0f : (isTransform ? 1.0f : (isFocused ? 0.0f : 0.2f));
                float boxG = isBuildPending ? 0.95f : (isTransform ? 0.65f : (isFocused ? 0.9f : 0.4f));
                float boxB = isBuildPending ? 0.45f : (isTransform ? 0.0f : (isFocused ? 1.0f : 0.6f));
                float boxA = isTransform ? 0.95f : (isFocused ? 0.75f : 0.4f);

                class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0, 0, 0, boundX, boundY, boundZ, boxR, boxG, boxB, boxA);
                // A 1 × 0.2 × 1 marker sits at the anchor corner and is brighter for the focused
                // project.
                class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0, 0, 0, 1.0, 0.2, 1.0, isFocused ? 1.0f : 0.5f, isFocused ? 0.8f : 0.5f, 0.0f, 0.95f);

                if (isTransform) {
                    // In transform mode a thin slab outlines the rotated footprint at floor level,
                    // and a 16-block column below the anchor marks its base.
                    class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0, 0.01, 0, boundX, 0.02, boundZ, 1.0f, 0.85f, 0.0f, 0.9f);
                    class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0, -16.0, 0, 1.0, 0.0, 1.0, 1.0f, 0.5f, 0.0f, 0.65f);
                }
            }
            pose.method_22909();
        }

        // These calls come after every project is drawn and before the x-ray pass; a throw here is
        // ignored so the x-ray outlines still run.
        try {
            bufferSource.method_22994(class_1921.method_23583());
            bufferSource.method_22994(class_1921.method_23594());
            bufferSource.method_22993();
        } catch (Throwable ignored) { }

        // Render X-ray wireframe outlines for wrong placed blocks
        Set<class_2338> wrongPositions = HologramManager.getAllWrongVoxelPositions();
        // Wrong positions are gathered across all projects, not only the ones drawn above, and use
        // world coordinates rather than the popped project pose.
        if (!wrongPositions.isEmpty()) {
            renderXrayWrongBlocks(pose, camPos, wrongPositions);
        }
    }

    // ── Import region overlay ────────────────────────────────────────────

    private static void renderImportRegion(class_4587 pose, class_243 camPos, class_4597.class_4598 bufferSource) {
        // Unlike the hologram path, the region is drawn without a distance cut-off.
        class_2338 anchor = WorldImportManager.getAnchorPos();
        int sx = WorldImportManager.getSizeX(), sy = WorldImportManager.getSizeY(), sz = WorldImportManager.getSizeZ();
        int rot = WorldImportManager.getRotationDeg();

        pose.method_22903();
        pose.method_22904(anchor.method_10263() - camPos.field_1352, anchor.method_10264() - camPos.field_1351, anchor.method_10260() - camPos.field_1350);

        // Region outline, anchor marker and floor outline
        class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), -0.01, -0.01, -0.01, sx + 0.01, sy + 0.01, sz + 0.01, 0.0f, 0.92f, 1.0f, 0.98f);
        class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), -0.02, -0.02, -0.02, 1.02, 1.02, 1.02, 1.0f, 0.82f, 0.12f, 0.98f);
        class_761.method_22980(pose, bufferSource.getBuffer(class_1921.method_23594()), 0.0, 0.02, 0.0, sx, 0.04, sz, 0.20f, 1.0f, 0.65f, 0.85f);
        // The outline layer is handled here before the debug-line pass starts with
        // beginDebugLines.
        try { bufferSource.method_22994(class_1921.method_23594()); } catch (Throwable ignored) { }

        class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();
        float gy = 0.04f;
        // Grid lines run every 4 blocks and stop short of the far edge; for example, sx = 10 gives
        // lines at x = 4 and x = 8, and sx ≤ 4 gives none.
        for (int gx = 4; gx < sx; gx += 4) drawXrayLine(buffer, mat, gx, gy, 0, gx, gy, sz, 0.0f, 0.85f, 0.95f, 0.38f);
        for (int gz = 4; gz < sz; gz += 4) drawXrayLine(buffer, mat, 0, gy, gz, sx, gy, gz, 0.0f, 0.85f, 0.95f, 0.38f);
        // Two edge lines from the anchor corner, reddish along X and blue along Z, are raised 0.02
        // above the grid.
        drawXrayLine(buffer, mat, 0, gy + 0.02f, 0, sx, gy + 0.02f, 0, 1.0f, 0.30f, 0.25f, 0.95f);
        drawXrayLine(buffer, mat, 0, gy + 0.02f, 0, 0, gy + 0.02f, sz, 0.15f, 0.80f, 1.0f, 0.95f);

        float cx = sx * 0.5f, cz = sz * 0.5f;
        // The arrow scales with the shorter side but never drops below 1.5; for example, sx = 10
        // and sz = 20 give 3.5, and then headLen = min(1, 1.575) = 1.
        float arrowLen = Math.max(1.5f, Math.min(sx, sz) * 0.35f);
        float dirX = 0.0f, dirZ = -1.0f;
        // rot 0 points toward -Z, 90 toward -X, 180 toward +Z and 270 toward +X; any other value
        // keeps the -Z default.
        if (rot == 90) { dirX = -1.0f; dirZ = 0.0f; }
        else if (rot == 180) { dirX = 0.0f; dirZ = 1.0f; }
        else if (rot == 270) { dirX = 1.0f; dirZ = 0.0f; }

        // (perpX, perpZ) is the direction turned 90 degrees in the horizontal plane, used to
        // spread the two head barbs 0.6 × headLen to either side.
        float headLen = Math.min(1.0f, arrowLen * 0.45f), perpX = -dirZ, perpZ = dirX;
        // The same arrow is drawn twice, just above the floor and just above the region's top, so
        // it can be seen from below and above; its tail starts 0.45 × arrowLen behind the centre.
        for (float ay : new float[]{gy + 0.05f, sy + 0.05f}) {
            float tx = cx + dirX * arrowLen, tz = cz + dirZ * arrowLen;
            float sx0 = cx - dirX * (arrowLen * 0.45f), sz0 = cz - dirZ * (arrowLen * 0.45f);
            drawXrayLine(buffer, mat, sx0, ay, sz0, tx, ay, tz, 0.20f, 1.0f, 0.55f, 1.0f);
            drawXrayLine(buffer, mat, tx, ay, tz, tx - dirX * headLen + perpX * (headLen * 0.60f), ay, tz - dirZ * headLen + perpZ * (headLen * 0.60f), 0.20f, 1.0f, 0.55f, 1.0f);
            drawXrayLine(buffer, mat, tx, ay, tz, tx - dirX * headLen - perpX * (headLen * 0.60f), ay, tz - dirZ * headLen - perpZ * (headLen * 0.60f), 0.20f, 1.0f, 0.55f, 1.0f);
        }
        VersionCompat.endDebugLines(buffer, true);
        pose.method_22909();
    }

    // ── X-ray wrong block wireframe overlay ──────────────────────────────

    private static void renderXrayWrongBlocks(class_4587 pose, class_243 camPos, Set<class_2338> wrongPositions) {
        // Depth testing is off for the whole pass and turned back on only after endDebugLines, so
        // the outlines show through terrain.
        RenderSystem.disableDepthTest();
        
        class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();
        boolean hasVertices = false;

        // Each position adds 12 cube edges, 2 top diagonals and a 24-block vertical line, which is
        // 15 segments per block.
        for (class_2338 pos : wrongPositions) {
            // Coordinates are made camera-relative here by hand, because the matrix taken from the
            // pose carries no project translation at this point.
            float x1 = (float) (pos.method_10263() - camPos.field_1352);
            float y1 = (float) (pos.method_10264() - camPos.field_1351);
            float z1 = (float) (pos.method_10260() - camPos.field_1350);
            float x2 = x1 + 1.0f, y2 = y1 + 1.0f, z2 = z1 + 1.0f;
            float r = 1.0f, g = 0.15f, b = 0.15f, a = 0.95f;

            // Bottom face
            drawXrayLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);
            // Top face
            drawXrayLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);
            // Verticals
            drawXrayLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
            drawXrayLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
            drawXrayLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);
            // Diagonal X
            drawXrayLine(buffer, mat, x1, y2, z1, x2, y2, z2, 1.0f, 0.5f, 0.0f, 0.9f);
            drawXrayLine(buffer, mat, x2, y2, z1, x1, y2, z2, 1.0f, 0.5f, 0.0f, 0.9f);
            // Upward arrow
            drawXrayLine(buffer, mat, x1 + 0.5f, y2, z1 + 0.5f, x1 + 0.5f, y2 + 24.0f, z1 + 0.5f, 1.0f, 0.2f, 0.2f, 0.85f);
            
            hasVertices = true;
        }

        // hasVertices is true once any position was drawn; the caller only calls this method for a
        // non-empty set.
        VersionCompat.endDebugLines(buffer, hasVertices);
        RenderSystem.enableDepthTest();
    }
}
