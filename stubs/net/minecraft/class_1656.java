// Stands in for the game's PlayerAbilities, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's PlayerAbilities. */
public class class_1656 {
    /** invulnerable */
    public boolean field_7478;
    /** flying */
    public boolean field_7479;
    /** allowFlying */
    public boolean field_7480;
    /** creativeMode */
    public boolean field_7477;
    /** allowModifyWorld */
    public boolean field_7476 = true;

    /** Stand-in: the abilities of creative (true) or survival (false) mode. */
    public void setCreative(boolean creative) {
        field_7477 = creative;
        field_7478 = creative;
        field_7480 = creative;
        if (!creative) field_7479 = false;
    }
}
