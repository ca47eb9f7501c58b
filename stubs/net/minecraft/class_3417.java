// Stands in for the game's SoundEvents, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's SoundEvents, with only the sounds the mod plays. */
public final class class_3417 {
    private class_3417() {}

    /** UI_BUTTON_CLICK (a registry entry in 1.21) */
    public static final class_6880.class_6883<class_3414> field_15015 = reference("ui.button.click");
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = of("entity.player.levelup");
    /** UI_TOAST_CHALLENGE_COMPLETE */
    public static final class_3414 field_15195 = of("ui.toast.challenge_complete");
    /** BLOCK_DISPENSER_DISPENSE */
    public static final class_3414 field_14611 = of("block.dispenser.dispense");

    /**
     * Unlike the game's SoundEvents, which registers each sound in the sound registry, these are
     * built directly with no registry.
     */
    private static class_3414 of(String path) { return class_3414.method_47908(class_2960.method_60656(path)); }

    private static class_6880.class_6883<class_3414> reference(String path) {
        class_2960 id = class_2960.method_60656(path);
        return new class_6880.class_6883<>(id, class_3414.method_47908(id));
    }
}
