// Stands in for the game's ShaderProgram, with only the members the stand-in renderers use.
package net.minecraft;

/** A shader program, by name; the stand-in compiles none. */
public class class_5944 {
    private final String name;

    class_5944(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
