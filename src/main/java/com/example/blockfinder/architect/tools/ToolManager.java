/*
 * Turns mouse clicks and cursor motion into edits of a VoxelVolume and holds the editor state that
 * steers them: the tool, brush options, gestures in progress and preview caches. Each edit is
 * written into the volume and recorded as one HistoryManager action, with placement animation and
 * sound when something changed. handlePrimaryClick first commits a running push/pull session, then
 * advances the two-click box gesture that BOX_FILL, box SPRAY and PRIMITIVE share (footprint, then
 * height), and otherwise dispatches on the active tool. updateActiveStage must run as the cursor
 * moves so the second corner, the extrusion height and the push/pull depth follow it.
 * Palette-driven block choices go through pickColor, or pickColorDeterministic for primitives.
 * getPreviewVoxels and getPreviewPlacements rebuild ghost previews from the same fields and cache
 * them, so setters that change a preview input call invalidatePreviewCache.
 */
package com.example.blockfinder.architect.tools;

import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.joml.Matrix4f;

/**
 * Central state machine for architect tool handling, selection bounds,
 * brush strategies, and voxel modifications.
 */
public class ToolManager {

    /**
     * Region a BRUSH click paints: SINGLE paints the hit voxel or a radius cube around it, while
     * SURFACE floods the connected exposed face through findSurfaceVoxels and executeSurfaceBrush.
     */
    public enum BrushScope {
        SINGLE("Single", "Places or paints a single block"),
        SURFACE("Surface", "Paints all blocks at the same surface level");

        /**
         * Built-in label, used when no localized text is found for the constant's key.
         */
        public final String label;
        public final String desc;

        BrushScope(String label, String desc) {
            this.label = label;
            this.desc = desc;
        }

        /**
         * Builds the key from the lower-cased constant name, so SURFACE gives
         * architect.brush.scope.surface; when method_4663 accepts the key, the text from
         * method_4662 is returned, otherwise the built-in label.
         */
        public String getLabel() {
            String key = "architect.brush.scope." + name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : label;
        }

        /**
         * Same lookup with a _desc suffix, for example architect.brush.scope.single_desc, falling
         * back to the built-in desc.
         */
        public String getDesc() {
            String key = "architect.brush.scope." + name().toLowerCase() + "_desc";
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : desc;
        }
    }

    /**
     * Chooses how pickColor and pickColorDeterministic turn a palette into a block. Any mode other
     * than SINGLE needs a palette of at least two entries, because empty and one-entry palettes
     * short-circuit to the active state first.
     */
    public enum BrushColorMode {
        SINGLE("Single Color", "Uses the single selected block"),
        RANDOM("Random", "Uses weighted random blocks from palette"),
        GRADIENT("Gradient", "Creates color transition based on height"),
        NATURAL("Natural Texture", "Applies cellular noise texture");

        public final String label;
        public final String desc;

        BrushColorMode(String label, String desc) {
            this.label = label;
            this.desc = desc;
        }

        /**
         * Looks up architect.brush.colormode.<name>, for example
         * architect.brush.colormode.gradient, and falls back to the built-in label.
         */
        public String getLabel() {
            String key = "architect.brush.colormode." + name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : label;
        }

        /**
         * Same key with a _desc suffix, falling back to the built-in desc.
         */
        public String getDesc() {
            String key = "architect.brush.colormode." + name().toLowerCase() + "_desc";
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : desc;
        }
    }

    /**
     * Tool that handlePrimaryClick and getPreviewVoxels dispatch on; changing it through
     * setActiveTool cancels any half-finished gesture.
     */
    private VoxelTool activeTool = VoxelTool.PENCIL;
    private BrushScope brushScope = BrushScope.SINGLE;
    private BrushColorMode brushColorMode = BrushColorMode.SINGLE;

    /**
     * Chooses what a SPRAY left click does: SPHERE repaints exposed blocks around the hit at once,
     * BOX starts the three-stage box gesture. Holding Shift takes the box path in either mode.
     */
    public enum SprayMode {
        SPHERE("●", "Sphere"),
        BOX("📦", "Box Spray");
        public final String icon;
        public final String label;
        SprayMode(String icon, String label) { this.icon = icon; this.label = label; }
        /**
         * Looks up architect.spray.mode.<name> and falls back to the built-in label; icons are not
         * localized.
         */
        public String getLabel() {
            String key = "architect.spray.mode." + name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : label;
        }
    }
    /**
     * Switched through setSprayMode, which also cancels a pending spray box when SPRAY is the
     * active tool.
     */
    private SprayMode sprayMode = SprayMode.SPHERE;
    /**
     * Default hollow for BOX_FILL. Shift held during EXTRUDE_HEIGHT inverts it for both the
     * preview (isEffectiveHollow) and the commit, where the click's shiftDown is used.
     */
    private boolean boxHollow = false;
    /**
     * When set and the hit is a voxel, PENCIL, BOX_FILL and LINE target the hit block instead of
     * the hit's place cell. Empty cells are skipped, so only existing blocks get repainted.
     */
    private boolean maskExistingOnly = false;
    /**
     * Radius for BRUSH and ERASER, kept in 0..4 by its setters; 0 means a single voxel and r
     * covers a cube 2r+1 cells wide.
     */
    private int brushRadius = 0;
    /**
     * Radius for SPRAY, kept in 1..5 by its setters, so spraying never shrinks to a single cell.
     */
    private int sprayRadius = 2;

    /**
     * Stage tracker for the box-style gestures (BOX_FILL, SPRAY box and PRIMITIVE).
     * <ul>
     *   <li>IDLE — no bounds being drawn.
     *   <li>BASE_FOOTPRINT — the first point is set. Cursor moves draw an axis-aligned footprint
     *       (X and Z) on the horizontal plane at the first point's Y.
     *   <li>EXTRUDE_HEIGHT — footprint is locked. Hovering a block snaps the height to that block's Y;
     *       holding Alt detaches into free vertical sliding. The next click commits the volume.
     * </ul>
     */
    public enum BoxStage { IDLE, BASE_FOOTPRINT, EXTRUDE_HEIGHT }

    /**
     * Moves IDLE → BASE_FOOTPRINT on the first click, → EXTRUDE_HEIGHT on the second, and back to
     * IDLE on the commit click or cancelMultiPoint.
     */
    private BoxStage boxStage = BoxStage.IDLE;
    /** True when the current BOX_FILL selection is actually an SPRAY-box selection (BOX sub-mode). */
    private boolean boxStageIsSpray = false;
    /** True when the current BOX_FILL selection is actually a PRIMITIVE-tool selection. */
    private boolean boxStageIsPrimitive = false;
    /**
     * Opposite footprint corner. Only X and Z are stored because the footprint lies in the plane y
     * = firstPointY.
     */
    private int secondPointX = 0;
    private int secondPointZ = 0;
    /**
     * Height end of the box. It starts at firstPointY and moves by block snapping, the vertical
     * raycast, the pixel fallback or adjustHeight.
     */
    private int extrudeTargetY = 0;
    /** Raw mouse Y when EXTRUDE_HEIGHT was entered — anchor for the pixel-based height fallback. */
    private double extrudeAnchorMouseY = 0;
    /** Last raw mouse coords seen during EXTRUDE_HEIGHT — used to detect whether the user has moved the cursor
     *  far enough to resume mouse-driven height after a manual adjustment. */
    private double lastExtrudeMouseX = 0, lastExtrudeMouseY = 0;
    /** True after adjustHeight changed the extrude height manually; mouse tracking stays paused
     *  until the cursor moves far enough. */
    private boolean extrudeManualHeightOverride = false;
    /** Live "momentary Shift" modifier snapshot for the preview renderer.
     *  True when the user is currently holding Shift during EXTRUDE_HEIGHT, flipping the effective hollow. */
    private boolean shiftHollowPreview = false;

    /** Selected mesh primitive type for the ARCHITECT tool. */
    private PrimitiveGenerator.PrimitiveType primitiveType = PrimitiveGenerator.PrimitiveType.GABLE_ROOF;
    /** Smooth-slope mode: triangular regions get stairs (edge) + slabs (interior). */
    private boolean primitiveSmoothStairs = true;
    /** Default hollow for primitives. Shift momentarily inverts during the EXTRUDE stage only. */
    private boolean primitiveHollow = true;
    /** If true, ridge/spine runs along X for roofs/arches. Default: along the longer side. */
    private boolean primitiveRidgeAlongX = true;
    /** If true, user manually toggled ridge axis; suppress the auto-X/Z follower. */
    private boolean primitiveRidgeManuallySet = false;
    /** Deterministic seed for the current primitive gesture so its preview === committed result. */
    private long primitiveGestureSeed = 1L;

    // Per-frame preview cache for the generator to avoid re-generating phantom placements every render frame.
    private VoxelVolume cachedPrimVolume = null;
    /**
     * Reset to -1 by invalidatePreviewCache, so the next getPreviewPlacements call cannot match a
     * real modification count and regenerates.
     */
    private int cachedPrimModCount = -1;
    /**
     * These cachedPrim fields record every input of the last PrimitiveGenerator.generate call;
     * getPreviewPlacements reuses cachedPrimPlacements only when all of them still match.
     */
    private BoxStage cachedPrimStage = null;
    private PrimitiveGenerator.PrimitiveType cachedPrimType = null;
    private boolean cachedPrimSmooth = true;
    private boolean cachedPrimHollow = true;
    private boolean cachedPrimRidgeX = true;
    private BrushColorMode cachedPrimColorMode = null;
    private long cachedPrimSeed = 0L;
    private int cachedPrimMinX, cachedPrimMinY, cachedPrimMinZ, cachedPrimMaxX, cachedPrimMaxY, cachedPrimMaxZ;
    private net.minecraft.class_2680 cachedPrimActiveState = null;
    /**
     * Holds a copy of the caller's palette, so later edits to that list are caught by the equals
     * check.
     */
    private java.util.List<net.minecraft.class_2680> cachedPrimPaletteSnapshot = null;
    /**
     * Starts empty so a cache read before the first build returns a usable list.
     */
    private java.util.List<PrimitiveGenerator.VoxelPlacement> cachedPrimPlacements = Collections.emptyList();

    // Magnetic-snap highlight state — written by updateActiveStage when the cursor's
    // ray lands on a solid block.
    private boolean snapActive = false;
    /**
     * Voxel the cursor hit when the height last snapped, exposed through the getSnapSource
     * getters.
     */
    private int snapSourceX = 0, snapSourceY = 0, snapSourceZ = 0;

    // PUSH/PULL state — single-click drag-on-face extrusion.
    private boolean pushPullActive = false;
    /**
     * Read only at commit time; the preview lists coordinates only, so it is not part of the
     * preview cache key.
     */
    private boolean pushPullUsePalette = false;
    /**
     * Face the session extrudes from. Its method_10148, method_10164 and method_10165 values are
     * used as the unit step dx, dy, dz along the face normal.
     */
    private class_2350 pushPullFace = class_2350.field_11036;
    /**
     * Clicked voxel; its face center is the anchor that cursor drift is measured against.
     */
    private int pushPullOriginX = 0, pushPullOriginY = 0, pushPullOriginZ = 0;
    /**
     * State repeated into every extension cell when pushPullUsePalette is off.
     */
    private net.minecraft.class_2680 pushPullOriginState = null;
    /**
     * Footprint captured once by startPushPull. It stays fixed for the session, so the preview and
     * the commit use the same cells even if the cursor later hovers another face.
     */
    private final List<int[]> pushPullBaseVoxels = new java.util.ArrayList<>();
    /** Live preview/commit depth driven by mouse drift along the face normal. */
    private int pushPullDepth = 1;
    /** Mouse state at the click that initiated push/pull — used to suppress drift before any movement. */
    private double pushPullClickMouseX = 0, pushPullClickMouseY = 0;
    /** True once the cursor has moved far enough from the click to steer the depth. */
    private boolean pushPullMouseMoved = false;

    // Multi-point box/line tracking
    private boolean hasFirstPoint = false;
    /**
     * First corner of a box gesture or first end of a line; box stages combine it with secondPoint
     * and extrudeTargetY.
     */
    private int firstPointX, firstPointY, firstPointZ;
    /**
     * Vertical offset added to the LINE end point, clamped to -16..32 by adjustHeight. Scroll
     * input reaches it only when no extrusion or push/pull is running.
     */
    private int boxHeightOffset = 0;

    // Random source for brush strokes and per-stroke seeds
    private final Random random = new Random();

    /**
     * Copy of the palette last sorted by getSortedGradientPalette; the cached order is reused
     * while the incoming palette equals it.
     */
    private java.util.List<net.minecraft.class_2680> cachedGradientInput = null;
    /**
     * The same palette ordered by ascending brightness.
     */
    private java.util.List<net.minecraft.class_2680> cachedGradientSorted = null;

    // ====================== CACHED BOX PREVIEW STATE ======================
    // Per-frame caches so the renderer doesn't recompute expensive preview lists every tick.
    // Keyed by (volume modCount + a fingerprint of every interactive tool field). 
    // When ANY of these change, the cache is invalidated and the new preview is rebuilt.
    private VoxelVolume cachedPreviewVolume = null;
    /**
     * -1 here means no valid preview, because invalidatePreviewCache writes it and a real volume
     * count is compared against it.
     */
    private int cachedPreviewModCount = -1;
    /**
     * Each cachedPreview field mirrors a field read by getPreviewVoxels. The cached list is reused
     * only when every mirror, the hit fingerprint below and the volume's modification count all
     * match.
     */
    private VoxelTool cachedPreviewTool = null;
    private BrushScope cachedPreviewScope = null;
    private SprayMode cachedPreviewSprayMode = null;
    private BoxStage cachedPreviewBoxStage = null;
    private boolean cachedPreviewBoxIsSpray = false;
    private int cachedPreviewSecondX, cachedPreviewSecondZ, cachedPreviewExtrudeY;
    private boolean cachedPreviewShiftHollow = false;
    private boolean cachedPreviewPushPullActive = false;
    private int cachedPreviewPushPullDepth = 0;
    private boolean cachedPreviewHollow = false;
    private boolean cachedPreviewMask = false;
    private int cachedPreviewRadius = -1;
    private boolean cachedPreviewHasFirst = false;
    private int cachedPreviewFirstX, cachedPreviewFirstY, cachedPreviewFirstZ;
    private int cachedPreviewHeightOffset = 0;

    /**
     * Hit fingerprint; when there is no hit, getPreviewVoxels stores null for the type and face
     * and -1 for every coordinate.
     */
    private VoxelHitResult.HitType cachedHitType = null;
    private int cachedHitX, cachedHitY, cachedHitZ, cachedPlaceX, cachedPlaceY, cachedPlaceZ;
    private net.minecraft.class_2350 cachedHitFace = null;

    /** The last computed preview list returned to the renderer. */
    private List<int[]> cachedPreviewList = Collections.emptyList();

    // --- Tool management ---

    public VoxelTool getActiveTool() {
        return activeTool;
    }

    /**
     * Only a real change resets state, so re-selecting the current tool keeps a half-finished
     * gesture alive.
     */
    public void setActiveTool(VoxelTool tool) {
        if (this.activeTool != tool) {
            this.activeTool = tool;
            // Needed because handlePrimaryClick shares one box stage among BOX_FILL, SPRAY and
            // PRIMITIVE. Without the cancel, a footprint started by one tool would be finished by
            // the next tool's click.
            cancelMultiPoint();
            invalidatePreviewCache();
        }
    }

    public BrushScope getBrushScope() {
        return brushScope;
    }

    /**
     * Scope changes which cells the BRUSH preview lists, so the cached preview is dropped.
     */
    public void setBrushScope(BrushScope scope) {
        this.brushScope = scope;
        invalidatePreviewCache();
    }

    public void cycleBrushScope() {
        BrushScope[] scopes = BrushScope.values();
        // Wraps around, so SURFACE, the last constant, goes back to SINGLE.
        brushScope = scopes[(brushScope.ordinal() + 1) % scopes.length];
        invalidatePreviewCache();
    }

    public BrushColorMode getBrushColorMode() {
        return brushColorMode;
    }

    public void setBrushColorMode(BrushColorMode mode) {
        this.brushColorMode = mode;
        invalidatePreviewCache();
    }

    public void cycleBrushColorMode() {
        BrushColorMode[] modes = BrushColorMode.values();
        // Wraps around in declaration order, so NATURAL goes back to SINGLE.
        brushColorMode = modes[(brushColorMode.ordinal() + 1) % modes.length];
        invalidatePreviewCache();
    }

    public int getBoxHeightOffset() {
        // During EXTRUDE_HEIGHT this reports the live height above the base, for example base y 4
        // and target y 9 give 5; otherwise it reports the LINE offset.
        return boxStage == BoxStage.EXTRUDE_HEIGHT ? (extrudeTargetY - firstPointY) : boxHeightOffset;
    }

    public void adjustHeight(int delta) {
        // Scroll input goes to the first gesture that is running: extrusion height, then push/pull
        // depth, then the line offset.
        if (boxStage == BoxStage.EXTRUDE_HEIGHT) {
            // The 0..63 clamp is a fixed range; getActiveBoxBounds and the executors clip the
            // height again to the volume size.
            extrudeTargetY = Math.max(0, Math.min(63, extrudeTargetY + delta));
            // Pauses mouse steering in updateActiveStage until the cursor travels 5 pixels, so the
            // next frame does not overwrite the scrolled height. The snap is dropped because the
            // height no longer follows a block.
            extrudeManualHeightOverride = true;
            snapActive = false;
            invalidatePreviewCache();
        } else if (pushPullActive) {
            // Keyboard depth is clamped to -16..32, while mouse steering allows up to plus or
            // minus the largest volume side.
            pushPullDepth = Math.max(-16, Math.min(32, pushPullDepth + delta));
            pushPullMouseMoved = false; // keyboard takes the wheel — disengage cursor steering
            invalidatePreviewCache();
        } else {
            // Outside the other two gestures the scroll shifts the LINE end point, for example +3
            // raises the line's end by three cells.
            boxHeightOffset = Math.max(-16, Math.min(32, boxHeightOffset + delta));
            invalidatePreviewCache();
        }
    }

    public void resetHeight() {
        boxHeightOffset = 0;
        if (boxStage == BoxStage.EXTRUDE_HEIGHT) {
            // Puts the extrusion back on the base layer, leaving a box one layer high.
            extrudeTargetY = firstPointY;
        }
        invalidatePreviewCache();
    }

    public SprayMode getSprayMode() { return sprayMode; }

    public void setSprayMode(SprayMode mode) {
        if (this.sprayMode != mode) {
            this.sprayMode = mode;
            // BOX spray uses the box-stage state machine, so cancel any pending ghost.
            if (activeTool == VoxelTool.SPRAY) cancelMultiPoint();
            invalidatePreviewCache();
        }
    }

    public void cycleSprayMode() {
        // Only two modes exist, so cycling is a toggle; it goes through setSprayMode so a pending
        // spray box is cancelled.
        setSprayMode(sprayMode == SprayMode.SPHERE ? SprayMode.BOX : SprayMode.SPHERE);
    }

    /** When true, push/pull extension picks its blocks from the active palette (respecting the color mode,
     * like BOX_FILL); when false, it repeats the clicked origin block. */
    public boolean isPushPullUsePalette() { return pushPullUsePalette; }

    /**
     * Does not invalidate the preview, since getPreviewVoxels lists the same coordinates whichever
     * block fills them.
     */
    public void setPushPullUsePalette(boolean v) { this.pushPullUsePalette = v; }

    public void togglePushPullUsePalette() { this.pushPullUsePalette = !this.pushPullUsePalette; }

    public BoxStage getBoxStage() { return boxStage; }
    public boolean isBoxStageIsSpray() { return boxStageIsSpray; }
    public boolean isBoxStageIsPrimitive() { return boxStageIsPrimitive; }

    // ====================== PRIMITIVE TOOL GETTERS/SETTERS ======================
    public PrimitiveGenerator.PrimitiveType getPrimitiveType() { return primitiveType; }

    public void setPrimitiveType(PrimitiveGenerator.PrimitiveType t) {
        // Null is ignored, so primitiveType keeps a value for the generator, the label and the
        // cycle ordinal.
        if (t == null) return;
        if (this.primitiveType != t) { this.primitiveType = t; invalidatePreviewCache(); }
    }

    public void cyclePrimitiveType() {
        PrimitiveGenerator.PrimitiveType[] vs = PrimitiveGenerator.PrimitiveType.values();
        // Wraps to the first type after the last one.
        primitiveType = vs[(primitiveType.ordinal() + 1) % vs.length];
        invalidatePreviewCache();
    }

    public boolean isPrimitiveSmoothStairs() { return primitiveSmoothStairs; }

    public void setPrimitiveSmoothStairs(boolean v) {
        if (this.primitiveSmoothStairs != v) { this.primitiveSmoothStairs = v; invalidatePreviewCache(); }
    }

    public void togglePrimitiveSmoothStairs() {
        primitiveSmoothStairs = !primitiveSmoothStairs; invalidatePreviewCache();
    }

    public boolean isPrimitiveHollow() { return primitiveHollow; }

    public void setPrimitiveHollow(boolean v) {
        if (this.primitiveHollow != v) { this.primitiveHollow = v; invalidatePreviewCache(); }
    }

    public void togglePrimitiveHollow() { primitiveHollow = !primitiveHollow; invalidatePreviewCache(); }

    /** Returns the EFFECTIVE primitive hollow at the current moment (Shift momentarily inverts during EXTRUDE_HEIGHT). */
    public boolean isEffectivePrimitiveHollow() {
        // Needs all three conditions: the extrusion stage, a PRIMITIVE gesture and Shift held. Box
        // and spray gestures go through isEffectiveHollow instead.
        return (boxStage == BoxStage.EXTRUDE_HEIGHT && boxStageIsPrimitive && shiftHollowPreview)
                ? !primitiveHollow : primitiveHollow;
    }

    public boolean isPrimitiveRidgeAlongX() { return primitiveRidgeAlongX; }

    public void togglePrimitiveRidgeAxis() {
        // Pinning the axis stops the auto-follow in updateActiveStage and at the second click;
        // cancelMultiPoint and a commit clear the pin again.
        primitiveRidgeAlongX = !primitiveRidgeAlongX; primitiveRidgeManuallySet = true; invalidatePreviewCache();
    }

    /** Returns the slope regime the active primitive currently computes for this gesture (for HUD display). */
    public PrimitiveGenerator.SlopeRegime getActivePrimitiveSlope(VoxelVolume volume) {
        int[] b = getActiveBoxBounds(volume);
        // FLAT when no box stage is running, because there are no bounds to measure.
        if (b == null) return PrimitiveGenerator.SlopeRegime.FLAT;
        // Lengths are inclusive, so bounds 2..6 on an axis give 5.
        return PrimitiveGenerator.computeSlopeRegime(primitiveType, b[3]-b[0]+1, b[4]-b[1]+1, b[5]-b[2]+1, primitiveRidgeAlongX);
    }

    public int getSecondPointX() { return secondPointX; }

    public int getSecondPointZ() { return secondPointZ; }

    public int getExtrudeTargetY() { return extrudeTargetY; }

    /** True while the cursor is magnetically pinned to a solid block in EXTRUDE_HEIGHT. */
    public boolean isSnapActive() { return snapActive && boxStage == BoxStage.EXTRUDE_HEIGHT; }

    public int getSnapSourceX() { return snapSourceX; }
    public int getSnapSourceY() { return snapSourceY; }
    public int getSnapSourceZ() { return snapSourceZ; }

    /** Returns the EFFECTIVE hollow state at the current moment (accounts for momentary Shift inversion). */
    public boolean isEffectiveHollow() {
        // Ignored for PRIMITIVE gestures, which read primitiveHollow through
        // isEffectivePrimitiveHollow instead.
        return boxStage == BoxStage.EXTRUDE_HEIGHT && !boxStageIsPrimitive && shiftHollowPreview ? !boxHollow : boxHollow;
    }

    /** Returns true if PUSH/PULL is mid-extrude (between click and confirm). */
    public boolean isPushPullActive() { return pushPullActive; }

    public class_2350 getPushPullFace() { return pushPullFace; }

    public int getPushPullOriginX() { return pushPullOriginX; }

    public int getPushPullOriginY() { return pushPullOriginY; }

    public int getPushPullOriginZ() { return pushPullOriginZ; }

    public int getPushPullDepth() { return pushPullDepth; }

    /** True when push/pull depth has been driven negative (cursor moved away = carving). */
    public boolean isPreviewCarving() { return pushPullActive && pushPullDepth < 0; }

    /**
     * Lets the renderer tell a spray box apart from a BOX_FILL box, since both share the same
     * stage fields.
     */
    public boolean isPreviewBoxSpray() { return boxStage != BoxStage.IDLE && boxStageIsSpray; }

    public boolean isPreviewPrimitive() { return boxStage != BoxStage.IDLE && boxStageIsPrimitive; }

    /** True when ANY tool is mid-multi-stage gesture (BOX_FILL, PRIMITIVE, SPRAY box, push/pull, or first-point line). */
    public boolean hasActiveStagePreview() {
        // getPreviewVoxels uses this to keep drawing a gesture's preview while the cursor hits
        // nothing.
        return boxStage != BoxStage.IDLE || pushPullActive || hasFirstPoint;
    }

    /** Returns the locked + growing bounds of the active box stage, or null when IDLE. */
    public int[] getActiveBoxBounds(VoxelVolume volume) {
        // Returns null in IDLE because cancelMultiPoint does not reset secondPoint or
        // extrudeTargetY, so those hold leftover values.
        if (boxStage == BoxStage.IDLE || volume == null) return null;
        // Corners are sorted per axis and clipped to the volume. For example first (5,2,3), second
        // X/Z (1,7) and target Y 6 give min (1,2,3) and max (5,6,7).
        int minX = Math.max(0, Math.min(firstPointX, secondPointX));
        int maxX = Math.min(volume.getSizeX() - 1, Math.max(firstPointX, secondPointX));
        // Before the second click only the base layer is spanned.
        int targetY = boxStage == BoxStage.EXTRUDE_HEIGHT ? extrudeTargetY : firstPointY;
        int minY = Math.max(0, Math.min(firstPointY, targetY));
        int maxY = Math.min(volume.getSizeY() - 1, Math.max(firstPointY, targetY));
        int minZ = Math.max(0, Math.min(firstPointZ, secondPointZ));
        int maxZ = Math.min(volume.getSizeZ() - 1, Math.max(firstPointZ, secondPointZ));
        return new int[] { minX, minY, minZ, maxX, maxY, maxZ };
    }

    /** Updates the dynamic axes of an active stage based on raw mouse coordinates.
     * BOX_FILL:  - BASE_FOOTPRINT: snaps onto a horizontal plane at firstPointY for X/Z
     *              - EXTRUDE_HEIGHT: detaches when Alt is held; otherwise snaps Y magnetically to the
     *                                hovered block (or falls back to vertical pixel-math).
     * PUSH/PULL: steers push/pull extrude depth from cursor drift along the face normal. */
    public void updateActiveStage(double mouseX, double mouseY, Matrix4f invModelView,
                                   float baseScale, VoxelHitResult currentHit, boolean shiftDown,
                                   boolean altDown, VoxelVolume volume) {
        // Without a volume or an inverse model-view matrix there is nothing to project against, so
        // the state is left unchanged.
        if (volume == null || invModelView == null) return;

        if (boxStage == BoxStage.BASE_FOOTPRINT) {
            // Projects the cursor onto the horizontal plane y = firstPointY; a null result leaves
            // the last corner in place.
            int[] planePos = RaycastEngine.raycastHorizontalPlane(mouseX, mouseY, invModelView, firstPointY, volume);
            // Only a real corner change invalidates, so frames without movement keep the cached
            // preview.
            if (planePos != null && (planePos[0] != secondPointX || planePos[1] != secondPointZ)) {
                secondPointX = planePos[0];
                secondPointZ = planePos[1];
                // Auto-follow primitive ridge to the longer side of the selected base unless the user pinned it.
                if (boxStageIsPrimitive && !primitiveRidgeManuallySet) {
                    // Example: corners 0 and 6 in X give 7, corners 0 and 2 in Z give 3, so the
                    // ridge runs along X. A square footprint leaves the previous axis alone.
                    int footprintX = Math.abs(secondPointX - firstPointX) + 1;
                    int footprintZ = Math.abs(secondPointZ - firstPointZ) + 1;
                    if (footprintX != footprintZ) primitiveRidgeAlongX = footprintX > footprintZ;
                }
                invalidatePreviewCache();
            }
            return;
        } else if (boxStage == BoxStage.EXTRUDE_HEIGHT) {
            // Live shift-inversion tracking — re-evaluated each frame so the preview glyph and commit
            // both reflect the held state of Shift right now.
            if (shiftHollowPreview != shiftDown) {
                // Stored so isEffectiveHollow and isEffectivePrimitiveHollow can flip the preview
                // while Shift is held.
                shiftHollowPreview = shiftDown;
                invalidatePreviewCache();
            }
            // After a manual height adjustment, ignore the mouse until it has moved far enough.
            if (extrudeManualHeightOverride) {
                // Requires 5 pixels of travel from the last tracked position. Moving by (3,0)
                // stays paused, moving by (3,4) gives exactly 5 and resumes.
                if (Math.hypot(mouseX - lastExtrudeMouseX, mouseY - lastExtrudeMouseY) < 5.0) return;
                extrudeManualHeightOverride = false;
            }
            // Updated only while steering is live, so during a pause the distance is measured from
            // the last position before the scroll.
            lastExtrudeMouseX = mouseX;
            lastExtrudeMouseY = mouseY;

            // 1) Magnetic snap to the hovered block's Y.
            if (!altDown && currentHit != null && currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                // Reached only without Alt and on a VOXEL hit; the hit's Y is clamped into the
                // volume and becomes the height.
                int snappedY = Math.max(0, Math.min(volume.getSizeY() - 1, currentHit.hitY));
                // changed also covers moving to another block at the same Y, so the highlight
                // follows the block even when the height stays.
                boolean changed = !snapActive || snappedY != extrudeTargetY
                        || snapSourceX != currentHit.hitX || snapSourceY != currentHit.hitY || snapSourceZ != currentHit.hitZ;
                // The tick plays only when the height changes or the snap begins, not while
                // sliding across blocks at the same Y.
                if (snappedY != extrudeTargetY || !snapActive) StudioSoundEngine.playTick(1.58f, 0.14f);
                snapActive = true;
                snapSourceX = currentHit.hitX; snapSourceY = currentHit.hitY; snapSourceZ = currentHit.hitZ;
                extrudeTargetY = snappedY;
                if (changed) invalidatePreviewCache();
                return;
            }
            // Leaving a block ends the snap once and redraws without the highlight.
            if (snapActive) { snapActive = false; invalidatePreviewCache(); }

            // 2) Vertical raycast, with pixel-math fallback for free-space extrude.
            int projectedY = RaycastEngine.raycastVerticalAxisY(mouseX, mouseY, invModelView,
                    secondPointX + 0.5f, secondPointZ + 0.5f, 0, volume.getSizeY() - 1);
            // Integer.MIN_VALUE is how the vertical raycast reports no result; the fallback then
            // converts vertical cursor travel since the stage began into blocks.
            if (projectedY == Integer.MIN_VALUE) {
                // Screen Y grows downward, so moving up is positive: anchor 300, mouse 260 and
                // baseScale 10 give round(40 / 10) = 4 blocks above firstPointY. A baseScale below
                // 4 is treated as 4 pixels per block.
                int deltaBlocks = Math.round((float) ((extrudeAnchorMouseY - mouseY) / Math.max(4.0f, baseScale)));
                projectedY = Math.max(0, Math.min(volume.getSizeY() - 1, firstPointY + deltaBlocks));
            }
            if (projectedY != extrudeTargetY) { extrudeTargetY = projectedY; invalidatePreviewCache(); }
            return;
        }

        // PUSH/PULL: steer depth from cursor drift along the face normal axis.
        if (pushPullActive) {
            // Wait for the user to actually move the cursor before we drift.
            if (!pushPullMouseMoved) {
                // A 4-pixel dead zone keeps the click itself, without motion, from changing the
                // starting depth of 1.
                if (Math.hypot(mouseX - pushPullClickMouseX, mouseY - pushPullClickMouseY) < 4.0) return;
                pushPullMouseMoved = true;
            }
            // Face center is the block center moved half a block along the normal, for example
            // origin (3,5,2) with normal (0,1,0) gives (3.5, 6.0, 2.5).
            float originWorldX = pushPullOriginX + 0.5f + 0.5f * pushPullFace.method_10148();
            float originWorldY = pushPullOriginY + 0.5f + 0.5f * pushPullFace.method_10164();
            float originWorldZ = pushPullOriginZ + 0.5f + 0.5f * pushPullFace.method_10165();
            // The distance from that anchor along the normal becomes the depth: positive away from
            // the face, negative into the block.
            float along = RaycastEngine.projectRayOntoAxis(mouseX, mouseY, invModelView,
                    originWorldX, originWorldY, originWorldZ,
                    pushPullFace.method_10148(), pushPullFace.method_10164(), pushPullFace.method_10165());
            // NaN from the projection leaves the depth unchanged for this frame.
            if (!Float.isNaN(along)) {
                int maxExtent = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
                // Rounded to whole layers and clamped to plus or minus the largest volume side, so
                // 2.6 becomes 3 and -0.4 becomes 0.
                int newDepth = Math.max(-maxExtent, Math.min(maxExtent, Math.round(along)));
                if (newDepth != pushPullDepth) {
                    pushPullDepth = newDepth;
                    invalidatePreviewCache();
                    // Mild audio feedback: pitch climbs as the user pulls deeper, drops on carve.
                    StudioSoundEngine.playTick(newDepth < 0 ? 0.85f : 1.10f + Math.min(0.4f, Math.abs(newDepth) * 0.03f), 0.14f);
                }
            }
        }
    }

    public boolean isBoxHollow() {
        return boxHollow;
    }

    public void setBoxHollow(boolean hollow) {
        this.boxHollow = hollow;
        invalidatePreviewCache();
    }

    public boolean isMaskExistingOnly() { return maskExistingOnly; }

    public void setMaskExistingOnly(boolean v) {
        this.maskExistingOnly = v;
        invalidatePreviewCache();
    }

    public void toggleMaskExistingOnly() {
        this.maskExistingOnly = !this.maskExistingOnly;
        invalidatePreviewCache();
    }

    public int getBrushRadius() { return brushRadius; }

    public void setBrushRadius(int r) {
        // 0 is a single voxel and 4 is a cube 9 cells wide.
        this.brushRadius = Math.max(0, Math.min(4, r));
        invalidatePreviewCache();
    }

    public int getSprayRadius() { return sprayRadius; }
    /**
     * Kept at 1 or more, unlike the brush radius, so a spray always covers a 3-wide cube.
     */
    public void setSprayRadius(int r) { this.sprayRadius = Math.max(1, Math.min(5, r)); invalidatePreviewCache(); }

    /** Returns the active tool's radius (brush or spray, depending on activeTool). */
    public int getActiveRadius() {
        // Every tool except SPRAY reports brushRadius, even tools that ignore it.
        return activeTool == VoxelTool.SPRAY ? sprayRadius : brushRadius;
    }

    /** Returns the active tool's full radius diameter in voxels (2*r + 1). */
    public int getActiveRadiusDiameter() {
        int r = getActiveRadius();
        // For example radius 2 gives 5.
        return r * 2 + 1;
    }

    /** Adjusts the active tool's radius by one step (+1 or -1), clamped to tool-specific bounds. */
    public boolean adjustActiveRadius(int delta) {
        // Only the sign of delta matters, so a scroll of +3 still moves one step.
        if (delta == 0) return false;
        int step = delta > 0 ? 1 : -1;
        if (activeTool == VoxelTool.SPRAY) {
            int prev = sprayRadius;
            sprayRadius = Math.max(1, Math.min(5, sprayRadius + step));
            // Returns true only when the clamp allowed a change, so +1 at spray radius 5 returns
            // false and keeps the cache.
            if (sprayRadius != prev) { invalidatePreviewCache(); return true; }
            return false;
        }
        int prev = brushRadius;
        brushRadius = Math.max(0, Math.min(4, brushRadius + step));
        if (brushRadius != prev) { invalidatePreviewCache(); return true; }
        return false;
    }

    public boolean hasFirstPoint() {
        // Counts any gesture in progress, not just a LINE first point; handleSecondaryClick uses
        // it to choose between cancelling and erasing.
        return hasFirstPoint || boxStage != BoxStage.IDLE || pushPullActive;
    }

    public int getFirstPointX() { return firstPointX; }

    public int getFirstPointY() { return firstPointY; }

    public int getFirstPointZ() { return firstPointZ; }

    public void cancelMultiPoint() {
        // Clears the gesture flags and counters of every gesture type. Corner coordinates and
        // extrudeTargetY keep their values, which IDLE makes unused.
        hasFirstPoint = false;
        boxHeightOffset = 0;
        boxStage = BoxStage.IDLE;
        boxStageIsSpray = false;
        boxStageIsPrimitive = false;
        // Unpinning lets the next primitive gesture follow its footprint again.
        primitiveRidgeManuallySet = false;
        snapActive = false;
        extrudeManualHeightOverride = false;
        shiftHollowPreview = false;
        pushPullActive = false;
        pushPullBaseVoxels.clear();
        // Depth goes back to 1, the value startPushPull also begins with.
        pushPullDepth = 1;
        pushPullMouseMoved = false;
        invalidatePreviewCache();
    }

    /** Drop the per-frame preview cache (used by input handlers after any field change). */
    public void invalidatePreviewCache() {
        cachedPreviewModCount = -1; // forces a rebuild on next read
        // The primitive hologram cache is dropped together with the voxel preview cache.
        cachedPrimModCount = -1;
    }

    // --- Primary Left Click Handler ---

    /**
     * Handles a left click. Active stages always win regardless of cursor state;
     * IDLE states require a valid hit.
     */
    public boolean handlePrimaryClick(VoxelHitResult hit, class_2680 activeState,
                                       List<class_2680> activePalette, VoxelVolume volume,
                                       HistoryManager history) {
        // Without mouse data the extrusion anchor becomes (0,0) and Shift counts as released.
        return handlePrimaryClick(hit, 0, 0, false, activeState, activePalette, volume, history);
    }

    public boolean handlePrimaryClick(VoxelHitResult hit, double mouseX, double mouseY, boolean shiftDown,
                                       class_2680 activeState, List<class_2680> activePalette,
                                       VoxelVolume volume, HistoryManager history) {
        if (volume == null) return false;

        // A running push/pull session is committed by the next left click, hit or miss, before any
        // other handling.
        if (pushPullActive && activeTool == VoxelTool.EXTRUDE) {
            executePushPullCommit(activeState, activePalette, volume, history);
            // The same reset as cancelMultiPoint for the push/pull fields, so the next click on a
            // face starts a new session.
            pushPullActive = false;
            pushPullBaseVoxels.clear();
            pushPullDepth = 1;
            pushPullMouseMoved = false;
            invalidatePreviewCache();
            return true;
        }

        // Stage gestures (BOX_FILL / PRIMITIVE / SPRAY-box) all share the same two-click state machine.
        if (boxStage != BoxStage.IDLE && (activeTool == VoxelTool.BOX_FILL || activeTool == VoxelTool.SPRAY || activeTool == VoxelTool.PRIMITIVE)) {
            // Box-stage clicks do not need a hit, so a footprint can be confirmed or a box
            // committed while the cursor points into empty space.
            if (boxStage == BoxStage.BASE_FOOTPRINT) {
                // 2nd-click confirms the footprint, lifts into EXTRUDE_HEIGHT, snapshots the cursor anchor.
                if (boxStageIsPrimitive && !primitiveRidgeManuallySet) {
                    // Re-checks the ridge axis against the final footprint before the footprint is
                    // locked.
                    int footprintX = Math.abs(secondPointX - firstPointX) + 1;
                    int footprintZ = Math.abs(secondPointZ - firstPointZ) + 1;
                    if (footprintX != footprintZ) primitiveRidgeAlongX = footprintX > footprintZ;
                }
                // The footprint is now fixed; later cursor updates only move the height.
                boxStage = BoxStage.EXTRUDE_HEIGHT;
                // Height starts on the base layer, so the first preview in this stage is one layer
                // high.
                extrudeTargetY = firstPointY;
                // Anchor for the pixel fallback in updateActiveStage; a click through the short
                // overload stores 0.
                extrudeAnchorMouseY = mouseY;
                lastExtrudeMouseX = mouseX;
                lastExtrudeMouseY = mouseY;
                extrudeManualHeightOverride = false;
                // Seeds the Shift state from the click, so the first preview already matches a
                // held Shift.
                shiftHollowPreview = shiftDown;
                snapActive = false;
                invalidatePreviewCache();
                StudioSoundEngine.playTick(1.38f, 0.26f);
                return true;
            } else if (boxStage == BoxStage.EXTRUDE_HEIGHT) {
                // 3rd-click finishes commit. Shift-momentary inverts hollow during this stage.
                if (boxStageIsPrimitive) {
                    // Hollow is read from shiftDown at the commit click itself, not from the last
                    // previewed frame.
                    boolean effectiveHollow = shiftDown ? !primitiveHollow : primitiveHollow;
                    executePrimitive(firstPointX, firstPointY, firstPointZ, secondPointX, extrudeTargetY, secondPointZ,
                            effectiveHollow, activeState, activePalette, volume, history);
                } else if (boxStageIsSpray) {
                    // Spray boxes ignore hollow and the active state; they only repaint exposed
                    // blocks with the palette.
                    executeBoxSpray(firstPointX, firstPointY, firstPointZ, secondPointX, extrudeTargetY, secondPointZ,
                            activePalette, volume, history);
                } else {
                    boolean effectiveHollow = shiftDown ? !boxHollow : boxHollow;
                    executeBoxFill(firstPointX, firstPointY, firstPointZ, secondPointX, extrudeTargetY, secondPointZ,
                            effectiveHollow, activeState, activePalette, volume, history);
                }
                // Back to IDLE after every commit; the corners keep their values but
                // getActiveBoxBounds ignores them.
                boxStage = BoxStage.IDLE;
                boxStageIsSpray = false;
                boxStageIsPrimitive = false;
                primitiveRidgeManuallySet = false;
                snapActive = false;
                extrudeManualHeightOverride = false;
                shiftHollowPreview = false;
                invalidatePreviewCache();
                return true;
            }
        }

        // Only idle tools reach this point, and they all need a hit.
        if (hit == null || !hit.isHit()) return false;

        switch (activeTool) {
            case PENCIL: {
                // With the mask on and a voxel hit, the pencil targets the hit block itself;
                // otherwise it uses the hit's place coordinates.
                int px = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                int py = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                int pz = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                // A target outside the volume places nothing and reports false.
                if (volume.isInside(px, py, pz)) {
                    class_2680 oldState = volume.getBlock(px, py, pz);
                    // With the mask on, empty targets are refused and the click reports false.
                    if (maskExistingOnly && oldState.method_26215()) return false;
                    HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Pencil Place");
                    class_2680 placeState;
                    // Only non-SINGLE modes with a palette go through pickColor; the short
                    // overload gives GRADIENT the full volume height as its range.
                    if (brushColorMode != BrushColorMode.SINGLE && activePalette != null && !activePalette.isEmpty()) {
                        placeState = pickColor(activeState, activePalette, px, py, pz, volume.getSizeY());
                    } else {
                        // Fallback order: active state, then the first palette entry, then the
                        // default state.
                        placeState = activeState != null ? activeState
                                : (activePalette != null && !activePalette.isEmpty() ? activePalette.get(0) : net.minecraft.class_2246.field_10340.method_9564());
                    }
                    volume.setBlock(px, py, pz, placeState);
                    action.addDelta(px, py, pz, oldState, placeState);
                    history.pushAction(action);
                    // Animation and sound run only when the action recorded a change.
                    if (!action.isEmpty()) {
                        PlacementAnimator.recordPlacement(px, py, pz);
                        StudioSoundEngine.playPlace(placeState, false);
                    }
                    return true;
                }
                return false;
            }
            case BRUSH: {
                // SURFACE applies to voxel hits only; other hits fall to the branch below, which
                // also needs a voxel hit, and so report false.
                if (brushScope == BrushScope.SURFACE && hit.type == VoxelHitResult.HitType.VOXEL) {
                    executeSurfaceBrush(hit.hitX, hit.hitY, hit.hitZ, hit.hitFace, activeState, activePalette, volume, history);
                    return true;
                }
                if (hit.type == VoxelHitResult.HitType.VOXEL) {
                    // Radius 0 paints the hit block even when neighbours enclose it, while larger
                    // radii go through executeRadiusBrush, which paints exposed blocks only.
                    if (brushRadius <= 0) {
                        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Brush Paint");
                        class_2680 oldState = volume.getBlock(hit.hitX, hit.hitY, hit.hitZ);
                        // The short pickColor overload passes seed 0, so NATURAL single clicks
                        // share one fixed cell layout.
                        class_2680 newState = pickColor(activeState, activePalette, hit.hitX, hit.hitY, hit.hitZ, volume.getSizeY());
                        volume.setBlock(hit.hitX, hit.hitY, hit.hitZ, newState);
                        action.addDelta(hit.hitX, hit.hitY, hit.hitZ, oldState, newState);
                        history.pushAction(action);
                        if (!action.isEmpty()) {
                            PlacementAnimator.recordPlacement(hit.hitX, hit.hitY, hit.hitZ);
                            StudioSoundEngine.playPaint(newState, false);
                        }
                        return true;
                    } else {
                        executeRadiusBrush(hit.hitX, hit.hitY, hit.hitZ, brushRadius, activeState, activePalette, volume, history);
                        return true;
                    }
                }
                return false;
            }
            case ERASER: {
                if (hit.type == VoxelHitResult.HitType.VOXEL) {
                    // Radius 0 erases only the hit block; larger radii clear every non-empty cell
                    // in the cube.
                    if (brushRadius <= 0) {
                        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Erase Block");
                        class_2680 oldState = volume.getBlock(hit.hitX, hit.hitY, hit.hitZ);
                        // Erasing writes the state from field_10124, and the same state is
                        // recorded as the delta's new state.
                        volume.setBlock(hit.hitX, hit.hitY, hit.hitZ, net.minecraft.class_2246.field_10124.method_9564());
                        action.addDelta(hit.hitX, hit.hitY, hit.hitZ, oldState, net.minecraft.class_2246.field_10124.method_9564());
                        history.pushAction(action);
                        
                        if (!action.isEmpty()) {
                            StudioSoundEngine.playBreak(oldState, false);
                        }
                        return true;
                    } else {
                        executeRadiusErase(hit.hitX, hit.hitY, hit.hitZ, brushRadius, volume, history);
                        return true;
                    }
                }
                return false;
            }
            case BOX_FILL: {
                // BOX_FILL picks its first corner the same way the pencil picks its target, so the
                // mask decides between the hit block and the place cell.
                int baseX = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                int baseY = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                int baseZ = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                // Refuses a start outside the volume, so the first corner always lies inside it.
                if (!volume.isInside(baseX, baseY, baseZ)) return false;
                firstPointX = baseX;
                firstPointY = baseY;
                firstPointZ = baseZ;
                // Second corner and height start on the first point, which makes a one-voxel box
                // until the cursor moves.
                secondPointX = baseX;
                secondPointZ = baseZ;
                extrudeTargetY = baseY;
                boxStage = BoxStage.BASE_FOOTPRINT;
                boxStageIsSpray = false;
                boxStageIsPrimitive = false;
                snapActive = false;
                extrudeManualHeightOverride = false;
                invalidatePreviewCache();
                StudioSoundEngine.playTick(1.22f, 0.25f);
                return true;
            }
            case PRIMITIVE: {
                // PRIMITIVE always anchors on the place cell, whatever the mask setting.
                int baseX = hit.placeX;
                int baseY = hit.placeY;
                int baseZ = hit.placeZ;
                if (!volume.isInside(baseX, baseY, baseZ)) return false;
                firstPointX = baseX;
                firstPointY = baseY;
                firstPointZ = baseZ;
                secondPointX = baseX;
                secondPointZ = baseZ;
                extrudeTargetY = baseY;
                boxStage = BoxStage.BASE_FOOTPRINT;
                boxStageIsSpray = false;
                boxStageIsPrimitive = true;
                primitiveRidgeManuallySet = false;
                // A fresh seed per gesture. Both the hologram and executePrimitive read it, so the
                // committed colors match what was previewed.
                primitiveGestureSeed = random.nextLong();
                snapActive = false;
                extrudeManualHeightOverride = false;
                shiftHollowPreview = false;
                invalidatePreviewCache();
                StudioSoundEngine.playTick(1.24f, 0.26f);
                return true;
            }
            case LINE: {
                int baseX = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                int baseY = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                int baseZ = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                int targetX = baseX;
                // The height offset moves only the end point; the start is taken at its hovered Y.
                int targetY = baseY + boxHeightOffset;
                int targetZ = baseZ;
                
                // The first click only stores the start. Because it resets the offset, only
                // scrolling between the two clicks shifts the end, for example an end hovered at y
                // 10 after scrolling +3 gives a line ending at y 13.
                if (!hasFirstPoint) {
                    firstPointX = baseX;
                    firstPointY = baseY;
                    firstPointZ = baseZ;
                    hasFirstPoint = true;
                    boxHeightOffset = 0;
                    invalidatePreviewCache();
                    StudioSoundEngine.playTick(1.25f, 0.28f);
                    return true;
                } else {
                    // The second click draws the line and returns the tool to waiting for a new
                    // start.
                    executeLine(firstPointX, firstPointY, firstPointZ, targetX, targetY, targetZ, activeState, activePalette, volume, history);
                    hasFirstPoint = false;
                    boxHeightOffset = 0;
                    invalidatePreviewCache();
                    return true;
                }
            }
            case EXTRUDE: {
                // Push/pull: single left-click on a face arms a live drag-to-extrude session.
                // The cursor's drift along the face normal IS the extrude depth.
                // Click again (anywhere) to commit. Right-click cancels. The carving direction is derived from
                // the sign of depth itself: cursor pushes outward to grow, pulls inward to carve.
                if (hit.type == VoxelHitResult.HitType.VOXEL) {
                    // Returns false when the hit block is empty or no face cells are found, and
                    // push/pull then stays inactive.
                    return startPushPull(hit.hitX, hit.hitY, hit.hitZ, hit.hitFace, mouseX, mouseY, volume);
                }
                return false;
            }
            case SPRAY: {
                // RMB INVARIANT: Right-click performs an Instant-Erase (with undo).
                // LMB BRANCHING:
                //   • SPHERE                  → Instant one-click spray at target, radius = sprayRadius.
                //   • BOX (or Shift held)     → 3-stage extrusion gesture (identical semantics to BOX_FILL).
                boolean useBox = sprayMode == SprayMode.BOX || shiftDown;
                // The instant spray needs a voxel hit because it repaints existing blocks only.
                if (!useBox) {
                    if (hit.type == VoxelHitResult.HitType.VOXEL) {
                        executeSpray(hit.hitX, hit.hitY, hit.hitZ, sprayRadius, activePalette, volume, history);
                        return true;
                    }
                    return false;
                }
                // BOX branch — mirror the BOX_FILL state machine exactly.
                int baseX = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitX : hit.placeX;
                // Unlike BOX_FILL, the spray box anchors on the hit block for every voxel hit,
                // whatever the mask setting, and uses the place cell only for other hits.
                int baseY = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitY : hit.placeY;
                int baseZ = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitZ : hit.placeZ;
                // A start outside the volume is refused, as for BOX_FILL.
                if (!volume.isInside(baseX, baseY, baseZ)) return false;
                firstPointX = baseX;
                firstPointY = baseY;
                firstPointZ = baseZ;
                secondPointX = baseX;
                secondPointZ = baseZ;
                extrudeTargetY = baseY;
                boxStage = BoxStage.BASE_FOOTPRINT;
                boxStageIsSpray = true;
                boxStageIsPrimitive = false;
                snapActive = false;
                extrudeManualHeightOverride = false;
                invalidatePreviewCache();
                StudioSoundEngine.playTick(1.22f, 0.25f);
                return true;
            }
            default:
                return false;
        }
    }

    /** Right click: cancels any pending multi-point gesture, otherwise erases the hovered voxel. */
    public boolean handleSecondaryClick(VoxelHitResult hit, VoxelVolume volume, HistoryManager history) {
        // A right click first cancels any gesture in progress; only with nothing pending does it
        // erase.
        if (hasFirstPoint()) {
            cancelMultiPoint();
            StudioSoundEngine.playTick(0.85f, 0.25f);
            return true;
        }
        // Only voxel hits erase; other hits leave the volume untouched and report false.
        if (hit == null || !hit.isHit() || hit.type != VoxelHitResult.HitType.VOXEL || volume == null) return false;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Quick Erase");
        class_2680 oldState = volume.getBlock(hit.hitX, hit.hitY, hit.hitZ);
        volume.setBlock(hit.hitX, hit.hitY, hit.hitZ, net.minecraft.class_2246.field_10124.method_9564());
        action.addDelta(hit.hitX, hit.hitY, hit.hitZ, oldState, net.minecraft.class_2246.field_10124.method_9564());
        history.pushAction(action);
        if (!action.isEmpty()) {
            StudioSoundEngine.playBreak(oldState, false);
        }
        return true;
    }

    /**
     * Arms a push/pull session on the clicked face. Nothing changes until the next click commits;
     * meanwhile the cursor drives the depth, and a negative depth ({@code pushPullDepth < 0})
     * previews the voxels that the commit will carve away.
     */
    private boolean startPushPull(int startX, int startY, int startZ, class_2350 face, double mouseX, double mouseY, VoxelVolume volume) {
        // The clicked block must be non-empty, because its state seeds the face search and may be
        // repeated on commit.
        net.minecraft.class_2680 originState = volume.getBlock(startX, startY, startZ);
        if (originState.method_26215()) return false;

        // The footprint is the connected region of the same state whose cells are open on the
        // clicked side.
        List<int[]> faceVoxels = findSurfaceVoxels(startX, startY, startZ, face, volume);
        if (faceVoxels.isEmpty()) return false;

        pushPullBaseVoxels.clear();
        // The list object is kept and refilled, so its contents are frozen until the next start or
        // cancel.
        pushPullBaseVoxels.addAll(faceVoxels);
        pushPullFace = face;
        pushPullOriginX = startX; pushPullOriginY = startY; pushPullOriginZ = startZ;
        pushPullOriginState = originState;
        // The session starts one layer out, which is what the preview shows before the cursor
        // moves.
        pushPullDepth = 1;
        // Click position for the 4-pixel dead zone in updateActiveStage.
        pushPullClickMouseX = mouseX;
        pushPullClickMouseY = mouseY;
        pushPullMouseMoved = false;
        pushPullActive = true;
        invalidatePreviewCache();
        StudioSoundEngine.playTick(1.28f, 0.25f);
        return true;
    }

    /** Commits push/pull.
     *  Positive depth → extends a slab of blocks outward from the face (palette or origin block).
     *  Negative depth → carves that many layers inward, starting with the face layer itself. */
    private void executePushPullCommit(net.minecraft.class_2680 activeState, List<net.minecraft.class_2680> activePalette,
                                       VoxelVolume volume, HistoryManager history) {
        // Depth 0 commits nothing, though handlePrimaryClick still ends the session afterwards.
        if (!pushPullActive || pushPullBaseVoxels.isEmpty() || pushPullDepth == 0) return;
        int dx = pushPullFace.method_10148();
        int dy = pushPullFace.method_10164();
        int dz = pushPullFace.method_10165();

        // With pushPullUsePalette set, fill cells get palette colors via the same pickColor() path
        // BOX_FILL uses; otherwise the origin block is repeated.
        if (pushPullDepth > 0) {
            // Bounds of the extension cells, so palette colors such as GRADIENT span the whole new
            // slab.
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
            // Capacity assumes every cell lies inside, for example 3 face cells at depth 2 reserve
            // 6.
            List<int[]> targetCoords = new java.util.ArrayList<>(pushPullBaseVoxels.size() * pushPullDepth);
            // Layers are filled outward from d = 1, so layer 1 cells come first in the list and in
            // the animation.
            for (int d = 1; d <= pushPullDepth; d++) {
                for (int[] base : pushPullBaseVoxels) {
                    int tx = base[0] + dx * d;
                    int ty = base[1] + dy * d;
                    int tz = base[2] + dz * d;
                    // Cells past the volume edge are dropped, so pushing a boundary face outward
                    // adds nothing for those cells.
                    if (!volume.isInside(tx, ty, tz)) continue;
                    targetCoords.add(new int[]{tx, ty, tz});
                    if (tx < minX) minX = tx;
                    if (tx > maxX) maxX = tx;
                    if (ty < minY) minY = ty;
                    if (ty > maxY) maxY = ty;
                    if (tz < minZ) minZ = tz;
                    if (tz > maxZ) maxZ = tz;
                }
            }

            HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Push/Pull Extend");
            // One seed for the whole commit keeps NATURAL cells consistent across all layers.
            long seed = random.nextLong();
            net.minecraft.class_2680 lastPlaced = pushPullOriginState;
            for (int[] pos : targetCoords) {
                net.minecraft.class_2680 old = volume.getBlock(pos[0], pos[1], pos[2]);
                // Extension cells are overwritten whatever they hold, including existing blocks.
                net.minecraft.class_2680 fill = pushPullUsePalette
                        ? pickColor(activeState, activePalette, pos[0], pos[1], pos[2], minX, minY, minZ, maxX, maxY, maxZ, seed)
                        : pushPullOriginState;
                volume.setBlock(pos[0], pos[1], pos[2], fill);
                action.addDelta(pos[0], pos[1], pos[2], old, fill);
                lastPlaced = fill;
            }
            if (!action.isEmpty()) {
                history.pushAction(action);
                PlacementAnimator.recordBatch(targetCoords);
                StudioSoundEngine.playPlace(lastPlaced, true);
            }
        } else {
            // Negative depth carves layers inward, starting with the face layer itself.
            int carveLayers = -pushPullDepth;
            HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Push/Pull Carve");
            net.minecraft.class_2680 firstRemoved = null;
            // d starts at 0, so depth -1 removes only the face layer and depth -3 removes it plus
            // two layers behind it.
            for (int d = 0; d < carveLayers; d++) {
                for (int[] base : pushPullBaseVoxels) {
                    int tx = base[0] - dx * d;
                    int ty = base[1] - dy * d;
                    int tz = base[2] - dz * d;
                    if (!volume.isInside(tx, ty, tz)) continue;
                    net.minecraft.class_2680 old = volume.getBlock(tx, ty, tz);
                    // Already-empty cells are skipped so they add no delta.
                    if (old.method_26215()) continue;
                    volume.setBlock(tx, ty, tz, net.minecraft.class_2246.field_10124.method_9564());
                    action.addDelta(tx, ty, tz, old, net.minecraft.class_2246.field_10124.method_9564());
                    // The first removed state picks the break sound.
                    if (firstRemoved == null) firstRemoved = old;
                }
            }
            if (!action.isEmpty()) {
                history.pushAction(action);
                StudioSoundEngine.playBreak(firstRemoved, true);
            }
        }
    }

    /**
     * Repaints exposed blocks inside the box with palette colors, recording all changes as one
     * action.
     */
    public void executeBoxSpray(int x1, int y1, int z1, int x2, int y2, int z2,
                                List<net.minecraft.class_2680> palette, VoxelVolume volume, HistoryManager history) {
        // Needs a palette; without one the spray has nothing to apply.
        if (palette == null || palette.isEmpty() || volume == null) return;
        // Corners may come in any order; they are sorted and clipped per axis.
        int minX = Math.max(0, Math.min(x1, x2));
        int maxX = Math.min(volume.getSizeX() - 1, Math.max(x1, x2));
        int minY = Math.max(0, Math.min(y1, y2));
        int maxY = Math.min(volume.getSizeY() - 1, Math.max(y1, y2));
        int minZ = Math.max(0, Math.min(z1, z2));
        int maxZ = Math.min(volume.getSizeZ() - 1, Math.max(z1, z2));

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Box Surface Spray");
        // One seed per commit, shared by every cell, so NATURAL cells agree within the box.
        long seed = random.nextLong();
        List<int[]> painted = new java.util.ArrayList<>();
        net.minecraft.class_2680 lastState = null;
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    net.minecraft.class_2680 current = volume.getBlock(x, y, z);
                    if (current.method_26215()) continue;
                    // Only paint EXPOSED surface voxels — skip those fully enclosed by solid neighbours.
                    if (!isExposed(volume, x, y, z)) continue;
                    // The cell's own state is passed as the active state, so SINGLE mode or a
                    // one-entry palette hands that state back and only the other modes change
                    // colors.
                    net.minecraft.class_2680 newState = pickColor(current, palette, x, y, z, minX, minY, minZ, maxX, maxY, maxZ, seed);
                    volume.setBlock(x, y, z, newState);
                    action.addDelta(x, y, z, current, newState);
                    painted.add(new int[]{x, y, z});
                    lastState = newState;
                }
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(painted);
            StudioSoundEngine.playPaint(lastState, true);
        }
    }

    /** Returns true if this voxel has at least one face exposed to something OTHER than a solid block (air or out-of-bounds). */
    public static boolean isExposed(VoxelVolume volume, int x, int y, int z) {
        // Stops at the first open side; a neighbour outside the volume counts as open, so every
        // block on the volume's outer shell is exposed.
        return !volume.isInside(x + 1, y, z) || volume.getBlock(x + 1, y, z).method_26215()
            || !volume.isInside(x - 1, y, z) || volume.getBlock(x - 1, y, z).method_26215()
            || !volume.isInside(x, y + 1, z) || volume.getBlock(x, y + 1, z).method_26215()
            || !volume.isInside(x, y - 1, z) || volume.getBlock(x, y - 1, z).method_26215()
            || !volume.isInside(x, y, z + 1) || volume.getBlock(x, y, z + 1).method_26215()
            || !volume.isInside(x, y, z - 1) || volume.getBlock(x, y, z - 1).method_26215();
    }

    // --- Core Tool Executions ---

    public void executeRadiusBrush(int cx, int cy, int cz, int radius, class_2680 activeState,
                                    List<class_2680> palette, VoxelVolume volume, HistoryManager history) {
        // Paints exposed, non-empty blocks in the cube around the center, clipped to the volume;
        // radius 1 at (0,0,0) checks only the 2x2x2 cells 0..1.
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Brush Paint");
        int minX = Math.max(0, cx - radius);
        int maxX = Math.min(volume.getSizeX() - 1, cx + radius);
        int minY = Math.max(0, cy - radius);
        int maxY = Math.min(volume.getSizeY() - 1, cy + radius);
        int minZ = Math.max(0, cz - radius);
        int maxZ = Math.min(volume.getSizeZ() - 1, cz + radius);
        // One seed per stroke keeps NATURAL cells consistent across the cube.
        long seed = random.nextLong();
        List<int[]> modified = new java.util.ArrayList<>();
        class_2680 lastState = null;

        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (!volume.isInside(x, y, z)) continue;
                    class_2680 current = volume.getBlock(x, y, z);
                    if (current.method_26215()) continue;
                    // Only paint EXPOSED surface voxels.
                    if (!isExposed(volume, x, y, z)) continue;
                    // The clipped cube is the gradient range, so GRADIENT runs from the cube's
                    // bottom to its top.
                    class_2680 newState = pickColor(activeState, palette, x, y, z, minX, minY, minZ, maxX, maxY, maxZ, seed);
                    volume.setBlock(x, y, z, newState);
                    action.addDelta(x, y, z, current, newState);
                    modified.add(new int[]{x, y, z});
                    lastState = newState;
                }
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(modified);
            // The second argument is true when more than one block changed.
            StudioSoundEngine.playPaint(lastState, modified.size() > 1);
        }
    }

    /**
     * Clears every non-empty cell in the clipped cube, hidden or exposed, unlike the brush, which
     * repaints exposed blocks only.
     */
    public void executeRadiusErase(int cx, int cy, int cz, int radius, VoxelVolume volume, HistoryManager history) {
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Erase Area");
        int minX = Math.max(0, cx - radius);
        int maxX = Math.min(volume.getSizeX() - 1, cx + radius);
        int minY = Math.max(0, cy - radius);
        int maxY = Math.min(volume.getSizeY() - 1, cy + radius);
        int minZ = Math.max(0, cz - radius);
        int maxZ = Math.min(volume.getSizeZ() - 1, cz + radius);

        net.minecraft.class_2680 firstOld = null;
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (!volume.isInside(x, y, z)) continue;
                    net.minecraft.class_2680 old = volume.getBlock(x, y, z);
                    if (old.method_26215()) continue;
                    volume.setBlock(x, y, z, net.minecraft.class_2246.field_10124.method_9564());
                    action.addDelta(x, y, z, old, net.minecraft.class_2246.field_10124.method_9564());
                    if (firstOld == null) firstOld = old;
                }
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            // The first removed state picks the sound, and the second argument is true when more
            // than one block was erased.
            StudioSoundEngine.playBreak(firstOld, action.deltas.size() > 1);
        }
    }

    /**
     * Fills the box between two corners with palette colors and records it as one action.
     */
    public void executeBoxFill(int x1, int y1, int z1, int x2, int y2, int z2, boolean hollow,
                               class_2680 state, List<class_2680> palette, VoxelVolume volume, HistoryManager history) {
        // Corners may come in any order; they are sorted and clipped per axis.
        int minX = Math.max(0, Math.min(x1, x2));
        int maxX = Math.min(volume.getSizeX() - 1, Math.max(x1, x2));
        int minY = Math.max(0, Math.min(y1, y2));
        int maxY = Math.min(volume.getSizeY() - 1, Math.max(y1, y2));
        int minZ = Math.max(0, Math.min(z1, z2));
        int maxZ = Math.min(volume.getSizeZ() - 1, Math.max(z1, z2));

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Box Fill");
        long seed = random.nextLong();
        List<int[]> placedCoords = new java.util.ArrayList<>();
        net.minecraft.class_2680 lastState = null;
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (hollow) {
                        // Hollow keeps cells on any of the six boundary planes, so a 3x3x3 box
                        // keeps 26 cells and skips only the center.
                        boolean isEdge = (x == minX || x == maxX) || (y == minY || y == maxY) || (z == minZ || z == maxZ);
                        if (!isEdge) continue;
                    }
                    net.minecraft.class_2680 old = volume.getBlock(x, y, z);
                    // With the mask on, only existing blocks are repainted.
                    if (maskExistingOnly && old.method_26215()) continue;
                    // The box bounds and one seed feed pickColor, so gradients run across the
                    // whole box.
                    net.minecraft.class_2680 fillState = pickColor(state, palette, x, y, z, minX, minY, minZ, maxX, maxY, maxZ, seed);
                    volume.setBlock(x, y, z, fillState);
                    action.addDelta(x, y, z, old, fillState);
                    placedCoords.add(new int[]{x, y, z});
                    lastState = fillState;
                }
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(placedCoords);
            StudioSoundEngine.playPlace(lastState, action.deltas.size() > 1);
        }
    }

    /**
     * Draws a voxel line between two points with a 3D Bresenham walk and records it as one action.
     */
    public void executeLine(int x1, int y1, int z1, int x2, int y2, int z2, net.minecraft.class_2680 state, List<net.minecraft.class_2680> palette, VoxelVolume volume, HistoryManager history) {
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Line Draw");
        
        // Bounds are not clipped here; they only give pickColor its gradient range, and
        // applyLineVoxel drops cells outside the volume.
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);
        
        long seed = random.nextLong();
        // The axis with the largest delta steps on every iteration, and the error terms p1 and p2
        // decide when the other two axes step.
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int dz = Math.abs(z2 - z1);
        // Axes with equal coordinates get -1; their delta is 0, so they never step.
        int xs = x2 > x1 ? 1 : -1;
        int ys = y2 > y1 ? 1 : -1;
        int zs = z2 > z1 ? 1 : -1;

        int curX = x1;
        int curY = y1;
        int curZ = z1;

        // Example from (0,0,0) to (4,2,0): X drives, p1 starts at 0, and the walk writes (0,0,0),
        // (1,1,0), (2,1,0), (3,2,0) before the end cell.
        if (dx >= dy && dx >= dz) {
            int p1 = 2 * dy - dx;
            int p2 = 2 * dz - dx;
            // The loop stops before the end cell, which the call after the branches writes, so a
            // zero-length line still writes one cell.
            while (curX != x2) {
                applyLineVoxel(curX, curY, curZ, state, palette, volume, action, minX, minY, minZ, maxX, maxY, maxZ, seed);
                curX += xs;
                if (p1 >= 0) {
                    curY += ys;
                    p1 -= 2 * dx;
                }
                if (p2 >= 0) {
                    curZ += zs;
                    p2 -= 2 * dx;
                }
                p1 += 2 * dy;
                p2 += 2 * dz;
            }
        } else if (dy >= dx && dy >= dz) {
            int p1 = 2 * dx - dy;
            int p2 = 2 * dz - dy;
            while (curY != y2) {
                applyLineVoxel(curX, curY, curZ, state, palette, volume, action, minX, minY, minZ, maxX, maxY, maxZ, seed);
                curY += ys;
                if (p1 >= 0) {
                    curX += xs;
                    p1 -= 2 * dy;
                }
                if (p2 >= 0) {
                    curZ += zs;
                    p2 -= 2 * dy;
                }
                p1 += 2 * dx;
                p2 += 2 * dz;
            }
        } else {
            int p1 = 2 * dy - dz;
            int p2 = 2 * dx - dz;
            while (curZ != z2) {
                applyLineVoxel(curX, curY, curZ, state, palette, volume, action, minX, minY, minZ, maxX, maxY, maxZ, seed);
                curZ += zs;
                if (p1 >= 0) {
                    curY += ys;
                    p1 -= 2 * dz;
                }
                if (p2 >= 0) {
                    curX += xs;
                    p2 -= 2 * dz;
                }
                p1 += 2 * dy;
                p2 += 2 * dx;
            }
        }
        // Writes the end cell on its own, because every branch's loop stops just before it.
        applyLineVoxel(x2, y2, z2, state, palette, volume, action, minX, minY, minZ, maxX, maxY, maxZ, seed);
        
        if (!action.isEmpty()) {
            history.pushAction(action);
            // Coordinates come from the recorded deltas, so cells dropped by the mask or the
            // volume edge are not animated.
            java.util.List<int[]> coords = new java.util.ArrayList<>(action.deltas.size());
            for (HistoryManager.VoxelDelta d : action.deltas) coords.add(new int[]{d.x, d.y, d.z});
            PlacementAnimator.recordBatch(coords);
            // The sound uses the first recorded delta's new state.
            StudioSoundEngine.playPlace(action.deltas.get(0).newState, action.deltas.size() > 1);
        }
    }


    /**
     * Writes one line cell unless it lies outside the volume or the mask skips an empty cell.
     */
    private void applyLineVoxel(int x, int y, int z, net.minecraft.class_2680 state, List<net.minecraft.class_2680> palette,
                                VoxelVolume volume, HistoryManager.VoxelAction action,
                                int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long seed) {
        if (!volume.isInside(x, y, z)) return;
        net.minecraft.class_2680 old = volume.getBlock(x, y, z);
        if (maskExistingOnly && old.method_26215()) return;
        net.minecraft.class_2680 fillState = pickColor(state, palette, x, y, z, minX, minY, minZ, maxX, maxY, maxZ, seed);
        volume.setBlock(x, y, z, fillState);
        action.addDelta(x, y, z, old, fillState);
    }

    /**
     * Repaints the connected exposed face region under the cursor as one action.
     */
    public void executeSurfaceBrush(int startX, int startY, int startZ, net.minecraft.class_2350 face, class_2680 activeState, List<class_2680> activePalette, VoxelVolume volume, HistoryManager history) {
        List<int[]> surfaceVoxels = findSurfaceVoxels(startX, startY, startZ, face, volume);
        if (surfaceVoxels.isEmpty()) return;

        // Compute bounds for consistent palette/gradient color selection
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        // Bounds of the region give the gradient its range; on a flat top face spanY is 0, so
        // pickColor runs the gradient along the longer of X and Z.
        for (int[] pos : surfaceVoxels) {
            minX = Math.min(minX, pos[0]); maxX = Math.max(maxX, pos[0]);
            minY = Math.min(minY, pos[1]); maxY = Math.max(maxY, pos[1]);
            minZ = Math.min(minZ, pos[2]); maxZ = Math.max(maxZ, pos[2]);
        }

        // One seed per stroke keeps NATURAL cells consistent across the region.
        long seed = random.nextLong();

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Surface Paint");
        class_2680 lastBlock = null;
        for (int[] pos : surfaceVoxels) {
            int vx = pos[0], vy = pos[1], vz = pos[2];
            // No mask or exposure check here: every cell the face search returned is repainted.
            class_2680 old = volume.getBlock(vx, vy, vz);
            class_2680 newBlock = pickColor(activeState, activePalette, vx, vy, vz, minX, minY, minZ, maxX, maxY, maxZ, seed);

            volume.setBlock(vx, vy, vz, newBlock);
            action.addDelta(vx, vy, vz, old, newBlock);
            lastBlock = newBlock;
        }

        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(surfaceVoxels);
            StudioSoundEngine.playPaint(lastBlock, true);
        }
    }

    /**
     * Breadth-first flood fill in the face's plane through cells holding the same state object as
     * the start cell (compared by reference), whose neighbour one step along the normal is empty
     * or outside the volume. Returns an empty list for a null volume, an outside start or an empty
     * start.
     */
    public List<int[]> findSurfaceVoxels(int startX, int startY, int startZ, net.minecraft.class_2350 face, VoxelVolume volume) {
        List<int[]> result = new java.util.ArrayList<>();
        if (volume == null || !volume.isInside(startX, startY, startZ)) return result;
        net.minecraft.class_2680 originState = volume.getBlock(startX, startY, startZ);
        if (originState.method_26215()) return result;
        int dx = face.method_10148(), dy = face.method_10164(), dz = face.method_10165();
        java.util.Set<Long> visited = new java.util.HashSet<>();
        java.util.Queue<int[]> queue = new java.util.ArrayDeque<>();
        queue.add(new int[]{startX, startY, startZ});
        visited.add(pack(startX, startY, startZ));
        // The start cell joins the result without the exposure test.
        result.add(new int[]{startX, startY, startZ});

        // Directions to surface-expand within the face plane per face orientation
        int[][] dirs;
        // The two compared faces expand in X and Z, the next two in X and Y, and the remaining
        // faces in Y and Z.
        if (face == net.minecraft.class_2350.field_11036 || face == net.minecraft.class_2350.field_11033) {
            // Horizontal face (UP/DOWN): expand in X and Z
            dirs = new int[][] { {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1} };
        } else if (face == net.minecraft.class_2350.field_11043 || face == net.minecraft.class_2350.field_11035) {
            // Vertical face (NORTH/SOUTH): expand in X and Y
            dirs = new int[][] { {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0} };
        } else {
            // Lateral face (EAST/WEST): expand in Y and Z
            dirs = new int[][] { {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1} };
        }

        while (!queue.isEmpty()) {
            int[] cur = queue.poll();
            for (int[] d : dirs) {
                int nx = cur[0] + d[0], ny = cur[1] + d[1], nz = cur[2] + d[2];
                long key = pack(nx, ny, nz);
                // Only accepted cells are marked visited, so a rejected cell may be tested again
                // from another neighbour, while the result never holds a cell twice.
                if (visited.contains(key)) continue;
                if (!volume.isInside(nx, ny, nz)) continue;
                // Reference comparison, so a neighbour holding any other state ends the region
                // there.
                if (volume.getBlock(nx, ny, nz) != originState) continue;
                // The neighbour only belongs to the surface if its cell in the +normal direction is open
                int ox = nx + dx, oy = ny + dy, oz = nz + dz;
                // A cell belongs to the face only if the cell in front of it on the clicked side
                // is open.
                boolean exposed = !volume.isInside(ox, oy, oz) || volume.getBlock(ox, oy, oz).method_26215();
                if (!exposed) continue;
                visited.add(key);
                queue.add(new int[]{nx, ny, nz});
                result.add(new int[]{nx, ny, nz});
            }
        }
        return result;
    }

    /** Convenience overload for single-block calls where gradient bounds isn't known. */
    public net.minecraft.class_2680 pickColor(net.minecraft.class_2680 activeState,
                                               List<net.minecraft.class_2680> palette, int x, int y, int z, int sizeY) {
        // This overload builds synthetic bounds: X and Z span 0, and Y spans 0..max(1, sizeY - 1).
        // Callers pass volume.getSizeY() as sizeY, so a 64-high volume gives 0..63. GRADIENT then
        // runs over the full height: y = 63 gives progress 0 and y = 0 gives progress 1. The seed
        // is 0, so NATURAL uses a fixed cell layout for single clicks.
        return pickColor(activeState, palette, x, y, z, 0, 0, 0, 0, Math.max(1, sizeY - 1), 0, 0L);
    }

    /**
     * Returns the block for one cell given the palette, the color mode and the region bounds. Only
     * RANDOM and the GRADIENT jitter use the shared Random, so repeated calls at the same cell may
     * differ.
     */
    public net.minecraft.class_2680 pickColor(net.minecraft.class_2680 activeState,
                                               List<net.minecraft.class_2680> palette,
                                               int x, int y, int z,
                                               int minX, int minY, int minZ,
                                               int maxX, int maxY, int maxZ, long seed) {
        // Without a palette the active state is used, or the default state when that is null too.
        if (palette == null || palette.isEmpty()) {
            return activeState != null ? activeState : net.minecraft.class_2246.field_10340.method_9564();
        }
        // One-entry palettes and SINGLE mode return the active state, and the palette entry only
        // when the active state is null.
        if (palette.size() == 1 || brushColorMode == BrushColorMode.SINGLE) {
            return activeState != null ? activeState : palette.get(0);
        }

        switch (brushColorMode) {
            case RANDOM:
                // RANDOM ignores position, bounds and seed; it draws each cell from the shared
                // Random.
                return getRandomWeightedBlock(palette);
            case GRADIENT: {
                List<net.minecraft.class_2680> sorted = getSortedGradientPalette(palette);
                // Spans are 0 on flat axes, for example a one-layer region has spanY 0.
                int spanX = Math.max(0, maxX - minX);
                int spanY = Math.max(0, maxY - minY);
                int spanZ = Math.max(0, maxZ - minZ);
                float progress;
                // Y drives when it has extent and is at least as long as X or Z. Progress is 1 at
                // the bottom and 0 at the top, so bounds y 0..4 give 0.75 at y 1.
                if (spanY > 0 && (spanY >= spanX || spanY >= spanZ)) {
                    progress = 1.0f - ((float) (y - minY) / spanY);
                } else if (spanX >= spanZ && spanX > 0) {
                    // Otherwise the longer horizontal axis drives, with X winning ties, for
                    // example x 3 in bounds 0..6 gives 0.5.
                    progress = (float) (x - minX) / spanX;
                } else if (spanZ > 0) {
                    // Only Z has extent here.
                    progress = (float) (z - minZ) / spanZ;
                } else {
                    // A single cell has no direction, so the middle of the sorted palette is used.
                    progress = 0.5f;
                }
                // Jitter of up to plus or minus 0.06 from the shared Random softens the bands
                // between palette entries.
                float jitter = (random.nextFloat() - 0.5f) * 0.12f;
                // Clamped to 0..0.999 before the cumulative lookup.
                float val = Math.max(0.0f, Math.min(0.999f, progress + jitter));
                return getWeightedGradientBlock(sorted, val);
            }
            case NATURAL:
                // NATURAL depends only on position and seed, not on the region bounds.
                return get3DWorleyBlock(palette, x, y, z, seed);
            default:
                return activeState;
        }
    }

    /**
     * Cumulative weighted selection for gradients.
     */
    private net.minecraft.class_2680 getWeightedGradientBlock(List<net.minecraft.class_2680> sorted, float val) {
        // Walks the sorted palette through cumulative weight fractions and returns the entry whose
        // range holds val.
        if (sorted.isEmpty()) return net.minecraft.class_2246.field_10340.method_9564();
        if (sorted.size() == 1) return sorted.get(0);
        
        // Weights come from WorldEditExporter.getWeight for each block.
        int totalWeight = 0;
        for (net.minecraft.class_2680 bs : sorted) {
            totalWeight += WorldEditExporter.getWeight(bs.method_26204());
        }
        // A non-positive total falls back to the entry count.
        if (totalWeight <= 0) totalWeight = sorted.size();
        
        float running = 0;
        // Example with weights 1, 1 and 2 (total 4): the ranges end at 0.25, 0.5 and 1.0, so val
        // 0.4 picks the second entry.
        for (int i = 0; i < sorted.size(); i++) {
            float fraction = (float) WorldEditExporter.getWeight(sorted.get(i).method_26204()) / totalWeight;
            running += fraction;
            // The last entry also catches float rounding in the running sum.
            if (val <= running || i == sorted.size() - 1) {
                return sorted.get(i);
            }
        }
        return sorted.get(sorted.size() - 1);
    }

    /**
     * Cellular texture: every block takes the palette pick belonging to the nearest pseudo-random
     * feature point, so neighbouring blocks form patches of one block.
     */
    private net.minecraft.class_2680 get3DWorleyBlock(List<net.minecraft.class_2680> palette, int x, int y, int z, long seed) {
        if (palette == null || palette.isEmpty()) return net.minecraft.class_2246.field_10340.method_9564();
        if (palette.size() == 1) return palette.get(0);
        
        // Cells of 2.5 blocks, so block x 6 lies in cell floor(6 / 2.5) = 2.
        final float CELL_SIZE = 2.5f;
        int cx = (int) Math.floor(x / CELL_SIZE);
        int cy = (int) Math.floor(y / CELL_SIZE);
        int cz = (int) Math.floor(z / CELL_SIZE);
        
        // Tracks the nearest feature point; closestBlock is replaced each time a nearer one is
        // found.
        float minDistSq = Float.MAX_VALUE;
        net.minecraft.class_2680 closestBlock = palette.get(0);
        
        // Check current cell and 26 neighboring cells
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                for (int dk = -1; dk <= 1; dk++) {
                    int ni = cx + di;
                    int nj = cy + dj;
                    int nk = cz + dk;
                    
                    // Bits 0-15, 16-31 and 32-47 of the hash place the cell's feature point inside
                    // the cell on X, Y and Z, each scaled to 0..1.
                    long h = hashCell(ni, nj, nk, seed);
                    float fx = (ni + (h & 0xFFFFL) / 65535.0f) * CELL_SIZE;
                    float fy = (nj + ((h >> 16) & 0xFFFFL) / 65535.0f) * CELL_SIZE;
                    float fz = (nk + ((h >> 32) & 0xFFFFL) / 65535.0f) * CELL_SIZE;
                    
                    // Distances are measured from the block's center.
                    float dx = (x + 0.5f) - fx;
                    float dy = (y + 0.5f) - fy;
                    float dz = (z + 0.5f) - fz;
                    float distSq = dx*dx + dy*dy + dz*dz;
                    
                    if (distSq < minDistSq) {
                        minDistSq = distSq;
                        // The top bits choose the palette entry: the value is reduced to 0..9999
                        // and turned into a ratio in 0..0.9999 for pickWeightedPaletteBlock.
                        int r = (int) (Math.abs(h >> 48) % 10000);
                        closestBlock = pickWeightedPaletteBlock(palette, (r / 10000.0f));
                    }
                }
            }
        }
        return closestBlock;
    }

    /**
     * Mixes cell coordinates and seed into 64 bits through a fixed sequence of shifts, xors and
     * multiplies, so the same inputs always give the same hash.
     */
    private static long hashCell(int x, int y, int z, long seed) {
        // Java precedence groups this as (seed + x * 73856093) ^ (y * 19349663) ^ (z * 83492791),
        // because + binds tighter than ^.
        long h = seed + (long)x * 73856093L ^ (long)y * 19349663L ^ (long)z * 83492791L;
        // The unsigned shift folds high bits down without sign extension.
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= (h >>> 33);
        return h;
    }

    /**
     * Weighted selection for palette-based procedural choices.
     */
    private net.minecraft.class_2680 pickWeightedPaletteBlock(List<net.minecraft.class_2680> palette, float ratio) {
        // Maps a ratio to a palette entry by walking cumulative weights. Example with weights 3
        // and 1 and ratio 0.8: the target 3.2 drops to 0.2 after the first entry and to -0.8 after
        // the second, which is returned. Ratio 0 picks the first entry.
        int totalWeight = 0;
        for (net.minecraft.class_2680 bs : palette) {
            totalWeight += WorldEditExporter.getWeight(bs.method_26204());
        }
        // A non-positive total falls back to the entry count.
        if (totalWeight <= 0) totalWeight = palette.size();
        
        float target = ratio * totalWeight;
        for (net.minecraft.class_2680 bs : palette) {
            target -= WorldEditExporter.getWeight(bs.method_26204());
            if (target <= 0) {
                return bs;
            }
        }
        // The first entry is returned if the target never drops to 0.
        return palette.get(0);
    }

    /**
     * Returns the palette blocks sorted by brightness (Value in HSV), caching the result
     * until the palette contents change.
     */
    private java.util.List<net.minecraft.class_2680> getSortedGradientPalette(List<net.minecraft.class_2680> palette) {
        // A hit needs equal contents, not the same list object, so a rebuilt palette with the same
        // states reuses the order.
        if (cachedGradientInput != null && cachedGradientSorted != null && cachedGradientInput.equals(palette)) {
            return cachedGradientSorted;
        }
        List<net.minecraft.class_2680> sorted = new java.util.ArrayList<>(palette);
        // Ascending HSB brightness, so low gradient values pick darker entries and high values
        // brighter ones. Blocks without a cached color compare as equal to anything.
        sorted.sort((s1, s2) -> {
            Color c1 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(s1.method_26204());
            Color c2 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(s2.method_26204());
            if (c1 != null && c2 != null) {
                float[] hsb1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
                float[] hsb2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);
                return Float.compare(hsb1[2], hsb2[2]);
            }
            return 0;
        });
        // Stores a copy, so later changes to the caller's list fail the equals check instead of
        // matching themselves.
        cachedGradientInput = new java.util.ArrayList<>(palette);
        cachedGradientSorted = sorted;
        return sorted;
    }

    /**
     * Grows the region of the clicked block's state connected across the face plane by one layer
     * along the face normal, filled with state, or with the clicked block when state is null.
     * Returns without changes when the clicked block is empty.
     */
    public void executeExtrude(int startX, int startY, int startZ, net.minecraft.class_2350 face, net.minecraft.class_2680 state, VoxelVolume volume, HistoryManager history) {
        net.minecraft.class_2680 originState = volume.getBlock(startX, startY, startZ);
        if (originState.method_26215()) return;

        Set<Long> planeVoxels = new HashSet<>();
        Queue<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{startX, startY, startZ});
        planeVoxels.add(pack(startX, startY, startZ));
        int stepX = face.method_10148(), stepY = face.method_10164(), stepZ = face.method_10165();
        
        while (!queue.isEmpty()) {
            int[] pt = queue.poll();
            int cx = pt[0], cy = pt[1], cz = pt[2];
            // Neighbours come from every direction except face and face.method_10153(); unlike
            // findSurfaceVoxels, the cells need not be open in front.
            for (net.minecraft.class_2350 dir : net.minecraft.class_2350.values()) {
                if (dir == face || dir == face.method_10153()) continue;
                int nx = cx + dir.method_10148(), ny = cy + dir.method_10164(), nz = cz + dir.method_10165();
                if (volume.isInside(nx, ny, nz) && volume.getBlock(nx, ny, nz) == originState) {
                    long key = pack(nx, ny, nz);
                    // Set.add returns false for keys already seen, so each cell is queued once.
                    if (planeVoxels.add(key)) queue.add(new int[]{nx, ny, nz});
                }
            }
        }

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Extrude Face");
        List<int[]> extruded = new java.util.ArrayList<>();
        net.minecraft.class_2680 placeState = state != null ? state : originState;
        for (long key : planeVoxels) {
            // Keys are unpacked through VoxelPos, the same packing used to build them.
            int[] pos = unpack(key);
            int targetX = pos[0] + stepX, targetY = pos[1] + stepY, targetZ = pos[2] + stepZ;
            // Target cells are overwritten whatever they hold; cells past the volume edge are
            // skipped.
            if (volume.isInside(targetX, targetY, targetZ)) {
                net.minecraft.class_2680 old = volume.getBlock(targetX, targetY, targetZ);
                volume.setBlock(targetX, targetY, targetZ, placeState);
                action.addDelta(targetX, targetY, targetZ, old, placeState);
                extruded.add(new int[]{targetX, targetY, targetZ});
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(extruded);
            StudioSoundEngine.playPlace(placeState, true);
        }
    }



    /**
     * Repaints exposed, non-empty blocks in the cube around the hit with palette colors, as one
     * action.
     */
    public void executeSpray(int cx, int cy, int cz, int radius, List<net.minecraft.class_2680> palette, VoxelVolume volume, HistoryManager history) {
        // An empty or null palette makes the spray do nothing.
        if (palette == null || palette.isEmpty()) return;

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Palette Spray");
        // The cube is clipped to the volume, and the clipped bounds give GRADIENT its range.
        int minX = Math.max(0, cx - radius);
        int maxX = Math.min(volume.getSizeX() - 1, cx + radius);
        int minY = Math.max(0, cy - radius);
        int maxY = Math.min(volume.getSizeY() - 1, cy + radius);
        int minZ = Math.max(0, cz - radius);
        int maxZ = Math.min(volume.getSizeZ() - 1, cz + radius);

        long seed = random.nextLong();
        List<int[]> sprayed = new java.util.ArrayList<>();
        net.minecraft.class_2680 lastState = null;
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (!volume.isInside(x, y, z)) continue;
                    net.minecraft.class_2680 current = volume.getBlock(x, y, z);
                    if (current.method_26215()) continue;
                    if (!isExposed(volume, x, y, z)) continue;
                    
                    // The cell's own state is passed as the active state, so SINGLE mode or a
                    // one-entry palette leave colors as they are.
                    net.minecraft.class_2680 newState = pickColor(current, palette, x, y, z, minX, minY, minZ, maxX, maxY, maxZ, seed);
                    volume.setBlock(x, y, z, newState);
                    action.addDelta(x, y, z, current, newState);
                    sprayed.add(new int[]{x, y, z});
                    lastState = newState;
                }
            }
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(sprayed);
            StudioSoundEngine.playPaint(lastState, true);
        }
    }


    /**
     * Draws a palette entry at random in proportion to its weight. Example with weights 3 and 1: r
     * lies in 0..3, so r = 3 falls through the first entry and the second entry is picked with
     * chance 1 in 4.
     */
    public net.minecraft.class_2680 getRandomWeightedBlock(List<net.minecraft.class_2680> palette) {
        if (palette == null || palette.isEmpty()) return net.minecraft.class_2246.field_10340.method_9564();
        if (palette.size() == 1) return palette.get(0);

        int totalWeight = 0;
        for (net.minecraft.class_2680 bs : palette) {
            totalWeight += WorldEditExporter.getWeight(bs.method_26204());
        }
        // A non-positive total falls back to the entry count.
        if (totalWeight <= 0) totalWeight = palette.size();

        int r = random.nextInt(totalWeight);
        for (net.minecraft.class_2680 bs : palette) {
            r -= WorldEditExporter.getWeight(bs.method_26204());
            if (r < 0) return bs;
        }
        // The first entry is returned if the loop never goes below 0.
        return palette.get(0);
    }

    // --- Execution Preview Logic ---

    /**
     * Generates a list of voxel coordinates [x, y, z] representing exactly where the world
     * changes will occur (used for the translucent 3D ghost preview). The result is cached
     * and reused until any input that affects it changes.
     */
    public List<int[]> getPreviewVoxels(VoxelHitResult hit, VoxelVolume volume) {
        // Builds the list of cells the next click would change for the active tool, mirroring each
        // click path's targeting and filters.
        if (volume == null) return Collections.emptyList();
        boolean hasHit = hit != null && hit.isHit();
        // With no hit and no gesture in progress there is nothing to preview.
        if (!hasHit && !hasActiveStagePreview()) return Collections.emptyList();

        // Fast-path: reuse the previous preview if every input that could affect the output is unchanged.
        // The cache check compares scalar fields plus the volume's modification count.
        VoxelHitResult.HitType checkHit = hasHit ? hit.type : null;
        // With no hit every coordinate is fingerprinted as -1, so moving from one miss to another
        // keeps the cache.
        int checkHx = hasHit ? hit.hitX : -1, checkHy = hasHit ? hit.hitY : -1, checkHz = hasHit ? hit.hitZ : -1;
        int checkPx = hasHit ? hit.placeX : -1, checkPy = hasHit ? hit.placeY : -1, checkPz = hasHit ? hit.placeZ : -1;
        net.minecraft.class_2350 checkFace = hasHit ? hit.hitFace : null;
        // brushColorMode and the palette are not in the key because the list holds coordinates
        // only; PRIMITIVE is also absent from the switch below.
        if (cachedPreviewVolume == volume
                && cachedPreviewModCount == volume.getModCount()
                && cachedPreviewTool == activeTool
                && cachedPreviewScope == brushScope
                && cachedPreviewSprayMode == sprayMode
                && cachedPreviewBoxStage == boxStage
                && cachedPreviewBoxIsSpray == boxStageIsSpray
                && cachedPreviewSecondX == secondPointX
                && cachedPreviewSecondZ == secondPointZ
                && cachedPreviewExtrudeY == extrudeTargetY
                && cachedPreviewShiftHollow == shiftHollowPreview
                && cachedPreviewPushPullActive == pushPullActive
                && cachedPreviewPushPullDepth == pushPullDepth
                && cachedPreviewHollow == boxHollow
                && cachedPreviewMask == maskExistingOnly
                && cachedPreviewRadius == getActiveRadius()
                && cachedPreviewHasFirst == hasFirstPoint
                && cachedPreviewFirstX == firstPointX
                && cachedPreviewFirstY == firstPointY
                && cachedPreviewFirstZ == firstPointZ
                && cachedPreviewHeightOffset == boxHeightOffset
                && cachedHitType == checkHit
                && cachedHitX == checkHx && cachedHitY == checkHy && cachedHitZ == checkHz
                && cachedPlaceX == checkPx && cachedPlaceY == checkPy && cachedPlaceZ == checkPz
                && Objects.equals(cachedHitFace, checkFace)) {
            return cachedPreviewList;
        }

        List<int[]> list = new java.util.ArrayList<>();
        switch (activeTool) {
            case PENCIL: {
                if (hasHit) {
                    // Mirrors the pencil's click targeting, including the mask.
                    int px = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                    int py = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                    int pz = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                    // With the mask on, an empty target shows nothing, matching the click that
                    // would be refused.
                    if (volume.isInside(px, py, pz) && !(maskExistingOnly && volume.getBlock(px, py, pz).method_26215())) {
                        list.add(new int[]{px, py, pz});
                    }
                }
                break;
            }
            case BRUSH: {
                if (hasHit && hit.type == VoxelHitResult.HitType.VOXEL) {
                    if (brushScope == BrushScope.SURFACE) {
                        list.addAll(findSurfaceVoxels(hit.hitX, hit.hitY, hit.hitZ, hit.hitFace, volume));
                    } else if (brushRadius <= 0) {
                        list.add(new int[]{hit.hitX, hit.hitY, hit.hitZ});
                    } else {
                        // Preview loops run unclipped and filter with isInside, which yields the
                        // same cells as executeRadiusBrush clipping its bounds first.
                        for (int y = hit.hitY - brushRadius; y <= hit.hitY + brushRadius; y++) {
                            for (int z = hit.hitZ - brushRadius; z <= hit.hitZ + brushRadius; z++) {
                                for (int x = hit.hitX - brushRadius; x <= hit.hitX + brushRadius; x++) {
                                    if (volume.isInside(x, y, z) && !volume.getBlock(x, y, z).method_26215() && isExposed(volume, x, y, z)) {
                                        list.add(new int[]{x, y, z});
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case ERASER: {
                if (hasHit && hit.type == VoxelHitResult.HitType.VOXEL) {
                    if (brushRadius <= 0) {
                        list.add(new int[]{hit.hitX, hit.hitY, hit.hitZ});
                    } else {
                        for (int y = hit.hitY - brushRadius; y <= hit.hitY + brushRadius; y++) {
                            for (int z = hit.hitZ - brushRadius; z <= hit.hitZ + brushRadius; z++) {
                                for (int x = hit.hitX - brushRadius; x <= hit.hitX + brushRadius; x++) {
                                    // The eraser preview lists every non-empty cell in the cube,
                                    // hidden ones included, as the erase does.
                                    if (volume.isInside(x, y, z) && !volume.getBlock(x, y, z).method_26215()) {
                                        list.add(new int[]{x, y, z});
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case BOX_FILL: {
                // Idle BOX_FILL shows only the cell its first click would anchor on.
                if (boxStage == BoxStage.IDLE) {
                    if (hasHit) {
                        int bx = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                        int by = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                        int bz = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                        if (volume.isInside(bx, by, bz) && !(maskExistingOnly && volume.getBlock(bx, by, bz).method_26215())) {
                            list.add(new int[]{bx, by, bz});
                        }
                    }
                } else {
                    int[] b = getActiveBoxBounds(volume);
                    if (b != null) {
                        // Uses the effective hollow, so holding Shift flips the ghost before the
                        // commit click does.
                        boolean hollow = isEffectiveHollow();
                        for (int y = b[1]; y <= b[4]; y++) {
                            for (int z = b[2]; z <= b[5]; z++) {
                                for (int x = b[0]; x <= b[3]; x++) {
                                    boolean isEdge = (x == b[0] || x == b[3]) || (y == b[1] || y == b[4]) || (z == b[2] || z == b[5]);
                                    if (!hollow || isEdge) {
                                        // The mask skips empty cells as executeBoxFill does.
                                        if (maskExistingOnly && volume.getBlock(x, y, z).method_26215()) continue;
                                        list.add(new int[]{x, y, z});
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case LINE: {
                if (hasHit) {
                    // Repeats executeLine's Bresenham walk so the ghost shows the same cells; the
                    // error-term updates here must stay in step with executeLine.
                    int baseX = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitX : hit.placeX;
                    int baseY = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitY : hit.placeY;
                    int baseZ = (maskExistingOnly && hit.type == VoxelHitResult.HitType.VOXEL) ? hit.hitZ : hit.placeZ;
                    int targetX = baseX;
                    int targetY = baseY + boxHeightOffset;
                    int targetZ = baseZ;
                    if (!hasFirstPoint) {
                        if (volume.isInside(targetX, targetY, targetZ) && !(maskExistingOnly && volume.getBlock(targetX, targetY, targetZ).method_26215())) {
                            list.add(new int[]{targetX, targetY, targetZ});
                        }
                    } else {
                        // The walk runs from the stored start to the hovered end, with the height
                        // offset already applied to the end.
                        int x1 = firstPointX, y1 = firstPointY, z1 = firstPointZ;
                        int x2 = targetX, y2 = targetY, z2 = targetZ;
                        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1), dz = Math.abs(z2 - z1);
                        int xs = x2 > x1 ? 1 : -1, ys = y2 > y1 ? 1 : -1, zs = z2 > z1 ? 1 : -1;
                        int curX = x1, curY = y1, curZ = z1;
                        if (dx >= dy && dx >= dz) {
                            int p1 = 2 * dy - dx, p2 = 2 * dz - dx;
                            while (curX != x2) {
                                if (volume.isInside(curX, curY, curZ) && !(maskExistingOnly && volume.getBlock(curX, curY, curZ).method_26215())) list.add(new int[]{curX, curY, curZ});
                                curX += xs;
                                if (p1 >= 0) { curY += ys; p1 -= 2 * dx; }
                                if (p2 >= 0) { curZ += zs; p2 -= 2 * dx; }
                                p1 += 2 * dy; p2 += 2 * dz;
                            }
                        } else if (dy >= dx && dy >= dz) {
                            int p1 = 2 * dx - dy, p2 = 2 * dz - dy;
                            while (curY != y2) {
                                if (volume.isInside(curX, curY, curZ) && !(maskExistingOnly && volume.getBlock(curX, curY, curZ).method_26215())) list.add(new int[]{curX, curY, curZ});
                                curY += ys;
                                if (p1 >= 0) { curX += xs; p1 -= 2 * dy; }
                                if (p2 >= 0) { curZ += zs; p2 -= 2 * dy; }
                                p1 += 2 * dx; p2 += 2 * dz;
                            }
                        } else {
                            int p1 = 2 * dy - dz, p2 = 2 * dx - dz;
                            while (curZ != z2) {
                                if (volume.isInside(curX, curY, curZ) && !(maskExistingOnly && volume.getBlock(curX, curY, curZ).method_26215())) list.add(new int[]{curX, curY, curZ});
                                curZ += zs;
                                if (p1 >= 0) { curY += ys; p1 -= 2 * dz; }
                                if (p2 >= 0) { curX += xs; p2 -= 2 * dz; }
                                p1 += 2 * dy; p2 += 2 * dx;
                            }
                        }
                        // The end cell is added on its own, as in executeLine.
                        if (volume.isInside(x2, y2, z2) && !(maskExistingOnly && volume.getBlock(x2, y2, z2).method_26215())) list.add(new int[]{x2, y2, z2});
                    }
                }
                break;
            }
            case EXTRUDE: {
                // PUSH/PULL preview: list shows ONLY what the cursor's current drift will change on commit.
                // Depth > 0 → growing outward from the face. Depth < 0 → carving INTO the volume.
                if (pushPullActive && !pushPullBaseVoxels.isEmpty()) {
                    // The session preview walks the frozen footprint, not the hovered face.
                    int dx = pushPullFace.method_10148(), dy = pushPullFace.method_10164(), dz = pushPullFace.method_10165();
                    if (pushPullDepth > 0) {
                        for (int d = 1; d <= pushPullDepth; d++) {
                            for (int[] base : pushPullBaseVoxels) {
                                int tx = base[0] + dx * d;
                                int ty = base[1] + dy * d;
                                int tz = base[2] + dz * d;
                                // Extension cells are listed even when occupied, because the
                                // commit overwrites them.
                                if (volume.isInside(tx, ty, tz)) list.add(new int[]{tx, ty, tz});
                            }
                        }
                    } else if (pushPullDepth < 0) {
                        int carve = -pushPullDepth;
                        for (int d = 0; d < carve; d++) {
                            for (int[] base : pushPullBaseVoxels) {
                                int tx = base[0] - dx * d;
                                int ty = base[1] - dy * d;
                                int tz = base[2] - dz * d;
                                // Carve cells are listed only when non-empty, matching the commit,
                                // which skips empty cells.
                                if (volume.isInside(tx, ty, tz) && !volume.getBlock(tx, ty, tz).method_26215()) list.add(new int[]{tx, ty, tz});
                            }
                        }
                    }
                } else if (hasHit && hit.type == VoxelHitResult.HitType.VOXEL) {
                    // Before a session starts, the ghost shows one layer out from the hovered
                    // face, the depth a new session begins with.
                    List<int[]> surface = findSurfaceVoxels(hit.hitX, hit.hitY, hit.hitZ, hit.hitFace, volume);
                    int dx = hit.hitFace.method_10148(), dy = hit.hitFace.method_10164(), dz = hit.hitFace.method_10165();
                    for (int[] pos : surface) {
                        int tx = pos[0] + dx, ty = pos[1] + dy, tz = pos[2] + dz;
                        if (volume.isInside(tx, ty, tz)) list.add(new int[]{tx, ty, tz});
                    }
                }
                break;
            }
            case SPRAY: {
                // Lists exposed, non-empty blocks in the spray box, the cells executeBoxSpray
                // would repaint.
                if (boxStage != BoxStage.IDLE && boxStageIsSpray) {
                    int[] b = getActiveBoxBounds(volume);
                    if (b != null) {
                        for (int y = b[1]; y <= b[4]; y++) {
                            for (int z = b[2]; z <= b[5]; z++) {
                                for (int x = b[0]; x <= b[3]; x++) {
                                    if (volume.getBlock(x, y, z).method_26215() || !isExposed(volume, x, y, z)) continue;
                                    list.add(new int[]{x, y, z});
                                }
                            }
                        }
                    }
                } else if (sprayMode == SprayMode.BOX) {
                    // Idle box spray shows only its anchor cell.
                    if (hasHit) {
                        int bx = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitX : hit.placeX;
                        int by = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitY : hit.placeY;
                        int bz = hit.type == VoxelHitResult.HitType.VOXEL ? hit.hitZ : hit.placeZ;
                        if (volume.isInside(bx, by, bz)) {
                            list.add(new int[]{bx, by, bz});
                        }
                    }
                } else {
                    // Lists exposed, non-empty blocks in the cube around the hit, as executeSpray
                    // repaints them.
                    if (hasHit && hit.type == VoxelHitResult.HitType.VOXEL) {
                        int radius = sprayRadius;
                        for (int y = hit.hitY - radius; y <= hit.hitY + radius; y++) {
                            for (int z = hit.hitZ - radius; z <= hit.hitZ + radius; z++) {
                                for (int x = hit.hitX - radius; x <= hit.hitX + radius; x++) {
                                    if (volume.isInside(x, y, z) && !volume.getBlock(x, y, z).method_26215() && isExposed(volume, x, y, z)) {
                                        list.add(new int[]{x, y, z});
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                // PRIMITIVE falls here with an empty list; its ghost comes from
                // getPreviewPlacements.
                break;
        }
        // Populate the cache. Renderer can keep iterating this list as much as it wants — we never mutate it.
        cachedPreviewVolume = volume;
        cachedPreviewModCount = volume.getModCount();
        cachedPreviewTool = activeTool;
        cachedPreviewScope = brushScope;
        cachedPreviewSprayMode = sprayMode;
        cachedPreviewBoxStage = boxStage;
        cachedPreviewBoxIsSpray = boxStageIsSpray;
        cachedPreviewSecondX = secondPointX;
        cachedPreviewSecondZ = secondPointZ;
        cachedPreviewExtrudeY = extrudeTargetY;
        cachedPreviewShiftHollow = shiftHollowPreview;
        cachedPreviewPushPullActive = pushPullActive;
        cachedPreviewPushPullDepth = pushPullDepth;
        cachedPreviewHollow = boxHollow;
        cachedPreviewMask = maskExistingOnly;
        cachedPreviewRadius = getActiveRadius();
        cachedPreviewHasFirst = hasFirstPoint;
        cachedPreviewFirstX = firstPointX;
        cachedPreviewFirstY = firstPointY;
        cachedPreviewFirstZ = firstPointZ;
        cachedPreviewHeightOffset = boxHeightOffset;
        cachedHitType = checkHit;
        cachedHitX = checkHx; cachedHitY = checkHy; cachedHitZ = checkHz;
        cachedPlaceX = checkPx; cachedPlaceY = checkPy; cachedPlaceZ = checkPz;
        cachedHitFace = checkFace;
        cachedPreviewList = list;
        return list;
    }

    /**
     * Follows pickColor's cases, but every choice comes from hashCell(x, y, z, seed) instead of
     * the shared Random, so the same seed and bounds always give the same block. executePrimitive
     * and getPreviewPlacements both use it with primitiveGestureSeed.
     */
    private net.minecraft.class_2680 pickColorDeterministic(net.minecraft.class_2680 activeState,
                                                            java.util.List<net.minecraft.class_2680> palette,
                                                            int x, int y, int z,
                                                            int minX, int minY, int minZ,
                                                            int maxX, int maxY, int maxZ,
                                                            long seed) {
        // Without a palette the active state, or the default state, is used.
        if (palette == null || palette.isEmpty()) {
            return activeState != null ? activeState : net.minecraft.class_2246.field_10340.method_9564();
        }
        // One-entry palettes and SINGLE mode return the active state, or the palette entry when
        // the active state is null.
        if (palette.size() == 1 || brushColorMode == BrushColorMode.SINGLE) {
            return activeState != null ? activeState : palette.get(0);
        }
        switch (brushColorMode) {
            case RANDOM: {
                // Deterministic per-cell random — same as pickColor but uses pure hashCell instead of Random.
                long h = hashCell(x, y, z, seed);
                // Bits 16-31 give a ratio in 0..0.99998 for the weighted pick.
                float ratio = ((h >>> 16) & 0xFFFFL) / 65536.0F;
                return pickWeightedPaletteBlock(palette, ratio);
            }
            case GRADIENT: {
                java.util.List<net.minecraft.class_2680> sorted = getSortedGradientPalette(palette);
                int spanX = Math.max(0, maxX - minX), spanY = Math.max(0, maxY - minY), spanZ = Math.max(0, maxZ - minZ);
                float progress;
                // Y drives whenever it has extent, unlike pickColor: bounds 0..2 in Y and 0..9 in
                // X and Z follow Y here, while pickColor would follow X.
                if (spanY > 0) progress = 1.0f - ((float) (y - minY) / spanY);
                else if (spanX >= spanZ && spanX > 0) progress = (float) (x - minX) / spanX;
                else if (spanZ > 0) progress = (float) (z - minZ) / spanZ;
                else progress = 0.5f;
                // Per-cell deterministic jitter so the gradient has texture instead of perfect stripes.
                long h = hashCell(x, y, z, seed);
                // Bits 8-23 give a jitter of up to plus or minus 0.06, fixed per cell.
                float jitter = (((h >>> 8) & 0xFFFFL) / 65535.0F - 0.5F) * 0.12F;
                float val = Math.max(0.0f, Math.min(0.999f, progress + jitter));
                return getWeightedGradientBlock(sorted, val);
            }
            case NATURAL:
                return get3DWorleyBlock(palette, x, y, z, seed);
            default:
                // Falls back like the SINGLE case.
                return activeState != null ? activeState : palette.get(0);
        }
    }

    /**
     * Commits the active primitive over the box between the two corners, as one action labeled
     * with the primitive name.
     */
    public void executePrimitive(int x1, int y1, int z1, int x2, int y2, int z2,
                                  boolean hollow, net.minecraft.class_2680 activeState,
                                  java.util.List<net.minecraft.class_2680> activePalette,
                                  VoxelVolume volume, HistoryManager history) {
        if (volume == null) return;
        int minX = Math.max(0, Math.min(x1, x2));
        int maxX = Math.min(volume.getSizeX() - 1, Math.max(x1, x2));
        int minY = Math.max(0, Math.min(y1, y2));
        int maxY = Math.min(volume.getSizeY() - 1, Math.max(y1, y2));
        int minZ = Math.max(0, Math.min(z1, z2));
        int maxZ = Math.min(volume.getSizeZ() - 1, Math.max(z1, z2));
        // Reuses the gesture seed instead of drawing a new one, so with the same bounds and
        // options the result matches the last hologram.
        long seed = primitiveGestureSeed;
        // Bounds and seed are captured per commit, so every cell the generator asks about is
        // colored with the same gradient range.
        PrimitiveGenerator.BlockPicker picker = (vx, vy, vz) -> pickColorDeterministic(activeState, activePalette, vx, vy, vz, minX, minY, minZ, maxX, maxY, maxZ, seed);
        java.util.List<PrimitiveGenerator.VoxelPlacement> placements = PrimitiveGenerator.generate(
                primitiveType, minX, minY, minZ, maxX, maxY, maxZ,
                primitiveRidgeAlongX, primitiveSmoothStairs, hollow, picker, volume);
        // No placements means no history entry.
        if (placements.isEmpty()) return;

        // The label comes from primitiveType.getLabel().
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Primitive: " + primitiveType.getLabel());
        List<int[]> coords = new java.util.ArrayList<>(placements.size());
        net.minecraft.class_2680 lastPlaced = null;
        for (PrimitiveGenerator.VoxelPlacement vp : placements) {
            // Placements outside the volume are skipped.
            if (!volume.isInside(vp.x, vp.y, vp.z)) continue;
            net.minecraft.class_2680 old = volume.getBlock(vp.x, vp.y, vp.z);
            volume.setBlock(vp.x, vp.y, vp.z, vp.state);
            action.addDelta(vp.x, vp.y, vp.z, old, vp.state);
            coords.add(new int[]{vp.x, vp.y, vp.z});
            lastPlaced = vp.state;
        }
        if (!action.isEmpty()) {
            history.pushAction(action);
            PlacementAnimator.recordBatch(coords);
            StudioSoundEngine.playPlace(lastPlaced, coords.size() > 1);
        }
    }

    /** Returns a current snapshot of voxels the PRIMITIVE tool will commit; used by the renderer for hologram preview. */
    public java.util.List<PrimitiveGenerator.VoxelPlacement> getPreviewPlacements(VoxelHitResult hit, net.minecraft.class_2680 activeState, java.util.List<net.minecraft.class_2680> activePalette, VoxelVolume volume) {
        // Returns the blocks the PRIMITIVE tool would place, rebuilt through PrimitiveGenerator
        // only when an input changes.
        if (volume == null) return Collections.emptyList();
        // Other tools get an empty list; their ghosts come from getPreviewVoxels.
        if (activeTool != VoxelTool.PRIMITIVE) return Collections.emptyList();
        // Single-shot phantom: just the anchor voxel under the cursor.
        if (boxStage == BoxStage.IDLE) {
            // When idle, the ghost is a single block at the hit's place cell, as long as that cell
            // lies inside the volume.
            if (hit == null || !hit.isHit()) return Collections.emptyList();
            if (!volume.isInside(hit.placeX, hit.placeY, hit.placeZ)) return Collections.emptyList();
            // Uses the active state, or the default state when none is set.
            net.minecraft.class_2680 base = activeState != null ? activeState : net.minecraft.class_2246.field_10340.method_9564();
            return Collections.singletonList(new PrimitiveGenerator.VoxelPlacement(hit.placeX, hit.placeY, hit.placeZ, base));
        }
        int[] b = getActiveBoxBounds(volume);
        if (b == null) return Collections.emptyList();
        // Effective hollow includes a held Shift, so the hologram flips while Shift is down.
        boolean effHollow = isEffectivePrimitiveHollow();
        // Cache hit: return cached list when inputs that would change the result are unchanged.
        if (cachedPrimVolume == volume && cachedPrimModCount == volume.getModCount()
            && cachedPrimStage == boxStage
            && cachedPrimType == primitiveType
            && cachedPrimSmooth == primitiveSmoothStairs
            && cachedPrimHollow == effHollow
            && cachedPrimRidgeX == primitiveRidgeAlongX
            && cachedPrimColorMode == brushColorMode
            && cachedPrimSeed == primitiveGestureSeed
            && cachedPrimMinX == b[0] && cachedPrimMinY == b[1] && cachedPrimMinZ == b[2]
            && cachedPrimMaxX == b[3] && cachedPrimMaxY == b[4] && cachedPrimMaxZ == b[5]
            && java.util.Objects.equals(cachedPrimActiveState, activeState)
            && java.util.Objects.equals(cachedPrimPaletteSnapshot, activePalette)) {
            // Cache hit: the same list object is returned again, so callers must treat it as
            // read-only.
            return cachedPrimPlacements;
        }
        long seed = primitiveGestureSeed;
        int minX = b[0], minY = b[1], minZ = b[2], maxX = b[3], maxY = b[4], maxZ = b[5];
        // The same deterministic picker as executePrimitive, so hologram and commit agree for
        // equal bounds.
        PrimitiveGenerator.BlockPicker picker = (vx, vy, vz) -> pickColorDeterministic(activeState, activePalette, vx, vy, vz, minX, minY, minZ, maxX, maxY, maxZ, seed);
        java.util.List<PrimitiveGenerator.VoxelPlacement> placements = PrimitiveGenerator.generate(
                primitiveType, minX, minY, minZ, maxX, maxY, maxZ,
                primitiveRidgeAlongX, primitiveSmoothStairs, effHollow, picker, volume);
        // Update cache.
        cachedPrimVolume = volume;
        cachedPrimModCount = volume.getModCount();
        cachedPrimStage = boxStage;
        cachedPrimType = primitiveType;
        cachedPrimSmooth = primitiveSmoothStairs;
        cachedPrimHollow = effHollow;
        cachedPrimRidgeX = primitiveRidgeAlongX;
        cachedPrimColorMode = brushColorMode;
        cachedPrimSeed = primitiveGestureSeed;
        cachedPrimMinX = minX; cachedPrimMinY = minY; cachedPrimMinZ = minZ;
        cachedPrimMaxX = maxX; cachedPrimMaxY = maxY; cachedPrimMaxZ = maxZ;
        cachedPrimActiveState = activeState;
        // Copying the palette keeps later edits to the caller's list from matching the snapshot.
        cachedPrimPaletteSnapshot = activePalette != null ? new java.util.ArrayList<>(activePalette) : null;
        cachedPrimPlacements = placements;
        return placements;
    }

    /**
     * Packs coordinates into one long key through VoxelPos, so keys built here match
     * VoxelPos.unpack in executeExtrude.
     */
    private static long pack(int x, int y, int z) {
        return VoxelPos.pack(x, y, z);
    }

    private static int[] unpack(long packed) {
        return VoxelPos.unpack(packed);
    }
}
