/*
 * Draws the editor's 3D viewport into a GUI pose. renderViewport centres, scales and rotates the
 * pose, then draws in a fixed order: the optional grid, the active-layer cage, every visible
 * voxel, the floating selection and its cage, the marquee bounds, the tool previews and finally
 * the staged-tool guides. Line work goes through VersionCompat's beginDebugLines, addLine and
 * endDebugLines calls, one batch per helper call. Block and item geometry collects in the client
 * buffer source, which is flushed before each later line batch. Two static maps keep one item
 * stack and one model per block across frames, and clearModelCache empties both. Previews of more
 * than 512 voxels are first reduced to the voxels that can be seen.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.platform.VersionCompat;

import java.util.List;

import org.joml.Matrix4f;

/**
 * Handles 3D rendering of the active VoxelVolume,
 * grid coordinate planes, active tool previews, and selection bounding outlines.
 */
public class ArchitectRenderer {

    // Fixed view-space key light direction for studio-style lighting
    private static final org.joml.Vector3f STUDIO_KEY_LIGHT = new org.joml.Vector3f(-0.2f, -0.4f, 0.85f).normalize();
    /**
     * Passed together with the key light to RenderSystem.setShaderLights in renderViewport. Both
     * vectors are normalized once when the class loads, so editing the raw components changes only
     * their direction.
     */
    private static final org.joml.Vector3f STUDIO_FILL_LIGHT = new org.joml.Vector3f(0.3f, -0.2f, 0.9f).normalize();

    // Per-block caches of item models and item stacks
    private static final java.util.Map<net.minecraft.class_2248, net.minecraft.class_1087> MODEL_CACHE = new java.util.HashMap<>();
    /**
     * Both caches are keyed by block rather than block state, so every state of one block shares a
     * single stack and a single model. They are plain HashMaps, filled lazily during rendering and
     * emptied only by clearModelCache.
     */
    private static final java.util.Map<net.minecraft.class_2248, net.minecraft.class_1799> STACK_CACHE = new java.util.HashMap<>();

    /**
     * Empties both caches. The next frame rebuilds each entry on demand through computeIfAbsent,
     * so the cost of calling this is only that rebuild.
     */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
        STACK_CACHE.clear();
    }

    /**
     * Builds the stack once per block with the constructor that takes the block, then returns that
     * same instance on every later call. The stack is shared by all callers.
     */
    private static net.minecraft.class_1799 getCachedStack(net.minecraft.class_2248 block) {
        return STACK_CACHE.computeIfAbsent(block, net.minecraft.class_1799::new);
    }

    /**
     * Draws a line through the version-specific DEBUG_LINE path of VersionCompat.
     */
    private static void drawGridLine(net.minecraft.class_287 buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        // Every grid line, cage edge and guide in this class goes through here, so all of them use
        // the same VersionCompat line path. The buffer is the one returned by
        // VersionCompat.beginDebugLines.
        VersionCompat.addLine(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    /**
     * Emits the 12 edges of an AABB cage without submitting to a buffer.
     * Callers are responsible for beginning/ending the surrounding DEBUG_LINE batch.
     */
    private static void emitBoxEdges(net.minecraft.class_287 buffer, Matrix4f mat,
                                     float x1, float y1, float z1, float x2, float y2, float z2,
                                     float r, float g, float b, float a) {
        // Bottom face
        drawGridLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
        // Each face is a closed loop of four edges, and the four pillars below join the two faces,
        // giving twelve lines per box. The corners need not be ordered, because swapping x1 and x2
        // draws the same cage. For example, a unit voxel at (2,0,3) is passed as (2,0,3)-(3,1,4).
        drawGridLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);
        // Top face
        drawGridLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);
        // Vertical pillars
        drawGridLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);
    }

    /**
     * Renders a floating coordinate grid cage on Y=gridElevationY.
     */
    public static void renderBlenderGrid(net.minecraft.class_4587 pose, int sizeX, int sizeY, int sizeZ, int gridElevationY) {
        // Depth test and depth function are set here instead of relying on state left by earlier
        // draws. Unlike renderBoxWireframe, this method also turns depth writes on.
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true); // Enable depth writes

        // Opens one batch for every grid line and cage edge below. The endDebugLines call at the
        // end of the method closes it.
        net.minecraft.class_287 buffer = VersionCompat.beginDebugLines();
        // Lines use the pose's current matrix, so they inherit the centring, scale, rotation and
        // volume-centre shift that renderViewport has already applied.
        Matrix4f mat = pose.method_23760().method_23761();

        // The grid plane height is in block units. For example, gridElevationY = 0 puts the plane
        // at the same height as the bottom face of the cage drawn below.
        float y0 = gridElevationY;

        // 1) Regular internal grid lines on the elevation plane (Blender-style, visibly bluish-grey)
        float rGrid = 0.32f;
        float gGrid = 0.38f;
        float bGrid = 0.46f;
        float aGrid = 0.45f;

        // 2) Colored origin axis lines on the gridElevationY plane
        float rAxisX = 0.9f, gAxisX = 0.25f, bAxisX = 0.25f, aAxis = 0.9f; // Red X-axis
        float rAxisZ = 0.2f, gAxisZ = 0.75f, bAxisZ = 0.95f; // Cyan Z-axis

        // One line per Z, parallel to the X axis
        for (int z = 0; z <= sizeZ; z++) {
            // Only the line at z = 0 gets the X-axis colours. Both ends of the range are included,
            // so sizeZ = 4 draws five lines, at z = 0 to 4.
            boolean isAxis = (z == 0);
            float r = isAxis ? rAxisX : rGrid;
            float g = isAxis ? gAxisX : gGrid;
            float b = isAxis ? bAxisX : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, 0.0f, y0, z, sizeX, y0, z, r, g, b, a);
        }

        // One line per X, parallel to the Z axis
        for (int x = 0; x <= sizeX; x++) {
            // Mirrors the loop above: x = 0 is drawn as the coloured Z-axis line and the others
            // use the grid colours, sizeX + 1 lines in all. Both axis lines share the alpha aAxis.
            boolean isAxis = (x == 0);
            float r = isAxis ? rAxisZ : rGrid;
            float g = isAxis ? gAxisZ : gGrid;
            float b = isAxis ? bAxisZ : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, x, y0, 0.0f, x, y0, sizeZ, r, g, b, a);
        }

        // 3) Faint cage outlining the whole volume
        float rCage = 0.22f, gCage = 0.26f, bCage = 0.35f, aCage = 0.25f;
        // The cage always spans from the origin to the full volume size, whatever gridElevationY
        // is, so the grid plane may sit anywhere inside or outside it.
        emitBoxEdges(buffer, mat, 0.0f, 0.0f, 0.0f, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);

        // Passes true because this batch always holds at least the twelve cage edges. The other
        // helpers pass a flag that records whether they emitted anything.
        VersionCompat.endDebugLines(buffer, true);
    }

    /**
     * Draws a standalone AABB wireframe cage anywhere (active-layer bounding, adjustable marquee).
     */
    public static void renderBoxWireframe(net.minecraft.class_4587 pose,
                                          float x1, float y1, float z1,
                                          float x2, float y2, float z2,
                                          float r, float g, float b, float a) {
        // Sets the depth test and depth function only. Unlike renderBlenderGrid, it leaves the
        // depth mask as the caller had it.
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);

        net.minecraft.class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();
        emitBoxEdges(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
        VersionCompat.endDebugLines(buffer, true);
    }

    /**
     * BATCH WIREFRAME RENDERER:
     * Draws wireframe outlines around all given voxels in one single DEBUG_LINE batch.
     */
    public static void renderBatchBlockWireframes(net.minecraft.class_4587 pose, java.util.List<com.example.blockfinder.architect.model.VoxelVolume.VoxelEntry> voxels, int activeLayerY, float r, float g, float b, float a) {
        // A null or empty list returns before any render state is changed or a batch is opened.
        if (voxels == null || voxels.isEmpty()) return;

        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);

        net.minecraft.class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();

        boolean hasVertices = false;
        for (com.example.blockfinder.architect.model.VoxelVolume.VoxelEntry entry : voxels) {
            // A negative activeLayerY turns clipping off. Otherwise voxels above the active layer
            // are skipped; for example, with activeLayerY = 3 a voxel at y = 4 gets no outline.
            // This is the same test renderViewport applies to the voxels it draws.
            if (activeLayerY >= 0 && entry.y > activeLayerY) continue;

            // Each voxel fills the unit cube from its integer corner to that corner + 1 on every
            // axis.
            float x1 = entry.x;
            float y1 = entry.y;
            float z1 = entry.z;
            float x2 = x1 + 1.0f;
            float y2 = y1 + 1.0f;
            float z2 = z1 + 1.0f;

            emitBoxEdges(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
            hasVertices = true;
        }

        // hasVertices stays false when the layer test skipped every entry, which reports an empty
        // batch to endDebugLines.
        VersionCompat.endDebugLines(buffer, hasVertices);
    }

    /**
     * BATCH WIREFRAME RENDERER FOR COORDS:
     * Draws bounding box wireframes around a simple List of integer array coordinates.
     */
    public static void renderBatchCoordsWireframes(net.minecraft.class_4587 pose, java.util.List<int[]> coords, com.example.blockfinder.architect.model.VoxelVolume volume, float r, float g, float b, float a) {
        // A null or empty list returns before any render state is changed or a batch is opened.
        if (coords == null || coords.isEmpty()) return;

        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);

        net.minecraft.class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();

        boolean hasVertices = false;
        for (int[] pos : coords) {
            // When a volume is given, positions outside it are dropped; a null volume draws every
            // coordinate. Each int[] is read as x, y, z from its first three slots, so a shorter
            // array throws.
            if (volume != null && !volume.isInside(pos[0], pos[1], pos[2])) continue;

            float x1 = pos[0];
            float y1 = pos[1];
            float z1 = pos[2];
            float x2 = x1 + 1.0f;
            float y2 = y1 + 1.0f;
            float z2 = z1 + 1.0f;

            emitBoxEdges(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
            hasVertices = true;
        }

        VersionCompat.endDebugLines(buffer, hasVertices);
    }

    /**
     * PREVIEW SHELL FILTER:
     * For previews of more than 512 (8³) voxels, keeps only the in-volume voxels with at least
     * one face-neighbour missing from the preview; interior voxels are hidden anyway.
     * Voxels at the volume edge have neighbours outside the volume and are therefore kept.
     */
    private static java.util.List<int[]> filterVisiblePreviewShell(java.util.List<int[]> previewVoxels, com.example.blockfinder.architect.model.VoxelVolume volume) {
        // Small previews come back as the same list object, not a copy, so callers see no
        // difference between filtered and unfiltered results.
        if (previewVoxels.size() <= 512) {
            return previewVoxels;
        }

        // Positions are packed into longs by VoxelPos.pack so neighbour lookups are set lookups.
        // The set is sized at twice the input to limit rehashing. Positions outside the volume are
        // never added.
        java.util.Set<Long> packedSet = new java.util.HashSet<>(previewVoxels.size() * 2);
        for (int[] pos : previewVoxels) {
            if (volume.isInside(pos[0], pos[1], pos[2])) {
                packedSet.add(com.example.blockfinder.architect.model.VoxelPos.pack(pos[0], pos[1], pos[2]));
            }
        }

        // 4096 is only the starting capacity. The list still grows when more shell voxels qualify.
        java.util.List<int[]> shell = new java.util.ArrayList<>(Math.min(previewVoxels.size(), 4096));
        for (int[] pos : previewVoxels) {
            int x = pos[0], y = pos[1], z = pos[2];
            // A voxel is kept if it lies inside the volume and any of its six face neighbours is
            // absent from the set. For example, a solid 10×10×10 cube (1000 voxels) inside the
            // volume keeps its 488 surface voxels and drops the 8×8×8 = 512 interior ones.
            // Duplicate positions share one set entry, so they are kept or dropped together.
            if (volume.isInside(x, y, z)
                    && (!packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x + 1, y, z))
                    || !packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x - 1, y, z))
                    || !packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y + 1, z))
                    || !packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y - 1, z))
                    || !packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y, z + 1))
                    || !packedSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y, z - 1)))) {
                shell.add(pos);
            }
        }
        return shell;
    }

    /**
     * FALLBACK ROTATION:
     * Rotates item-rendered blocks around Y according to their rotation or facing property,
     * so they appear oriented as placed.
     */
    private static void applyFallbackRotation(net.minecraft.class_4587 pose, net.minecraft.class_2680 state) {
        // A null state leaves the pose unrotated. Only one property is ever applied: the first of
        // the three checked properties that the state has.
        if (state == null) return;
        if (state.method_28498(net.minecraft.class_2741.field_12532)) {
            // Each step is 22.5 degrees, so 16 steps make a full turn. For example, rot16 = 4
            // rotates by -90 degrees about field_40716, the same axis renderViewport uses for yaw.
            int rot16 = state.method_11654(net.minecraft.class_2741.field_12532);
            pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-rot16 * 22.5f));
        } else if (state.method_28498(net.minecraft.class_2741.field_12481)) {
            net.minecraft.class_2350 dir = state.method_11654(net.minecraft.class_2741.field_12481);
            // Negates the direction's method_10144 angle, the same sign convention as the branch
            // above.
            pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-dir.method_10144()));
        } else if (state.method_28498(net.minecraft.class_2741.field_12525)) {
            net.minecraft.class_2350 dir = state.method_11654(net.minecraft.class_2741.field_12525);
            // Only directions whose axis passes method_10179 are rotated. Any other direction
            // leaves the pose unchanged.
            if (dir.method_10166().method_10179()) {
                pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-dir.method_10144()));
            }
        }
    }

    /**
     * Visible placement filter: for more than 512 placements, keeps only in-volume placements
     * that are not fully enclosed by occluding placements on all six faces.
     */
    private static java.util.List<com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement> filterVisiblePlacements(
            java.util.List<com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement> placements,
            com.example.blockfinder.architect.model.VoxelVolume volume) {
        // Small placement lists come back as the same object, unfiltered.
        if (placements.size() <= 512) {
            return placements;
        }

        // Occluders: in-bounds placements whose state has neither of the two excluded properties.
        java.util.Set<Long> solidSet = new java.util.HashSet<>(placements.size() * 2);
        // Only placements inside the volume that have neither property become occluders. A
        // placement with either property is never put in the set, so its neighbours count that
        // face as open and stay visible.
        for (com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement vp : placements) {
            if (volume.isInside(vp.x, vp.y, vp.z)
                    && !vp.state.method_28498(net.minecraft.class_2741.field_12503)
                    && !vp.state.method_28498(net.minecraft.class_2741.field_12485)) {
                solidSet.add(com.example.blockfinder.architect.model.VoxelPos.pack(vp.x, vp.y, vp.z));
            }
        }

        // 4096 is only the starting capacity, as in filterVisiblePreviewShell.
        java.util.List<com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement> visible =
                new java.util.ArrayList<>(Math.min(placements.size(), 4096));
        for (com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement vp : placements) {
            int x = vp.x, y = vp.y, z = vp.z;
            // Unlike the preview shell, this also checks the placement's own position. A placement
            // that is not an occluder is always kept, even when it is fully surrounded. An
            // occluder with all six neighbours solid is dropped; for example, a solid 9×9×9 block
            // of 729 placements loses its 7×7×7 = 343 inner ones and keeps 386.
            if (volume.isInside(x, y, z)
                    && (!solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y, z))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x + 1, y, z))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x - 1, y, z))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y + 1, z))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y - 1, z))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y, z + 1))
                    || !solidSet.contains(com.example.blockfinder.architect.model.VoxelPos.pack(x, y, z - 1)))) {
                visible.add(vp);
            }
        }
        return visible;
    }

    /**
     * Main viewport render routine.
     */
    public static void renderViewport(
            net.minecraft.class_332 guiGraphics,
            com.example.blockfinder.architect.model.VoxelVolume volume,
            com.example.blockfinder.architect.tools.ToolManager toolManager,
            com.example.blockfinder.architect.selection.CadSelectionManager selectionManager,
            com.example.blockfinder.architect.engine.VoxelHitResult hitResult,
            int centerX, int centerY,
            float yaw, float pitch,
            float zoom,
            float panX, float panY,
            boolean showGrid,
            int gridElevationY,
            net.minecraft.class_2680 activeBrushState,
            boolean blockWireframe
    ) {
        // Convenience overload with no layer clipping (-1) and no palette states (null).
        renderViewport(guiGraphics, volume, toolManager, selectionManager, hitResult, centerX, centerY,
                yaw, pitch, zoom, panX, panY, showGrid, gridElevationY, activeBrushState, blockWireframe, -1, null);
    }

    public static void renderViewport(
            net.minecraft.class_332 guiGraphics,
            com.example.blockfinder.architect.model.VoxelVolume volume,
            com.example.blockfinder.architect.tools.ToolManager toolManager,
            com.example.blockfinder.architect.selection.CadSelectionManager selectionManager,
            com.example.blockfinder.architect.engine.VoxelHitResult hitResult,
            int centerX, int centerY,
            float yaw, float pitch,
            float zoom,
            float panX, float panY,
            boolean showGrid,
            int gridElevationY,
            net.minecraft.class_2680 activeBrushState,
            boolean blockWireframe,
            int activeLayerY
    ) {
        // Forwards activeLayerY unchanged and passes a null palette list.
        renderViewport(guiGraphics, volume, toolManager, selectionManager, hitResult, centerX, centerY,
                yaw, pitch, zoom, panX, panY, showGrid, gridElevationY, activeBrushState,
                blockWireframe, activeLayerY, null);
    }

    public static void renderViewport(
            net.minecraft.class_332 guiGraphics,
            com.example.blockfinder.architect.model.VoxelVolume volume,
            com.example.blockfinder.architect.tools.ToolManager toolManager,
            com.example.blockfinder.architect.selection.CadSelectionManager selectionManager,
            com.example.blockfinder.architect.engine.VoxelHitResult hitResult,
            int centerX, int centerY,
            float yaw, float pitch,
            float zoom,
            float panX, float panY,
            boolean showGrid,
            int gridElevationY,
            net.minecraft.class_2680 activeBrushState,
            boolean blockWireframe,
            int activeLayerY,
            java.util.List<net.minecraft.class_2680> activePaletteStates
    ) {
        // A null volume draws nothing and leaves the pose untouched, because the pose is only
        // saved further down.
        if (volume == null) return;

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();

        // The longest side sets the scale, so the whole volume fits the same screen span whatever
        // its proportions.
        int maxDim = Math.max(sizeX, Math.max(sizeY, sizeZ));

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_918 itemRenderer = mc.method_1480();
        net.minecraft.class_4597.class_4598 bufferSource = mc.method_22940().method_23000();

        // All drawing below goes through the GUI's pose. The method_22903 call here is matched by
        // the method_22909 at the end of the method.
        net.minecraft.class_4587 pose = guiGraphics.method_51448();
        pose.method_22903();

        // Moves the origin to the viewport centre plus the pan offset, with a z offset of 300.
        pose.method_46416(centerX + panX, centerY + panY, 300.0f);

        // Example: a 20×10×40 volume at zoom 1 gives 100 / 40 = 2.5 units per block, so its
        // longest side spans 100 units. zoom multiplies that value directly.
        float baseScale = 100.0f / maxDim * zoom;
        
        // Y is negated because GUI y grows downward. With the flip, world y points up on screen.
        pose.method_22905(baseScale, -baseScale, baseScale);

        // Pitch is applied to the pose before yaw. As a result the yaw turn happens about the
        // volume's own vertical axis, and pitch then tilts the already-turned volume.
        pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(pitch));
        pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(yaw));

        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        // The fixed studio lights are set once, before any block or item in this frame is drawn.
        com.mojang.blaze3d.systems.RenderSystem.setShaderLights(STUDIO_KEY_LIGHT, STUDIO_FILL_LIGHT);

        // Centres the volume on X and Z but keeps y at 0, so the pivot sits on the volume floor.
        // For example, sizeX = 16 shifts the volume by -8 on X.
        float cx = sizeX / 2.0f;
        float cy = 0.0f;
        float cz = sizeZ / 2.0f;
        pose.method_46416(-cx, -cy, -cz);

        // Draw Blender-style coordinate grid plane cage
        if (showGrid) {
            renderBlenderGrid(pose, sizeX, sizeY, sizeZ, gridElevationY);
        }

        // Active-layer guide: a thin cyan bounding cage on the working Y layer, always visible so
        // the user keeps a constant height reference.
        if (activeLayerY >= 0 && activeLayerY < sizeY) {
            // Layers outside 0..sizeY-1 get no cage. The cage is one block tall, from activeLayerY
            // to activeLayerY + 1, and covers the full X and Z extent.
            renderBoxWireframe(pose, 0.0f, activeLayerY, 0.0f, sizeX, activeLayerY + 1.0f, sizeZ,
                    0.0f, 0.9f, 1.0f, 0.45f);
        }

        // Draw occupied blocks (only those under activeLayerY, or all if -1)
        java.util.List<com.example.blockfinder.architect.model.VoxelVolume.VoxelEntry> visibleList =
                volume.getVisibleVoxels(activeLayerY);
        net.minecraft.class_776 blockRenderer = mc.method_1541();

        // Read the pop-in clock ONLY when an animation is in flight; the steady state stays at
        // scale 1.0 with no per-voxel overhead.
        boolean popActive = PlacementAnimator.hasActiveAnimations();
        // A zero animNow means no animation is running. It also serves as the flag checked for
        // each voxel below, so the steady state never calls getScale.
        long animNow = popActive ? System.currentTimeMillis() : 0L;

        for (com.example.blockfinder.architect.model.VoxelVolume.VoxelEntry entry : visibleList) {
            // Same layer clipping as renderBatchBlockWireframes: a negative activeLayerY shows
            // every layer.
            if (activeLayerY >= 0 && entry.y > activeLayerY) continue;

            net.minecraft.class_2248 block = entry.state.method_26204();
            if (block == net.minecraft.class_2246.field_10124) continue; // skip air

            // Smooth "pop" scale for just-placed voxels.
            float popScale = animNow != 0L
                    ? PlacementAnimator.getScale(entry.x, entry.y, entry.z, animNow)
                    : 1.0f;

            // States whose render shape is field_11458 are drawn as block models from the state
            // itself. Every other state falls back to the block's item model, drawn centred and
            // turned by applyFallbackRotation.
            if (entry.state.method_26217() == net.minecraft.class_2464.field_11458) {
                // BLOCK RENDERER for model-type block states
                pose.method_22903();
                if (popScale != 1.0f) {
                    // Scale about the block centre so the pop grows in place, not toward a corner.
                    pose.method_46416(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                    pose.method_22905(popScale, popScale, popScale);
                    // The net transform moves to the block centre, scales, then steps back half a
                    // block. For example, popScale 0.5 on voxel (2,0,3) spans x from 2.25 to 2.75.
                    pose.method_46416(-0.5f, -0.5f, -0.5f);
                } else {
                    pose.method_46416(entry.x, entry.y, entry.z);
                }
                try {
                    // Any exception from one block is swallowed, so a single failing state cannot
                    // abort the frame. The pose is restored on the next line either way.
                    blockRenderer.method_3353(entry.state, pose, bufferSource, 15728880, net.minecraft.class_4608.field_21444);
                } catch (Throwable ignored) {}
                pose.method_22909();
            } else {
                // ITEM RENDERER
                pose.method_22903();
                // Item models are drawn about their centre, so this adds half a block where the
                // block branch above uses the corner.
                pose.method_46416(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                applyFallbackRotation(pose, entry.state);
                if (popScale != 1.0f) {
                    pose.method_22905(popScale, popScale, popScale);
                }
                
                net.minecraft.class_1799 stack = getCachedStack(block);
                // The model is resolved once per block from the cached stack and reused on later
                // frames. State differences within a block never reach it, except through
                // applyFallbackRotation.
                net.minecraft.class_1087 model = MODEL_CACHE.computeIfAbsent(block, b -> itemRenderer.method_4019(stack, null, null, 0));
                
                try {
                    itemRenderer.method_23179(
                        stack,
                        net.minecraft.class_811.field_4315,
                        false,
                        pose,
                        bufferSource,
                        15728880,
                        net.minecraft.class_4608.field_21444,
                        model
                    );
                } catch (Throwable ignored) {}
                pose.method_22909();
            }
        }

        // WIREFRAME OUTLINES: bounding box outlines for all blocks under the current active layer
        if (blockWireframe) {
            try {
                // Submits the pending block and item geometry before the separate line batch
                // starts.
                bufferSource.method_22993();
            } catch (Throwable ignored) {}
            // Uses the same list and layer as the block pass, so only the drawn layers get
            // outlines. Air entries skipped above still receive outlines, because the wireframe
            // helper does not test for air.
            renderBatchBlockWireframes(pose, visibleList, activeLayerY, 0.95f, 0.72f, 0.22f, 0.75f);
        }

        // Draw Floating Selection Relocation Box / payload
        if (selectionManager != null && selectionManager.hasSelection()) {
            // The stack and model of field_10049 serve as the marker drawn on each floating voxel.
            net.minecraft.class_1799 selStack = getCachedStack(net.minecraft.class_2246.field_10049);
            net.minecraft.class_1087 selModel = MODEL_CACHE.computeIfAbsent(net.minecraft.class_2246.field_10049, b -> itemRenderer.method_4019(selStack, null, null, 0));

            // Each packed key is unpacked and shifted by the manager's current offset on every
            // axis to find the position where the voxel is drawn.
            int offX = selectionManager.getOffsetX();
            int offY = selectionManager.getOffsetY();
            int offZ = selectionManager.getOffsetZ();

            java.util.Map<Long, net.minecraft.class_2680> floating = selectionManager.getFloatingVoxels();
            for (java.util.Map.Entry<Long, net.minecraft.class_2680> entry : floating.entrySet()) {
                int sx = com.example.blockfinder.architect.selection.CadSelectionManager.unpackX(entry.getKey()) + offX;
                int sy = com.example.blockfinder.architect.selection.CadSelectionManager.unpackY(entry.getKey()) + offY;
                int sz = com.example.blockfinder.architect.selection.CadSelectionManager.unpackZ(entry.getKey()) + offZ;

                net.minecraft.class_2248 blk = entry.getValue().method_26204();
                // For an air voxel only its own model is skipped; it still gets the marker below.
                if (blk != net.minecraft.class_2246.field_10124) {
                    // Same block-or-item choice as the main voxel pass, without the pop animation.
                    if (entry.getValue().method_26217() == net.minecraft.class_2464.field_11458) {
                        pose.method_22903();
                        pose.method_46416(sx, sy, sz);
                        try {
                            blockRenderer.method_3353(entry.getValue(), pose, bufferSource, 15728880, net.minecraft.class_4608.field_21444);
                        } catch (Throwable ignored) {}
                        pose.method_22909();
                    } else {
                        pose.method_22903();
                        pose.method_46416(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                        applyFallbackRotation(pose, entry.getValue());
                        net.minecraft.class_1799 bStack = getCachedStack(blk);
                        net.minecraft.class_1087 bModel = MODEL_CACHE.computeIfAbsent(blk, b -> itemRenderer.method_4019(bStack, null, null, 0));
                        try {
                            itemRenderer.method_23179(
                                bStack,
                                net.minecraft.class_811.field_4315,
                                false,
                                pose,
                                bufferSource,
                                15728880,
                                net.minecraft.class_4608.field_21444,
                                bModel
                            );
                        } catch (Throwable ignored) {}
                        pose.method_22909();
                    }
                }

                // Selection marker block on each floating voxel (skipped for large selections)
                if (floating.size() <= 2048) {
                    // The marker is item-rendered at the voxel centre with no rotation. Once the
                    // selection holds 2049 or more floating voxels no markers are drawn, though
                    // the blocks themselves still are.
                    pose.method_22903();
                    pose.method_46416(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                    try {
                        itemRenderer.method_23179(
                            selStack,
                            net.minecraft.class_811.field_4315,
                            false,
                            pose,
                            bufferSource,
                            15728880,
                            net.minecraft.class_4608.field_21444,
                            selModel
                        );
                    } catch (Throwable ignored) {}
                    pose.method_22909();
                }
            }

            // Draw tight wireframe boundary cage over floating payload
            int[] sb = selectionManager.getBoundingBox();
            // Reads the minimum x, y, z from sb[0..2] and the inclusive maximum from sb[3..5], so
            // +1 on the maximum side closes the cage around the last block. For example, a single
            // block at (4,1,2) gives a cage spanning 4 to 5, 1 to 2 and 2 to 3.
            if (sb != null) {
                try {
                    bufferSource.method_22993();
                } catch (Throwable ignored) {}
                renderBoxWireframe(pose, sb[0], sb[1], sb[2], sb[3] + 1, sb[4] + 1, sb[5] + 1, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // Draw adjustable 3D marquee wireframe bounds while dragging
        if (selectionManager != null && selectionManager.isMarquee3DDragging()) {
            // Uses the same inclusive min/max layout and the same colour as the selection cage,
            // and is drawn only while the drag is in progress.
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                try {
                    bufferSource.method_22993();
                } catch (Throwable ignored) {}
                renderBoxWireframe(pose, mb[0], mb[1], mb[2], mb[3] + 1, mb[4] + 1, mb[5] + 1, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // Draw tool previews for the hovered voxel or the active tool stage
        boolean hasActiveStage = toolManager != null && toolManager.hasActiveStagePreview();
        // Previews run for every tool except SELECT, either while a staged operation is in
        // progress or when the cursor hits a voxel. When a stage is active, hitResult may be null
        // here.
        if (toolManager != null && toolManager.getActiveTool() != com.example.blockfinder.architect.tools.VoxelTool.SELECT && (hasActiveStage || (hitResult != null && hitResult.isHit()))) {
            // PRIMITIVE previews carry their own state for each placement. Every other tool is
            // drawn with a single preview block in the else branch.
            if (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.PRIMITIVE) {
                java.util.List<com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement> placements =
                        toolManager.getPreviewPlacements(hitResult, activeBrushState, activePaletteStates, volume);
                try {
                    // Opaque geometry is submitted before the translucent preview begins.
                    bufferSource.method_22993();
                } catch (Throwable ignored) {}
                
                if (!placements.isEmpty()) {
                    java.util.List<com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement> renderable =
                            filterVisiblePlacements(placements, volume);
                    // Preview geometry goes into a buffer that VersionCompat builds around
                    // bufferSource with alpha 0.65, and blending is enabled for it.
                    net.minecraft.class_4597 alphaBuffer = VersionCompat.createAlphaBufferSource(bufferSource, 0.65f);
                    com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                    com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                    for (com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement vp : renderable) {
                        // When the list had more than 512 placements the filter already removed
                        // outside positions; for smaller lists, this check is the only bounds
                        // filter.
                        if (!volume.isInside(vp.x, vp.y, vp.z)) continue;
                        
                        // Render each voxel of the placement preview with its own state
                        net.minecraft.class_2680 st = vp.state;
                            if (st.method_26217() == net.minecraft.class_2464.field_11458) {
                                pose.method_22903();
                                pose.method_46416(vp.x, vp.y, vp.z);
                                try {
                                    blockRenderer.method_3353(st, pose, alphaBuffer, 15728880, net.minecraft.class_4608.field_21444);
                                } catch (Throwable ignored) {}
                                pose.method_22909();
                            } else {
                                pose.method_22903();
                                pose.method_46416(vp.x + 0.5f, vp.y + 0.5f, vp.z + 0.5f);
                                applyFallbackRotation(pose, st);
                                net.minecraft.class_1799 bStack = getCachedStack(st.method_26204());
                                net.minecraft.class_1087 bModel = MODEL_CACHE.computeIfAbsent(st.method_26204(), b -> itemRenderer.method_4019(bStack, null, null, 0));
                                try {
                                    itemRenderer.method_23179(
                                        bStack,
                                        net.minecraft.class_811.field_4315,
                                        false,
                                        pose,
                                        alphaBuffer,
                                        15728880,
                                        net.minecraft.class_4608.field_21444,
                                        bModel
                                    );
                                } catch (Throwable ignored) {}
                                pose.method_22909();
                            }
                        }
                        
                        try {
                            // Ends the method_23583 layer explicitly before the full flush. Both
                            // calls sit inside one try, so a failure here does not stop the anchor
                            // cage or the guides that follow.
                            bufferSource.method_22994(net.minecraft.class_1921.method_23583());
                            bufferSource.method_22993();
                        } catch (Throwable ignored) {}
                        if (!hasActiveStage) {
                            // The primitive has not been anchored yet: draw one cyan cage on the
                            // first placement as the placement target
                            // (later stages draw their own guides inside renderActiveStageGuides).
                            com.example.blockfinder.architect.tools.PrimitiveGenerator.VoxelPlacement anchor = placements.get(0);
                            renderBoxWireframe(pose, anchor.x, anchor.y, anchor.z,
                                    anchor.x + 1.0f, anchor.y + 1.0f, anchor.z + 1.0f,
                                    0.0f, 0.95f, 1.0f, 0.95f);
                        }
                    }
                } else {
                // Each position is an int[] of x, y, z. The carving and box-spray flags read next
                // affect both the preview block and the wire colour.
                List<int[]> previewVoxels = toolManager.getPreviewVoxels(hitResult, volume);
                boolean isCarving = toolManager.isPreviewCarving();
                boolean isBoxSpray = toolManager.isPreviewBoxSpray();
                if (!previewVoxels.isEmpty()) {
                    java.util.List<int[]> renderablePreview = filterVisiblePreviewShell(previewVoxels, volume);
                    net.minecraft.class_2248 previewBlock;
                    // The preview block is chosen by priority: ERASER or carving first, then
                    // PENCIL with the brush block, then BRUSH or box spray, and otherwise a
                    // default. For example, a carving preview under PENCIL still uses field_10272.
                    if (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.ERASER || isCarving) {
                        previewBlock = net.minecraft.class_2246.field_10272;
                    } else if (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.PENCIL) {
                        previewBlock = activeBrushState != null ? activeBrushState.method_26204() : net.minecraft.class_2246.field_10087;
                    } else if (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.BRUSH || isBoxSpray) {
                        previewBlock = net.minecraft.class_2246.field_10049;
                    } else {
                        previewBlock = net.minecraft.class_2246.field_10248;
                    }

                    // A PENCIL whose brush state has the field_11458 shape is drawn from that
                    // exact state, so its orientation comes from the state itself. All other cases
                    // use the item model of previewBlock.
                    if (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.PENCIL && activeBrushState != null && activeBrushState.method_26217() == net.minecraft.class_2464.field_11458) {
                        for (int[] pos : renderablePreview) {
                            if (volume.isInside(pos[0], pos[1], pos[2])) {
                                pose.method_22903();
                                pose.method_46416(pos[0], pos[1], pos[2]);
                                try {
                                    blockRenderer.method_3353(activeBrushState, pose, bufferSource, 15728880, net.minecraft.class_4608.field_21444);
                                } catch (Throwable ignored) {}
                                pose.method_22909();
                            }
                        }
                    } else {
                        // Only a pencil with a brush state has properties that can orient the
                        // item, so every other preview is drawn unrotated.
                        boolean rotatePencilFallback = toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.PENCIL && activeBrushState != null;
                        net.minecraft.class_1799 previewStack = getCachedStack(previewBlock);
                        net.minecraft.class_1087 previewModel = MODEL_CACHE.computeIfAbsent(previewBlock, b -> itemRenderer.method_4019(previewStack, null, null, 0));
                        for (int[] pos : renderablePreview) {
                            if (volume.isInside(pos[0], pos[1], pos[2])) {
                                pose.method_22903();
                                pose.method_46416(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);
                                if (rotatePencilFallback) applyFallbackRotation(pose, activeBrushState);
                                try {
                                    itemRenderer.method_23179(
                                        previewStack,
                                        net.minecraft.class_811.field_4315,
                                        false,
                                        pose,
                                        bufferSource,
                                        15728880,
                                        net.minecraft.class_4608.field_21444,
                                        previewModel
                                    );
                                } catch (Throwable ignored) {}
                                pose.method_22909();
                            }
                        }
                    }
                    try {
                        // Submits the preview blocks before the outline batch opens.
                        bufferSource.method_22993();
                    } catch (Throwable ignored) {}

                    // Draw colored wireframe outlines around all preview voxels
                    boolean isRedWire = (toolManager.getActiveTool() == com.example.blockfinder.architect.tools.VoxelTool.ERASER || isCarving);
                    // Colour choice: reddish for erasing or carving, amber for box spray and cyan
                    // otherwise. For example, box spray gives (1.0, 0.80, 0.15).
                    float wr = isRedWire ? 1.0f : (isBoxSpray ? 1.0f : 0.0f);
                    float wg = isRedWire ? 0.22f : (isBoxSpray ? 0.80f : 0.95f);
                    float wb = isRedWire ? 0.22f : (isBoxSpray ? 0.15f : 1.0f);
                    // Outlines use the filtered list, so the hidden interior voxels of a large
                    // preview get no wire either.
                    renderBatchCoordsWireframes(pose, renderablePreview, volume, wr, wg, wb, 0.95f);
                } else {
                    // An empty preview still flushes the buffer source, the same as the non-empty
                    // path.
                    try {
                        bufferSource.method_22993();
                    } catch (Throwable ignored) {}
                }
                }

            // Draw staged-tool visual guides (box cage, extrude axis, snap anchor, push/pull)
            if (hasActiveStage) {
                // Guides draw after the previews and after the PRIMITIVE anchor cage, and only
                // inside this non-SELECT branch.
                renderActiveStageGuides(pose, toolManager, volume);
            }
        }

        // Flush remaining buffered geometry and reset lighting
        try {
            bufferSource.method_22993();
        } catch (Throwable ignored) {}
        // Called after the final flush, so every buffered voxel in this frame was drawn with the
        // studio lights set above.
        net.minecraft.class_308.method_24210();

        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        // Matches the method_22903 at the start of the method, returning the GUI pose to the state
        // the caller passed in.
        pose.method_22909();
    }

    /**
     * STAGED-TOOL GUIDES: visualizes in-progress box stages (cage, gable ridge, extrude height
     * axis with snap anchor) and the signed Push/Pull depth axis, all in one DEBUG_LINE batch.
     */
    private static void renderActiveStageGuides(net.minecraft.class_4587 pose, com.example.blockfinder.architect.tools.ToolManager toolManager, com.example.blockfinder.architect.model.VoxelVolume volume) {
        // Opens one batch for every guide. hasVerts records whether the box stage or the push/pull
        // stage added any lines.
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);

        net.minecraft.class_287 buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.method_23760().method_23761();

        boolean hasVerts = false;

        // ── Volume Box / Primitive Cube / Generator silhouette stage ───────────
        if (toolManager.getBoxStage() != com.example.blockfinder.architect.tools.ToolManager.BoxStage.IDLE) {
            // box holds the inclusive minimum x, y, z followed by the maximum x, y, z. A null
            // result skips the cage and everything else in this stage, including the extrude
            // ruler.
            int[] box = toolManager.getActiveBoxBounds(volume);
            if (box != null) {
                boolean isSpray = toolManager.isBoxStageIsSpray();
                // Spray stages are drawn in amber and other stages in cyan, matching the preview
                // wire colours in renderViewport.
                float cr = isSpray ? 1.0f : 0.0f;
                float cg = isSpray ? 0.80f : 0.95f;
                float cb = isSpray ? 0.18f : 1.0f;
                // Primitive stages get a dimmer cage.
                float cageAlpha = toolManager.isBoxStageIsPrimitive() ? 0.55f : 0.95f;
                emitBoxEdges(buffer, mat, box[0], box[1], box[2], box[3] + 1.0f, box[4] + 1.0f, box[5] + 1.0f,
                        cr, cg, cb, cageAlpha);
                hasVerts = true;

                // Gable Roof ridge indicator: a golden line along the ridge axis.
                if (toolManager.isBoxStageIsPrimitive()
                        && toolManager.getPrimitiveType() == com.example.blockfinder.architect.tools.PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                    // The ridge sits 0.04 above the cage top so that it does not coincide with the
                    // top face edges. For example, box[4] = 5 gives ridgeY = 6.04.
                    float ridgeY = box[4] + 1.04f;
                    if (toolManager.isPrimitiveRidgeAlongX()) {
                        // Midpoint of the Z span with +1 on the maximum side. For example, z from
                        // 2 to 5 gives (2 + 5 + 1) / 2 = 4.
                        float midZ = (box[2] + box[5] + 1) * 0.5f;
                        drawGridLine(buffer, mat, box[0], ridgeY, midZ, box[3] + 1, ridgeY, midZ, 1.0f, 0.84f, 0.16f, 0.95f);
                    } else {
                        float midX = (box[0] + box[3] + 1) * 0.5f;
                        drawGridLine(buffer, mat, midX, ridgeY, box[2], midX, ridgeY, box[5] + 1, 1.0f, 0.84f, 0.16f, 0.95f);
                    }
                }

                if (toolManager.getBoxStage() == com.example.blockfinder.architect.tools.ToolManager.BoxStage.EXTRUDE_HEIGHT) {
                    // Vertical gold axis through the second point's column, with a notch
                    // per block as a height ruler.
                    float rx = toolManager.getSecondPointX() + 0.5f;
                    float rz = toolManager.getSecondPointZ() + 0.5f;
                    float yBottom = box[1];
                    float yTop = box[4] + 1.0f;
                    drawGridLine(buffer, mat, rx, yBottom, rz, rx, yTop, rz, 1.0f, 0.84f, 0.16f, 1.0f);
                    float tick = 0.22f;
                    // Draws one pair of crossing ticks at every block boundary from box[1] through
                    // box[4] + 1 inclusive. For example, y from 2 to 4 gives ticks at 2, 3, 4 and
                    // 5.
                    for (int y = box[1]; y <= box[4] + 1; y++) {
                        drawGridLine(buffer, mat, rx - tick, y, rz, rx + tick, y, rz, 1.0f, 0.84f, 0.16f, 0.9f);
                        drawGridLine(buffer, mat, rx, y, rz - tick, rx, y, rz + tick, 1.0f, 0.84f, 0.16f, 0.9f);
                    }

                    // Snap anchor: draw a gold cage around the snap source block and
                    // a dashed line from its top to the extrude target on the height axis.
                    if (toolManager.isSnapActive()) {
                        int sx = toolManager.getSnapSourceX(), sy = toolManager.getSnapSourceY(), sz = toolManager.getSnapSourceZ();
                        // The cage is grown by 0.02 on each side so it does not coincide with a
                        // block face or another cage at the same coordinates.
                        emitBoxEdges(buffer, mat, sx - 0.02f, sy - 0.02f, sz - 0.02f, sx + 1.02f, sy + 1.02f, sz + 1.02f,
                                1.0f, 0.84f, 0.16f, 1.0f);
                        float x0 = sx + 0.5f, y0 = sy + 1.0f, z0 = sz + 0.5f;
                        float x1 = rx, y1 = toolManager.getExtrudeTargetY() + 1.0f, z1 = rz;
                        // Dashes run from the top centre of the snap block to the extrude target
                        // height on the ruler, with a dash length of 0.35.
                        emitDashedLine(buffer, mat, x0, y0, z0, x1, y1, z1, 0.35f, 1.0f, 0.84f, 0.16f, 0.95f);
                    }
                }
            }
        }

        // ── Push/Pull signed depth stage ───────────────────────────────────────
        if (toolManager.isPushPullActive()) {
            net.minecraft.class_2350 face = toolManager.getPushPullFace();
            int depth = toolManager.getPushPullDepth();
            // Anchor in block-local float space: the origin block's center pushed onto its face.
            float ox = toolManager.getPushPullOriginX() + 0.5f + face.method_10148() * 0.5f;
            float oy = toolManager.getPushPullOriginY() + 0.5f + face.method_10164() * 0.5f;
            float oz = toolManager.getPushPullOriginZ() + 0.5f + face.method_10165() * 0.5f;
            // The end point lies depth blocks further along the face offset. A negative depth
            // points back through the origin block and is coloured as carving.
            float ex = ox + face.method_10148() * depth;
            float ey = oy + face.method_10164() * depth;
            float ez = oz + face.method_10165() * depth;
            boolean carving = depth < 0;
            float r = carving ? 1.0f : 0.0f, g = carving ? 0.25f : 0.95f, b = carving ? 0.25f : 1.0f;
            drawGridLine(buffer, mat, ox, oy, oz, ex, ey, ez, r, g, b, 1.0f);

            // One tick per depth unit on the push axis.
            int steps = Math.abs(depth);
            // Ticks walk from 0 to |depth| in the sign's direction. For example, depth = -3 gives
            // four ticks at offsets 0, -1, -2 and -3, and depth = 0 gives a single tick at the
            // anchor.
            int sign = depth >= 0 ? 1 : -1;
            float tick = 0.2f;
            for (int i = 0; i <= steps; i++) {
                float px = ox + face.method_10148() * i * sign;
                float py = oy + face.method_10164() * i * sign;
                float pz = oz + face.method_10165() * i * sign;
                // A tick is drawn along each axis where the face offset is zero, so the ticks
                // cross the push axis. A face along y, for example, gets x and z ticks.
                if (face.method_10148() == 0) drawGridLine(buffer, mat, px - tick, py, pz, px + tick, py, pz, r, g, b, 0.85f);
                if (face.method_10164() == 0) drawGridLine(buffer, mat, px, py - tick, pz, px, py + tick, pz, r, g, b, 0.85f);
                if (face.method_10165() == 0) drawGridLine(buffer, mat, px, py, pz - tick, px, py, pz + tick, r, g, b, 0.85f);
            }
            hasVerts = true;
        }

        // hasVerts is false only when neither stage emitted lines, which reports an empty batch.
        VersionCompat.endDebugLines(buffer, hasVerts);
    }

    /** Dashed line (alternating gaps) used for the extrude snap axis indicator. */
    private static void emitDashedLine(net.minecraft.class_287 buffer, Matrix4f mat,
                                       float x1, float y1, float z1, float x2, float y2, float z2,
                                       float dashLen, float r, float g, float b, float a) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Lines shorter than 0.05 draw nothing, which also avoids degenerate dashes when both ends
        // meet.
        if (dist < 0.05f) return;
        // Each segment is one dash followed by one equal gap, and the dashes stretch so the
        // segments fill the line. For example, dist 2.0 with dashLen 0.35 gives (int)(2.0 / 0.7) =
        // 2 segments, with dashes at t 0 to 0.25 and 0.5 to 0.75, so each dash is 0.5 long and the
        // line ends in a gap.
        int segments = Math.max(1, (int) (dist / (dashLen * 2)));
        for (int i = 0; i < segments; i++) {
            float t0 = (float) (i * 2) / (segments * 2);
            float t1 = Math.min(1.0f, (float) (i * 2 + 1) / (segments * 2));
            drawGridLine(buffer, mat, x1 + dx * t0, y1 + dy * t0, z1 + dz * t0,
                    x1 + dx * t1, y1 + dy * t1, z1 + dz * t1, r, g, b, a);
        }
    }
}
