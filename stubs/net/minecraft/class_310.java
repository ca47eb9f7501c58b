// Stands in for the game's MinecraftClient, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/**
 * The client: its world, player, open screen, crosshair target, options, window and renderers.
 * The launcher (net.minecraft.client.main.Main) creates the one instance and drives it.
 */
public class class_310 {
    private static class_310 instance;

    /** IS_SYSTEM_MAC. */
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public class_636 field_1761;
    public final class_309 field_1774 = new class_309(this);

    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderManager = new class_776();
    private final class_4599 bufferBuilders = new class_4599();
    private class_634 networkHandler;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * setScreen: the old screen is told it was removed, the new one is sized to the window and
     * initialised. Null closes the screen.
     */
    public void method_1507(class_437 screen) {
        // Null only closes the screen here, while the game's setScreen opens the title screen
        // instead when no world is loaded and the death screen when the player is dead.
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** Joins a world: the launcher's stand-in for connecting to the integrated server. */
    public void joinWorld(class_638 world, class_746 player) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.field_1761 = new class_636(this);
        this.networkHandler = new class_634();
        this.field_1765 = null;
    }

    /** Leaves the world (field_1687 and field_1724 become null) and returns the old connection. */
    public class_634 leaveWorld() {
        class_634 handler = this.networkHandler;
        this.field_1687 = null;
        this.field_1724 = null;
        this.field_1761 = null;
        this.field_1765 = null;
        this.networkHandler = null;
        return handler;
    }
}
