// Stands in for the game's PlayerEntity, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's PlayerEntity: abilities, inventory, chat and action-bar messages
 * (printed as {@code [CHAT] text} and {@code [ACTION BAR] text}).
 */
public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory;
    private final class_1656 abilities;

    protected class_1657(class_1937 world) {
        super(world);
        this.inventory = new class_1661(this);
        this.abilities = new class_1656();
    }

    /** A second view of the same player (the server's copy in single-player): shares inventory and abilities. */
    protected class_1657(class_1937 world, class_1657 same) {
        super(world);
        this.inventory = same.inventory;
        this.abilities = same.abilities;
    }

    /** getAbilities */
    public class_1656 method_31549() { return abilities; }

    /** isCreative */
    public boolean method_7337() { return abilities.field_7477; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** A standing player's eyes are 1.62 above the feet. */
    @Override
    public float method_5751() { return 1.62f; }

    /** sendMessage(text, overlay): the chat, or the action bar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        class_156.print((overlay ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
    }

    /** sendMessage(text): a system chat line. */
    public void method_43496(class_2561 message) { method_7353(message, false); }
}
