// Stands in for the game's PlayerInventory, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's PlayerInventory: 36 main slots (0-8 the hotbar) and the selected
 * hotbar slot, with the game's insert, find, pick-block and swap rules.
 */
public class class_1661 {
    /** player */
    public final class_1657 field_7546;
    /** main (fixed size 36) */
    public final List<class_1799> field_7547 = filled(36);
    /** selectedSlot */
    public int field_7545;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    private static List<class_1799> filled(int n) {
        class_1799[] a = new class_1799[n];
        Arrays.fill(a, class_1799.field_8037);
        return Arrays.asList(a);
    }

    /** isValidHotbarIndex */
    public static boolean method_7380(int slot) { return slot >= 0 && slot < 9; }

    /** setStack (main slots 0-35) */
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < 36) field_7547.set(slot, stack == null ? class_1799.field_8037 : stack);
    }

    /** getMainHandStack */
    public class_1799 method_7391() {
        return method_7380(field_7545) ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** getEmptySlot: the first empty main slot, or -1 */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /** getSlotWithStack: the first main slot holding the same item, or -1 */
    public int method_7395(class_1799 stack) {
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(stack, s)) return i;
        }
        return -1;
    }

    /** getSwappableHotbarSlot: the first empty hotbar slot from the selected one on, else the selected one */
    public int method_7386() {
        for (int i = 0; i < 9; i++) {
            int j = (field_7545 + i) % 9;
            if (field_7547.get(j).method_7960()) return j;
        }
        return field_7545;
    }

    /** swapSlotWithHotbar: brings a main slot's stack into the hotbar and selects it. */
    public void method_7367(int slot) {
        field_7545 = method_7386();
        class_1799 held = field_7547.get(field_7545);
        field_7547.set(field_7545, field_7547.get(slot));
        field_7547.set(slot, held);
    }

    /**
     * addPickBlock (creative pick): selects the hotbar slot holding the item, or swaps it in from
     * the main inventory, or puts the stack into a free (else the selected) hotbar slot, moving
     * what was there to an empty main slot when there is one.
     */
    public void method_7374(class_1799 stack) {
        int slot = method_7395(stack);
        if (method_7380(slot)) {
            field_7545 = slot;
            return;
        }
        if (slot == -1) {
            field_7545 = method_7386();
            if (!field_7547.get(field_7545).method_7960()) {
                int empty = method_7376();
                if (empty != -1) field_7547.set(empty, field_7547.get(field_7545));
            }
            field_7547.set(field_7545, stack);
        } else {
            method_7367(slot);
        }
    }

    /**
     * insertStack: adds the stack to stacks of the same item (selected slot first) then to empty
     * main slots, taking the count out of the given stack. True when anything went in; in creative
     * mode the rest is dropped and the call succeeds, as in the game.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        int before = stack.method_7947();
        int left = before;
        int max = stack.method_7914();
        left = fill(field_7545, stack, left, max);
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            if (i != field_7545) left = fill(i, stack, left, max);
        }
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            if (field_7547.get(i).method_7960()) {
                int n = Math.min(left, max);
                field_7547.set(i, stack.method_46651(n));
                left -= n;
            }
        }
        if (left > 0 && left == before && field_7546 != null && field_7546.method_7337()) {
            stack.method_7939(0);
            return true;
        }
        stack.method_7939(left);
        return left < before;
    }

    private int fill(int slot, class_1799 stack, int left, int max) {
        if (!method_7380(slot) && (slot < 0 || slot >= field_7547.size())) return left;
        class_1799 s = field_7547.get(slot);
        if (s.method_7960() || !class_1799.method_31577(s, stack)) return left;
        int room = Math.min(max, s.method_7914()) - s.method_7947();
        int n = Math.max(0, Math.min(room, left));
        s.method_7933(n);
        return left - n;
    }

    /** clear */
    public void method_5448() {
        for (int i = 0; i < 36; i++) field_7547.set(i, class_1799.field_8037);
    }
}
