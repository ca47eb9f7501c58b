// Stands in for the game's launcher (net.minecraft.client.main.Main) and Fabric Loader's start of the mod;
// it also carries the test harness the project's tests drive the stand-in game with.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_1074;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/**
 * The stand-in game. {@link #main} starts it as a user would: a GLFW window, the mod loaded from
 * fabric.mod.json (mixins applied, entrypoints run), a flat world joined, then 20 ticks a second,
 * each followed by a frame, until the window closes or the process is told to stop; then the
 * world is left and saved to {@code <gameDir>/world.txt}.
 *
 * <p>Options: {@code --gameDir DIR}, {@code --width W --height H}, {@code --survival},
 * {@code --pos x,y,z}, {@code --look yaw,pitch}, {@code --block x,y,z,STATE} (repeatable),
 * {@code --give ID*COUNT} (repeatable), {@code --bind NAME=KEY} (repeatable; KEY a GLFW key name
 * such as K, F6, LEFT_SHIFT, or key.keyboard.k), {@code --vanilla-server}.
 *
 * <p>Tests drive the same game with the static harness methods: {@link #boot}, {@link #tick},
 * {@link #frame}, {@link #run}, key/mouse input in GUI coordinates routed as the window's events
 * are, {@link #lastFrame()} and {@link #output()} (the [CHAT], [ACTION BAR], [SOUND] and [OPEN]
 * lines printed since {@link #clearOutput()}).
 */
public final class Main {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** An unmodded server: it keeps no receivers, so the client can send nothing to it. */
    public static boolean vanillaServer;

    /**
     * Fixed at 2, while the game's automatic GUI scale takes the largest factor that leaves at
     * least 320 by 240 GUI units. At 1280x720 a scale of 3 gives 426x240 and 4 would give only 180
     * rows, so the game uses 3 where this uses 2.
     */
    private static final int GUI_SCALE = 2;
    private static final String[] CAPTURED = {"[CHAT]", "[ACTION BAR]", "[SOUND]", "[OPEN]"};

    private static Path gameDir = Path.of("run").toAbsolutePath();
    private static boolean started;
    private static boolean quitDone;
    private static volatile boolean stopRequested;
    private static long window;
    private static class_310 client;
    private static MinecraftServer server;
    private static BufferedImage lastFrame;
    private static final class_4184 CAMERA = new class_4184();
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();
    private static final List<String> OUTPUT = new ArrayList<>();
    private static final CountDownLatch LOOP_DONE = new CountDownLatch(1);
    private static double cursorX;
    private static double cursorY;
    private static boolean cursorKnown;
    private static int activeButton = -1;

    private Main() {
    }

    private record Options(Path gameDir, int width, int height, boolean survival, double[] pos, float[] look,
                           List<String> blocks, List<String> gives, List<String> binds, boolean vanillaServer) {
    }

    public static void main(String[] args) {
        boot(args);
        Thread mainThread = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stopRequested = true;
            if (LOOP_DONE.getCount() > 0) {
                GLFW.glfwPostEmptyEvent();
            }
            try {
                if (mainThread.isAlive() && !LOOP_DONE.await(10, TimeUnit.SECONDS)) {
                    System.err.println("The game loop did not stop in time; the world was not saved");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Stand-in shutdown"));
        long nextTick = System.nanoTime();
        try {
            while (!stopRequested && !GLFW.glfwWindowShouldClose(window)) {
                long now = System.nanoTime();
                // Each due 50 ms slot runs exactly one tick and one frame, so frames never
                // outnumber ticks; the game draws frames between ticks as often as it can and runs
                // up to ten missed ticks before a frame. Up to a second behind, the missed slots
                // here run back to back with no wait. At 1.2 s behind, nextTick becomes now and
                // the missed slots are dropped.
                if (now >= nextTick) {
                    tick();
                    frame();
                    nextTick += 50_000_000L;
                    if (now - nextTick > 1_000_000_000L) {
                        nextTick = now;
                    }
                }
                long wait = nextTick - System.nanoTime();
                if (wait > 0) {
                    GLFW.glfwWaitEventsTimeout(wait / 1e9);
                } else {
                    GLFW.glfwPollEvents();
                }
            }
            quit();
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        } finally {
            LOOP_DONE.countDown();
        }
    }

    // ------------------------------------------------------------------ start

    /**
     * Starts the game with the options. The first call opens the window, loads the lang file and
     * the mod (mixins, entrypoints); every call then leaves the current world, if any, and joins a
     * fresh flat world with these options.
     */
    public static synchronized class_310 boot(String... args) {
        Options options = parse(args);
        if (started) {
            leaveWorld();
        }
        gameDir = options.gameDir().toAbsolutePath();
        try {
            Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the game directory " + gameDir, e);
        }
        if (!started) {
            installOutputCapture();
            createWindow(options.width(), options.height());
            client = new class_310(new class_1041(window, options.width(), options.height(), GUI_SCALE));
            class_1074.loadLanguages();
            loadMod();
            started = true;
        } else {
            GLFW.glfwSetWindowSize(window, options.width(), options.height());
            client.method_22683().setSize(options.width(), options.height());
        }
        vanillaServer = options.vanillaServer();
        quitDone = false;
        KEYS_DOWN.clear();
        activeButton = -1;
        cursorKnown = false;
        client.field_1690.field_1842 = false;
        class_304.method_1437();
        for (class_304 binding : client.field_1690.field_1839) {
            binding.method_1422(binding.method_1429());
        }
        for (String bind : options.binds()) {
            applyBind(bind);
        }
        joinWorld(options);
        lastFrame = null;
        clearOutput();
        return client;
    }

    private static Options parse(String[] args) {
        // Defaults to a run directory, whereas the game's launcher defaults its game directory to
        // the working directory itself.
        Path dir = Path.of("run");
        // The game's own defaults are 854 by 480, but this window opens at 1280 by 720 unless
        // sized.
        int width = 1280;
        int height = 720;
        boolean survival = false;
        boolean vanilla = false;
        double[] pos = {0.5, 64.0, 0.5};
        float[] look = {0.0f, 0.0f};
        List<String> blocks = new ArrayList<>();
        List<String> gives = new ArrayList<>();
        List<String> binds = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "--survival" -> survival = true;
                case "--vanilla-server" -> vanilla = true;
                case "--gameDir", "--width", "--height", "--pos", "--look", "--block", "--give", "--bind" -> {
                    if (i + 1 >= args.length) throw new IllegalArgumentException("Option " + arg + " needs a value");
                    String value = args[++i];
                    switch (arg) {
                        case "--gameDir" -> dir = Path.of(value);
                        case "--width" -> width = Integer.parseInt(value);
                        case "--height" -> height = Integer.parseInt(value);
                        case "--pos" -> pos = numbers(value, 3, arg);
                        case "--look" -> {
                            double[] v = numbers(value, 2, arg);
                            look = new float[] {(float) v[0], (float) v[1]};
                        }
                        case "--block" -> blocks.add(value);
                        case "--give" -> gives.add(value);
                        default -> binds.add(value);
                    }
                }
                // An unknown option stops the start here, whereas the game's launcher skips
                // options it does not know and only lists them as ignored.
                default -> throw new IllegalArgumentException("Unknown option " + arg);
            }
        }
        if (width < 2 || height < 2) throw new IllegalArgumentException("Window size " + width + "x" + height + " is too small");
        return new Options(dir, width, height, survival, pos, look, blocks, gives, binds, vanilla);
    }

    private static double[] numbers(String value, int count, String option) {
        String[] parts = value.split(",");
        if (parts.length != count) throw new IllegalArgumentException(option + " takes " + count + " comma-separated numbers, not " + value);
        double[] out = new double[count];
        for (int i = 0; i < count; i++) out[i] = Double.parseDouble(parts[i].trim());
        return out;
    }

    private static void createWindow(int width, int height) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start; the stand-in game needs an X display ($DISPLAY, e.g. under Xvfb or xvfb-run)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        // The window gets no OpenGL context, unlike the game's, so nothing here draws through
        // OpenGL; frames are built as images instead.
        window = GLFW.glfwCreateWindow(width, height, "Minecraft 1.21.1 (stand-in)", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("GLFW could not create the game window");
        }
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(window, (w, codePoint) -> {
            synchronized (Main.class) {
                client.field_1774.method_1457(window, codePoint, 0);
            }
        });
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> onMouseButton(button, action));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> onCursor(x, y));
        GLFW.glfwSetScrollCallback(window, (w, h, v) -> onScroll(h, v));
        GLFW.glfwSetCursorEnterCallback(window, (w, entered) -> cursorKnown = false);
    }

    /** Reads fabric.mod.json: applies its mixin configs, then runs its main and client entrypoints. */
    private static void loadMod() {
        ClassLoader loader = Main.class.getClassLoader();
        JsonObject mod;
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json was not found on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        if (mod.has("mixins")) {
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                MixinRuntime.applyConfig(config, loader);
            }
        }
        JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
        for (Object initializer : entrypoints(entrypoints, "main", loader)) {
            ((ModInitializer) initializer).onInitialize();
        }
        for (Object initializer : entrypoints(entrypoints, "client", loader)) {
            ((ClientModInitializer) initializer).onInitializeClient();
        }
    }

    private static List<Object> entrypoints(JsonObject entrypoints, String kind, ClassLoader loader) {
        List<Object> out = new ArrayList<>();
        if (!entrypoints.has(kind)) return out;
        for (JsonElement entry : (JsonArray) entrypoints.get(kind)) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            try {
                out.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the " + kind + " entrypoint " + name, e);
            }
        }
        return out;
    }

    private static void applyBind(String bind) {
        int eq = bind.indexOf('=');
        if (eq < 0) throw new IllegalArgumentException("--bind takes NAME=KEY, not " + bind);
        String name = bind.substring(0, eq);
        int code = keyCode(bind.substring(eq + 1));
        for (class_304 binding : client.field_1690.field_1839) {
            if (binding.method_1431().equals(name)) {
                binding.method_1422(class_3675.method_15985(code, 0));
                return;
            }
        }
        throw new IllegalArgumentException("No key binding named " + name);
    }

    /** A GLFW key code from its name: K, F6, LEFT_SHIFT, PAGE_UP, key.keyboard.k, UNKNOWN. */
    static int keyCode(String name) {
        String n = name.trim();
        if (n.startsWith("key.keyboard.")) n = n.substring("key.keyboard.".length()).replace('.', '_');
        n = n.toUpperCase(Locale.ROOT);
        Integer code = GLFW_KEYS.get(n);
        if (code == null) throw new IllegalArgumentException("Unknown key " + name);
        return code;
    }

    private static final Map<String, Integer> GLFW_KEYS = new HashMap<>();
    private static final Map<Integer, String> GLFW_KEY_NAMES = new HashMap<>();

    static {
        for (Field field : GLFW.class.getFields()) {
            if (field.getName().startsWith("GLFW_KEY_") && field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    String name = field.getName().substring("GLFW_KEY_".length());
                    int code = field.getInt(null);
                    GLFW_KEYS.put(name, code);
                    if (!name.equals("LAST")) GLFW_KEY_NAMES.putIfAbsent(code, name);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A key's name as the Controls screen shows it, e.g. "Left Shift", or null for an unknown code. */
    public static String keyDisplayName(int code) {
        String name = GLFW_KEY_NAMES.get(code);
        if (name == null) return null;
        StringBuilder out = new StringBuilder();
        // Each underscore-separated word keeps its first letter and lowercases the rest, so
        // LEFT_SHIFT gives "Left Shift". Some results differ from the game's Controls screen,
        // which reads names from its language file and shows KP_1 as "Keypad 1" where this gives
        // "Kp 1".
        for (String word : name.split("_")) {
            if (out.length() > 0) out.append(' ');
            out.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    private static void joinWorld(Options options) {
        class_638 world = new class_638();
        for (String spec : options.blocks()) {
            String[] parts = spec.split(",", 4);
            if (parts.length != 4) throw new IllegalArgumentException("--block takes x,y,z,STATE, not " + spec);
            class_2680 state;
            try {
                state = class_2259.method_41957(class_7923.field_41175.method_46771(), parts[3], false).comp_622();
            } catch (Exception e) {
                throw new IllegalArgumentException("Bad block state in --block " + spec + ": " + e.getMessage(), e);
            }
            world.method_8652(new class_2338(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())), state, 3);
        }
        class_746 player = new class_746(world);
        player.method_31549().field_7477 = !options.survival();
        player.method_5814(options.pos()[0], options.pos()[1], options.pos()[2]);
        player.method_36456(options.look()[0]);
        player.method_36457(options.look()[1]);
        for (String give : options.gives()) {
            int star = give.lastIndexOf('*');
            String id = star < 0 ? give : give.substring(0, star);
            int count = star < 0 ? 1 : Integer.parseInt(give.substring(star + 1));
            class_2960 itemId = class_2960.method_12829(id);
            class_1792 item = itemId == null ? null : class_7923.field_41178.method_17966(itemId).orElse(null);
            if (item == null) throw new IllegalArgumentException("Unknown item in --give " + give);
            player.method_31548().method_7394(new class_1799(item, count));
        }
        client.joinWorld(world, player);
        server = new MinecraftServer();
    }

    // ------------------------------------------------------------------ loop

    /** One client tick: server tasks, world time, screen tick, crosshair target, END_CLIENT_TICK. */
    public static synchronized void tick() {
        requireStarted();
        if (server != null) {
            server.runTasks();
        }
        class_638 world = client.field_1687;
        if (world != null) {
            world.tickTime();
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        if (world != null && client.field_1724 != null) {
            client.field_1765 = client.field_1724.method_5745(client.field_1724.method_7337() ? 5.0 : 4.5, 1.0f, false);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /**
     * One frame into a new image of the GUI-scaled window: the open screen, or else the world
     * (AFTER_TRANSLUCENT, with the camera at the player's eye) and the HUD unless hidden.
     */
    public static synchronized void frame() {
        requireStarted();
        class_1041 win = client.method_22683();
        BufferedImage image = new BufferedImage(win.method_4486(), win.method_4502(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D background = image.createGraphics();
        background.setColor(new java.awt.Color(client.field_1687 != null ? 0xFF78A7FF : 0xFF000000, true));
        background.fillRect(0, 0, image.getWidth(), image.getHeight());
        background.dispose();
        class_332 context = new class_332(image);
        // The tick delta is always 0, so every frame shows the state of the last tick, while the
        // game passes the frame's fraction of the way to the next tick.
        class_9779 tickCounter = ignoreFreeze -> 0.0f;
        int mouseX = (int) (cursorX / GUI_SCALE);
        int mouseY = (int) (cursorY / GUI_SCALE);
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 0.0f);
        } else if (client.field_1687 != null && client.field_1724 != null) {
            class_746 player = client.field_1724;
            CAMERA.update(player.method_5836(0.0f));
            class_4587 matrices = new class_4587();
            matrices.method_22907(class_7833.field_40714.rotationDegrees(player.method_36455()));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(player.method_36454() + 180.0f));
            class_4597.class_4598 consumers = client.method_22940().method_23000();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
                @Override
                public class_4587 matrixStack() {
                    return matrices;
                }

                @Override
                public class_4184 camera() {
                    return CAMERA;
                }

                @Override
                public class_4597 consumers() {
                    return consumers;
                }

                @Override
                public class_9779 tickCounter() {
                    return tickCounter;
                }
            });
            consumers.method_22993();
            if (!client.field_1690.field_1842) {
                HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
            }
        }
        context.method_51452();
        lastFrame = image;
    }

    /** {@code n} times the window's pending events, a tick and a frame, as the game's loop runs them. */
    public static void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            GLFW.glfwPollEvents();
            tick();
            frame();
        }
    }

    private static void requireStarted() {
        if (!started) throw new IllegalStateException("The game has not been started (Main.boot)");
    }

    /** Leaves the world: screen closed, world and player gone, DISCONNECT, then a tick without a world. */
    private static void leaveWorld() {
        if (client.field_1687 == null) {
            return;
        }
        if (client.field_1755 != null) {
            client.method_1507(null);
        }
        class_634 handler = client.leaveWorld();
        server = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        tick();
    }

    /** Leaves the world and writes its blocks to world.txt, as quitting the game saves it. */
    static synchronized void quit() {
        if (quitDone || !started) {
            return;
        }
        quitDone = true;
        class_638 world = client.field_1687;
        leaveWorld();
        if (world != null) {
            Path file = gameDir.resolve("world.txt");
            try {
                world.saveNonAir(file);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot save the world to " + file, e);
            }
            System.out.println("Saved the world to " + file);
        }
    }

    // ------------------------------------------------------------------ input

    private static void onKey(int key, int scancode, int action, int mods) {
        synchronized (Main.class) {
            if (action == GLFW.GLFW_PRESS) {
                KEYS_DOWN.add(key);
            } else if (action == GLFW.GLFW_RELEASE) {
                KEYS_DOWN.remove(key);
            }
            client.field_1774.method_1466(window, key, scancode, action, mods);
        }
    }

    /** Whether a key is held (from the window's key events and the harness's). */
    public static synchronized boolean isKeyDown(int key) {
        return KEYS_DOWN.contains(key);
    }

    private static void onMouseButton(int button, int action) {
        synchronized (Main.class) {
            double x = cursorX / GUI_SCALE;
            double y = cursorY / GUI_SCALE;
            class_437 screen = client.field_1755;
            if (action == GLFW.GLFW_PRESS) {
                activeButton = button;
                if (screen != null) screen.method_25402(x, y, button);
            } else {
                if (activeButton == button) activeButton = -1;
                if (screen != null) screen.method_25406(x, y, button);
            }
        }
    }

    private static void onCursor(double windowX, double windowY) {
        synchronized (Main.class) {
            double dx = cursorKnown ? windowX - cursorX : 0.0;
            double dy = cursorKnown ? windowY - cursorY : 0.0;
            cursorX = windowX;
            cursorY = windowY;
            cursorKnown = true;
            class_437 screen = client.field_1755;
            if (screen != null) {
                double x = windowX / GUI_SCALE;
                double y = windowY / GUI_SCALE;
                screen.method_16014(x, y);
                if (activeButton != -1) {
                    screen.method_25403(x, y, activeButton, dx / GUI_SCALE, dy / GUI_SCALE);
                }
            } else if (client.field_1724 != null && (dx != 0.0 || dy != 0.0)) {
                class_746 player = client.field_1724;
                // Turns 0.15 degrees per window pixel. That is what the game gives at its default
                // sensitivity of 0.5: 0.5 × 0.6 + 0.2 = 0.5, cubed times 8 = 1, times 0.15. The
                // sensitivity and invert-mouse options are not read here.
                player.method_36456(player.method_36454() + (float) dx * 0.15f);
                player.method_36457(Math.max(-90.0f, Math.min(90.0f, player.method_36455() + (float) dy * 0.15f)));
            }
        }
    }

    private static void onScroll(double horizontal, double vertical) {
        synchronized (Main.class) {
            class_437 screen = client.field_1755;
            if (screen != null) {
                screen.method_25401(cursorX / GUI_SCALE, cursorY / GUI_SCALE, horizontal, vertical);
            } else if (client.field_1724 != null && vertical != 0.0) {
                var inventory = client.field_1724.method_31548();
                // Any nonzero scroll moves one slot, with positive amounts moving left and
                // wrapping: from slot 0, floorMod(0 - 1, 9) = 8. The game adds scroll amounts up
                // and only moves once they reach a whole step, so a 0.3 scroll that moves a slot
                // here would not yet move one there.
                inventory.field_7545 = Math.floorMod(inventory.field_7545 - (int) Math.signum(vertical), 9);
            }
        }
    }

    /** A key event as the window sends it: to the keyboard handler (mixins first), then the screen or the key bindings. */
    public static void key(int glfwKey, int action, int mods) {
        requireStarted();
        onKey(glfwKey, GLFW.glfwGetKeyScancode(glfwKey), action, mods);
    }

    /** Press and release. */
    public static void press(int glfwKey) {
        press(glfwKey, 0);
    }

    /** Press and release with modifier bits (GLFW_MOD_*). */
    public static void press(int glfwKey, int mods) {
        key(glfwKey, GLFW.GLFW_PRESS, mods);
        key(glfwKey, GLFW.GLFW_RELEASE, mods);
    }

    /** Typed characters, to the open screen. */
    public static synchronized void type(String text) {
        requireStarted();
        text.codePoints().forEach(cp -> client.field_1774.method_1457(window, cp, 0));
    }

    /** Moves the mouse to a GUI point: the screen's mouseMoved (and drag while a button is down), or the view turns. */
    public static void mouseMove(double guiX, double guiY) {
        requireStarted();
        onCursor(guiX * GUI_SCALE, guiY * GUI_SCALE);
    }

    public static void mouseDown(double guiX, double guiY, int button) {
        mouseMove(guiX, guiY);
        onMouseButton(button, GLFW.GLFW_PRESS);
    }

    public static void mouseUp(double guiX, double guiY, int button) {
        mouseMove(guiX, guiY);
        onMouseButton(button, GLFW.GLFW_RELEASE);
    }

    public static void click(double guiX, double guiY, int button) {
        mouseDown(guiX, guiY, button);
        mouseUp(guiX, guiY, button);
    }

    /** Press at the start, move there in eight steps, release at the end. */
    public static void drag(double x0, double y0, double x1, double y1, int button) {
        mouseDown(x0, y0, button);
        for (int i = 1; i <= 8; i++) {
            mouseMove(x0 + (x1 - x0) * i / 8.0, y0 + (y1 - y0) * i / 8.0);
        }
        mouseUp(x1, y1, button);
    }

    /** Vertical scroll at a GUI point. */
    public static void scroll(double guiX, double guiY, double amount) {
        mouseMove(guiX, guiY);
        onScroll(0.0, amount);
    }

    // ------------------------------------------------------------------ output

    public static synchronized BufferedImage lastFrame() {
        return lastFrame;
    }

    /** The [CHAT], [ACTION BAR], [SOUND] and [OPEN] lines printed since the last {@link #clearOutput()}. */
    public static List<String> output() {
        synchronized (OUTPUT) {
            return List.copyOf(OUTPUT);
        }
    }

    public static void clearOutput() {
        synchronized (OUTPUT) {
            OUTPUT.clear();
        }
    }

    /** Prints a line to standard output (where [CHAT] ... lines are captured). */
    public static void print(String line) {
        System.out.println(line);
    }

    /** The game directory (--gameDir). */
    public static Path gameDir() {
        return gameDir;
    }

    /** F2: the last frame as a PNG under screenshots/, named by the time, announced in chat. */
    public static synchronized void saveScreenshot() {
        if (lastFrame == null) {
            frame();
        }
        Path dir = gameDir.resolve("screenshots");
        String base = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        Path file = dir.resolve(base + ".png");
        // A taken name gets _1, then _2 and so on, whereas the game's screenshot recorder leaves
        // the first name bare and starts its suffixes at _2.
        for (int i = 1; Files.exists(file); i++) {
            file = dir.resolve(base + "_" + i + ".png");
        }
        try {
            Files.createDirectories(dir);
            ImageIO.write(lastFrame, "png", file.toFile());
        } catch (IOException e) {
            print("[CHAT] Couldn't save screenshot: " + e.getMessage());
            return;
        }
        // The message carries the full path as plain text, while the game's chat line shows only
        // the file name as a link that opens the file.
        print("[CHAT] Saved screenshot as " + file);
    }

    /** The sender side of a payload that reached the integrated server: its player and the server. */
    public static synchronized ServerPlayNetworking.Context serverContext() {
        if (server == null || client.field_1724 == null) {
            throw new IllegalStateException("No integrated server: not in a world");
        }
        MinecraftServer s = server;
        class_3222 player = client.field_1724.serverPlayer();
        return new ServerPlayNetworking.Context() {
            @Override
            public class_3222 player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return s;
            }
        };
    }

    private static void installOutputCapture() {
        PrintStream original = System.out;
        OutputStream tee = new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                original.write(b);
                if (b == '\n') {
                    capture(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }

            @Override
            public synchronized void write(byte[] bytes, int off, int len) {
                for (int i = off; i < off + len; i++) {
                    write(bytes[i]);
                }
            }

            @Override
            public void flush() {
                original.flush();
            }
        };
        System.setOut(new PrintStream(tee, true, StandardCharsets.UTF_8));
    }

    private static void capture(String line) {
        String text = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        for (String prefix : CAPTURED) {
            if (text.startsWith(prefix)) {
                synchronized (OUTPUT) {
                    OUTPUT.add(text);
                }
                return;
            }
        }
    }
}
