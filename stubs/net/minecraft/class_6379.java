// Stands in for the game's Selectable (a narratable GUI element), with only the members screens use.
package net.minecraft;

public interface class_6379 {
}
