// Stands in for the game's RenderLayer, with only the members the mod and the stand-in renderers use.
package net.minecraft;

/** A render layer: how a batch of vertices is drawn (its mode and format), by name. */
public class class_1921 {
    private static final class_1921 SOLID = new class_1921("solid", class_293.class_5596.field_27382, class_290.field_1576);
    private static final class_1921 TRANSLUCENT = new class_1921("translucent", class_293.class_5596.field_27382, class_290.field_1576);
    private static final class_1921 LINES = new class_1921("lines", class_293.class_5596.field_27377, class_290.field_29337);

    private final String name;
    private final class_293.class_5596 drawMode;
    private final class_293 format;

    private class_1921(String name, class_293.class_5596 drawMode, class_293 format) {
        this.name = name;
        this.drawMode = drawMode;
        this.format = format;
    }

    /** getSolid. */
    public static class_1921 method_23577() {
        return SOLID;
    }

    /** getTranslucent. */
    public static class_1921 method_23583() {
        return TRANSLUCENT;
    }

    /** getLines. */
    public static class_1921 method_23594() {
        return LINES;
    }

    /** getDrawMode. */
    public class_293.class_5596 method_23033() {
        return drawMode;
    }

    /** getVertexFormat. */
    public class_293 method_23031() {
        return format;
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + "]";
    }
}
