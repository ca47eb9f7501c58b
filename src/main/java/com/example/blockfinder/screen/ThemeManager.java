/*
 * Loads the Palette Studio's colours. init seeds an enum-keyed map with built-in ARGB values,
 * writes them as hex text into a defaults object, and hands that to readOrCreate, which returns
 * the parsed theme.json or those defaults. Each entry found then replaces its default, and get
 * reads the map. readOrCreate is shared with LayoutManager, so both files live in the same
 * blockfinder config folder.
 */
package com.example.blockfinder.screen;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The Palette Studio's colours, read from {@code config/blockfinder/theme.json} as ARGB hex
 * strings ("DC161922"). A missing file is written with the defaults; a missing or malformed
 * entry keeps its default.
 */
public final class ThemeManager {
    public enum Colour {
        BACKGROUND(0xDC161922), PANEL(0xCC12151C), BORDER(0xFF2F3440), TEXT(0xFFE2E8F0),
        MUTED(0xFF848E9F), ACCENT(0xFF06B6D4), SELECTION(0xFF3B82F6), WARM(0xFFFF9900), ERROR(0xFFF87171);

        private final int fallback;

        Colour(int fallback) {
            this.fallback = fallback;
        }

        String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static final Map<Colour, Integer> COLOURS = new EnumMap<>(Colour.class);

    private ThemeManager() {
    }

    public static void init() {
        JsonObject defaults = new JsonObject();
        for (Colour c : Colour.values()) {
            COLOURS.put(c, c.fallback);
            // %08X keeps leading zeros and upper case, so 0xFF06B6D4 is written as "FF06B6D4" and
            // even a zero-alpha colour still gets eight digits.
            defaults.addProperty(c.key(), String.format("%08X", c.fallback));
        }
        JsonObject json = readOrCreate("theme.json", defaults);
        for (Colour c : Colour.values()) {
            JsonElement e = json.get(c.key());
            try {
                // parseUnsignedInt is needed because values with a top byte above 7F, like
                // FF2F3440, do not fit a signed int; fewer digits are accepted too, so "FFFFFF"
                // gives alpha 0. Text that is not hex throws and is caught below.
                if (e != null) COLOURS.put(c, Integer.parseUnsignedInt(e.getAsString(), 16));
            } catch (RuntimeException bad) {
                // The entry keeps its default colour.
            }
        }
    }

    public static int get(Colour c) {
        return COLOURS.getOrDefault(c, c.fallback);
    }

    /**
     * Reads {@code config/blockfinder/<fileName>} as a JSON object. When the file is missing it is
     * written with {@code defaults}, which are returned; an unreadable file also gives the defaults.
     */
    static JsonObject readOrCreate(String fileName, JsonObject defaults) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("blockfinder").resolve(fileName);
        try {
            // A directory at this path also takes this branch; creating the writer then throws
            // IOException and the defaults come back.
            if (!Files.isRegularFile(file)) {
                Files.createDirectories(file.getParent());
                try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new GsonBuilder().setPrettyPrinting().create().toJson(defaults, out);
                }
                return defaults;
            }
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(in);
                // A file holding an array or a bare value gives the defaults and is left untouched
                // on disk.
                return root.isJsonObject() ? root.getAsJsonObject() : defaults;
            }
        } catch (IOException | JsonParseException e) {
            System.err.println("[blockfinder] Could not read " + file + ": " + e.getMessage());
            return defaults;
        }
    }
}
