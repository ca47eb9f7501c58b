// Stands in for the game's BlockHitResult, with only the members the mod and the other stand-ins call.
package net.minecraft;

/**
 * Stand-in for the game's BlockHitResult: a hit block, the face the ray entered through and the
 * hit point, or a MISS result.
 */
public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean missed;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(true, pos, side, blockPos, insideBlock);
    }

    /**
     * Unlike the game's BlockHitResult, the hit point and the inside-block flag are dropped here,
     * so nothing can read them back.
     */
    private class_3965(boolean hit, class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.missed = !hit;
        this.side = side;
        this.blockPos = blockPos;
    }

    /** createMissed */
    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(false, pos, side, blockPos, false);
    }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }

    @Override
    public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }

    @Override
    public String toString() {
        return "BlockHitResult{" + method_17783() + " " + blockPos.method_23854() + " " + side + "}";
    }
}
