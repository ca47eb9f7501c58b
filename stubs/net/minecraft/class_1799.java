// Stands in for the game's ItemStack, with only the members the mod and the other stand-ins call.
package net.minecraft;

/** Stand-in for the game's ItemStack (an item and a count; no components). */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem (AIR when empty) */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** isEmpty */
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    /** setCount (EMPTY stays empty) */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** increment */
    public void method_7933(int n) { method_7939(count + n); }

    /** getMaxCount */
    public int method_7914() { return method_7909().method_7882(); }

    /** copyWithCount */
    public class_1799 method_46651(int n) { return method_7960() ? field_8037 : new class_1799(item, n); }

    /** areItemsEqual */
    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_7909() == b.method_7909(); }

    /** areItemsAndComponentsEqual (the stand-in has no components) */
    public static boolean method_31577(class_1799 a, class_1799 b) { return method_7984(a, b); }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
