// Stands in for the game's BlockSoundGroup, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's BlockSoundGroup: the sounds a block makes when broken, placed or hit,
 * with their pitch.
 */
public final class class_2498 {
    /** STONE, WOOD, GRAVEL, GRASS, SAND, WOOL, GLASS */
    public static final class_2498 field_11544 = of("stone");
    public static final class_2498 field_11547 = of("wood");
    public static final class_2498 field_11529 = of("gravel");
    public static final class_2498 field_11535 = of("grass");
    public static final class_2498 field_11526 = of("sand");
    public static final class_2498 field_11543 = of("wool");
    public static final class_2498 field_11537 = of("glass");

    private final float pitch;
    private final class_3414 breakSound;
    private final class_3414 placeSound;
    private final class_3414 hitSound;

    private class_2498(float pitch, class_3414 breakSound, class_3414 placeSound, class_3414 hitSound) {
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    /**
     * Every group gets pitch 1; the game's groups also carry a volume and step and fall sounds,
     * which this stub leaves out.
     */
    private static class_2498 of(String material) {
        return new class_2498(1.0f, sound(material, "break"), sound(material, "place"), sound(material, "hit"));
    }

    private static class_3414 sound(String material, String action) {
        return class_3414.method_47908(class_2960.method_60656("block." + material + "." + action));
    }

    /** getPitch */
    public float method_10599() { return pitch; }
    /** getBreakSound / getPlaceSound / getHitSound */
    public class_3414 method_10595() { return breakSound; }
    public class_3414 method_10598() { return placeSound; }
    public class_3414 method_10596() { return hitSound; }
}
