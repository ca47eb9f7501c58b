/*
 * Keeps an in-memory list of named block palettes plus the name of the active one, and mirrors
 * both to a JSON file through Gson. loadPalettes rebuilds the list from the file, turning each
 * stored id string back into a block. savePalette and setActivePalette change memory first and
 * then write() serialises everything again, so the file always holds the full current state. The
 * active palette is kept only by name and looked up on demand.
 */
package com.example.blockfinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The saved palettes (a name and an ordered block list each) and which of them is active. They
 * are kept in {@code config/blockfinder/palettes.json} as block ids; ids the registry does not
 * know are dropped on load.
 */
public final class PaletteManager {
    /**
     * Instances made here always hold a List.copyOf list, which is unmodifiable and rejects null
     * blocks.
     */
    public record Palette(String name, List<class_2248> blocks) {
    }

    /** The file's JSON shape. */
    private static final class Stored {
        /**
         * Name of the active palette as written; it may match no stored palette, and
         * getActivePalette then returns null.
         */
        String active;
        List<StoredPalette> palettes = new ArrayList<>();
    }

    private static final class StoredPalette {
        String name;
        List<String> blocks = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Palette> PALETTES = new ArrayList<>();
    private static String activeName;

    private PaletteManager() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("blockfinder").resolve("palettes.json");
    }

    /** Replaces the palettes in memory with the saved ones; a missing or unreadable file gives none. */
    public static void loadPalettes() {
        PALETTES.clear();
        activeName = null;
        Path file = file();
        // A missing file is not an error: it leaves no palettes and no active name.
        if (!Files.isRegularFile(file)) return;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Stored stored = GSON.fromJson(in, Stored.class);
            // Gson returns null for an empty file, which also leaves no palettes.
            if (stored == null) return;
            for (StoredPalette sp : stored.palettes) {
                List<class_2248> blocks = new ArrayList<>();
                for (String id : sp.blocks) {
                    class_2960 key = class_2960.method_12829(id);
                    // method_12829 yields null for an id string it cannot parse, and the registry
                    // lookup is empty for an unknown id. Both skip that block, so a palette of
                    // three ids with one unknown loads with two blocks.
                    if (key != null) class_7923.field_41175.method_17966(key).ifPresent(blocks::add);
                }
                PALETTES.add(new Palette(sp.name, List.copyOf(blocks)));
            }
            activeName = stored.active;
        } catch (IOException | JsonParseException e) {
            System.err.println("[blockfinder] Could not read " + file + ": " + e.getMessage());
        }
    }

    /** The saved palettes in the order they were first saved. */
    public static List<Palette> getPalettes() {
        // A read-only view: later saves show through it, but callers cannot change the list.
        return Collections.unmodifiableList(PALETTES);
    }

    /**
     * Stores {@code blocks} under {@code name} (replacing a palette of the same name in place),
     * makes it the active palette and writes the file.
     */
    public static void savePalette(String name, List<class_2248> blocks) {
        Palette palette = new Palette(name, List.copyOf(blocks));
        // Names are compared exactly; if two palettes share a name, the first one is replaced.
        int existing = indexOf(name);
        if (existing >= 0) PALETTES.set(existing, palette);
        else PALETTES.add(palette);
        activeName = name;
        write();
    }

    /** Makes the saved palette {@code name} the active one (the HUD shows it) and writes the file. */
    public static void setActivePalette(String name) {
        activeName = name;
        write();
    }

    /** The palette last saved or picked, or null when there is none. */
    public static Palette getActivePalette() {
        // Resolved by name on every call, so a palette replaced under the same name is returned
        // with no further bookkeeping.
        int i = activeName == null ? -1 : indexOf(activeName);
        return i < 0 ? null : PALETTES.get(i);
    }

    private static int indexOf(String name) {
        for (int i = 0; i < PALETTES.size(); i++) {
            if (PALETTES.get(i).name().equals(name)) return i;
        }
        return -1;
    }

    /**
     * Builds the whole file from memory each time, storing blocks by their registry id string, the
     * form loadPalettes parses back.
     */
    private static void write() {
        Stored stored = new Stored();
        stored.active = activeName;
        for (Palette p : PALETTES) {
            StoredPalette sp = new StoredPalette();
            sp.name = p.name();
            for (class_2248 b : p.blocks()) sp.blocks.add(class_7923.field_41175.method_10221(b).toString());
            stored.palettes.add(sp);
        }
        Path file = file();
        try {
            // Creates the config subdirectory on the first save. Errors are only logged, so memory
            // and file can differ after a failed write.
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(stored, out);
            }
        } catch (IOException e) {
            System.err.println("[blockfinder] Could not write " + file + ": " + e.getMessage());
        }
    }
}
