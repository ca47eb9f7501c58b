/*
 * Lists the voxel authoring tools; each constant carries an icon glyph, a translation key and a
 * default hotkey letter, all fixed at construction and exposed read-only.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.class_2561;

/**
 * Defines the available voxel authoring tools.
 */
public enum VoxelTool {
    SELECT("↖", "architect.tool.select", "V"),
    PENCIL("✏", "architect.tool.pencil", "P"),
    BRUSH("🖌", "architect.tool.brush", "B"),
    /**
     * Constants are listed in the order that values() and ordinal() return them.
     */
    BOX_FILL("■", "architect.tool.box", "F"),
    PRIMITIVE("🏠", "architect.tool.primitive", "G"),
    LINE("╱", "architect.tool.line", "L"),
    EXTRUDE("⇪", "architect.tool.extrude", "E"),
    SPRAY("⁖", "architect.tool.spray", "S"),
    ERASER("✕", "architect.tool.eraser", "X");

    private final String glyph;
    private final String translationKey;
    private final String defaultHotkey;

    VoxelTool(String glyph, String translationKey, String defaultHotkey) {
        this.glyph = glyph;
        this.translationKey = translationKey;
        this.defaultHotkey = defaultHotkey;
    }

    public String getGlyph() {
        return glyph;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getDefaultHotkey() {
        return defaultHotkey;
    }

    /**
     * Returns the localized display name.
     */
    public class_2561 getDisplayName() {
        // The text is rebuilt from the key on each call rather than cached.
        return class_2561.method_43471(translationKey);
    }
}
