/*
 * Builds sloped roof shapes (a gable roof, a four-sided hip pyramid and an elliptical spire) as
 * lists of positioned states inside an inclusive box. generate measures the box, rates its
 * steepness with computeSlopeRegime and hands off to one shape generator. Each generator computes
 * a top height for every column and fills it from the ground, or only its exposed shell when
 * hollow, choosing full, slab or stair variants of the block the BlockPicker returns. Every write
 * goes through putIfInside into one LinkedHashMap keyed by packed position, so a later write to a
 * cell replaces an earlier one and an optional VoxelVolume clips the output. For the spire only,
 * resolveStairShapes then reshapes neighbouring stairs before the map is unpacked into
 * VoxelPlacement objects.
 */
package com.example.blockfinder.architect.tools;

import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2778;

public final class PrimitiveGenerator {

    /**
     * Holds only static helpers, so no instance is ever created.
     */
    private PrimitiveGenerator() {
    }

    /**
     * Each shape carries a display icon and a translation key, and generate switches on the value
     * to pick a generator.
     */
    public enum PrimitiveType {
        GABLE_ROOF("🏠", "architect.primitive.gable"),
        PYRAMID_HIP("⛺", "architect.primitive.pyramid"),
        SPIRE_CONE("🗼", "architect.primitive.spire");

        public final String icon;
        public final String translationKey;

        PrimitiveType(String icon, String translationKey) {
            this.icon = icon;
            this.translationKey = translationKey;
        }

        /**
         * Returns the method_4662 text for the key when method_4663 accepts it, and otherwise
         * falls back to the constant name, so a missing translation still gives a readable label.
         */
        public String getLabel() {
            return class_1074.method_4663(this.translationKey)
                    ? class_1074.method_4662(this.translationKey)
                    : this.name();
        }
    }

    /**
     * Steepness classes produced by computeSlopeRegime. The generators only test for LOW_SLAB, and
     * generate also tests for FLAT, so STANDARD_STAIR and STEEP_GOTHIC lead to the same placement
     * logic.
     */
    public enum SlopeRegime {
        FLAT("architect.primitive.slope.flat"),
        LOW_SLAB("architect.primitive.slope.low"),
        STANDARD_STAIR("architect.primitive.slope.standard"),
        STEEP_GOTHIC("architect.primitive.slope.steep");

        public final String translationKey;

        SlopeRegime(String translationKey) {
            this.translationKey = translationKey;
        }

        public String getLabel() {
            return class_1074.method_4663(this.translationKey)
                    ? class_1074.method_4662(this.translationKey)
                    : this.name();
        }
    }

    /**
     * One output voxel: absolute world coordinates plus the state to place there. Instances are
     * built only by generate, from the packed map keys.
     */
    public static final class VoxelPlacement {
        public final int x, y, z;
        public final class_2680 state;

        public VoxelPlacement(int x, int y, int z, class_2680 state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }
    }

    /**
     * Supplies the base block for one world position and is called once per voxel that is filled.
     * A null picker, a null result or a result for which method_26215 is true is replaced in
     * safePick by a fallback state.
     */
    @FunctionalInterface
    public interface BlockPicker {
        class_2680 pickBaseBlock(int x, int y, int z);
    }

    /** Computes the slope regime from the shape's height and its relevant span. */
    public static SlopeRegime computeSlopeRegime(PrimitiveType type, int sizeX, int sizeY, int sizeZ,
            boolean ridgeAlongX) {
        // A one-block-high shape is FLAT regardless of its footprint, which keeps the division
        // below away from tiny heights.
        if (sizeY <= 1)
            return SlopeRegime.FLAT;
        int span;
        switch (type) {
            case GABLE_ROOF:
                // A gable slopes across its ridge, so the span is the box extent perpendicular to
                // ridgeAlongX.
                span = ridgeAlongX ? sizeZ : sizeX;
                break;
            case PYRAMID_HIP:
                // The pyramid's shorter side sets the steepness because its faces meet the top
                // after half of that side.
                span = Math.min(sizeX, sizeZ);
                break;
            case SPIRE_CONE:
            default:
                span = Math.max(sizeX, sizeZ);
                break;
        }
        // The half span is clamped to at least 1, so a span of 1 or 2 divides by 1. Example: span
        // 9 gives halfSpan 4.5; with sizeY 4 the slope is 0.89, which is STANDARD_STAIR; with
        // sizeY 3 it is 0.67, which is LOW_SLAB; sizeY 7 gives 1.56, which is STEEP_GOTHIC.
        float halfSpan = Math.max(1.0f, span / 2.0f);
        float slope = sizeY / halfSpan;
        if (slope < 0.72f)
            return SlopeRegime.LOW_SLAB;
        if (slope <= 1.35f)
            return SlopeRegime.STANDARD_STAIR;
        return SlopeRegime.STEEP_GOTHIC;
    }

    public static List<VoxelPlacement> generate(
            PrimitiveType type,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            boolean ridgeAlongX,
            boolean smoothStairsSlabs,
            boolean hollow,
            BlockPicker picker,
            VoxelVolume volume) {

        // The bounds are inclusive, so min equal to max gives size 1. Inverted bounds give a size
        // of zero or less and an empty list.
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
            return List.of();

        SlopeRegime regime = computeSlopeRegime(type, sizeX, sizeY, sizeZ, ridgeAlongX);

        // Keyed by VoxelPos.pack, so each cell holds one state. Insertion order is kept, which
        // fixes the order of the returned list.
        Map<Long, class_2680> map = new LinkedHashMap<>();

        switch (type) {
            case GABLE_ROOF:
                generateGableRoof(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, ridgeAlongX,
                        smoothStairsSlabs, hollow, regime, picker, volume);
                break;
            case PYRAMID_HIP:
                generatePyramidHip(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, smoothStairsSlabs,
                        hollow,
                        regime, picker, volume);
                break;
            case SPIRE_CONE:
                generateSpireCone(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, smoothStairsSlabs,
                        hollow,
                        regime, picker, volume);
                // Stair corners are only reworked for the spire, and only when stairs can appear
                // at all: smooth mode with a regime other than FLAT or LOW_SLAB.
                if (smoothStairsSlabs && regime != SlopeRegime.FLAT && regime != SlopeRegime.LOW_SLAB) {
                    resolveStairShapes(map);
                }
                break;
        }

        // Unpacks every map key back into x, y and z. The list follows map insertion order, and a
        // cell written twice appears once with its last state.
        List<VoxelPlacement> result = new ArrayList<>(map.size());
        for (Map.Entry<Long, class_2680> entry : map.entrySet()) {
            long key = entry.getKey();
            result.add(new VoxelPlacement(VoxelPos.unpackX(key), VoxelPos.unpackY(key), VoxelPos.unpackZ(key),
                    entry.getValue()));
        }
        return result;
    }

    // ========== GABLE ROOF ==========

    private static void generateGableRoof(
            Map<Long, class_2680> map,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ,
            boolean ridgeAlongX,
            boolean smooth,
            boolean hollow,
            SlopeRegime regime,
            BlockPicker picker,
            VoxelVolume volume) {

        // d below counts steps in from the nearer eave. Example: span 9 gives maxDist 4 and an odd
        // centre cell at d 4; span 8 gives maxDist 3, and its two middle cells both have d 3, so
        // neither counts as isCenterOdd.
        int span = ridgeAlongX ? sizeZ : sizeX;
        int maxDist = (span - 1) / 2;
        boolean oddSpan = (span % 2 == 1);
        // Same slope formula as computeSlopeRegime; the smooth branch compares it with 1.55 to
        // pick a slab or a full block at an odd ridge.
        float slope = sizeY / Math.max(1.0f, (span / 2.0f));

        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                int spanIdx;
                if (ridgeAlongX) {
                    spanIdx = z - minZ;
                } else {
                    spanIdx = x - minX;
                }

                // Distance to the nearer end of the span, measured along z when the ridge runs
                // along x and along x otherwise, so every row across the ridge gets the same
                // profile.
                int d = Math.min(spanIdx, span - 1 - spanIdx);

                boolean isCenterOdd = oddSpan && (d == maxDist);

                class_2350 climbDir;
                if (ridgeAlongX) {
                    // Cells in the first half of the span get field_11035 and the rest get
                    // field_11043. A cell exactly in the middle of an odd span fails the strict
                    // test and takes the second value, but it never becomes a stair anyway.
                    climbDir = (spanIdx < span - 1 - spanIdx) ? class_2350.field_11035 : class_2350.field_11043;
                } else {
                    climbDir = (spanIdx < span - 1 - spanIdx) ? class_2350.field_11034 : class_2350.field_11039;
                }

                // With a single layer every column is one block, a bottom slab in smooth mode,
                // whatever the regime says.
                if (sizeY == 1) {
                    class_2680 base = safePick(picker, x, minY, z);
                    class_2680 state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, x, minY, z, state);
                    continue;
                }

                if (smooth && regime == SlopeRegime.LOW_SLAB) {
                    // Heights are counted here in half blocks, so each column can end in a slab.
                    // Example: maxDist 4 and sizeY 2 give hh 1, 2, 3, 4, 4 for d 0 to 4, so topY
                    // is 0, 0, 1, 1, 1 and the columns end slab, full, slab, full, full.
                    int hh = computeHalfHeight(d, maxDist, sizeY);
                    int prevHh = d > 0 ? computeHalfHeight(d - 1, maxDist, sizeY) : 0;

                    // topY is the Y offset of the highest voxel; an odd half-height makes it a slab
                    int topY = (hh - 1) / 2;
                    boolean isHalf = (hh % 2 == 1);
                    int prevTopY = d > 0 ? (prevHh - 1) / 2 : -1;

                    int yStart;
                    // A solid roof, and the eave column even when hollow, is filled from the
                    // bottom of the box.
                    if (!hollow || d == 0) {
                        yStart = 0;
                    } else {
                        // When hollow, a column that rises above its eave-side neighbour fills
                        // only the blocks above that neighbour's top. A column at the same height
                        // gets just its top block, so the surface stays one block thick without
                        // gaps.
                        yStart = (topY > prevTopY) ? prevTopY + 1 : topY;
                    }

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, x, wy, z);
                        // Only the top voxel of a column with an odd half height becomes a slab;
                        // everything below it is a full block.
                        class_2680 placed = (dy == topY && isHalf)
                                ? makeBottomSlabOrBase(base)
                                : makeFullOrBase(base);
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                } else {
                    // Example: maxDist 4 and sizeY 4 give topY 0, 1, 2, 3, 3 for d 0 to 4, so an
                    // odd centre cell matches its neighbour's height and is finished with a full
                    // block.
                    int topY = computeBlockTopY(d, maxDist, sizeY);
                    int prevTopY = d > 0 ? computeBlockTopY(d - 1, maxDist, sizeY) : -1;

                    int yStart;
                    if (!hollow || d == 0) {
                        yStart = 0;
                    } else {
                        yStart = (topY > prevTopY) ? prevTopY + 1 : topY;
                    }

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, x, wy, z);
                        class_2680 placed;

                        // Without smoothing every voxel keeps the picked block unchanged.
                        if (!smooth) {
                            placed = base;
                        } else if (dy < topY) {
                            placed = makeFullOrBase(base);
                        } else {
                            if (isCenterOdd) {
                                // A centre that does not rise above its neighbour closes the ridge
                                // with a full block. A raised centre gets a slab on slopes up to
                                // 1.55 and a full block on steeper ones.
                                if (d > 0 && topY == prevTopY) {
                                    placed = makeFullOrBase(base);
                                } else if (slope <= 1.55f) {
                                    placed = makeBottomSlabOrBase(base);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            } else {
                                // A stair facing climbDir marks each step where the height rises,
                                // and the eave column always gets one. Columns that stay level
                                // behind a step get full blocks.
                                if (d == 0 || topY > prevTopY) {
                                    placed = makeStairOrBase(base, climbDir, class_2778.field_12710);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            }
                        }
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                }
            }
        }
    }

    // ========== PYRAMID HIP ==========

    private static void generatePyramidHip(
            Map<Long, class_2680> map,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ,
            boolean smooth,
            boolean hollow,
            SlopeRegime regime,
            BlockPicker picker,
            VoxelVolume volume) {

        // d uses the distance to the nearest of all four edges, so the short side reaches the top
        // first and a long box ends in a flat ridge line at maxDist.
        int minSpan = Math.min(sizeX, sizeZ);
        int maxDist = (minSpan - 1) / 2;
        boolean oddMinSpan = (minSpan % 2 == 1);
        float slope = sizeY / Math.max(1.0f, (minSpan / 2.0f));

        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                int distW = x - minX;
                int distE = maxX - x;
                int distN = z - minZ;
                int distS = maxZ - z;

                int dx = Math.min(distW, distE);
                int dz = Math.min(distN, distS);
                int d = Math.min(dx, dz);

                // Cells at maxDist with an odd short side form the top row or point and are capped
                // like the gable's odd centre, with a full block or a slab.
                boolean isOddRidge = oddMinSpan && (d == maxDist);

                if (sizeY == 1) {
                    class_2680 base = safePick(picker, x, minY, z);
                    class_2680 state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, x, minY, z, state);
                    continue;
                }

                if (smooth && regime == SlopeRegime.LOW_SLAB) {
                    int hh = computeHalfHeight(d, maxDist, sizeY);
                    int prevHh = d > 0 ? computeHalfHeight(d - 1, maxDist, sizeY) : 0;
                    int topY = (hh - 1) / 2;
                    boolean isHalf = (hh % 2 == 1);
                    int prevTopY = d > 0 ? (prevHh - 1) / 2 : -1;
                    // The same hollow rule as the gable: fill only what rises above the next ring
                    // outward, and keep at least the top block.
                    int yStart = (!hollow || d == 0) ? 0 : ((topY > prevTopY) ? prevTopY + 1 : topY);

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, x, wy, z);
                        class_2680 placed = (dy == topY && isHalf)
                                ? makeBottomSlabOrBase(base)
                                : makeFullOrBase(base);
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                } else {
                    int topY = computeBlockTopY(d, maxDist, sizeY);
                    int prevTopY = d > 0 ? computeBlockTopY(d - 1, maxDist, sizeY) : -1;
                    int yStart = (!hollow || d == 0) ? 0 : ((topY > prevTopY) ? prevTopY + 1 : topY);

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, x, wy, z);
                        class_2680 placed;

                        if (!smooth) {
                            placed = base;
                        } else if (dy < topY) {
                            placed = makeFullOrBase(base);
                        } else {
                            if (isOddRidge) {
                                if (d > 0 && topY == prevTopY) {
                                    placed = makeFullOrBase(base);
                                } else if (slope <= 1.55f) {
                                    placed = makeBottomSlabOrBase(base);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            } else {
                                if (d == 0 || topY > prevTopY) {
                                    // The stair direction depends on which edge is nearest, worked
                                    // out from the four raw distances.
                                    placed = makeHipStairOrBase(base, distW, distE, distN, distS, dx, dz);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            }
                        }
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                }
            }
        }
    }

    /**
     * Orients a hip-roof stair. Strict comparisons mean a cell exactly between two edges belongs
     * to neither of them.
     */
    private static class_2680 makeHipStairOrBase(class_2680 base, int distW, int distE, int distN, int distS, int dx,
            int dz) {
        boolean isWest = distW < distE;
        boolean isEast = distE < distW;
        boolean isNorth = distN < distS;
        boolean isSouth = distS < distN;

        // Nearer an x edge than a z edge puts the cell on a face climbing along x; the opposite
        // case climbs along z.
        if (dx < dz) {
            class_2350 climbDir = isWest ? class_2350.field_11034 : class_2350.field_11039;
            return makeStairOrBase(base, climbDir, class_2778.field_12710);
        } else if (dz < dx) {
            class_2350 climbDir = isNorth ? class_2350.field_11035 : class_2350.field_11043;
            return makeStairOrBase(base, climbDir, class_2778.field_12710);
        } else {
            // dx equals dz here, so the cell is on a diagonal hip line. When both axes are
            // centred, which only the single middle cell of an odd square can be, the result is a
            // slab.
            if (!isWest && !isEast && !isNorth && !isSouth)
                return makeBottomSlabOrBase(base);
            // Centred along x but not along z, the cell climbs along z like a face cell, and the
            // next test handles the mirrored case.
            if (!isWest && !isEast) {
                class_2350 climbDir = isNorth ? class_2350.field_11035 : class_2350.field_11043;
                return makeStairOrBase(base, climbDir, class_2778.field_12710);
            }
            if (!isNorth && !isSouth) {
                class_2350 climbDir = isWest ? class_2350.field_11034 : class_2350.field_11039;
                return makeStairOrBase(base, climbDir, class_2778.field_12710);
            }
            // The remaining cells are true diagonal corners, and each quadrant picks a facing and
            // a corner shape. Example: in a 5 by 5 box the cell one in from minX and minZ has
            // distW 1, distE 3, distN 1 and distS 3, so it takes field_11035 with field_12708.
            if (isNorth && isWest)
                return makeStairOrBase(base, class_2350.field_11035, class_2778.field_12708);
            if (isNorth && isEast)
                return makeStairOrBase(base, class_2350.field_11035, class_2778.field_12709);
            if (isSouth && isWest)
                return makeStairOrBase(base, class_2350.field_11043, class_2778.field_12709);
            return makeStairOrBase(base, class_2350.field_11043, class_2778.field_12708);
        }
    }

    // ========== SPIRE CONE ==========

    private static void generateSpireCone(
            Map<Long, class_2680> map,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ,
            boolean smooth,
            boolean hollow,
            SlopeRegime regime,
            BlockPicker picker,
            VoxelVolume volume) {

        // Each cell is measured by a normalised elliptical radius from the box centre. Example:
        // sizeX 5 gives rx 2.5 and a centre two cells in, so the edge cell has nx -0.8 and a 5 by
        // 5 corner has r 1.13, which lies outside.
        double cx = (minX + maxX) / 2.0;
        double cz = (minZ + maxZ) / 2.0;
        double rx = Math.max(0.5, sizeX / 2.0);
        double rz = Math.max(0.5, sizeZ / 2.0);
        float slope = sizeY / Math.max(1.0f, (Math.max(sizeX, sizeZ) / 2.0f));

        double[][] radiusGrid = new double[sizeX][sizeZ];
        boolean[][] inside = new boolean[sizeX][sizeZ];
        double minInsideR = Double.MAX_VALUE;
        double maxInsideR = -1.0;

        for (int iz = 0; iz < sizeZ; iz++) {
            for (int ix = 0; ix < sizeX; ix++) {
                double nx = ((minX + ix) - cx) / rx;
                double nz = ((minZ + iz) - cz) / rz;
                double r = Math.sqrt(nx * nx + nz * nz);
                radiusGrid[ix][iz] = r;
                // The small margin above 1 keeps cells lying exactly on the ellipse from being
                // dropped by rounding.
                if (r <= 1.0001) {
                    inside[ix][iz] = true;
                    if (r < minInsideR)
                        minInsideR = r;
                    if (r > maxInsideR)
                        maxInsideR = r;
                }
            }
        }
        // When no cell passes the radius test, the whole footprint is treated as one flat column
        // group at radius 0, so the later steps still have cells to fill.
        if (maxInsideR < 0.0) {
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    inside[ix][iz] = true;
                    radiusGrid[ix][iz] = 0.0;
                }
            }
            minInsideR = 0.0;
            maxInsideR = 0.0;
        }

        if (sizeY == 1) {
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz])
                        continue;
                    int wx = minX + ix;
                    int wz = minZ + iz;
                    class_2680 base = safePick(picker, wx, minY, wz);
                    class_2680 state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, wx, minY, wz, state);
                }
            }
            return;
        }

        // Heights depend on where r falls between the innermost and outermost inside cells, not on
        // r itself, so the outer ring always starts at the lowest level.
        double rSpan = maxInsideR - minInsideR;

        if (smooth && regime == SlopeRegime.LOW_SLAB) {
            int[][] halfGrid = new int[sizeX][sizeZ];
            int[][] topYGrid = new int[sizeX][sizeZ];

            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz]) {
                        halfGrid[ix][iz] = 0;
                        // -1 marks cells outside the ellipse, so neighbours read them as lower
                        // than any real column.
                        topYGrid[ix][iz] = -1;
                        continue;
                    }
                    // p is 1 at the innermost radius and 0 at the outermost inside radius. If all
                    // inside cells share one radius (a 2 by 2 box, for example), p is 1 and every
                    // column reaches full height.
                    double p = (rSpan < 0.0001) ? 1.0 : ((maxInsideR - radiusGrid[ix][iz]) / rSpan);
                    // Half heights run from 1 to 2 times sizeY. Example: sizeY 2 with p 0 gives hh
                    // 1, a single slab at the bottom, and with p 1 gives hh 4, two full blocks.
                    int hh = Math.max(1, (int) Math.round(1 + p * (sizeY * 2 - 1)));
                    halfGrid[ix][iz] = hh;
                    topYGrid[ix][iz] = (hh - 1) / 2;
                }
            }

            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz])
                        continue;
                    int topY = topYGrid[ix][iz];
                    boolean isHalf = (halfGrid[ix][iz] % 2 == 1);

                    int minNeighborTop = getMinCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                    // A column next to the edge of the box or of the ellipse reads a neighbour
                    // height of -1 and is filled from the bottom. Otherwise a hollow column starts
                    // one above its lowest neighbour, capped at its own top so at least one voxel
                    // is placed.
                    int yStart = (!hollow || minNeighborTop < 0) ? 0 : Math.min(topY, minNeighborTop + 1);

                    int wx = minX + ix;
                    int wz = minZ + iz;

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, wx, wy, wz);
                        class_2680 placed = (dy == topY && isHalf)
                                ? makeBottomSlabOrBase(base)
                                : makeFullOrBase(base);
                        putIfInside(map, volume, wx, wy, wz, placed);
                    }
                }
            }
        } else {
            int[][] topYGrid = new int[sizeX][sizeZ];

            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz]) {
                        topYGrid[ix][iz] = -1;
                        continue;
                    }
                    double p = (rSpan < 0.0001) ? 1.0 : ((maxInsideR - radiusGrid[ix][iz]) / rSpan);
                    // Rounding p times (sizeY - 1) maps the radius range onto levels 0 to sizeY -
                    // 1; the clamp guards the ends.
                    topYGrid[ix][iz] = Math.max(0, Math.min(sizeY - 1, (int) Math.round(p * (sizeY - 1))));
                }
            }

            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz])
                        continue;
                    int topY = topYGrid[ix][iz];

                    int minNeighborTop = getMinCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                    int maxNeighborTop = getMaxCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                    int yStart = (!hollow || minNeighborTop < 0) ? 0 : Math.min(topY, minNeighborTop + 1);

                    int wx = minX + ix;
                    int wz = minZ + iz;
                    // The apex is a column at the full height whose radius is within 0.08 of the
                    // innermost one, so several near-centre cells of an even-sized spire can all
                    // count.
                    boolean isApex = (topY == sizeY - 1) && (radiusGrid[ix][iz] <= minInsideR + 0.08);

                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        class_2680 base = safePick(picker, wx, wy, wz);
                        class_2680 placed;

                        if (!smooth) {
                            placed = base;
                        } else if (dy < topY) {
                            placed = makeFullOrBase(base);
                        } else {
                            if (isApex) {
                                // An apex surrounded on all four sides by equal heights is
                                // finished as a full block; otherwise it gets a slab on slopes up
                                // to 1.55 and a full block on steeper ones.
                                if (maxNeighborTop == topY && minNeighborTop == topY) {
                                    placed = makeFullOrBase(base);
                                } else if (slope <= 1.55f) {
                                    placed = makeBottomSlabOrBase(base);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            } else {
                                // A stair goes only where some neighbour is lower, so the surface
                                // shows a step there. Level cells stay full blocks.
                                if (minNeighborTop < topY) {
                                    double toCx = cx - wx;
                                    double toCz = cz - wz;
                                    class_2350 climbDir;
                                    // The stair faces the box centre along whichever axis has the
                                    // larger offset; on a tie the x axis wins.
                                    if (Math.abs(toCx) >= Math.abs(toCz)) {
                                        climbDir = (toCx >= 0) ? class_2350.field_11034 : class_2350.field_11039;
                                    } else {
                                        climbDir = (toCz >= 0) ? class_2350.field_11035 : class_2350.field_11043;
                                    }
                                    placed = makeStairOrBase(base, climbDir, class_2778.field_12710);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            }
                        }
                        putIfInside(map, volume, wx, wy, wz, placed);
                    }
                }
            }
        }
    }

    // ========== UTILITIES ==========

    private static void resolveStairShapes(Map<Long, class_2680> map) {
        // Rewrites stair shapes using neighbors on the same level. If the front neighbor is a
        // stair of the same half facing along the other axis, this stair takes one of two corner
        // shapes. While it stays straight, a back neighbor like that gives one of the other two.
        // Changes are collected in updates and applied after the loop, so the map is not changed
        // while it is iterated and every decision reads the states as generated.
        Map<Long, class_2680> updates = new LinkedHashMap<>();
        for (Map.Entry<Long, class_2680> entry : map.entrySet()) {
            class_2680 state = entry.getValue();
            // Only states with all three stair properties are reconsidered; slabs and full blocks
            // are skipped.
            if (!state.method_28498(class_2741.field_12503) || !state.method_28498(class_2741.field_12481)
                    || !state.method_28498(class_2741.field_12518)) {
                continue;
            }

            long key = entry.getKey();
            int x = VoxelPos.unpackX(key);
            int y = VoxelPos.unpackY(key);
            int z = VoxelPos.unpackZ(key);

            class_2350 facing = state.method_11654(class_2741.field_12481);
            class_2760 half = state.method_11654(class_2741.field_12518);

            // Every stair starts from field_12710, so a stair with no qualifying neighbour is
            // reset to that shape.
            class_2778 newShape = class_2778.field_12710;

            // The front cell is one step along facing on the same y, using method_10148 and
            // method_10165 as the x and z offsets.
            class_2680 front = map.get(VoxelPos.pack(x + facing.method_10148(), y, z + facing.method_10165()));
            if (isMatchingStair(front, half)) {
                class_2350 frontFacing = front.method_11654(class_2741.field_12481);
                if (frontFacing.method_10166() != facing.method_10166()) {
                    // The corner is taken only if the cell reached by stepping
                    // frontFacing.method_10153() from this stair is not a matching stair with the
                    // same facing as this one.
                    if (isDifferentStair(map, x, y, z, frontFacing.method_10153(), facing, half)) {
                        // The corner variant depends on whether the front stair faces
                        // facing.method_10160(): field_12708 if so, field_12709 otherwise.
                        newShape = (frontFacing == facing.method_10160())
                                ? class_2778.field_12708
                                : class_2778.field_12709;
                    }
                }
            }
            if (newShape == class_2778.field_12710) {
                // Checked only when no front corner was chosen, so a front corner always takes
                // precedence over a back corner.
                class_2680 back = map.get(VoxelPos.pack(x - facing.method_10148(), y, z - facing.method_10165()));
                if (isMatchingStair(back, half)) {
                    class_2350 backFacing = back.method_11654(class_2741.field_12481);
                    if (backFacing.method_10166() != facing.method_10166()) {
                        // The back case tests the cell stepped by backFacing itself, and then
                        // chooses between field_12712 and field_12713 the same way.
                        if (isDifferentStair(map, x, y, z, backFacing, facing, half)) {
                            newShape = (backFacing == facing.method_10160())
                                    ? class_2778.field_12712
                                    : class_2778.field_12713;
                        }
                    }
                }
            }

            // Only states whose shape actually changes are recorded, so unchanged stairs keep
            // their original state object.
            if (newShape != state.method_11654(class_2741.field_12503)) {
                updates.put(key, state.method_11657(class_2741.field_12503, newShape));
            }
        }
        // Applied in one pass after the loop, so no decision above saw a shape that had already
        // been rewritten.
        map.putAll(updates);
    }

    /**
     * A neighbour counts as a matching stair when it exists, has all three stair properties and
     * its half equals the given one.
     */
    private static boolean isMatchingStair(class_2680 state, class_2760 half) {
        return state != null
                && state.method_28498(class_2741.field_12503)
                && state.method_28498(class_2741.field_12481)
                && state.method_28498(class_2741.field_12518)
                && state.method_11654(class_2741.field_12518) == half;
    }

    /**
     * Returns true when the neighbour in offsetDir is missing, is not a matching stair, or faces
     * differently from selfFacing.
     */
    private static boolean isDifferentStair(Map<Long, class_2680> map, int x, int y, int z, class_2350 offsetDir,
            class_2350 selfFacing, class_2760 selfHalf) {
        class_2680 neighbor = map
                .get(VoxelPos.pack(x + offsetDir.method_10148(), y, z + offsetDir.method_10165()));
        if (!isMatchingStair(neighbor, selfHalf))
            return true;
        return neighbor.method_11654(class_2741.field_12481) != selfFacing;
    }

    /**
     * Returns the block offset of a column's top for distance d from the edge, scaling (d + 1) /
     * (maxDist + 1) of sizeY and rounding up. A maxDist of 0 means no slope, so the column is full
     * height. Example: d 1, maxDist 4 and sizeY 4 give ceil(1.6) - 1, which is 1.
     */
    private static int computeBlockTopY(int d, int maxDist, int sizeY) {
        if (maxDist <= 0)
            return sizeY - 1;
        int val = (int) Math.ceil(((double) (d + 1) / (maxDist + 1)) * sizeY) - 1;
        return Math.max(0, Math.min(sizeY - 1, val));
    }

    /**
     * The same scaling counted in half blocks and clamped to 1 through 2 times sizeY. Example: d
     * 2, maxDist 4 and sizeY 2 give ceil(2.4), which is 3 halves, a full block topped by a slab.
     */
    private static int computeHalfHeight(int d, int maxDist, int sizeY) {
        if (maxDist <= 0)
            return sizeY * 2;
        int val = (int) Math.ceil(((double) (d + 1) / (maxDist + 1)) * (sizeY * 2));
        return Math.max(1, Math.min(sizeY * 2, val));
    }

    /**
     * Returns the lowest of the four side neighbours. Cells off the grid read as -1, so any border
     * cell yields -1.
     */
    private static int getMinCardinalNeighbor(int[][] grid, int ix, int iz, int sizeX, int sizeZ) {
        int min = Integer.MAX_VALUE;
        int[][] dirs = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] dir : dirs) {
            int nx = ix + dir[0];
            int nz = iz + dir[1];
            int v = (nx >= 0 && nx < sizeX && nz >= 0 && nz < sizeZ) ? grid[nx][nz] : -1;
            if (v < min)
                min = v;
        }
        return min;
    }

    /**
     * Returns the highest of the four side neighbours under the same -1 rule. It is -1 only when
     * none of the neighbours holds a real column.
     */
    private static int getMaxCardinalNeighbor(int[][] grid, int ix, int iz, int sizeX, int sizeZ) {
        int max = Integer.MIN_VALUE;
        int[][] dirs = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] dir : dirs) {
            int nx = ix + dir[0];
            int nz = iz + dir[1];
            int v = (nx >= 0 && nx < sizeX && nz >= 0 && nz < sizeZ) ? grid[nx][nz] : -1;
            if (v > max)
                max = v;
        }
        return max;
    }

    private static class_2680 safePick(BlockPicker picker, int x, int y, int z) {
        class_2680 picked = picker != null ? picker.pickBaseBlock(x, y, z) : null;
        // Falls back to the default state of class_2246.field_10340 when there is no picker, the
        // picker returns null, or method_26215 is true for the result, so the generators always
        // receive a placeable base.
        return (picked != null && !picked.method_26215()) ? picked : class_2246.field_10340.method_9564();
    }

    private static class_2680 makeStairOrBase(class_2680 base, class_2350 facing, class_2778 shape) {
        // The variant is looked up from the base's block (method_26204). A block without a stair
        // variant falls back to a full block, so the shape keeps its volume.
        class_2248 stair = BlockVariantResolver.findStair(base.method_26204());
        if (stair == null)
            return makeFullOrBase(base);

        class_2680 state = stair.method_9564();
        // Each property is set only if the stair has it, so an unusual variant does not fail. The
        // half is always field_12617.
        if (state.method_28498(class_2741.field_12481))
            state = state.method_11657(class_2741.field_12481, facing);
        if (state.method_28498(class_2741.field_12518))
            state = state.method_11657(class_2741.field_12518, class_2760.field_12617);
        if (state.method_28498(class_2741.field_12503))
            state = state.method_11657(class_2741.field_12503, shape);
        return state;
    }

    private static class_2680 makeBottomSlabOrBase(class_2680 base) {
        class_2248 slab = BlockVariantResolver.findSlab(base.method_26204());
        if (slab == null)
            return makeFullOrBase(base);
        class_2680 state = slab.method_9564();
        // The slab property is forced to field_12681 when present; a block without a slab variant
        // becomes a full block instead.
        if (state.method_28498(class_2741.field_12485))
            state = state.method_11657(class_2741.field_12485, class_2771.field_12681);
        return state;
    }

    private static class_2680 makeFullOrBase(class_2680 base) {
        class_2248 full = BlockVariantResolver.findFullBlock(base.method_26204());
        // Uses the resolved full block's default state only when it differs from the base block;
        // otherwise the picked state is returned unchanged with its own properties.
        if (full != null && full != base.method_26204())
            return full.method_9564();
        return base;
    }

    private static void putIfInside(Map<Long, class_2680> map, VoxelVolume volume, int x, int y, int z,
            class_2680 state) {
        // A null volume disables clipping; otherwise cells outside it are silently dropped.
        if (volume != null && !volume.isInside(x, y, z))
            return;
        // Null states and states for which method_26215 is true are never stored, so they cannot
        // erase a state already written at that cell.
        if (state != null && !state.method_26215()) {
            map.put(VoxelPos.pack(x, y, z), state);
        }
    }
}
