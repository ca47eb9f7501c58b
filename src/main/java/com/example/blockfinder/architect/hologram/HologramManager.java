/*
 * Owns every hologram on the client as static state: the project list, the focus index, an
 * optional preview project, the master switch, transform mode, the targeted ghost cell and the
 * union of wrong blocks. Studio code creates projects with addOrStartProject or startPreviewBuild;
 * key handlers then move, rotate, confirm or cancel the focused one. updateWorldCompletion
 * compares projects with the world and refreshes the wrong-block union, and updateTargetedVoxel
 * recomputes the target from the player's look. Every method that moves, hides, removes or swaps
 * projects clears the target, so it never points at a stale cell.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1074;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_746;

/**
 * Client-side holograms: ghost copies of the studio canvas placed in the world to build by hand.
 * Several projects can run at once; one is focused and receives the transform keys, the HUD card
 * and the display-mode key. A live-preview build is one extra project kept out of the list; while
 * it is pending it is the focused one and Enter sends it to the server.
 * <p>
 * Placement: a project's anchor is the minimum corner of its footprint. Its rotation (0, 90, 180 or
 * 270, clockwise seen from above) turns the canvas about that corner, so the footprint always
 * stays in +X/+Y/+Z of the anchor and X/Z extents swap at 90 and 270.
 * <p>
 * Render and tick callbacks both run on the client thread, so the static state needs no locking.
 */
public final class HologramManager {

    /**
     * The focused project carries its own mode; defaultMode holds the value only while no project
     * is focused.
     */
    public enum DisplayMode {
        TRANSLUCENT("Translucent"),
        OPAQUE("Opaque");

        private final String fallback;
        DisplayMode(String fallback) { this.fallback = fallback; }

        /** Translated from "architect.hologram.mode.<name>", with the built-in English name as fallback. */
        public String getLabel() {
            String key = "architect.hologram.mode." + name().toLowerCase();
            return class_1074.method_4663(key) ? class_1074.method_4662(key) : fallback;
        }
    }

    /** The ghost cell under the crosshair: its project, world position and expected (rotated) state. */
    public static final class TargetedGhostBlock {
        public final HologramProject project;
        public final class_2338 worldPos;
        public final class_2680 state;

        /**
         * Only ghostAt creates these, with the state already turned by the project's rotation.
         */
        TargetedGhostBlock(HologramProject project, class_2338 worldPos, class_2680 state) {
            this.project = project;
            this.worldPos = worldPos;
            this.state = state;
        }
    }

    /**
     * One projection. It keeps its own copy of the canvas, so later studio edits do not change it.
     * Completion is stored per voxel in a BitSet in the volume's index order (x fastest, then y, z).
     */
    public static class HologramProject {
        private final String name;
        private final VoxelVolume volume;
        /**
         * Listed once from the copy; the copy is never edited in this class, so the list and the
         * BitSet indices stay valid.
         */
        private final List<VoxelVolume.VoxelEntry> voxels;
        /**
         * Anchor and rotation change only through moveTo, which also marks completion as stale.
         */
        private class_2338 anchorPos;
        private int rotationDeg;
        private DisplayMode displayMode;
        private boolean visible = true;
        private final boolean showBoundingBox;

        /**
         * Replaced whole by updateCompletion rather than edited, so a reader never sees a
         * half-finished pass.
         */
        private BitSet completed = new BitSet();
        private Set<class_2338> wrongPositions = Collections.emptySet();
        /**
         * Starts true so the first updateWorldCompletion compares a new project at once.
         */
        private boolean completionDirty = true;
        private long lastCompletionTick;
        /** The tick the project last reached 100 %; -1 while it is not complete. */
        private long celebrationStart = -1L;

        HologramProject(String name, class_2338 anchor, VoxelVolume source, DisplayMode mode, int rotationDeg, boolean showBoundingBox) {
            this.name = name;
            // Copying voxel by voxel into a fresh volume of the same size keeps later edits of
            // source out of the projection.
            this.volume = new VoxelVolume(source.getSizeX(), source.getSizeY(), source.getSizeZ());
            for (VoxelVolume.VoxelEntry v : source.getAllVoxels()) {
                volume.setBlock(v.x, v.y, v.z, v.state);
            }
            this.voxels = Collections.unmodifiableList(volume.getAllVoxels());
            this.anchorPos = anchor;
            // For example, -90 is stored as 270 and 450 as 90.
            this.rotationDeg = normalizeRotation(rotationDeg);
            this.displayMode = mode;
            this.showBoundingBox = showBoundingBox;
        }

        public String getName() { return name; }
        public VoxelVolume getVolume() { return volume; }
        public class_2338 getAnchorPos() { return anchorPos; }
        public int getRotationDeg() { return rotationDeg; }
        public DisplayMode getDisplayMode() { return displayMode; }
        public boolean isVisible() { return visible; }
        public boolean isShowBoundingBox() { return showBoundingBox; }
        /** The non-air voxels of the copy, built once; the renderer skips the completed ones. */
        public List<VoxelVolume.VoxelEntry> getRenderableVoxels() { return voxels; }
        public int getTotalBlockCount() { return voxels.size(); }
        public int getCompletedCount() { return completed.cardinality(); }
        public int getWrongCount() { return wrongPositions.size(); }

        public float getProgressPercentage() {
            // An empty canvas reports 0 instead of dividing by zero; e.g. 30 of 40 done gives 75.
            return voxels.isEmpty() ? 0f : getCompletedCount() * 100f / voxels.size();
        }

        /** The gold layout shows for {@link #CELEBRATION_TICKS} after the project reaches 100 %. */
        public boolean isCelebrationActive(long gameTime) {
            // For example, reaching 100 % at tick 1000 keeps the celebration active through tick
            // 1199.
            return celebrationStart >= 0 && gameTime - celebrationStart < CELEBRATION_TICKS;
        }

        /** Takes volume-local (unrotated) coordinates inside the volume. */
        public boolean isVoxelCompleted(int x, int y, int z) {
            // Uses the same index as updateCompletion. For example, size X 4, size Y 3 and cell
            // (1, 2, 3) give 1 + 4 × (2 + 3 × 3) = 45.
            return completed.get(x + volume.getSizeX() * (y + volume.getSizeY() * z));
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            // A hidden project is no longer drawn, so a target inside it must go; the rebuild then
            // drops its wrong blocks from the union.
            if (!visible && target != null && target.project == this) target = null;
            rebuildWrongPositions();
        }

        private class_2338 worldPosOf(VoxelVolume.VoxelEntry v) {
            // Rotates within the footprint first and then adds the anchor, the same order
            // confirmPlacement uses for the offsets it sends.
            class_2338 o = getRotatedOffset(v.x, v.y, v.z, volume.getSizeX(), volume.getSizeZ(), rotationDeg);
            return anchorPos.method_10069(o.method_10263(), o.method_10264(), o.method_10260());
        }

        private void moveTo(class_2338 anchor, int rotation) {
            anchorPos = anchor;
            rotationDeg = normalizeRotation(rotation);
            // The world cells under the project changed, so completion is stale and the old target
            // no longer lines up.
            completionDirty = true;
            target = null;
        }

        /**
         * A voxel is correct when the world holds the same block there (properties such as
         * connections or waterlogging follow the neighbours, so only the block is compared),
         * missing when the world holds air, and wrong otherwise.
         */
        private void updateCompletion(class_1937 level, long gameTime, boolean announce) {
            completionDirty = false;
            lastCompletionTick = gameTime;
            // Fresh sets are built and swapped in at the end, so cells that became right or empty
            // since the last pass drop out.
            BitSet done = new BitSet();
            Set<class_2338> wrong = new HashSet<>();
            int sx = volume.getSizeX(), sy = volume.getSizeY();
            for (VoxelVolume.VoxelEntry v : voxels) {
                class_2338 wp = worldPosOf(v);
                class_2680 actual = level.method_8320(wp);
                if (actual.method_26204() == v.state.method_26204()) {
                    done.set(v.x + sx * (v.y + sy * v.z));
                } else if (!actual.method_26215()) {
                    // A non-air cell holding another block is wrong. An air cell lands in neither
                    // set and simply counts as missing.
                    wrong.add(wp);
                }
            }
            completed = done;
            wrongPositions = wrong;

            // An empty project is never complete, so it never celebrates.
            boolean complete = !voxels.isEmpty() && getCompletedCount() == voxels.size();
            // Only the change from incomplete to complete starts a celebration; later passes at
            // 100 % keep the first start tick.
            if (complete && celebrationStart < 0) {
                celebrationStart = gameTime;
                class_746 player = class_310.method_1551().field_1724;
                // announce is false for the preview, and without a player there is no sound or
                // message. The celebration tick is set in both cases.
                if (announce && player != null) {
                    player.method_5783(class_3417.field_15195, 0.7f, 1.0f);
                    // false sends the line to chat rather than the action bar.
                    player.method_7353(class_2561.method_43469("architect.hud.msg_completed", name), false);
                }
            } else if (!complete) {
                // Falling below 100 % rearms the celebration, so finishing again plays it anew.
                celebrationStart = -1L;
            }
        }
    }

    /** How long the 100 % celebration stays on the HUD card, in game ticks. */
    private static final int CELEBRATION_TICKS = 200;
    /** Completion is recomputed at once after a change and otherwise every this many ticks. */
    private static final long COMPLETION_INTERVAL = 20L;

    /**
     * Master switch: while it is false there is no completion pass, no target and an empty
     * wrong-block set.
     */
    private static boolean active = false;
    private static final List<HologramProject> projects = new ArrayList<>();
    /**
     * Index into projects, with -1 meaning none; the preview is never counted here.
     */
    private static int focusedIndex = -1;
    private static boolean transformMode = false;
    private static DisplayMode defaultMode = DisplayMode.TRANSLUCENT;
    private static boolean showBoundingBoxDefault = true;
    /**
     * Recomputed by updateTargetedVoxel and set to null by every change that could move or hide
     * the cell it names.
     */
    private static TargetedGhostBlock target = null;
    /**
     * Always an unmodifiable set that is replaced rather than edited, so callers can keep it while
     * the next rebuild runs.
     */
    private static Set<class_2338> allWrongPositions = Collections.emptySet();

    /** The live-preview build, outside {@link #projects}; non-null exactly while a build is pending. */
    private static HologramProject preview = null;
    /**
     * The value active had before the first of a run of previews; confirming or cancelling the
     * preview restores it.
     */
    private static boolean activeBeforePreview = false;

    /** Where the focused project stood when transform mode began, for {@link #cancelPlacement}. */
    private static class_2338 savedAnchor = class_2338.field_10980;
    /**
     * saveTransformStart overwrites this together with savedAnchor.
     */
    private static int savedRotation = 0;

    private HologramManager() {}

    // ── Projects and focus ───────────────────────────────────────────────

    public static List<HologramProject> getActiveProjects() {
        // A read-only view without the preview; its indices are the ones setFocusedIndex and
        // removeProject take.
        return Collections.unmodifiableList(projects);
    }

    /** The preview while a build is pending, else the focused project, else null. */
    public static HologramProject getFocusedProject() {
        // The preview wins, so the transform keys, the HUD and confirm act on it while a build is
        // pending.
        if (preview != null) return preview;
        return focusedIndex >= 0 && focusedIndex < projects.size() ? projects.get(focusedIndex) : null;
    }

    public static int getFocusedIndex() { return focusedIndex; }

    public static void setFocusedIndex(int index) {
        // Out-of-range indices are ignored. Passing the current index still runs focusChanged,
        // which refreshes the transform start.
        if (index < 0 || index >= projects.size()) return;
        focusedIndex = index;
        focusChanged();
    }

    /** Steps the focus by delta with wrap-around, and names the new focus in the action bar. */
    public static void cycleFocusedProject(int delta) {
        // While a preview is pending the focus is pinned to it, so cycling does nothing.
        if (preview != null || projects.isEmpty()) return;
        // floorMod keeps the index in range: focus 0 with delta -1 over 3 projects gives 2, and
        // focus -1 with delta 1 gives 0.
        focusedIndex = Math.floorMod(focusedIndex + delta, projects.size());
        focusChanged();
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            player.method_5783(class_3417.field_15015.comp_349(), 0.4f, 1.3f);
            // The message counts from 1, so the second of three projects shows as 2 of 3.
            player.method_7353(class_2561.method_43469("architect.hud.msg_focus",
                    projects.get(focusedIndex).getName(), focusedIndex + 1, projects.size()), true);
        }
    }

    private static void focusChanged() {
        // The target may belong to the old focus, which the picking order favoured.
        target = null;
        // In transform mode the new focus's own position becomes the cancel point, so cancel never
        // moves it to the old project's spot.
        if (transformMode) saveTransformStart();
    }

    public static void removeProject(int index) {
        if (index < 0 || index >= projects.size()) return;
        boolean wasFocused = index == focusedIndex;
        HologramProject removed = projects.remove(index);
        if (target != null && target.project == removed) target = null;
        // The focus stays on the same project; when that one is removed it moves to the next
        // row, or to the new last row, or to -1 once the list is empty.
        if (index < focusedIndex || focusedIndex >= projects.size()) focusedIndex--;
        if (wasFocused) focusChanged();
        // Nothing is left to transform, so the mode ends; a pending preview keeps it on.
        if (projects.isEmpty() && preview == null) transformMode = false;
        // The removed project's wrong blocks leave the union at once.
        rebuildWrongPositions();
    }

    /** Drops every project, the preview, transform mode and the target. Safe without a world. */
    public static void clearAllProjects() {
        projects.clear();
        // Unlike cancelling, this leaves active as it is instead of restoring activeBeforePreview.
        preview = null;
        focusedIndex = -1;
        transformMode = false;
        target = null;
        allWrongPositions = Collections.emptySet();
    }

    /** The next project created takes this bounding-box setting; existing ones keep theirs. */
    public static void setShowBoundingBox(boolean show) {
        showBoundingBoxDefault = show;
    }

    /**
     * Adds a projection of a copy of the volume, focuses it and switches holograms on. The screen
     * closes so the transform keys reach the game at once.
     */
    public static void addOrStartProject(String name, class_2338 anchor, VoxelVolume volume, DisplayMode mode, int rotationDeg) {
        // Starting a project discards a pending preview; active is then set to true anyway.
        preview = null;
        projects.add(new HologramProject(name, anchor, volume, mode, rotationDeg, showBoundingBoxDefault));
        // The new project is last in the list, so it takes the focus.
        focusedIndex = projects.size() - 1;
        active = true;
        // Clears the target and, when transform mode is on, records the new project's position as
        // the cancel point.
        focusChanged();
        class_310.method_1551().method_1507(null);
    }

    public static VoxelVolume getVolume() {
        // While a build is pending, this is the preview's copy of the canvas.
        HologramProject p = getFocusedProject();
        return p != null ? p.getVolume() : null;
    }

    // ── Master toggle, modes, transform ──────────────────────────────────

    public static boolean isActive() { return active; }

    /** Switching off also leaves transform mode and drops a pending live preview. */
    public static void toggleActive() {
        active = !active;
        // Switching off drops the preview and keeps active false. The rebuild then gives an empty
        // set, since rebuildWrongPositions collects nothing while inactive.
        if (!active) {
            preview = null;
            transformMode = false;
            target = null;
            rebuildWrongPositions();
        }
    }

    /** Toggles the focused project's mode, or the default mode when there is no project. */
    public static void toggleDisplayMode() {
        HologramProject p = getFocusedProject();
        // The next mode is derived from getDisplayMode, so it flips whichever value is in effect.
        DisplayMode next = getDisplayMode() == DisplayMode.TRANSLUCENT ? DisplayMode.OPAQUE : DisplayMode.TRANSLUCENT;
        if (p != null) p.displayMode = next;
        else defaultMode = next;
    }

    public static DisplayMode getDisplayMode() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getDisplayMode() : defaultMode;
    }

    public static boolean isTransformMode() { return transformMode; }

    /**
     * Turning it on needs a focused project and remembers where it stands. Turning it off while a
     * build is pending drops the preview, since Enter and Esc only act in transform mode.
     */
    public static void setTransformMode(boolean on) {
        if (on) {
            if (getFocusedProject() == null) return;
            // A second turn-on keeps the first saved start, so cancel still returns to where the
            // mode began.
            if (!transformMode) {
                transformMode = true;
                saveTransformStart();
            }
        } else {
            transformMode = false;
            if (preview != null) {
                preview = null;
                // Restores the master switch to its value before the preview started.
                active = activeBeforePreview;
                rebuildWrongPositions();
            }
        }
    }

    private static void saveTransformStart() {
        // Needs a focused project; with none, the previous saved values stay.
        HologramProject p = getFocusedProject();
        if (p != null) {
            savedAnchor = p.getAnchorPos();
            savedRotation = p.getRotationDeg();
        }
    }

    /**
     * Moves the focused project relative to where the player faces: positive forward moves away
     * from the player, positive strafe to the player's right. Y is unchanged.
     */
    public static void nudgeRelative(class_2350 playerFacing, int forward, int strafe) {
        HologramProject p = getFocusedProject();
        if (p == null) return;
        // With facing offsets (0, -1) in x/z and right (1, 0), forward 1 and strafe 2 give dx = 2
        // and dz = -1.
        class_2350 right = playerFacing.method_10170();
        int dx = playerFacing.method_10148() * forward + right.method_10148() * strafe;
        int dz = playerFacing.method_10165() * forward + right.method_10165() * strafe;
        p.moveTo(p.getAnchorPos().method_10069(dx, 0, dz), p.getRotationDeg());
    }

    public static void nudgeY(int dy) {
        HologramProject p = getFocusedProject();
        if (p != null) p.moveTo(p.getAnchorPos().method_10069(0, dy, 0), p.getRotationDeg());
    }

    /** Turns the focused project 90° clockwise about its anchor corner. */
    public static void rotateHologram() {
        HologramProject p = getFocusedProject();
        // moveTo normalises the sum, so 270 + 90 becomes 0; the anchor corner stays put and the X
        // and Z extents swap.
        if (p != null) p.moveTo(p.getAnchorPos(), p.getRotationDeg() + 90);
    }

    public static int getRotationDeg() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getRotationDeg() : 0;
    }

    /** Puts the focused anchor on top of the looked-at block; nothing happens on a miss. */
    public static void snapToLook(class_310 mc) {
        HologramProject p = getFocusedProject();
        // Only a block hit counts; an entity hit or a miss leaves the project where it is.
        if (p == null || mc.field_1765 == null || mc.field_1765.method_17783() != class_239.class_240.field_1332) return;
        p.moveTo(((class_3965) mc.field_1765).method_17777().method_10084(), p.getRotationDeg());
    }

    public static class_2338 getAnchorPos() {
        HologramProject p = getFocusedProject();
        // Without any project this returns the same fallback position savedAnchor starts with.
        return p != null ? p.getAnchorPos() : class_2338.field_10980;
    }

    // ── Placement lifecycle ──────────────────────────────────────────────

    /**
     * Shows the canvas as a live preview at the anchor in transform mode, so it can be moved
     * before Enter builds it. Replaces a preview that is already pending.
     */
    public static void startPreviewBuild(class_2338 anchor, VoxelVolume volume, int rotationDeg) {
        // Captured only when no preview is pending. With holograms off, two previews in a row
        // still restore off, not the on that the first preview set.
        if (preview == null) activeBeforePreview = active;
        // Takes the default bounding-box setting and always the translucent mode, whatever
        // defaultMode is.
        preview = new HologramProject(class_1074.method_4662("architect.hud.live_preview_title"), anchor, volume,
                DisplayMode.TRANSLUCENT, rotationDeg, showBoundingBoxDefault);
        active = true;
        // Forced on so the preview can be moved at once; its start is saved next as the cancel
        // point.
        transformMode = true;
        saveTransformStart();
        target = null;
        class_310.method_1551().method_1507(null);
    }

    public static boolean isBuildPending() { return preview != null; }

    /**
     * Pending build: sends it to the server, with offsets and states rotated as the ghost shows
     * them, and ends the preview; without the server receiver the preview stays. Otherwise locks
     * the focused project where it is and leaves transform mode.
     */
    public static void confirmPlacement(class_310 mc) {
        HologramProject p = getFocusedProject();
        if (p == null) return;
        if (preview != null) {
            if (!ModNetwork.isServerModded()) {
                mc.field_1724.method_7353(class_2561.method_43471("architect.export.server_mod_required"), true);
                return;
            }
            // The capacity is known in advance: one entry per non-air voxel of the preview.
            List<BuildPlacementPacket.VoxelData> list = new ArrayList<>(p.voxels.size());
            VoxelVolume vol = p.getVolume();
            for (VoxelVolume.VoxelEntry v : p.voxels) {
                // Uses the same rotated offsets as worldPosOf, so the server places each block
                // where its ghost stood relative to the anchor.
                class_2338 o = getRotatedOffset(v.x, v.y, v.z, vol.getSizeX(), vol.getSizeZ(), p.getRotationDeg());
                // The rotated state is written as a block-state string, so facing-type properties
                // arrive turned like the ghost.
                String state = class_2259.method_9685(rotateBlockState(v.state, p.getRotationDeg()));
                // Offsets are sent as shorts, so each rotated offset must stay within -32768 to
                // 32767.
                list.add(new BuildPlacementPacket.VoxelData((short) o.method_10263(), (short) o.method_10264(), (short) o.method_10260(), state));
            }
            ModNetwork.sendToServer(new BuildPlacementPacket(p.getAnchorPos(), list));
            // Clears the preview, leaves transform mode and restores active, then rebuilds the
            // wrong-block union from the remaining projects.
            preview = null;
            transformMode = false;
            active = activeBeforePreview;
            target = null;
            rebuildWrongPositions();
            mc.field_1724.method_5783(class_3417.field_15195, 0.7f, 1.25f);
            mc.field_1724.method_7353(class_2561.method_43471("architect.export.build_sent"), false);
            return;
        }
        // A normal project has already moved with each nudge, so confirming only ends transform
        // mode and sends nothing.
        transformMode = false;
        mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.5f, 1.2f);
        mc.field_1724.method_7353(class_2561.method_43469("architect.hud.msg_placed", p.getAnchorPos().method_23854()), true);
    }

    /**
     * Pending build: drops the preview. Otherwise puts the focused project back where transform
     * mode began. Both leave transform mode.
     */
    public static void cancelPlacement(class_310 mc) {
        HologramProject p = getFocusedProject();
        if (p == null) return;
        String key;
        if (preview != null) {
            // setTransformMode(false) drops the preview and restores active in one step.
            setTransformMode(false);
            key = "architect.hud.msg_build_cancelled";
        } else {
            // Returns to the anchor and rotation that saveTransformStart recorded for the current
            // focus.
            p.moveTo(savedAnchor, savedRotation);
            transformMode = false;
            key = "architect.hud.msg_transform_cancelled";
        }
        mc.field_1724.method_5783(class_3417.field_14611, 0.8f, 0.8f);
        // Read after the move, so the message shows the restored anchor; for a preview it shows
        // where the preview stood.
        mc.field_1724.method_7353(class_2561.method_43469(key, p.getAnchorPos().method_23854()), true);
    }

    // ── World completion ─────────────────────────────────────────────────

    /** The projects drawn this frame: the preview alone while pending, else the visible ones. */
    private static List<HologramProject> drawnProjects() {
        // A new list on every call, so callers may reorder or trim it freely.
        List<HologramProject> list = new ArrayList<>(projects.size());
        if (preview != null) {
            list.add(preview);
            return list;
        }
        for (HologramProject p : projects) if (p.isVisible()) list.add(p);
        return list;
    }

    /**
     * Compares every project with the world: at once after a move, and otherwise every
     * {@link #COMPLETION_INTERVAL} ticks. Reaching 100 % starts the celebration.
     */
    public static void updateWorldCompletion(class_1937 level, long gameTime) {
        if (!active || (projects.isEmpty() && preview == null)) return;
        boolean changed = false;
        // A copy, so the preview can join the pass without being added to projects.
        List<HologramProject> all = new ArrayList<>(projects);
        if (preview != null) all.add(preview);
        for (HologramProject p : all) {
            // With the last pass at tick 100, ticks 101 to 119 skip the project and tick 120
            // recomputes it, unless a move marked it dirty sooner.
            if (p.completionDirty || gameTime - p.lastCompletionTick >= COMPLETION_INTERVAL) {
                // Hidden projects are compared too, so their counts stay current; only the preview
                // gets announce = false.
                p.updateCompletion(level, gameTime, p != preview);
                changed = true;
            }
        }
        // The union is rebuilt only when some project was recomputed.
        if (changed) rebuildWrongPositions();
    }

    private static void rebuildWrongPositions() {
        Set<class_2338> union = new HashSet<>();
        // While inactive the union stays empty, so no wrong-block markers remain.
        if (active) {
            // drawnProjects gives only the preview while one is pending, so the other projects'
            // wrong blocks drop out until it ends.
            for (HologramProject p : drawnProjects()) union.addAll(p.wrongPositions);
        }
        allWrongPositions = Collections.unmodifiableSet(union);
    }

    /** World positions of wrong blocks in the drawn projects; rebuilt on tick, never null. */
    public static Set<class_2338> getAllWrongVoxelPositions() {
        return allWrongPositions;
    }

    // ── Targeted ghost block and picking ─────────────────────────────────

    /**
     * Walks the cells along the player's look from the eye, up to the block-interaction range
     * (4.5, or 5 in creative), and targets the first unfinished ghost voxel of a drawn project,
     * the focused one first. A real block on the way stops the walk.
     */
    public static void updateTargetedVoxel(class_310 mc) {
        target = null;
        if (!active || mc.field_1724 == null || WorldImportManager.isActive()) return;
        List<HologramProject> drawn = drawnProjects();
        if (drawn.isEmpty()) return;
        HologramProject focused = getFocusedProject();
        // Moving the focused project to the front makes it win when projects overlap in one cell.
        if (focused != null && drawn.remove(focused)) drawn.add(0, focused);

        class_243 eye = mc.field_1724.method_5836(1.0f);
        // The look vector has unit length, so t below is a distance in blocks and compares
        // directly with reach.
        class_243 dir = mc.field_1724.method_5720();
        double reach = mc.field_1724.method_7337() ? 5.0 : 4.5;
        double ox = eye.field_1352, oy = eye.field_1351, oz = eye.field_1350;
        double dx = dir.field_1352, dy = dir.field_1351, dz = dir.field_1350;
        // The walk starts in the cell that holds the eye.
        int x = (int) Math.floor(ox), y = (int) Math.floor(oy), z = (int) Math.floor(oz);
        // On an axis with zero direction the step value is never used, because its boundary
        // distance is infinite.
        int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        // Distance along the ray to the next cell boundary on each axis, and between boundaries.
        double tMaxX = boundary(ox, x, dx), tMaxY = boundary(oy, y, dy), tMaxZ = boundary(oz, z, dz);
        double tDX = dx == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dx);
        double tDY = dy == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dy);
        double tDZ = dz == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dz);
        double t = 0;
        // Every cell entered at a distance up to reach is checked, including one entered exactly
        // at reach.
        while (t <= reach) {
            class_2338 cell = new class_2338(x, y, z);
            // Ghosts are checked before the world block, so a ghost cell holding a wrong block is
            // still targeted.
            for (HologramProject p : drawn) {
                TargetedGhostBlock hit = ghostAt(p, cell);
                if (hit != null) {
                    target = hit;
                    return;
                }
            }
            // Any non-air world block ends the walk, so ghosts behind real blocks cannot be
            // targeted.
            if (!mc.field_1687.method_8320(cell).method_26215()) return;
            // The axis whose next boundary is nearest advances; ties favour X, then Y.
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { x += stepX; t = tMaxX; tMaxX += tDX; }
            else if (tMaxY <= tMaxZ) { y += stepY; t = tMaxY; tMaxY += tDY; }
            else { z += stepZ; t = tMaxZ; tMaxZ += tDZ; }
        }
    }

    private static double boundary(double origin, int cell, double d) {
        if (d == 0) return Double.POSITIVE_INFINITY;
        // For origin 2.3 in cell 2: with d = 0.5 the next boundary is (3 - 2.3) / 0.5 = 1.4 away,
        // and with d = -0.5 it is (2.3 - 2) / 0.5 = 0.6 away.
        return (d > 0 ? cell + 1 - origin : origin - cell) / Math.abs(d);
    }

    /** Maps a world cell back into the project's volume (the inverse of getRotatedOffset). */
    private static TargetedGhostBlock ghostAt(HologramProject p, class_2338 cell) {
        VoxelVolume vol = p.getVolume();
        int sx = vol.getSizeX(), sz = vol.getSizeZ();
        int ox = cell.method_10263() - p.getAnchorPos().method_10263();
        int oy = cell.method_10264() - p.getAnchorPos().method_10264();
        int oz = cell.method_10260() - p.getAnchorPos().method_10260();
        int lx, lz;
        // At 90 with size X 4 and size Z 3, local (1, y, 2) sits at offset (0, y, 1). Here ox 0
        // and oz 1 give lx = 1 and lz = 3 - 1 - 0 = 2.
        switch (p.getRotationDeg()) {
            case 90: lx = oz; lz = sz - 1 - ox; break;
            case 180: lx = sx - 1 - ox; lz = sz - 1 - oz; break;
            case 270: lx = sx - 1 - oz; lz = ox; break;
            default: lx = ox; lz = oz; break;
        }
        // isInside runs first, so isVoxelCompleted never gets an index from outside the volume;
        // finished cells cannot be targeted.
        if (!vol.isInside(lx, oy, lz) || p.isVoxelCompleted(lx, oy, lz)) return null;
        class_2680 state = vol.getBlock(lx, oy, lz);
        if (state.method_26215()) return null;
        // The state is turned to match the world, the orientation in which the player has to place
        // it.
        return new TargetedGhostBlock(p, cell, rotateBlockState(state, p.getRotationDeg()));
    }

    public static TargetedGhostBlock getTargetedGhostBlock() { return target; }

    /**
     * Middle-click on a ghost block. Creative: the block goes into the hand. Survival: the hotbar
     * slot holding it is selected, or it is swapped in from the main inventory; without any, the
     * action bar says so.
     */
    public static void tryPickGhostBlock(class_310 mc) {
        // Call only when getTargetedGhostBlock() is non-null, since target is read without a
        // check.
        class_746 player = mc.field_1724;
        class_2248 block = target.state.method_26204();
        class_1792 item = block.method_8389();
        // A block without an item form cannot be picked, so nothing happens.
        if (item == class_1802.field_8162) return;
        class_1661 inv = player.method_31548();
        class_1799 stack = new class_1799(item);
        if (player.method_7337()) {
            // Puts the stack into the client inventory, then sends it for slot 36 + the selected
            // hotbar index, where the hotbar sits in the player's inventory screen, so the server
            // holds it too.
            inv.method_7374(stack);
            mc.field_1761.method_2909(inv.method_7391(), 36 + inv.field_7545);
            return;
        }
        // A negative slot means no stack of the item was found.
        int slot = inv.method_7395(stack);
        if (slot < 0) {
            player.method_5783(class_3417.field_14611, 0.6f, 0.6f);
            player.method_7353(class_2561.method_43469("architect.hud.msg_not_in_inventory", block.method_9518()), true);
        } else if (class_1661.method_7380(slot)) {
            // A hotbar slot is simply selected on the client.
            inv.field_7545 = slot;
        } else {
            // As the game's own pick does: the server swaps the slot in, so both sides agree.
            mc.field_1761.method_2916(slot);
        }
    }

    /** Count of the block's item over the 36 main inventory slots; 0 for an itemless block. */
    public static int countBlockInInventory(class_1657 player, class_2248 block) {
        class_1792 item = block.method_8389();
        if (item == class_1802.field_8162) return 0;
        int count = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            // For example, stacks of 64 and 10 of the item give 74.
            if (!stack.method_7960() && stack.method_7909() == item) count += stack.method_7947();
        }
        return count;
    }

    // ── Rotation helpers ─────────────────────────────────────────────────

    private static int normalizeRotation(int rot) {
        // For -90: -90 % 360 = -90, + 360 = 270, % 360 = 270, and / 90 * 90 keeps 270. A value of
        // 100 rounds down to 90.
        return ((rot % 360) + 360) % 360 / 90 * 90;
    }

    /**
     * Offset of volume cell (x, y, z) from the anchor after a clockwise turn (seen from above),
     * keeping the footprint in +X/+Z: 90 maps (x, z) to (sizeZ-1-z, x), 180 to
     * (sizeX-1-x, sizeZ-1-z), 270 to (z, sizeX-1-x). Any other value leaves it unrotated.
     */
    public static class_2338 getRotatedOffset(int x, int y, int z, int sizeX, int sizeZ, int rot) {
        // With size X 4, size Z 3 and cell (0, y, 0): 90 gives (2, y, 0), 180 gives (3, y, 2) and
        // 270 gives (0, y, 3).
        switch (rot) {
            case 90: return new class_2338(sizeZ - 1 - z, y, x);
            case 180: return new class_2338(sizeX - 1 - x, y, sizeZ - 1 - z);
            case 270: return new class_2338(z, y, sizeX - 1 - x);
            default: return new class_2338(x, y, z);
        }
    }

    /** Turns a state's facing-type properties the same way getRotatedOffset turns positions. */
    public static class_2680 rotateBlockState(class_2680 state, int rot) {
        switch (rot) {
            case 90: return state.method_26186(class_2470.field_11463);
            case 180: return state.method_26186(class_2470.field_11464);
            case 270: return state.method_26186(class_2470.field_11465);
            // 0 and any value other than 90, 180 or 270 return the state unturned, matching
            // getRotatedOffset's default.
            default: return state;
        }
    }
}
