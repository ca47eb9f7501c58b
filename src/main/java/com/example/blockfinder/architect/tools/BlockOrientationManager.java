/*
 * Holds one shared set of placement orientation values (a facing, a half, a slab type, an axis and
 * a 0..15 rotation) and turns input steps into changes to them. rotateStep and toggleHalf check
 * which properties a sample state has to decide which stored value to cycle. With no such property
 * they fall back to advancing facing, axis and rotation together. applyOrientation copies the
 * stored values into the matching properties of a base state, and getOrientationDisplay builds a
 * localized label from the value that the same property checks select.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.class_1074;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2778;

public class BlockOrientationManager {
    /**
     * Single shared instance; the getters, setters and applyOrientation all read and write these
     * same fields.
     */
    private static final BlockOrientationManager INSTANCE = new BlockOrientationManager();

    public static BlockOrientationManager getInstance() {
        return INSTANCE;
    }

    private class_2350 facing = class_2350.field_11043;
    private class_2760 half = class_2760.field_12617;
    private class_2771 slabType = class_2771.field_12681;
    private class_2350.class_2351 axis = class_2350.class_2351.field_11052;
    private int rotation16 = 0;

    /**
     * Labels indexed by rotation16, starting at S for 0 and moving through W, N and E in 16 steps.
     */
    private static final String[] COMPASS_16 = {
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE"
    };

    public class_2350 getFacing() { return facing; }
    /**
     * Null arguments are ignored here and in the other object setters below, so these fields never
     * become null.
     */
    public void setFacing(class_2350 facing) { if (facing != null) this.facing = facing; }

    public class_2760 getHalf() { return half; }
    public void setHalf(class_2760 half) { if (half != null) this.half = half; }

    public class_2771 getSlabType() { return slabType; }
    public void setSlabType(class_2771 slabType) { if (slabType != null) this.slabType = slabType; }

    public class_2350.class_2351 getAxis() { return axis; }
    public void setAxis(class_2350.class_2351 axis) { if (axis != null) this.axis = axis; }

    public int getRotation16() { return rotation16; }
    /**
     * Wraps any int into 0..15, negatives included: -3 gives (-3 + 16) % 16 = 13.
     */
    public void setRotation16(int rotation16) { this.rotation16 = (rotation16 % 16 + 16) % 16; }

    public void rotateClockwise() {
        // As in rotateStep, a vertical facing is replaced by field_11043 before turning.
        this.facing = (facing.method_10166().method_10179() ? facing : class_2350.field_11043).method_10170();
        // The axis cycles field_11052, field_11048, field_11051 and back, the same order
        // rotateStep uses.
        if (axis == class_2350.class_2351.field_11052) axis = class_2350.class_2351.field_11048;
        else if (axis == class_2350.class_2351.field_11048) axis = class_2350.class_2351.field_11051;
        else axis = class_2350.class_2351.field_11052;
        // Four of sixteen steps, masked to wrap: 14 becomes 18 & 15 = 2.
        this.rotation16 = (this.rotation16 + 4) & 0xF;
    }

    public void rotateStep(int delta, class_2680 sampleState) {
        rotateStep(delta, sampleState, true);
    }

    public void rotateStep(int delta, class_2680 sampleState, boolean fineStep) {
        // Only the sign of delta matters; its size is ignored.
        if (delta == 0) return;
        int step = delta > 0 ? 1 : -1;
        // Checks run in a fixed order and the first property the sample has wins, so a state with
        // both field_12485 and field_12532 only cycles the slab type.
        if (sampleState != null) {
            if (sampleState.method_28498(class_2741.field_12485)) {
                class_2771[] order = {class_2771.field_12681, class_2771.field_12679, class_2771.field_12682};
                int idx = (slabType == class_2771.field_12679 ? 1 : slabType == class_2771.field_12682 ? 2 : 0);
                // Adding 3 keeps the index positive: stepping back from field_12681 gives (0 - 1 +
                // 3) % 3 = 2, which is field_12682. Half follows, so field_12679 pairs with
                // field_12619.
                slabType = order[(idx + step + 3) % 3];
                half = (slabType == class_2771.field_12679) ? class_2760.field_12619 : class_2760.field_12617;
                return;
            }
            if (sampleState.method_28498(class_2741.field_12532)) {
                // Coarse steps move two units, e.g. stepping back from 0 gives ((0 - 2) % 16 + 16)
                // % 16 = 14.
                int rotDelta = fineStep ? step : (step * 2);
                rotation16 = ((rotation16 + rotDelta) % 16 + 16) % 16;
                return;
            }
            if (sampleState.method_28498(class_2741.field_12496)) {
                class_2350.class_2351[] order = {class_2350.class_2351.field_11052, class_2350.class_2351.field_11048, class_2350.class_2351.field_11051};
                int idx = (axis == class_2350.class_2351.field_11048 ? 1 : axis == class_2350.class_2351.field_11051 ? 2 : 0);
                axis = order[(idx + step + 3) % 3];
                return;
            }
            if (sampleState.method_28498(class_2741.field_12481) && sampleState.method_28498(class_2741.field_12518)) {
                // Cycle through 4 horizontal directions times 2 halves
                class_2350[] dirs = {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};
                // A facing that is not among the four starts from index 0.
                int dirIdx = 0;
                for (int i=0; i<dirs.length; i++) { if (dirs[i] == facing) { dirIdx = i; break; } }
                // The eight slots are the four directions with field_12617, then the same four
                // with field_12619. From field_11039 with field_12617 (slot 3), a forward step
                // reaches slot 4, which is field_11043 with field_12619.
                int cur8 = dirIdx + (half == class_2760.field_12619 ? 4 : 0);
                int next8 = (cur8 + step + 8) % 8;
                facing = dirs[next8 % 4];
                half = next8 >= 4 ? class_2760.field_12619 : class_2760.field_12617;
                return;
            }
            if (sampleState.method_28498(class_2741.field_12481)) {
                // Uses the same replacement as rotateClockwise, then method_10170 to step forward
                // or method_10160 to step back.
                class_2350 baseDir = facing.method_10166().method_10179() ? facing : class_2350.field_11043;
                facing = (step > 0) ? baseDir.method_10170() : baseDir.method_10160();
                return;
            }
            if (sampleState.method_28498(class_2741.field_12525)) {
                class_2350[] dirs6 = {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033};
                int idx = 0;
                for (int i=0; i<dirs6.length; i++) { if (dirs6[i] == facing) { idx = i; break; } }
                facing = dirs6[(idx + step + 6) % 6];
                return;
            }
        }
        // With no sample or no recognised property, facing, axis and rotation16 all move together.
        class_2350 baseDir = facing.method_10166().method_10179() ? facing : class_2350.field_11043;
        facing = (step > 0) ? baseDir.method_10170() : baseDir.method_10160();
        class_2350.class_2351[] axes = {class_2350.class_2351.field_11052, class_2350.class_2351.field_11048, class_2350.class_2351.field_11051};
        int aIdx = axis == class_2350.class_2351.field_11048 ? 1 : axis == class_2350.class_2351.field_11051 ? 2 : 0;
        axis = axes[(aIdx + step + 3) % 3];
        int rotDelta = fineStep ? step : (step * 2);
        rotation16 = ((rotation16 + rotDelta) % 16 + 16) % 16;
    }

    public void toggleHalf() { toggleHalf(null); }

    /**
     * For a sample with field_12485, only bottom and top are toggled, with field_12682 dropping
     * back to field_12681, and half is synced to match.
     */
    public void toggleHalf(class_2680 sampleState) {
        if (sampleState != null && sampleState.method_28498(class_2741.field_12485)) {
            slabType = (slabType == class_2771.field_12681) ? class_2771.field_12679 : class_2771.field_12681;
            half = (slabType == class_2771.field_12679) ? class_2760.field_12619 : class_2760.field_12617;
            return;
        }
        // Otherwise half flips. With a null sample the slab type also flips between field_12681
        // and field_12679, and field_12682 goes to field_12681.
        half = (half == class_2760.field_12617) ? class_2760.field_12619 : class_2760.field_12617;
        if (sampleState == null) {
            if (slabType == class_2771.field_12681) slabType = class_2771.field_12679;
            else slabType = class_2771.field_12681;
        }
    }

    /**
     * Each method_11657 result replaces state, so every matching property is applied in turn.
     * field_12481 wins over field_12525 when both exist, and field_12503 is always set to
     * class_2778.field_12710 rather than taken from a stored field.
     */
    public class_2680 applyOrientation(class_2680 base) {
        if (base == null) return null;
        class_2680 state = base;

        if (state.method_28498(class_2741.field_12481)) {
            // A facing whose axis fails method_10179 is replaced by field_11043 for this property.
            state = state.method_11657(class_2741.field_12481, facing.method_10166().method_10179() ? facing : class_2350.field_11043);
        } else if (state.method_28498(class_2741.field_12525)) {
            state = state.method_11657(class_2741.field_12525, facing);
        }

        if (state.method_28498(class_2741.field_12532)) {
            state = state.method_11657(class_2741.field_12532, rotation16 & 0xF);
        }
        if (state.method_28498(class_2741.field_12518)) {
            state = state.method_11657(class_2741.field_12518, half);
        }
        if (state.method_28498(class_2741.field_12485)) {
            state = state.method_11657(class_2741.field_12485, slabType);
        }
        if (state.method_28498(class_2741.field_12496)) {
            state = state.method_11657(class_2741.field_12496, axis);
        }
        if (state.method_28498(class_2741.field_12503)) {
            state = state.method_11657(class_2741.field_12503, class_2778.field_12710);
        }
        return state;
    }

    /**
     * Static and independent of the stored fields: rotates the given state by
     * class_2470.field_11463 or field_11465.
     */
    public static class_2680 rotateBlockState(class_2680 state, boolean clockwise) {
        if (state == null) return null;
        return state.method_26186(clockwise ? class_2470.field_11463 : class_2470.field_11465);
    }

    public String getOrientationDisplay(class_2680 state) {
        if (state == null) return class_1074.method_4662("architect.orientation.north");

        if (state.method_28498(class_2741.field_12485)) {
            if (slabType == class_2771.field_12681) return class_1074.method_4662("architect.orientation.slab_bottom");
            if (slabType == class_2771.field_12679) return class_1074.method_4662("architect.orientation.slab_top");
            return class_1074.method_4662("architect.orientation.slab_double");
        }
        if (state.method_28498(class_2741.field_12532)) {
            // Each of the 16 steps is 22.5 degrees, kept in tenths to avoid floating point
            int r16 = rotation16 & 0xF;
            // For example, r16 = 3 gives 675, shown as 67.5°, and r16 = 2 gives 450, shown as 45°.
            // Odd steps always end in 5 tenths.
            int degX10 = r16 * 225;
            String degStr = (degX10 % 10 == 0) ? (degX10 / 10) + "°" : (degX10 / 10) + ".5°";
            return degStr + " (" + COMPASS_16[r16] + ")";
        }
        if (state.method_28498(class_2741.field_12496)) {
            if (axis == class_2350.class_2351.field_11052) return class_1074.method_4662("architect.orientation.axis_y");
            if (axis == class_2350.class_2351.field_11048) return class_1074.method_4662("architect.orientation.axis_x");
            return class_1074.method_4662("architect.orientation.axis_z");
        }

        // The top-half suffix is added only for the four horizontal facings, and only when the
        // state has field_12518 and half is field_12619.
        String halfStr = state.method_28498(class_2741.field_12518) && half == class_2760.field_12619 ? class_1074.method_4662("architect.orientation.half_top") : "";
        switch (facing) {
            case field_11043: return class_1074.method_4662("architect.orientation.north") + halfStr;
            case field_11034: return class_1074.method_4662("architect.orientation.east") + halfStr;
            case field_11035: return class_1074.method_4662("architect.orientation.south") + halfStr;
            case field_11039: return class_1074.method_4662("architect.orientation.west") + halfStr;
            case field_11036: return class_1074.method_4662("architect.orientation.up");
            case field_11033: return class_1074.method_4662("architect.orientation.down");
            default: return facing.method_10151() + halfStr;
        }
    }
}
