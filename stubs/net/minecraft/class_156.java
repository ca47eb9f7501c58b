// Stands in for the game's Util, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Locale;

/**
 * Stand-in for the game's Util, with only the members the mod calls. Opening a file or folder
 * prints {@code [OPEN] <target>} instead of starting the desktop's handler.
 */
public final class class_156 {
    private class_156() {}

    /** getOperatingSystem */
    public static class_158 method_668() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.field_1133;
        if (os.contains("mac")) return class_158.field_1137;
        if (os.contains("solaris") || os.contains("sunos")) return class_158.field_1134;
        if (os.contains("linux") || os.contains("unix")) return class_158.field_1135;
        return class_158.field_1132;
    }

    /**
     * Stand-in: prints one line of the stand-in game's output ([CHAT], [ACTION BAR], [SOUND],
     * [OPEN]) through the launcher's {@code Main.print(String)} when it is there (it records the
     * lines for tests), else to stdout.
     */
    public static void print(String line) {
        MethodHandle h = launcherPrint();
        if (h == null) {
            System.out.println(line);
            return;
        }
        try {
            h.invoke(line);
        } catch (Throwable t) {
            System.out.println(line);
        }
    }

    private static volatile MethodHandle launcherPrint;
    private static volatile boolean launcherLooked;

    private static MethodHandle launcherPrint() {
        if (!launcherLooked) {
            try {
                Class<?> main = Class.forName("net.minecraft.client.main.Main", false, class_156.class.getClassLoader());
                launcherPrint = MethodHandles.publicLookup().findStatic(main, "print", MethodType.methodType(void.class, String.class));
            } catch (ReflectiveOperationException | LinkageError e) {
                launcherPrint = null;
            }
            launcherLooked = true;
        }
        return launcherPrint;
    }

    /** Stand-in for Util.OperatingSystem; the constants' intermediary names are the stand-in's own. */
    public enum class_158 {
        field_1135,
        field_1134,
        field_1133,
        field_1137,
        field_1132;

        /** open(File) */
        public void method_672(File file) { print("[OPEN] " + file.getAbsolutePath()); }
    }
}
