// Stands in for the game's HitResult, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's HitResult, with only the members the mod and the other stand-ins call. */
public abstract class class_239 {
    /** getType */
    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        /**
         * The game's Type also has an entity kind, which this stub does not declare.
         */
        field_1333,
        field_1332
    }
}
