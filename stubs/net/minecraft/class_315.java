// Stands in for the game's GameOptions, with only the members the mod and the stand-in launcher use.
package net.minecraft;

/**
 * allKeys starts empty here, while the game fills it with its built-in bindings.
 */
public class class_315 {
    /** hudHidden (F1). */
    public boolean field_1842;
    /** allKeys: the key bindings listed in Controls, including those registered by mods. */
    public class_304[] field_1839 = new class_304[0];
}
