/*
 * Holds one live world-import session in static state and turns it into an undoable edit of a
 * canvas volume. startAdjustMode fills the state, closes the open screen and counts blocks at
 * once. While no screen is open, handleKeyInput moves, resizes, rotates or snaps the box, and
 * tickCount refreshes the cached non-air count. confirmAndImport copies the box into the target
 * volume through captureIntoVolume and reopens the studio screen. cancel and reset end the
 * session.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.class_1074;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import org.lwjgl.glfw.GLFW;

/**
 * Live-preview world import: a capture box anchored in the world that can be moved, resized and
 * rotated (up to {@link #MAX_DIM} per side), then confirmed to capture the blocks into the canvas.
 */
public final class WorldImportManager {

    /**
     * Upper bound that clampDim applies to every side, so a box holds at most 64*64*64 = 262,144
     * blocks.
     */
    public static final int MAX_DIM = 64;

    /**
     * Gates tickCount, handleKeyInput, confirmAndImport and cancel; each returns early while it is
     * false.
     */
    private static boolean active = false;
    private static class_2338 anchorPos = class_2338.field_10980;
    /**
     * World-axis box sizes before rotation, each kept in 1..MAX_DIM by clampDim.
     */
    private static int sizeX = 16, sizeY = 16, sizeZ = 16;
    /**
     * Kept in 0..359 degrees; rotate steps it by 90, so it stays a multiple of 90 only if the
     * starting value was one.
     */
    private static int rotationDeg = 0;
    /** true = skip air blocks (keep existing canvas content), false = air overwrites the canvas. */
    private static boolean ignoreAir = true;
    /**
     * Passed to captureIntoVolume to decide whether the canvas takes the rotated box size.
     */
    private static boolean autoResizeCanvas = true;

    /** Target volume/history provided when entering live mode. */
    private static VoxelVolume targetVolume = null;
    /**
     * May be null; captureIntoVolume then skips clearing history and pushing the action.
     */
    private static HistoryManager targetHistory = null;

    /**
     * Cache read by getCachedNonAirCount; countDirty forces a recount on the next tickCount.
     */
    private static int cachedNonAirCount = 0;
    private static boolean countDirty = true;
    /**
     * Starts at -100 so that at game time 0 the 20-tick gap test in tickCount already passes.
     */
    private static long lastCountTick = -100L;

    private WorldImportManager() {}

    public static void startAdjustMode(class_2338 startPos, int sX, int sY, int sZ,
                                       int rotation, boolean ignoreAirDefault,
                                       boolean autoResize,
                                       VoxelVolume volume, HistoryManager history) {
        HologramManager.setTransformMode(false);
        anchorPos = startPos != null ? startPos : class_2338.field_10980;
        sizeX = clampDim(sX);
        sizeY = clampDim(sY);
        sizeZ = clampDim(sZ);
        // Normalizes negative or large angles, e.g. -90 gives ((-90 % 360) + 360) % 360 = 270.
        rotationDeg = ((rotation % 360) + 360) % 360;
        ignoreAir = ignoreAirDefault;
        autoResizeCanvas = autoResize;
        targetVolume = volume;
        targetHistory = history;
        active = true;
        countDirty = true;
        // The cache is cleared first; the recount below refills it at once when a world is loaded,
        // rather than waiting for the next tickCount.
        cachedNonAirCount = 0;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) recountNonAirBlocks(mc.field_1687);

        if (mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.55f, 1.4f);
            mc.field_1724.method_43496(class_2561.method_43470(class_1074.method_4662("architect.world_import.live_started")));
            mc.field_1724.method_43496(class_2561.method_43470(class_1074.method_4662("architect.world_import.live_hint")));
        }
        // Closes the open screen, which handleKeyInput requires before it handles any key.
        mc.method_1507(null);
    }

    public static boolean isActive() { return active; }

    public static class_2338 getAnchorPos() { return anchorPos; }
    public static int getSizeX() { return sizeX; }
    public static int getSizeY() { return sizeY; }
    public static int getSizeZ() { return sizeZ; }
    public static int getRotationDeg() { return rotationDeg; }
    public static boolean isIgnoreAir() { return ignoreAir; }
    public static boolean isAutoResizeCanvas() { return autoResizeCanvas; }

    public static int getCachedNonAirCount() { return cachedNonAirCount; }

    /**
     * Unlike confirmAndImport and cancel, this also clears the cached count and gives no sound or
     * message.
     */
    public static void reset() {
        active = false;
        targetVolume = null;
        targetHistory = null;
        cachedNonAirCount = 0;
        countDirty = true;
    }

    /**
     * Nudge the anchor by a number of steps relative to the player's facing direction.
     * Positive {@code forward} moves away from the player; positive {@code strafe} moves to the right.
     */
    public static void nudgeRelative(class_2350 playerFacing, int forward, int strafe) {
        // Without a facing, field_11043 is used. The anchor moves by the facing's x and z steps
        // times forward, plus the steps of the direction from method_10170 times strafe; y never
        // changes.
        if (playerFacing == null) playerFacing = class_2350.field_11043;
        int dx = playerFacing.method_10148() * forward;
        int dz = playerFacing.method_10165() * forward;
        class_2350 right = playerFacing.method_10170();
        dx += right.method_10148() * strafe;
        dz += right.method_10165() * strafe;
        anchorPos = anchorPos.method_10069(dx, 0, dz);
        countDirty = true;
    }

    public static void nudgeY(int dy) {
        anchorPos = anchorPos.method_10069(0, dy, 0);
        countDirty = true;
    }

    /**
     * Resize the capture box along the X/Z axes relative to horizontal facing.
     */
    public static void resizeRelative(class_2350 playerFacing, int dWidth, int dDepth, int dHeight) {
        if (playerFacing == null) playerFacing = class_2350.field_11043;
        // On the field_11051 axis width changes X and depth changes Z; on any other axis the two
        // swap. Each side is clamped on its own, so 64 + 1 stays 64.
        if (playerFacing.method_10166() == class_2350.class_2351.field_11051) {
            sizeX = clampDim(sizeX + dWidth);
            sizeZ = clampDim(sizeZ + dDepth);
        } else {
            sizeZ = clampDim(sizeZ + dWidth);
            sizeX = clampDim(sizeX + dDepth);
        }
        sizeY = clampDim(sizeY + dHeight);
        countDirty = true;
    }

    /**
     * Each axis clamps on its own, so proportions can shift: 1,16,64 with -1 becomes 1,15,63.
     */
    public static void resizeUniform(int delta) {
        sizeX = clampDim(sizeX + delta);
        sizeY = clampDim(sizeY + delta);
        sizeZ = clampDim(sizeZ + delta);
        countDirty = true;
    }

    /**
     * Leaves the count clean, since recountNonAirBlocks ignores rotation and the box keeps the
     * same world cells.
     */
    public static void rotate() {
        rotationDeg = (rotationDeg + 90) % 360;
    }

    public static void snapToLook(class_310 mc) {
        // Acts only for a hit of type field_1332, which the cast relies on; any other target
        // leaves the anchor unchanged with no sound.
        if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            anchorPos = ((class_3965) mc.field_1765).method_17777();
            countDirty = true;
            if (mc.field_1724 != null) {
                mc.field_1724.method_5783(class_3417.field_14709, 0.5f, 1.8f);
                mc.field_1724.method_7353(
                        class_2561.method_43470(class_1074.method_4662("architect.hud.msg_snapped", anchorPos.method_23854())),
                        true);
            }
        }
    }

    public static void snapToPlayer(class_310 mc) {
        if (mc.field_1724 != null) {
            // Anchors the box at the player's own position, with no hit-test needed.
            anchorPos = mc.field_1724.method_24515();
            countDirty = true;
            mc.field_1724.method_5783(class_3417.field_14709, 0.5f, 1.6f);
            mc.field_1724.method_7353(
                    class_2561.method_43470(class_1074.method_4662("architect.hud.msg_snapped", anchorPos.method_23854())),
                    true);
        }
    }

    public static void tickCount(class_1937 level, long gameTime) {
        if (!active || level == null) return;
        // Recounts when a move or resize marked it dirty, or 20 ticks after the last count. The
        // timed refresh picks up world edits inside the box, e.g. last count at 100 means 119
        // skips and 120 recounts.
        if (countDirty || gameTime - lastCountTick >= 20L) {
            lastCountTick = gameTime;
            countDirty = false;
            recountNonAirBlocks(level);
        }
    }

    /**
     * Walks the unrotated box with the anchor as its minimum corner, reusing one mutable position
     * for up to 262,144 lookups.
     */
    private static void recountNonAirBlocks(class_1937 level) {
        int count = 0;
        class_2338.class_2339 mut = new class_2338.class_2339();
        int ox = anchorPos.method_10263(), oy = anchorPos.method_10264(), oz = anchorPos.method_10260();
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    mut.method_10103(ox + x, oy + y, oz + z);
                    if (!level.method_8320(mut).method_26215()) count++;
                }
            }
        }
        cachedNonAirCount = count;
    }

    /**
     * Needs an active session; the box is read with its current anchor, size, rotation and air
     * settings.
     */
    public static void confirmAndImport(class_310 mc) {
        if (!active || mc == null) return;
        class_638 level = mc.field_1687;
        // Without a world or target volume the session ends through reset, with no capture and no
        // message.
        if (level == null || targetVolume == null) {
            reset();
            return;
        }

        int imported = captureIntoVolume(level, anchorPos, sizeX, sizeY, sizeZ,
                rotationDeg, ignoreAir, autoResizeCanvas, targetVolume, targetHistory);

        if (mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_15195, 0.7f, 1.25f);
            mc.field_1724.method_7353(
                    class_2561.method_43470(class_1074.method_4662("architect.world_import.imported_chat", imported)),
                    false);
        }

        // Exit live mode and return focus to the Studio
        active = false;
        targetVolume = null;
        targetHistory = null;
        // Reopens a new studio screen; the cached count is not cleared here, unlike in reset.
        mc.method_1507(new ArchitectStudioScreen());
    }

    /**
     * Ends the session without touching the canvas and without reopening the studio screen.
     */
    public static void cancel(class_310 mc) {
        if (!active) return;
        active = false;
        targetVolume = null;
        targetHistory = null;
        if (mc != null && mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_14611, 0.8f, 0.8f);
            mc.field_1724.method_7353(
                    class_2561.method_43470(class_1074.method_4662("architect.world_import.live_cancelled")),
                    true);
        }
    }

    /**
     * Core capture used by {@link #confirmAndImport}. Uses rotated canvas placement
     * per block so the volume models the rotated structure directly.
     */
    public static int captureIntoVolume(class_638 level, class_2338 startPos,
                                         int sX, int sY, int sZ, int rotation, boolean ignoreAir,
                                         boolean autoResize,
                                         VoxelVolume volume, HistoryManager history) {

        // Quarter turns swap X and Z, e.g. a 10x5x4 box at 90 degrees fits a 4x5x10 canvas.
        int normRot = ((rotation % 360) + 360) % 360;
        int outX = (normRot == 90 || normRot == 270) ? sZ : sX;
        int outY = sY;
        int outZ = (normRot == 90 || normRot == 270) ? sX : sZ;

        // Resizes only when allowed and the size differs; the history is then cleared, so undo
        // cannot step back across the resize.
        if (autoResize && (volume.getSizeX() != outX || volume.getSizeY() != outY || volume.getSizeZ() != outZ)) {
            volume.resize(outX, outY, outZ);
            if (history != null) history.clear();
        }

        // Collects every changed cell into one action, so the whole import undoes as a single
        // step.
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("World Import");
        int importedCount = 0;
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int x = 0; x < sX; x++) {
            for (int y = 0; y < sY; y++) {
                for (int z = 0; z < sZ; z++) {
                    mutablePos.method_10103(startPos.method_10263() + x, startPos.method_10264() + y, startPos.method_10260() + z);
                    class_2680 worldState = level.method_8320(mutablePos);

                    // With ignoreAir off, air is written too and clears the canvas cell it lands
                    // on.
                    if (worldState.method_26215() && ignoreAir) continue;

                    // The rotated offset can fall outside a volume that was not resized; such
                    // cells are skipped.
                    class_2338 dest = HologramManager.getRotatedOffset(x, y, z, sX, sZ, normRot);
                    if (!volume.isInside(dest.method_10263(), dest.method_10264(), dest.method_10260())) continue;

                    // Air is copied unchanged; only solid states are turned to match the rotation.
                    class_2680 oriented = worldState.method_26215()
                            ? worldState
                            : HologramManager.rotateBlockState(worldState, normRot);

                    // The old state must be read before setBlock so the delta can restore it on
                    // undo.
                    class_2680 oldState = volume.getBlock(dest.method_10263(), dest.method_10264(), dest.method_10260());
                    volume.setBlock(dest.method_10263(), dest.method_10264(), dest.method_10260(), oriented);
                    action.addDelta(dest.method_10263(), dest.method_10264(), dest.method_10260(), oldState, oriented);

                    // Only non-air writes count, so air cells written with ignoreAir off are left
                    // out of the total.
                    if (!oriented.method_26215()) importedCount++;
                }
            }
        }

        // An import that changed nothing pushes no empty entry onto the history.
        if (history != null && !action.isEmpty()) {
            history.pushAction(action);
        }
        return importedCount;
    }

    /**
     * Keyboard controls while live import mode is active and no screen is open.
     * @return true if the event was consumed.
     */
    public static boolean handleKeyInput(class_310 mc, int key, int action, boolean hasShiftDown) {
        // Returns false, leaving the key to others, when inactive, when a screen is open or when
        // there is no player.
        if (!active || mc == null || mc.field_1755 != null || mc.field_1724 == null) return false;
        // Move and resize also react to key repeat so a held key keeps stepping; the keys below
        // react only to the first press.
        boolean isPressOrRepeat = action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT;
        class_2350 facing = mc.field_1724.method_5735();

        if (isPressOrRepeat) {
            // With Shift, left/right change width, up/down change depth and page keys change
            // height; without Shift the same keys move the anchor.
            if (hasShiftDown) {
                if (key == GLFW.GLFW_KEY_RIGHT) { resizeRelative(facing, +1, 0, 0);  notifySize(mc, 1.55f); return true; }
                if (key == GLFW.GLFW_KEY_LEFT)  { resizeRelative(facing, -1, 0, 0);  notifySize(mc, 1.35f); return true; }
                if (key == GLFW.GLFW_KEY_UP)    { resizeRelative(facing, 0, +1, 0);  notifySize(mc, 1.6f);  return true; }
                if (key == GLFW.GLFW_KEY_DOWN)  { resizeRelative(facing, 0, -1, 0);  notifySize(mc, 1.3f);  return true; }
                if (key == GLFW.GLFW_KEY_PAGE_UP)   { resizeRelative(facing, 0, 0, +1); notifySize(mc, 1.8f); return true; }
                if (key == GLFW.GLFW_KEY_PAGE_DOWN) { resizeRelative(facing, 0, 0, -1); notifySize(mc, 1.2f); return true; }
            } else {
                if (key == GLFW.GLFW_KEY_UP)    { nudgeRelative(facing, +1, 0); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.6f); return true; }
                if (key == GLFW.GLFW_KEY_DOWN)  { nudgeRelative(facing, -1, 0); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.4f); return true; }
                if (key == GLFW.GLFW_KEY_LEFT)  { nudgeRelative(facing, 0, -1); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.5f); return true; }
                if (key == GLFW.GLFW_KEY_RIGHT) { nudgeRelative(facing, 0, +1); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.5f); return true; }
                if (key == GLFW.GLFW_KEY_PAGE_UP)   { nudgeY(+1); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.8f); return true; }
                if (key == GLFW.GLFW_KEY_PAGE_DOWN) { nudgeY(-1); mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, 1.2f); return true; }
            }
            // Uniform resize works with or without Shift.
            if (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD)      { resizeUniform(+1); notifySize(mc, 1.7f);  return true; }
            if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) { resizeUniform(-1); notifySize(mc, 1.25f); return true; }
        }

        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_R) {
                rotate();
                mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.5f, 1.8f);
                mc.field_1724.method_7353(
                        class_2561.method_43470(class_1074.method_4662("architect.hud.msg_facing", rotationDeg)), true);
                return true;
            }
            if (key == GLFW.GLFW_KEY_N) { snapToLook(mc);   return true; }
            if (key == GLFW.GLFW_KEY_P) { snapToPlayer(mc); return true; }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                confirmAndImport(mc); return true;
            }
            if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_ESCAPE) {
                cancel(mc); return true;
            }
        }
        return false;
    }

    /**
     * Plays a click at the given pitch and shows the new sizes as an overlay message.
     */
    private static void notifySize(class_310 mc, float pitch) {
        if (mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.35f, pitch);
            mc.field_1724.method_7353(
                    class_2561.method_43470(class_1074.method_4662("architect.world_import.live_size_toast",
                            sizeX, sizeY, sizeZ)),
                    true);
        }
    }

    /**
     * Clamps to 1..MAX_DIM, e.g. 0 becomes 1 and 70 becomes 64.
     */
    private static int clampDim(int v) {
        return Math.max(1, Math.min(MAX_DIM, v));
    }
}
