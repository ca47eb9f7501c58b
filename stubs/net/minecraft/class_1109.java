// Stands in for the game's PositionedSoundInstance, with only the members the mod uses.
package net.minecraft;

/** A sound to play: the event's id, volume and pitch. */
public class class_1109 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.id = sound.method_14833();
        this.volume = volume;
        this.pitch = pitch;
    }

    /** master(RegistryEntry&lt;SoundEvent&gt;, pitch): a UI sound at volume 1. */
    public static class_1109 method_4758(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349(), 1.0f, pitch);
    }

    /** master(SoundEvent, pitch, volume). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }

    /** master(SoundEvent, pitch). */
    public static class_1109 method_47978(class_3414 sound, float pitch) {
        return new class_1109(sound, 1.0f, pitch);
    }

    /** getId. */
    public class_2960 method_4775() {
        return id;
    }

    /** getVolume. */
    public float method_4781() {
        return volume;
    }

    /** getPitch. */
    public float method_4782() {
        return pitch;
    }
}
