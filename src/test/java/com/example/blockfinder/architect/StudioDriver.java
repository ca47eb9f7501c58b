/*
 * Drives the architect studio through the game's own input path. open boots a world, resets the
 * studio's static canvas, the placement animation and the mute state, presses B, and keeps the
 * screen that appears. The accessors read that screen's private fields by reflection, so tests see
 * the live volume, history, tools, selection, dock and hover hit as input changes them. Clicks
 * land on button centres. point pushes a canvas cell through the inverse of the matrix the
 * raycaster builds, so hover and clickAt put the mouse where the cell is drawn and let a frame
 * raycast it before clicking.
 */
package com.example.blockfinder.architect;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.MultiPaletteDock;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/** Opens the studio as a player does (key B) and drives it with the stand-in game's mouse and keys. */
final class StudioDriver {
    /**
     * The studio opened by key B. Every accessor and click reads its current fields, so changes
     * made by input show up without reopening it.
     */
    final ArchitectStudioScreen screen;

    private StudioDriver(ArchitectStudioScreen screen) {
        this.screen = screen;
    }

    /** Boots into a fresh world with an empty 16³ canvas and sound on, then presses B. */
    static StudioDriver open(Path gameDir) {
        Main.boot("--gameDir", gameDir.toString());
        // volume is static and read with a null owner, so it is reset before the screen exists and
        // the studio opens on this same canvas.
        VoxelVolume canvas = (VoxelVolume) field(ArchitectStudioScreen.class, null, "volume");
        canvas.resize(16, 16, 16);
        canvas.clear();
        PlacementAnimator.clear();
        // toggleMuted flips rather than sets, so it is called only when muted; calling it every
        // time would mute a session that was audible.
        if (StudioSoundEngine.isMuted()) StudioSoundEngine.toggleMuted();
        Main.press(GLFW.GLFW_KEY_B);
        // One run step lets the B press be handled, so field_1755 holds the opened screen before
        // it is checked.
        Main.run(1);
        return new StudioDriver(assertInstanceOf(ArchitectStudioScreen.class, class_310.method_1551().field_1755));
    }

    /** A private field of owner (of type, for a static one). */
    static Object field(Class<?> type, Object owner, String name) {
        // Walks from type up through its superclasses, so a field declared in a parent is still
        // found. NoSuchFieldException only moves one level up, and IllegalArgumentException with
        // the name is thrown only when no class is left.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * The cast is unchecked, so a wrong expected type fails only as a ClassCastException where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    <T> T get(String field) {
        return (T) field(ArchitectStudioScreen.class, screen, field);
    }

    VoxelVolume volume() { return get("volume"); }
    HistoryManager history() { return get("historyManager"); }
    ToolManager tools() { return get("toolManager"); }
    CadSelectionManager selection() { return get("selectionManager"); }
    MultiPaletteDock dock() { return get("paletteDock"); }
    VoxelHitResult hit() { return get("currentHit"); }

    /** Clicks the centre of a studio button held in the named field. */
    void button(String field, int mouseButton) {
        click(get(field), mouseButton);
    }

    void tool(VoxelTool tool, int mouseButton) {
        // A tool with no button gives null from the map, and click then fails on it.
        Map<VoxelTool, CadIconButton> map = get("toolButtonMap");
        click(map.get(tool), mouseButton);
    }

    private static void click(CadIconButton b, int mouseButton) {
        // Adds half of method_25368 to method_46426 and half of method_25364 to method_46427 to
        // reach the middle. For example, 10 plus 20/2 clicks at 20.
        Main.click(b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0, mouseButton);
        Main.run(1);
    }

    /** The GUI point where the centre of cell (x, z) at height y (its floor face) is drawn. */
    double[] point(int x, int y, int z) {
        VoxelVolume v = volume();
        float zoom = get("dioramaZoom");
        // Fits the largest canvas side into 100 units before zoom. A 16³ canvas at zoom 1 gives
        // 100/16 = 6.25 per cell, and taking the max keeps non-cubic canvases inside the same box.
        float scale = (100.0f / Math.max(v.getSizeX(), Math.max(v.getSizeY(), v.getSizeZ()))) * zoom;
        // Inverting the matrix that buildInverseModelView returns gives the forward transform,
        // from canvas to GUI, centred on half of field_22789 and field_22790.
        Matrix4f modelView = RaycastEngine.buildInverseModelView(screen.field_22789 / 2, screen.field_22790 / 2,
                get("dioramaYaw"), get("dioramaPitch"), scale, get("dioramaPanX"), get("dioramaPanY"), v).invert();
        // x and z get 0.5 to hit the cell centre, but y stays on the face. With y = 0 the point
        // lies on the grid plane, and with y = h it lies on top of the voxel at h - 1.
        Vector3f p = modelView.transformPosition(new Vector3f(x + 0.5f, y, z + 0.5f));
        // Rounded to whole GUI pixels. The depth, p.z, is dropped.
        return new double[]{Math.round(p.x), Math.round(p.y)};
    }

    /** Points at the cell, lets a frame raycast it, and returns the point. */
    double[] hover(int x, int y, int z) {
        double[] p = point(x, y, z);
        Main.mouseMove(p[0], p[1]);
        // A frame, not just a tick, lets the screen run its hover raycast and fill currentHit
        // before any click reads it.
        Main.frame();
        return p;
    }

    /** Hovers, then clicks with the button: on the floor cell (x, y, z), or on the top of the voxel below it. */
    void clickAt(int x, int y, int z, int mouseButton) {
        double[] p = hover(x, y, z);
        Main.click(p[0], p[1], mouseButton);
        // One run step handles the click, so its edit is visible to the caller's next assertion.
        Main.run(1);
    }

    /** A key with Ctrl (and Shift) held, as the keyboard sends it. */
    static void ctrl(int key, boolean shift) {
        // Modifiers go down first and come up in reverse order, and each event carries the
        // modifiers already held. Code that reads modifiers from events and code that reads held
        // keys both see Ctrl, and Shift if asked, during the main press.
        Main.key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_PRESS, 0);
        if (shift) Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_CONTROL);
        int mods = GLFW.GLFW_MOD_CONTROL | (shift ? GLFW.GLFW_MOD_SHIFT : 0);
        Main.press(key, mods);
        if (shift) Main.key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE, mods);
        Main.key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_RELEASE, 0);
    }
}
