/*
 * Holds a voxel selection over a VoxelVolume. The selection can be built by single clicks, by a
 * dragged block box or by a screen rectangle. It can then be lifted, moved, rotated, flipped,
 * duplicated, painted, deleted, committed or cancelled. Selected cells are packed long keys in
 * selectedVoxels, and floatingVoxels keeps a state per key. The shared integer offsets map each
 * stored key to its current logical position. Lifting copies the selected states into
 * liftedOriginSnapshot and clears them from the volume. commit writes the floating states at key
 * plus offset and records before/after deltas in HistoryManager, while cancel writes the snapshot
 * back.
 */
package com.example.blockfinder.architect.selection;

import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

import org.joml.Vector3f;

/**
 * Core CAD-style 3D voxel selection engine.
 * Manages selection sets, bounding boxes, floating preview buffers (Lift & Shift),
 * and batched voxel mutations for advanced grouping/manipulation.
 */
public class CadSelectionManager {

    /**
     * Chooses how finish2DMarquee gathers voxels: VISIBLE_2D takes the surface path, and every
     * other mode, BOX_3D included, takes the projection-only path that selects through walls.
     */
    public enum SelectMode {
        BOX_3D("📦", "3D Box (Cuboid)"),
        VISIBLE_2D("👁", "Visible Surface (2D)"),
        XRAY_2D("⚡", "X-Ray / All (2D)");

        public final String icon;
        public final String label;

        SelectMode(String icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        public String getLabel() {
            // The key is built from the lowercased constant name, so BOX_3D gives
            // architect.selection.box_3d. When class_1074.method_4663 rejects that key, the
            // hard-coded label is returned instead.
            String key = "architect.selection." + name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) 
                    ? net.minecraft.class_1074.method_4662(key) : label;
        }
    }

    /**
     * Read by finish2DMarquee only; the 3D marquee ignores it.
     */
    private SelectMode selectMode = SelectMode.BOX_3D;

    /** Spatial keys of selected voxels (layout-local coordinates). */
    private final Set<Long> selectedVoxels = new HashSet<>();

    /** Buffer of floating voxels: coordinate key -> block state. */
    private final Map<Long, class_2680> floatingVoxels = new HashMap<>();

    /** Keeps a snapshot of original block states during lift to allow safe cancellations. */
    private final Map<Long, class_2680> liftedOriginSnapshot = new LinkedHashMap<>();

    /** Floating display offsets when moving the selection. */
    private int offsetX = 0;
    /**
     * A stored key (x, y, z) sits at logical (x + offsetX, y + offsetY, z + offsetZ). Only
     * translate makes the offsets non-zero, and rotateY, flip, commit, cancel and every selection
     * builder fold or reset them back to zero.
     */
    private int offsetY = 0;
    private int offsetZ = 0;

    /** Flag indicating if the active selection is currently lifted (floating). */
    private boolean isLifted = false;

    /** Marquee 3D selection drag state. */
    private boolean marquee3DDragging = false;
    /**
     * Start corner is fixed by start3DMarquee and the end corner is moved by update3DMarquee. The
     * corners may be in any order, because getMarquee3DBounds sorts them.
     */
    private int marquee3DStartX, marquee3DStartY, marquee3DStartZ;
    private int marquee3DEndX, marquee3DEndY, marquee3DEndZ;

    /** Marquee 2D screen selection drag state. */
    private boolean marquee2DDragging = false;
    /**
     * Screen corners in the same units that modelView.transformPosition yields in finish2DMarquee,
     * since the rectangle is compared directly with projected x and y.
     */
    private double screenStartX, screenStartY;
    private double screenCurX, screenCurY;

    public CadSelectionManager() {
    }

    // -------------------------------------------------------------------------
    // Key utilities
    // -------------------------------------------------------------------------

    public static long pack(int x, int y, int z) {
        // All four key helpers delegate to VoxelPos, so keys made here match keys made anywhere
        // VoxelPos.pack is used.
        return VoxelPos.pack(x, y, z);
    }

    public static int unpackX(long packed) {
        return VoxelPos.unpackX(packed);
    }

    public static int unpackY(long packed) {
        return VoxelPos.unpackY(packed);
    }

    public static int unpackZ(long packed) {
        return VoxelPos.unpackZ(packed);
    }

    // -------------------------------------------------------------------------
    // State accessors
    // -------------------------------------------------------------------------

    public boolean isLifted() {
        return isLifted;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(SelectMode mode) {
        this.selectMode = mode;
    }

    public boolean hasSelection() {
        return !selectedVoxels.isEmpty();
    }

    public int getSelectionCount() {
        return selectedVoxels.size();
    }

    public Set<Long> getSelectedVoxels() {
        // Returns a read-only view, not a copy, so it reflects later changes to the selection;
        // callers cannot alter the set through it.
        return Collections.unmodifiableSet(selectedVoxels);
    }

    /**
     * Read-only view. During a lift its keys are the origin cells, and adding the offsets gives
     * where each preview block currently sits.
     */
    public Map<Long, class_2680> getFloatingVoxels() {
        return Collections.unmodifiableMap(floatingVoxels);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetZ() {
        return offsetZ;
    }

    /**
     * Returns true if the block at (x, y, z) in logical space is selected.
     */
    public boolean isSelected(int x, int y, int z) {
        // Subtracting the offsets maps a logical position back to its stored key. With offsetX =
        // 2, logical x = 5 looks up stored x = 3, so a translated selection answers for its
        // displayed place.
        long key = pack(x - offsetX, y - offsetY, z - offsetZ);
        return selectedVoxels.contains(key);
    }

    // -------------------------------------------------------------------------
    // Selection operations
    // -------------------------------------------------------------------------

    /** Clears selection state. Commits any pending lifted state first. */
    public void clearSelection(VoxelVolume volume, HistoryManager history) {
        // Commit must run before the sets are emptied, because it reads floatingVoxels, the
        // offsets and liftedOriginSnapshot.
        if (isLifted && volume != null) {
            commit(volume, history);
        }
        selectedVoxels.clear();
        floatingVoxels.clear();
        liftedOriginSnapshot.clear();
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
        // Any drag in progress is abandoned too, so start3DMarquee and start2DMarquee can call
        // this and then raise their own dragging flag.
        marquee3DDragging = false;
        marquee2DDragging = false;
    }

    /**
     * Selects a single block in logical space.
     */
    public void selectSingle(int x, int y, int z, class_2680 state, boolean toggle, boolean multiSelect, VoxelVolume volume, HistoryManager history) {
        // First commit floating lifted state if any
        if (isLifted && volume != null) {
            commit(volume, history);
        }

        // A plain click replaces the selection with this key, toggle flips membership, and
        // multiSelect alone only adds; toggle wins when both flags are set. A null state still
        // selects the key but leaves no floating entry, and a later lift fills that entry from the
        // volume.
        long key = pack(x, y, z);
        if (!multiSelect && !toggle) {
            selectedVoxels.clear();
            floatingVoxels.clear();
            selectedVoxels.add(key);
            if (state != null) {
                floatingVoxels.put(key, state);
            }
        } else if (toggle) {
            if (selectedVoxels.contains(key)) {
                selectedVoxels.remove(key);
                // Removing the floating entry as well keeps floatingVoxels in step with
                // selectedVoxels.
                floatingVoxels.remove(key);
            } else {
                selectedVoxels.add(key);
                if (state != null) {
                    floatingVoxels.put(key, state);
                }
            }
        } else {
            selectedVoxels.add(key);
            if (state != null) {
                floatingVoxels.put(key, state);
            }
        }

        // The key was packed without offsets, so the offsets must be zero for it to name the same
        // cell; the selection is also left unlifted.
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
    }

    /** Selects all non-air voxels in the layout. */
    public void selectAll(VoxelVolume volume, HistoryManager history) {
        if (volume == null) return;
        // Committing before the scan puts any moved blocks into the volume, so they are found by
        // getAllVoxels below.
        if (isLifted) commit(volume, history);

        selectedVoxels.clear();
        floatingVoxels.clear();

        for (VoxelVolume.VoxelEntry entry : volume.getAllVoxels()) {
            // Entries with a null state, or a state for which method_26215 returns true, are
            // skipped and never become selected.
            if (entry.state == null || entry.state.method_26215()) continue;
            long key = pack(entry.x, entry.y, entry.z);
            selectedVoxels.add(key);
            floatingVoxels.put(key, entry.state);
        }
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
    }

    // -------------------------------------------------------------------------
    // 3D Marquee Dragging
    // -------------------------------------------------------------------------

    public boolean isMarquee3DDragging() {
        return marquee3DDragging;
    }

    public void start3DMarquee(int x, int y, int z, boolean add, VoxelVolume volume, HistoryManager history) {
        // Without add, a lifted selection is committed and then emptied before the drag; with add,
        // it is committed and the result is merged into the current keys.
        if (!add) {
            clearSelection(volume, history);
        } else if (isLifted) {
            commit(volume, history);
        }
        marquee3DDragging = true;
        marquee3DStartX = x;
        marquee3DStartY = y;
        marquee3DStartZ = z;
        marquee3DEndX = x;
        marquee3DEndY = y;
        marquee3DEndZ = z;
    }

    /**
     * Updates are ignored when no 3D drag is active, so move events arriving after finish or
     * cancel change nothing.
     */
    public void update3DMarquee(int x, int y, int z) {
        if (marquee3DDragging) {
            marquee3DEndX = x;
            marquee3DEndY = y;
            marquee3DEndZ = z;
        }
    }

    public int[] getMarquee3DBounds() {
        // Returns inclusive sorted corners, or null when no drag is active. Start (5,0,2) and end
        // (3,4,2) give {3,0,2,5,4,2}.
        if (!marquee3DDragging) return null;
        int minX = Math.min(marquee3DStartX, marquee3DEndX);
        int minY = Math.min(marquee3DStartY, marquee3DEndY);
        int minZ = Math.min(marquee3DStartZ, marquee3DEndZ);
        int maxX = Math.max(marquee3DStartX, marquee3DEndX);
        int maxY = Math.max(marquee3DStartY, marquee3DEndY);
        int maxZ = Math.max(marquee3DStartZ, marquee3DEndZ);
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    public void finish3DMarquee(VoxelVolume volume) {
        // The flag is cleared on every exit path, so isMarqueeDragging reports false after this
        // call.
        if (!marquee3DDragging || volume == null) {
            marquee3DDragging = false;
            return;
        }
        int[] b = getMarquee3DBounds();
        // Bounds must be read before the flag drops, because getMarquee3DBounds returns null once
        // dragging is false.
        marquee3DDragging = false;
        if (b == null) return;

        int minX = b[0], minY = b[1], minZ = b[2];
        int maxX = b[3], maxY = b[4], maxZ = b[5];

        // Visits every cell of the inclusive box, so a 3×2×4 box tests 24 cells. Cells outside the
        // volume are skipped before getBlock. Hits are added to whatever start3DMarquee left
        // selected.
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (volume.isInside(x, y, z)) {
                        class_2680 state = volume.getBlock(x, y, z);
                        if (state != null && !state.method_26215()) {
                            long key = pack(x, y, z);
                            selectedVoxels.add(key);
                            floatingVoxels.put(key, state);
                        }
                    }
                }
            }
        }
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
    }

    // -------------------------------------------------------------------------
    // 2D Screen Marquee Dragging
    // -------------------------------------------------------------------------

    public boolean isMarquee2DDragging() {
        return marquee2DDragging;
    }

    public void start2DMarquee(double sx, double sy, boolean add, VoxelVolume volume, HistoryManager history) {
        // Same rule as start3DMarquee: without add the old selection is committed and emptied,
        // while with add only a pending lift is committed.
        if (!add) {
            clearSelection(volume, history);
        } else if (isLifted) {
            commit(volume, history);
        }
        marquee2DDragging = true;
        screenStartX = sx;
        screenStartY = sy;
        screenCurX = sx;
        screenCurY = sy;
    }

    public void update2DMarquee(double sx, double sy) {
        if (marquee2DDragging) {
            screenCurX = sx;
            screenCurY = sy;
        }
    }

    public double[] getMarquee2DRect() {
        if (!marquee2DDragging) return null;
        double minX = Math.min(screenStartX, screenCurX);
        double minY = Math.min(screenStartY, screenCurY);
        double maxX = Math.max(screenStartX, screenCurX);
        double maxY = Math.max(screenStartY, screenCurY);
        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * Projects candidate voxels with modelView and adds to the existing selection those that land
     * in the dragged rectangle; results are keyed by volume position.
     */
    public void finish2DMarquee(org.joml.Matrix4f modelView, double screenCenterX, double screenCenterY,
                                float yaw, float pitch, float baseScale, float panX, float panY,
                                int gridElevationY, VoxelVolume volume) {
        if (!marquee2DDragging || volume == null) {
            marquee2DDragging = false;
            return;
        }
        double[] rect = getMarquee2DRect();
        marquee2DDragging = false;
        if (rect == null) return;

        double minSX = rect[0];
        double minSY = rect[1];
        double maxSX = rect[2];
        double maxSY = rect[3];
        double dragDist = Math.hypot(maxSX - minSX, maxSY - minSY);
        // A drag whose diagonal is under 3 units changes nothing. A 2×2 drag, with a diagonal of
        // about 2.83, is ignored, while a 3×0 drag is processed.
        if (dragDist < 3.0) {
            // Very small drag, treat as single click or empty selection
            return;
        }

        // Visible mode starts from volume.getVisibleVoxels(); any other mode scans every voxel.
        List<VoxelVolume.VoxelEntry> entries = selectMode == SelectMode.VISIBLE_2D ? volume.getVisibleVoxels() : volume.getAllVoxels();
        Vector3f proj = new Vector3f();
        boolean visibleOnly = (selectMode == SelectMode.VISIBLE_2D);

        if (!visibleOnly) {
            // All visible / X-ray box check
            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.method_26215()) continue;
                // Only the voxel centre is projected. A voxel is caught when the centre's
                // projected x and y fall inside the rectangle, whatever its depth.
                proj.set(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                modelView.transformPosition(proj);
                if (proj.x >= minSX && proj.x <= maxSX && proj.y >= minSY && proj.y <= maxSY) {
                    long key = pack(entry.x, entry.y, entry.z);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        } else {
            // Visual surface mode (only select voxels from outside shell exposed to camera)
            org.joml.Matrix4f inv = new org.joml.Matrix4f(modelView).invert();
            // Unprojecting the screen centre at two depths and subtracting gives the viewing
            // direction in layout coordinates. The result is normalized, so only the direction of
            // p2 minus p1 matters.
            org.joml.Vector3f p1 = inv.transformPosition(new org.joml.Vector3f((float) screenCenterX, (float) screenCenterY, 2500f));
            org.joml.Vector3f p2 = inv.transformPosition(new org.joml.Vector3f((float) screenCenterX, (float) screenCenterY, -2500f));
            org.joml.Vector3f lookDir = new org.joml.Vector3f(p2).sub(p1).normalize();

            org.joml.Vector3f tempNear = new org.joml.Vector3f();
            org.joml.Vector3f tempFar = new org.joml.Vector3f();
            org.joml.Vector3f tempDir = new org.joml.Vector3f();

            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.method_26215()) continue;
                int ex = entry.x;
                int ey = entry.y;
                int ez = entry.z;

                boolean voxelVisible = false;
                // A voxel counts if any single face qualifies: its neighbour across the face is
                // not solid, the face points back toward the viewer, its sample point projects
                // inside the rectangle, and RaycastEngine confirms it from that screen point. The
                // first qualifying face ends the loop.
                for (class_2350 dir : class_2350.values()) {
                    int nx = ex + dir.method_10148();
                    int ny = ey + dir.method_10164();
                    int nz = ez + dir.method_10165();
                    if (!volume.isSolid(nx, ny, nz)) {
                        float dot = dir.method_10148() * lookDir.x + dir.method_10164() * lookDir.y + dir.method_10165() * lookDir.z;
                        // The small tolerance also skips faces seen exactly edge-on, where the dot
                        // product is 0.
                        if (dot >= -0.001f) continue; // opposite of lookDir is facing viewer

                        // Using 0.49 instead of 0.5 keeps the sample point just inside this
                        // voxel's own cell. For ex = 4 and the +x face, cx = 4 + 0.5 + 0.49 =
                        // 4.99.
                        float cx = ex + 0.5f + dir.method_10148() * 0.49f;
                        float cy = ey + 0.5f + dir.method_10164() * 0.49f;
                        float cz = ez + 0.5f + dir.method_10165() * 0.49f;
                        proj.set(cx, cy, cz);
                        modelView.transformPosition(proj);
                        double sx = proj.x;
                        double sy = proj.y;

                        if (sx >= minSX && sx <= maxSX && sy >= minSY && sy <= maxSY) {
                            // Check visibility
                            if (RaycastEngine.isVoxelVisibleFromScreen(sx, sy, ex, ey, ez, inv, volume, tempNear, tempFar, tempDir)) {
                                voxelVisible = true;
                                break;
                            }
                        }
                    }
                }
                if (voxelVisible) {
                    long key = pack(ex, ey, ez);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        }
        // Keys were packed from volume positions, so the offsets are reset to keep those keys
        // meaning those positions.
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
    }

    public boolean isMarqueeDragging() {
        return marquee3DDragging || marquee2DDragging;
    }

    /**
     * Only the drag flags drop; cells already selected and any pending lift are left as they are.
     */
    public void cancelMarquee() {
        marquee3DDragging = false;
        marquee2DDragging = false;
    }

    // -------------------------------------------------------------------------
    // Selection transformations
    // -------------------------------------------------------------------------

    /**
     * Computes the bounding box of the selected voxels in logical coordinates.
     * returns int[] {minX, minY, minZ, maxX, maxY, maxZ} or null if selection is empty.
     */
    public int[] getBoundingBox() {
        // Bounds are inclusive and logical, meaning stored keys plus the current offsets, so a
        // translated selection reports its moved box.
        if (selectedVoxels.isEmpty()) return null;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (long packed : selectedVoxels) {
            int x = unpackX(packed) + offsetX;
            int y = unpackY(packed) + offsetY;
            int z = unpackZ(packed) + offsetZ;

            if (x < minX) minX = x;
            if (y < minY) minY = y;
            if (z < minZ) minZ = z;
            if (x > maxX) maxX = x;
            if (y > maxY) maxY = y;
            if (z > maxZ) maxZ = z;
        }
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    /**
     * Returns selection stats for telemetry display.
     */
    public String getSelectionTelemetry() {
        int[] b = getBoundingBox();
        if (b == null) return net.minecraft.class_1074.method_4662("architect.selection.none");
        // Sizes are inclusive counts, so a box from x 0 to 2 is 3 wide. The last value is the
        // number of selected keys, which is below w*h*d for a sparse or hollow selection.
        int w = b[3] - b[0] + 1;
        int h = b[4] - b[1] + 1;
        int d = b[5] - b[2] + 1;
        return net.minecraft.class_1074.method_4662("architect.selection.telemetry", w, h, d, selectedVoxels.size());
    }

    // -------------------------------------------------------------------------
    // Advanced manipulation (Translate, Rotate, Mirror/Flip, Duplicate)
    // -------------------------------------------------------------------------

    /**
     * Ensure the selection is lifted. When lifted, the selected voxels are cleared from
     * the main VoxelVolume straight away, and replaced by floating copies to preview them.
     * This allows clean moving, shifting, and moving without self-collisions.
     */
    private void ensureLifted(VoxelVolume volume) {
        // Lifting happens once per lift. Repeated translates reuse the same snapshot, which is
        // what lets cancel restore the first origins.
        if (isLifted || volume == null) return;
        liftedOriginSnapshot.clear();
        for (long key : selectedVoxels) {
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            // Only keys inside the volume whose state is not method_26215 are lifted and
            // snapshotted; other selected keys stay selected without a snapshot entry.
            if (volume.isInside(x, y, z)) {
                class_2680 current = volume.getBlock(x, y, z);
                if (!current.method_26215()) {
                    // The live volume state overwrites any floating entry stored at selection
                    // time, so the preview shows what the cell held at lift time.
                    floatingVoxels.put(key, current);
                    liftedOriginSnapshot.put(key, current);
                    // Clear the block from the main volume so floating preview doesn't collide with itself
                    volume.setBlock(x, y, z, class_2246.field_10124.method_9564());
                }
            }
        }
        isLifted = true;
    }

    /**
     * Translates (moves) the selection by dx, dy, dz.
     */
    public boolean translate(int dx, int dy, int dz, VoxelVolume volume) {
        // Offsets accumulate while the stored keys stay the same, so translating by (1,0,0) twice
        // gives offsetX = 2. Keys are only rewritten by commit, rotateY or flip.
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        offsetX += dx;
        offsetY += dy;
        offsetZ += dz;
        return true;
    }

    /**
     * Rotates the selection 90° clockwise (clockwise=true) or counter-clockwise (clockwise=false)
     * around the Y-axis (vertical) relative to its bounding box center.
     */
    public boolean rotateY(boolean clockwise, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        // Rotation works in logical space. Each floating key plus offset is turned about the
        // bounding-box pivot, the result becomes the new key, and the offsets are zeroed.
        ensureLifted(volume);

        int[] b = getBoundingBox();
        if (b == null) return false;

        // The pivot may fall on a half cell. With box x 0..3 and z 0..1 the pivot is (1.5, 0.5);
        // clockwise, voxel (0,0) goes to x = round(1.5 + 0.5) = 2, z = round(0.5 - 1.5) = -1.
        float midX = (b[0] + b[3]) / 2.0f;
        float midZ = (b[2] + b[5]) / 2.0f;

        Map<Long, class_2680> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();

        // The new selection is built from the floatingVoxels entries, so it holds exactly the keys
        // that received a rotated state.
        for (Map.Entry<Long, class_2680> entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX;
            int y = unpackY(entry.getKey()) + offsetY;
            int z = unpackZ(entry.getKey()) + offsetZ;

            float relX = x - midX;
            float relZ = z - midZ;

            int nx, nz;
            if (!clockwise) {
                // Counter-clockwise maps (relX, relZ) to (relZ, -relX), and clockwise maps it to
                // (-relZ, relX). Math.round rounds .5 upward, which decides where cells land
                // around a half-cell pivot.
                nx = Math.round(midX + relZ);
                nz = Math.round(midZ - relX);
            } else {
                nx = Math.round(midX - relZ);
                nz = Math.round(midZ + relX);
            }

            long newKey = pack(nx, y, nz);
            // Rotate state properties (e.g. facing)
            class_2680 rotatedState = entry.getValue().method_26186(clockwise ? class_2470.field_11463 : class_2470.field_11465);
            newFloating.put(newKey, rotatedState);
            newSelected.add(newKey);
        }

        floatingVoxels.clear();
        floatingVoxels.putAll(newFloating);
        selectedVoxels.clear();
        selectedVoxels.addAll(newSelected);
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        return true;
    }

    /**
     * Mirrors/Flips the selection across the specified axis.
     */
    public boolean flip(class_2350.class_2351 axis, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);

        // The box is taken after lifting and includes the offsets, so the flip happens about the
        // box currently shown.
        int[] b = getBoundingBox();
        if (b == null) return false;

        Map<Long, class_2680> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();

        for (Map.Entry<Long, class_2680> entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX;
            int y = unpackY(entry.getKey()) + offsetY;
            int z = unpackZ(entry.getKey()) + offsetZ;

            int nx = x;
            int ny = y;
            int nz = z;

            if (axis == class_2350.class_2351.field_11048) { // X
                // Reflecting within the box keeps the box in place. For x from 2 to 5, x = 3 maps
                // to 2 + 5 - 3 = 4, and the two extremes swap.
                nx = b[0] + b[3] - x;
            } else if (axis == class_2350.class_2351.field_11052) { // Y
                ny = b[1] + b[4] - y;
            } else if (axis == class_2350.class_2351.field_11051) { // Z
                nz = b[2] + b[5] - z;
            }

            long newKey = pack(nx, ny, nz);
            // Flip block orientation as well
            class_2680 mirroredState = entry.getValue();
            // Only X and Z flips transform the state, each through method_26185 with its own
            // class_2415 value; a Y flip moves positions and keeps every state as it is.
            if (axis == class_2350.class_2351.field_11048) {
                mirroredState = mirroredState.method_26185(class_2415.field_11301); // front-back
            } else if (axis == class_2350.class_2351.field_11051) {
                mirroredState = mirroredState.method_26185(class_2415.field_11300); // left-right
            }

            newFloating.put(newKey, mirroredState);
            newSelected.add(newKey);
        }

        floatingVoxels.clear();
        floatingVoxels.putAll(newFloating);
        selectedVoxels.clear();
        selectedVoxels.addAll(newSelected);
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        return true;
    }

    /**
     * Duplicates the selection. Commits existing lifted voxels to their new destination, 
     * and then lifts a fresh copy of the selection at the same coordinates.
     */
    public boolean duplicate(VoxelVolume volume, HistoryManager history) {
        // After this commit the selected keys are the moved positions, so the copy is taken from
        // where the blocks now sit.
        if (selectedVoxels.isEmpty() || volume == null) return false;

        // Commit existing
        if (isLifted) {
            commit(volume, history);
        }

        // Copy current blocks to floating buffers without clearing them from volume
        Map<Long, class_2680> copy = new HashMap<>();
        for (long key : selectedVoxels) {
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            if (volume.isInside(x, y, z)) {
                // Unlike ensureLifted, this keeps states for which method_26215 is true and leaves
                // the volume untouched: the originals stay put and the copies float over them.
                copy.put(key, volume.getBlock(x, y, z));
            }
        }

        floatingVoxels.clear();
        floatingVoxels.putAll(copy);
        liftedOriginSnapshot.clear(); // nothing to lift from, since duplicate stays in place
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        // The selection is marked lifted with an empty snapshot. commit therefore writes the
        // copies at key plus offset and records only the destination cells, and cancel has no
        // origins to restore.
        isLifted = true;
        return true;
    }

    // -------------------------------------------------------------------------
    // Operations completion / commitment
    // -------------------------------------------------------------------------

    /**
     * Commits the lifted/floating selection back to the VoxelVolume, writes the delta
     * history addition, and plays the placement sound.
     */
    public boolean commit(VoxelVolume volume, HistoryManager history) {
        // With no lift, no volume or no floating states, nothing is written, but the lift flag and
        // snapshot are still reset, so callers may commit unconditionally.
        if (!isLifted || volume == null || floatingVoxels.isEmpty()) {
            // Reset flags even if empty
            isLifted = false;
            liftedOriginSnapshot.clear();
            return false;
        }

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("CAD Commit Move");
        // Seeded from the snapshot because ensureLifted already cleared the origin cells; their
        // before-states must come from the pre-lift copies.
        Map<Long, class_2680> beforeStates = new LinkedHashMap<>(liftedOriginSnapshot);
        Set<Long> committedKeys = new HashSet<>();
        Map<Long, class_2680> committedFloating = new HashMap<>();

        // Place blocks at new translated locations
        for (Map.Entry<Long, class_2680> entry : floatingVoxels.entrySet()) {
            int nx = unpackX(entry.getKey()) + offsetX;
            int ny = unpackY(entry.getKey()) + offsetY;
            int nz = unpackZ(entry.getKey()) + offsetZ;
            long newKey = pack(nx, ny, nz);
            class_2680 state = entry.getValue();

            // Destinations outside the volume are not written, but they still stay selected and
            // keep their floating state.
            committedKeys.add(newKey);
            committedFloating.put(newKey, state);

            if (volume.isInside(nx, ny, nz)) {
                // If there's an old block at nx,ny,nz that wasn't lifted, store it for history delta
                beforeStates.putIfAbsent(newKey, volume.getBlock(nx, ny, nz));
                volume.setBlock(nx, ny, nz, state);
            }
        }

        // Build the history deltas
        for (Map.Entry<Long, class_2680> pre : beforeStates.entrySet()) {
            int x = unpackX(pre.getKey());
            int y = unpackY(pre.getKey());
            int z = unpackZ(pre.getKey());
            if (volume.isInside(x, y, z)) {
                class_2680 finalState = volume.getBlock(x, y, z);
                action.addDelta(x, y, z, pre.getValue(), finalState);
            }
        }

        // Update selection to the moved locations
        selectedVoxels.clear();
        selectedVoxels.addAll(committedKeys);
        floatingVoxels.clear();
        floatingVoxels.putAll(committedFloating);
        liftedOriginSnapshot.clear();
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;

        // The action is pushed after the selection is reset. With a null history the blocks are
        // still placed but nothing is recorded.
        if (history != null) {
            history.pushAction(action);
        }

        // Play the placement sound using one of the moved voxels
        if (!committedFloating.isEmpty()) {
            // Which state is sampled depends on HashMap iteration order; it is always one of the
            // placed states, but not a fixed one.
            class_2680 sample = committedFloating.values().iterator().next();
            com.example.blockfinder.architect.engine.StudioSoundEngine.playPlace(sample, true);
        }

        return true;
    }

    /**
     * Cancels lifted state. Reverts any selected floating blocks back to their origin positions,
     * cleaning up translate changes before commit.
     */
    public boolean cancel(VoxelVolume volume) {
        // Without a lift there is nothing to put back, so cancel just deselects everything and
        // reports false.
        if (!isLifted || volume == null) {
            // Selection was in standard state, clear it
            selectedVoxels.clear();
            floatingVoxels.clear();
            liftedOriginSnapshot.clear();
            offsetX = 0;
            offsetY = 0;
            offsetZ = 0;
            isLifted = false;
            return false;
        }

        // Return blocks to their original positions
        for (Map.Entry<Long, class_2680> entry : liftedOriginSnapshot.entrySet()) {
            int ox = unpackX(entry.getKey());
            int oy = unpackY(entry.getKey());
            int oz = unpackZ(entry.getKey());
            if (volume.isInside(ox, oy, oz)) {
                volume.setBlock(ox, oy, oz, entry.getValue());
            }
        }

        // Selection is restored back to originals
        selectedVoxels.clear();
        // Selection and floating states are rebuilt from the snapshot, returning to the shape the
        // selection had when ensureLifted ran.
        selectedVoxels.addAll(liftedOriginSnapshot.keySet());
        floatingVoxels.clear();
        floatingVoxels.putAll(liftedOriginSnapshot);
        liftedOriginSnapshot.clear();
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
        return true;
    }

    /**
     * Permanently deletes all selected voxels. Can be reverted with Undo.
     */
    public boolean deleteSelected(VoxelVolume volume, HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null) return false;

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("CAD Delete Selected");

        // If lifted, the originals were already removed from the volume; record them from the snapshot.
        // If not lifted, remove them from the volume here.
        if (isLifted) {
            // The volume is not changed here: the originals are already cleared and the floating
            // copies are discarded below. The deltas map each origin from its snapshot state to
            // the cleared state.
            for (Map.Entry<Long, class_2680> orig : liftedOriginSnapshot.entrySet()) {
                int x = unpackX(orig.getKey());
                int y = unpackY(orig.getKey());
                int z = unpackZ(orig.getKey());
                action.addDelta(x, y, z, orig.getValue(), class_2246.field_10124.method_9564());
            }
        } else {
            // The offsets are zero whenever the selection is not lifted, so key plus offset is the
            // key's own position.
            for (long key : selectedVoxels) {
                int x = unpackX(key) + offsetX;
                int y = unpackY(key) + offsetY;
                int z = unpackZ(key) + offsetZ;
                if (volume.isInside(x, y, z)) {
                    class_2680 old = volume.getBlock(x, y, z);
                    if (!old.method_26215()) {
                        volume.setBlock(x, y, z, class_2246.field_10124.method_9564());
                        action.addDelta(x, y, z, old, class_2246.field_10124.method_9564());
                    }
                }
            }
        }

        if (history != null) {
            history.pushAction(action);
        }

        if (!action.isEmpty()) {
            // The break sound uses the old state of the first recorded delta and plays only when
            // at least one delta exists.
            com.example.blockfinder.architect.engine.StudioSoundEngine.playBreak(action.deltas.get(0).oldState, true);
        }

        selectedVoxels.clear();
        floatingVoxels.clear();
        liftedOriginSnapshot.clear();
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isLifted = false;
        return true;
    }

    /**
     * Paints only the faces/shell voxels inside the current selection,
     * without touching hidden interior blocks.
     */
    public int paintSelectedSurface(com.example.blockfinder.architect.tools.ToolManager toolManager,
                                    class_2680 activeState,
                                    List<class_2680> activePalette,
                                    VoxelVolume volume,
                                    HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null || toolManager == null) return 0;
        // Committing first puts moved blocks into the volume and zeroes the offsets, so the keys
        // read below are the blocks' actual positions.
        if (isLifted) commit(volume, history);

        int[] b = getBoundingBox();
        if (b == null) return 0;

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Paint Selection Surface");
        // One seed is taken from System.nanoTime per call and passed, together with the selection
        // box bounds, to every pickColor call in this run.
        long seed = System.nanoTime();
        List<int[]> paintedCoords = new ArrayList<>();
        class_2680 lastState = null;

        for (long key : selectedVoxels) {
            int x = unpackX(key) + offsetX;
            int y = unpackY(key) + offsetY;
            int z = unpackZ(key) + offsetZ;

            if (!volume.isInside(x, y, z)) continue;
            class_2680 old = volume.getBlock(x, y, z);
            // Cells whose state is method_26215, or that ToolManager.isExposed rejects, are left
            // unchanged, which is how interior blocks stay unpainted.
            if (old.method_26215() || !com.example.blockfinder.architect.tools.ToolManager.isExposed(volume, x, y, z)) {
                continue;
            }

            class_2680 newState = toolManager.pickColor(
                    activeState, activePalette, x, y, z,
                    b[0], b[1], b[2], b[3], b[4], b[5], seed
            );
            volume.setBlock(x, y, z, newState);
            // The floating entry is updated too, so the selection's stored states match the
            // painted blocks.
            floatingVoxels.put(key, newState);
            action.addDelta(x, y, z, old, newState);
            paintedCoords.add(new int[]{x, y, z});
            lastState = newState;
        }

        if (!action.isEmpty() && history != null) {
            history.pushAction(action);
        }

        if (!paintedCoords.isEmpty()) {
            // Painted coordinates go to PlacementAnimator as one batch, and the sound uses the
            // last painted state. The returned count is 0 when no cell qualified.
            PlacementAnimator.recordBatch(paintedCoords);
            StudioSoundEngine.playPaint(lastState, true);
        }

        return paintedCoords.size();
    }
}
