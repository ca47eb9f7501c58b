/*
 * Projects six fixed axis directions (east/west, top/bottom, south/north) onto a small square
 * widget from the camera's yaw and pitch, draws them as coloured dots, lines and labels, and turns
 * clicks into snap angles passed to a callback. updateProjection rewrites every node's screen
 * position and depth and re-sorts the shared node list back to front. render and mouseClicked run
 * it first. findHoveredNode and renderDeferredTooltip then read the positions from the most recent
 * projection. renderDeferredTooltip never projects itself, so it relies on an earlier render call.
 */
package com.example.blockfinder.architect.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ViewCubeGizmo {

    /**
     * Side length in pixels. The hover circle built from it has radius SIZE/2 + 1 = 19.
     */
    public static final int SIZE = 36;
    /**
     * Scales the unit directions. The largest hovered dot then reaches 12.5 + 4 = 16.5 px from the
     * centre, inside the 18 px half size.
     */
    private static final float AXIS_RADIUS = 12.5f;

    private int x;
    private int y;

    public interface CameraSnapCallback {
        void onSnapView(float yaw, float pitch, boolean isIsometric, String viewName);
    }

    /**
     * Fixed per-axis data plus three mutable fields that are overwritten by each projection.
     */
    private static class AxisNode {
        final String label;
        final String viewKey;
        final Vector3f localDir;
        final float snapYaw;
        final float snapPitch;
        final int color;
        final boolean positive;

        float screenX;
        float screenY;
        float depthZ;

        AxisNode(String label, String viewKey, float x, float y, float z, float snapYaw, float snapPitch, int color, boolean positive) {
            this.label = label;
            this.viewKey = viewKey;
            this.localDir = new Vector3f(x, y, z);
            this.snapYaw = snapYaw;
            this.snapPitch = snapPitch;
            this.color = color;
            this.positive = positive;
        }
    }

    /**
     * Order is not stable across calls: each projection sorts it by ascending depthZ, so the last
     * element is the front-most node.
     */
    private final List<AxisNode> nodes = new ArrayList<>();
    /**
     * Matrix and vector are reused across projections instead of being allocated per frame.
     */
    private final Matrix4f rotMatrix = new Matrix4f();
    private final Vector3f tempVec = new Vector3f();

    public ViewCubeGizmo() {
        // Each negative axis gets a darker colour and positive=false, which hides its line and
        // label unless it is hovered.
        nodes.add(new AxisNode("X", "architect.gizmo.east",   1,  0,  0, -90f,   0f, 0xFFEF4444, true));
        nodes.add(new AxisNode("W", "architect.gizmo.west",  -1,  0,  0,  90f,   0f, 0xFF992C2C, false));
        nodes.add(new AxisNode("Y", "architect.gizmo.top",    0,  1,  0, -45f,  85f, 0xFF22C55E, true));
        nodes.add(new AxisNode("D", "architect.gizmo.bottom", 0, -1,  0, -45f, -85f, 0xFF166534, false));
        nodes.add(new AxisNode("Z", "architect.gizmo.south",  0,  0,  1,   0f,   0f, 0xFF06B6D4, true));
        nodes.add(new AxisNode("N", "architect.gizmo.north",  0,  0, -1, 180f,   0f, 0xFF155E75, false));
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getSize() { return SIZE; }

    /**
     * Circular test around the box centre. With x=y=0, a mouse at (37,18) gives dx=19, dy=0 and
     * 361 <= 361, so it counts as hovered.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        double cx = x + SIZE / 2.0;
        double cy = y + SIZE / 2.0;
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        return (dx * dx + dy * dy) <= ((SIZE / 2.0 + 1.0) * (SIZE / 2.0 + 1.0));
    }

    /**
     * rotate multiplies on the right, so a direction is turned by yaw first, then pitch. At yaw=0
     * and pitch=0 the +Z node lands on the centre with depthZ=1 and is drawn last.
     */
    private void updateProjection(float yaw, float pitch) {
        rotMatrix.identity();
        rotMatrix.rotate(class_7833.field_40714.rotationDegrees(pitch));
        rotMatrix.rotate(class_7833.field_40716.rotationDegrees(yaw));

        float cx = x + SIZE / 2.0f;
        float cy = y + SIZE / 2.0f;

        for (AxisNode node : nodes) {
            tempVec.set(node.localDir);
            rotMatrix.transformDirection(tempVec);

            node.screenX = cx + tempVec.x * AXIS_RADIUS;
            // Screen y grows downward, so the rotated y is subtracted.
            node.screenY = cy - tempVec.y * AXIS_RADIUS;
            node.depthZ = tempVec.z;
        }

        // Back-to-front order so nearer nodes are drawn last
        nodes.sort(Comparator.comparingDouble(n -> n.depthZ));
    }

    public void render(class_332 guiGraphics, float yaw, float pitch, int mouseX, int mouseY, class_327 font) {
        updateProjection(yaw, pitch);

        boolean hovered = isHovered(mouseX, mouseY);
        int cx = x + SIZE / 2;
        int cy = y + SIZE / 2;

        int bg = hovered ? 0xE61C2230 : 0xDC161922;
        int border = hovered ? 0xFF06B6D4 : 0xFF2F3440;

        guiGraphics.method_25294(x + 2, y, x + SIZE - 2, y + SIZE, bg);
        guiGraphics.method_25294(x, y + 2, x + SIZE, y + SIZE - 2, bg);
        guiGraphics.method_49601(x + 1, y + 1, SIZE - 2, SIZE - 2, border);

        // Queried after the projection so the hit test matches the positions drawn this frame.
        AxisNode hoveredNode = findHoveredNode(mouseX, mouseY);

        for (AxisNode node : nodes) {
            int nx = Math.round(node.screenX);
            int ny = Math.round(node.screenY);

            // Negative axes get a line only while hovered.
            if (node.positive || node == hoveredNode) {
                drawBresenhamLine(guiGraphics, cx, cy, nx, ny, node.color);
            }

            boolean isNodeHov = (node == hoveredNode);
            // The far edge adds 1, so half sizes 4, 3 and 2 give 9, 7 and 5 px squares.
            int halfDot = isNodeHov ? 4 : (node.positive ? 3 : 2);
            int dotColor = isNodeHov ? 0xFFFFFFFF : node.color;
            guiGraphics.method_25294(nx - halfDot, ny - halfDot, nx + halfDot + 1, ny + halfDot + 1, dotColor);

            if (node.positive || isNodeHov) {
                guiGraphics.method_51448().method_22903();
                float s = 0.62f;
                // Label width is scaled by the same 0.62 as the text so the translate centres it;
                // the cast truncates.
                int lw = (int) (font.method_1727(node.label) * s);
                guiGraphics.method_51448().method_46416(nx - (lw / 2.0f) + 0.5f, ny - 2.3f, 0);
                guiGraphics.method_51448().method_22905(s, s, 1.0f);
                guiGraphics.method_51433(font, node.label, 0, 0, isNodeHov ? 0xFF101218 : 0xFFFFFFFF, false);
                guiGraphics.method_51448().method_22909();
            }
        }

        // The centre dot highlights when the widget is hovered but no node is, the same case where
        // a left click resets to isometric.
        guiGraphics.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, (hovered && hoveredNode == null) ? 0xFF06B6D4 : 0xFF94A3B8);
    }

    /**
     * Returns false outside the circle so the caller can skip it. Node hits use positions from the
     * last projection.
     */
    public boolean renderDeferredTooltip(class_332 guiGraphics, int mouseX, int mouseY, class_327 font) {
        if (!isHovered(mouseX, mouseY)) return false;

        AxisNode hoveredNode = findHoveredNode(mouseX, mouseY);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("§b" + class_1074.method_4662("architect.gizmo.title")));

        if (hoveredNode != null) {
            lines.add(class_2561.method_43470("§e" + class_1074.method_4662("architect.gizmo.snap_to", class_1074.method_4662(hoveredNode.viewKey))));
        } else {
            lines.add(class_2561.method_43470("§e" + class_1074.method_4662("architect.gizmo.reset_iso")));
        }

        lines.add(class_2561.method_43470("§7" + class_1074.method_4662("architect.gizmo.hint")));
        guiGraphics.method_51434(font, lines, mouseX, mouseY);
        return true;
    }

    /**
     * A null callback or a miss returns before projecting. Otherwise the projection is refreshed
     * with the given angles so the hit test matches them. Button 1 always snaps isometric; button
     * 0 snaps to the hit node or isometric; other buttons return false.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button, float yaw, float pitch, CameraSnapCallback callback) {
        if (!isHovered(mouseX, mouseY) || callback == null) return false;
        updateProjection(yaw, pitch);

        if (button == 1) {
            callback.onSnapView(-45f, 30f, true, class_1074.method_4662("architect.gizmo.iso"));
            return true;
        }

        if (button == 0) {
            AxisNode hit = findHoveredNode(mouseX, mouseY);
            if (hit != null) {
                callback.onSnapView(hit.snapYaw, hit.snapPitch, false, class_1074.method_4662(hit.viewKey));
            } else {
                callback.onSnapView(-45f, 30f, true, class_1074.method_4662("architect.gizmo.iso"));
            }
            return true;
        }
        return false;
    }

    // Nearest node within range, checking front-most nodes first
    private AxisNode findHoveredNode(double mouseX, double mouseY) {
        // A squared distance of 28 allows about 5.3 px: a mouse 5 px from a node gives 25 and
        // hits, 6 px gives 36 and misses.
        AxisNode best = null;
        double bestDistSq = 28.0;

        // Walks from the end of the sorted list, so front-most nodes are checked first.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AxisNode n = nodes.get(i);
            double dx = mouseX - n.screenX;
            double dy = mouseY - n.screenY;
            double dSq = dx * dx + dy * dy;
            if (dSq <= bestDistSq) {
                bestDistSq = dSq;
                best = n;
            }
        }
        return best;
    }

    /**
     * Integer error-term line walk that plots one pixel per step with both endpoints included. For
     * (0,0)→(3,1): err starts at 2 and the plotted pixels are (0,0), (1,0), (2,1), (3,1).
     */
    private static void drawBresenhamLine(class_332 guiGraphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            guiGraphics.method_25294(x0, y0, x0 + 1, y0 + 1, color);
            // Checked after plotting so the endpoint is drawn; a zero-length line plots a single
            // pixel.
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }
}
