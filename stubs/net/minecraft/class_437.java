// Stands in for the game's Screen, with only the members the mod and the stand-in game use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * A full-window GUI. It keeps its children (added with {@link #method_37063}) in order: render
 * draws its background and then them, clicks go to the first child that takes them (which then
 * has focus and receives drags, keys and characters), scrolls to the child under the mouse.
 * Escape closes it when {@link #method_25422()} allows.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    /** The title is not shown. */
    protected class_437(class_2561 title) {
    }

    /** init(client, width, height): sizes the screen, drops its children and runs {@link #method_25426()}. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_37067();
        this.focused = null;
        this.method_25426();
    }

    /** init: adds the children. */
    protected void method_25426() {
    }

    /** tick. */
    public void method_25393() {
    }

    /** removed: the screen was closed or replaced. */
    public void method_25432() {
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    /** close. */
    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        this.drawables.add(child);
        this.children.add(child);
        return child;
    }

    /** clearChildren. */
    protected void method_37067() {
        this.children.clear();
        this.drawables.clear();
    }

    /** setFocused: moves focus to the child (or to none). */
    public void method_25395(class_364 child) {
        if (this.focused != null && this.focused != child) this.focused.method_25365(false);
        if (child != null) child.method_25365(true);
        this.focused = child;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    /** render: the background, then every drawable child in order. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: the world dimmed behind the screen, or a dark backdrop with no world. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The game blurs the world behind a screen, and draws its panorama when there is no world;
        // this stub draws flat fills instead.
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);
        } else {
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101010);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.method_25395(child);
                if (button == 0) this.dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && this.dragging) {
            this.dragging = false;
            if (this.focused != null) return this.focused.method_25406(mouseX, mouseY, button);
        }
        class_364 hovered = hoveredChild(mouseX, mouseY);
        return hovered != null && hovered.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.focused != null && this.dragging && button == 0) {
            return this.focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        class_364 hovered = hoveredChild(mouseX, mouseY);
        return hovered != null && hovered.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.method_25422()) {
            this.method_25419();
            return true;
        }
        // When the focused child doesn't take a key, the game's screen goes on to move focus
        // between children with Tab and the arrow keys; this stub only passes keys to the focused
        // child.
        return this.focused != null && this.focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return this.focused != null && this.focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return this.focused != null && this.focused.method_25400(chr, modifiers);
    }

    private class_364 hoveredChild(double mouseX, double mouseY) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY)) return child;
        }
        return null;
    }

    /** hasShiftDown. */
    public static boolean method_25442() {
        return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** hasControlDown (Command on macOS). */
    public static boolean method_25441() {
        if (class_310.field_1703) {
            return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_SUPER) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_SUPER);
        }
        return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** hasAltDown. */
    public static boolean method_25443() {
        return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_ALT) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_ALT);
    }
}
