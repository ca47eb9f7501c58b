// Stands in for the game's HitResult, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's HitResult, with only the members the mod and the other stand-ins call. */
public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) { this.field_1329 = pos; }

    /** getType */
    public abstract class_240 method_17783();

    /** getPos */
    public class_243 method_17784() { return field_1329; }

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        field_1333,
        field_1332,
        field_1331
    }
}
