/*
 * Holds the Palette Studio's layout numbers in an enum-keyed map. init seeds the map with each
 * Size's built-in value, then passes those same values as defaults to ThemeManager.readOrCreate
 * for layout.json, and lets every whole-number entry found there overwrite its default. get reads
 * the map and falls back to the built-in value, so calls made before init still get usable sizes.
 */
package com.example.blockfinder.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Palette Studio's panel sizes and grid columns, read from
 * {@code config/blockfinder/layout.json}. A missing file is written with the defaults; a missing or
 * malformed entry keeps its default.
 */
public final class LayoutManager {
    public enum Size {
        /** Gap around and between the panels. */
        MARGIN(8),
        /** Width of the left panel (search, target, working palette, save). */
        PANEL_WIDTH(170),
        /** Side of one result cell. */
        CELL(20),
        RESULT_COLUMNS(12),
        RESULT_ROWS(4),
        /** Side of one block of the wall preview. */
        WALL_CELL(16),
        WALL_COLUMNS(16),
        WALL_ROWS(6);

        private final int fallback;

        Size(int fallback) {
            this.fallback = fallback;
        }

        /**
         * The JSON key is the constant's name in lower case, e.g. PANEL_WIDTH is read from
         * "panel_width"; renaming a constant changes the key a user must write.
         */
        String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static final Map<Size, Integer> SIZES = new EnumMap<>(Size.class);

    private LayoutManager() {
    }

    public static void init() {
        JsonObject defaults = new JsonObject();
        for (Size s : Size.values()) {
            SIZES.put(s, s.fallback);
            defaults.addProperty(s.key(), s.fallback);
        }
        JsonObject json = ThemeManager.readOrCreate("layout.json", defaults);
        for (Size s : Size.values()) {
            JsonElement e = json.get(s.key());
            try {
                // Defaults were stored before reading, so an absent entry, or one getAsInt rejects
                // such as "wide" or an object, leaves the built-in value; calling init again
                // resets everything first.
                if (e != null) SIZES.put(s, e.getAsInt());
            } catch (RuntimeException bad) {
                // The entry keeps its default size.
            }
        }
    }

    public static int get(Size s) {
        return SIZES.getOrDefault(s, s.fallback);
    }
}
