// Stands in for the game's PlayerAbilities, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's PlayerAbilities. */
public class class_1656 {
    /** creativeMode */
    public boolean field_7477;

    /** Stand-in: the abilities of creative (true) or survival (false) mode. */
    public void setCreative(boolean creative) {
        field_7477 = creative;
    }
}
