/*
 * Holds the hologram HUD card settings in one static Data object that Gson reads and writes as a
 * whole. Getters read the current object and never touch the file. toggleHudVisible and the two
 * cycle methods change one field and then call save, which rewrites every field. Before init runs,
 * or when it fails, the getters return the Data field defaults.
 */
package com.example.blockfinder.architect.hologram;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;

/**
 * Settings of the in-world hologram HUD card. They are read once by {@link #init()} from
 * {@code <config dir>/blockfinder-hologram-hud.json}, and every change made through this class
 * writes the file again. A missing or unreadable file leaves the defaults in place.
 */
public final class HologramHudConfig {

    /** Where the status card sits. The declaration order is the order the position button cycles. */
    public enum HudPosition {
        TOP_LEFT("Top Left"),
        TOP_RIGHT("Top Right"),
        MIDDLE_LEFT("Middle Left"),
        MIDDLE_RIGHT("Middle Right"),
        BOTTOM_LEFT("Bottom Left"),
        BOTTOM_RIGHT("Bottom Right");

        /**
         * English text shown when the current language has no entry for the key.
         */
        private final String fallback;
        HudPosition(String fallback) { this.fallback = fallback; }

        /** Translated from "architect.hud.pos.<name>", with the built-in English name as fallback. */
        public String getLabel() {
            return label("architect.hud.pos." + name().toLowerCase(), fallback);
        }
    }

    /** COMPACT is the slim badge; FULL is the card with stats, hints and the targeted-block line. */
    public enum HudStyle {
        FULL("Full"),
        COMPACT("Compact");

        private final String fallback;
        HudStyle(String fallback) { this.fallback = fallback; }

        public String getLabel() {
            return label("architect.hud.style." + name().toLowerCase(), fallback);
        }
    }

    /** The file layout. Gson keeps these field defaults for any entry the file leaves out. */
    private static final class Data {
        /**
         * Gson uses these field names as the JSON keys, so renaming one leaves the value saved
         * under the old name unread.
         */
        boolean hudVisible = true;
        HudPosition position = HudPosition.MIDDLE_RIGHT;
        HudStyle style = HudStyle.FULL;
        int offsetX = 0;
        int offsetY = 0;
        boolean showTargetedBlockBanner = true;
    }

    /**
     * Pretty printing writes one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "blockfinder-hologram-hud.json";

    /**
     * Replaced as a whole by init; every getter and change goes through the current object.
     */
    private static Data data = new Data();

    private HologramHudConfig() {}

    private static String label(String key, String fallback) {
        // The key is checked first, so a language without the entry shows the English fallback.
        return class_1074.method_4663(key) ? class_1074.method_4662(key) : fallback;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    public static void init() {
        // Reset first, so calling init again takes the file's values, or the defaults when the
        // file is absent or unreadable.
        data = new Data();
        Path path = file();
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data loaded = GSON.fromJson(reader, Data.class);
            // Gson gives null for an empty file, and the defaults then stay.
            if (loaded != null) data = loaded;
        } catch (IOException | JsonParseException e) {
            System.err.println("[blockfinder] Could not read " + path + ": " + e.getMessage());
        }
        // An unknown enum name in the file reads as null; the default takes its place.
        if (data.position == null) data.position = HudPosition.MIDDLE_RIGHT;
        if (data.style == null) data.style = HudStyle.FULL;
    }

    private static void save() {
        Path path = file();
        try {
            // Creates the config directory if needed. A failed write is only logged, so the
            // in-memory value still changes.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            System.err.println("[blockfinder] Could not write " + path + ": " + e.getMessage());
        }
    }

    public static boolean isHudVisible() { return data.hudVisible; }
    public static HudPosition getPosition() { return data.position; }
    public static HudStyle getStyle() { return data.style; }
    /**
     * No method here changes the offsets; they come only from the file.
     */
    public static int getOffsetX() { return data.offsetX; }
    public static int getOffsetY() { return data.offsetY; }
    public static boolean isShowTargetedBlockBanner() { return data.showTargetedBlockBanner; }

    /** Flips the card's visibility, saves, and returns the new value. */
    public static boolean toggleHudVisible() {
        data.hudVisible = !data.hudVisible;
        save();
        return data.hudVisible;
    }

    /** Moves to the next position (wrapping after the last), saves, and returns it. */
    public static HudPosition cyclePosition() {
        HudPosition[] all = HudPosition.values();
        // Wraps by the enum count: MIDDLE_RIGHT (ordinal 3) goes to BOTTOM_LEFT, and BOTTOM_RIGHT
        // (5) goes to TOP_LEFT (0).
        data.position = all[(data.position.ordinal() + 1) % all.length];
        save();
        return data.position;
    }

    /** Switches to the next style, saves, and returns it. */
    public static HudStyle cycleStyle() {
        HudStyle[] all = HudStyle.values();
        // With two styles this alternates between FULL and COMPACT.
        data.style = all[(data.style.ordinal() + 1) % all.length];
        save();
        return data.style;
    }
}
