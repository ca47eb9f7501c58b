// Stands in for the game's Keyboard handler, with only the members the mod (its mixin target) and the launcher use.
package net.minecraft;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.MixinRuntime;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Receives the window's key and character events. Mixins injected at the head of
 * {@link #method_1466} run first and may cancel the event; then the game's handling: F2 takes a
 * screenshot, an open screen gets the key, otherwise F1 toggles the HUD and the key bindings
 * count the press.
 */
public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        CallbackInfo ci = MixinRuntime.injectHead(this, "method_1466", window, key, scancode, action, modifiers);
        if (ci != null) {
            return;
        }
        // Only F2, F1 and key bindings are handled here, while the game's handler also takes F3
        // combinations, F11 for fullscreen and Escape for the pause menu.
        if (key == GLFW.GLFW_KEY_F2) {
            if (action == GLFW.GLFW_PRESS) {
                Main.saveScreenshot();
            }
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT) {
                screen.method_25404(key, scancode, modifiers);
            } else {
                screen.method_16803(key, scancode, modifiers);
            }
            return;
        }
        class_3675.class_306 inputKey = class_3675.method_15985(key, scancode);
        if (action == GLFW.GLFW_RELEASE) {
            return;
        }
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_F1) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
        }
        class_304.method_1420(inputKey);
    }

    /** onChar: typed characters go to the open screen. */
    public void method_1457(long window, int codePoint, int modifiers) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }
        if (Character.charCount(codePoint) == 1) {
            screen.method_25400((char) codePoint, modifiers);
        } else {
            for (char c : Character.toChars(codePoint)) {
                screen.method_25400(c, modifiers);
            }
        }
    }
}
