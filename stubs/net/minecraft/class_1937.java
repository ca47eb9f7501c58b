// Stands in for the game's World, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's World: a flat world (grass_block at y=63, dirt from y=60 to 62, stone
 * down to y=-64, air above) plus the blocks set into it, and the game time. The client world
 * (class_638) and its server world (class_3218) share one store, as in single-player.
 * {@code tickTime}, {@code saveNonAir} and {@code raycastBlocks} are stand-in-only helpers.
 */
public abstract class class_1937 implements class_1922 {
    /** Stand-in: lowest and one-above-highest buildable y, as in the 1.21 overworld. */
    public static final int BOTTOM_Y = -64;
    public static final int TOP_Y = 320;

    final Store store;

    class_1937(Store store) { this.store = store; }

    /** isOutOfHeightLimit */
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < BOTTOM_Y || pos.method_10264() >= TOP_Y; }

    /** getBlockState: a set block, else the flat terrain. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        return stateAt(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private class_2680 stateAt(int x, int y, int z) {
        if (y < BOTTOM_Y || y >= TOP_Y) return class_2246.field_10124.method_9564();
        class_2680 set = store.blocks.get(class_2338.method_10064(x, y, z));
        return set != null ? set : terrain(y);
    }

    private static class_2680 terrain(int y) {
        if (y == 63) return class_2246.field_10219.method_9564();
        if (y >= 60 && y < 63) return class_2246.field_10566.method_9564();
        if (y < 60) return class_2246.field_10340.method_9564();
        return class_2246.field_10124.method_9564();
    }

    /** setBlockState(pos, state, flags): false outside the height limit or when nothing changes. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (state == null || method_31606(pos)) return false;
        if (method_8320(pos) == state) return false;
        store.blocks.put(pos.method_10063(), state);
        return true;
    }

    /** getTime */
    public long method_8510() { return store.time.get(); }

    /** Stand-in: one game tick passes. */
    public void tickTime() { store.time.incrementAndGet(); }

    /**
     * Stand-in for saving the world: writes every non-air block that was set into the world (not
     * the generated terrain) as "x y z state" lines, sorted by x, then y, then z.
     */
    public void saveNonAir(Path file) throws IOException {
        List<long[]> keys = new ArrayList<>();
        for (Map.Entry<Long, class_2680> e : store.blocks.entrySet()) {
            if (e.getValue().method_26215()) continue;
            long k = e.getKey();
            keys.add(new long[]{class_2338.method_10061(k), class_2338.method_10071(k), class_2338.method_10083(k), k});
        }
        keys.sort(Comparator.<long[]>comparingLong(a -> a[0]).thenComparingLong(a -> a[1]).thenComparingLong(a -> a[2]));
        StringBuilder sb = new StringBuilder();
        for (long[] k : keys) {
            sb.append(k[0]).append(' ').append(k[1]).append(' ').append(k[2]).append(' ')
                    .append(class_2259.method_9685(store.blocks.get(k[3]))).append('\n');
        }
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Stand-in for the game's block raycast: walks the cells the segment passes (every non-air
     * block counts as a full cube) and answers the first block hit with the face the ray entered
     * through, or a MISS result at the end point.
     */
    public class_3965 raycastBlocks(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        class_2350 back = class_2350.method_10142(-dx, -dy, -dz);
        int x = (int) Math.floor(from.field_1352);
        int y = (int) Math.floor(from.field_1351);
        int z = (int) Math.floor(from.field_1350);
        if (!stateAt(x, y, z).method_26215()) return new class_3965(from, back, new class_2338(x, y, z), true);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX > 0 ? (x + 1 - from.field_1352) * tDeltaX : stepX < 0 ? (from.field_1352 - x) * tDeltaX : Double.MAX_VALUE;
        double tMaxY = stepY > 0 ? (y + 1 - from.field_1351) * tDeltaY : stepY < 0 ? (from.field_1351 - y) * tDeltaY : Double.MAX_VALUE;
        double tMaxZ = stepZ > 0 ? (z + 1 - from.field_1350) * tDeltaZ : stepZ < 0 ? (from.field_1350 - z) * tDeltaZ : Double.MAX_VALUE;
        while (true) {
            double t;
            class_2350 entered;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                entered = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                entered = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                entered = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            if (t > 1.0) break;
            if (!stateAt(x, y, z).method_26215()) {
                class_243 hit = new class_243(from.field_1352 + dx * t, from.field_1351 + dy * t, from.field_1350 + dz * t);
                return new class_3965(hit, entered, new class_2338(x, y, z), false);
            }
        }
        return class_3965.method_17778(to, back, class_2338.method_49638(to));
    }

    /** The state both sides of the single-player game share. */
    static final class Store {
        final Map<Long, class_2680> blocks = new ConcurrentHashMap<>();
        final AtomicLong time = new AtomicLong();
    }
}
