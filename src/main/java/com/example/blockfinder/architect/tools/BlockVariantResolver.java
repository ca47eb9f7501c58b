package com.example.blockfinder.architect.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Stateless utility that maps a block to its stair, slab or full-height counterpart by registry
 * path naming. Results are memoized per input block until clearCache is called.
 */
public final class BlockVariantResolver {

    /**
     * Values are Optional so that a failed lookup is cached too: ConcurrentHashMap cannot hold
     * null values, so an empty Optional records "no variant". Entries outlive registry changes
     * unless clearCache runs.
     */
    private static final Map<class_2248, Optional<class_2248>> STAIR_CACHE = new ConcurrentHashMap<>();
    private static final Map<class_2248, Optional<class_2248>> SLAB_CACHE = new ConcurrentHashMap<>();
    private static final Map<class_2248, Optional<class_2248>> FULL_FOR_SLAB_CACHE = new ConcurrentHashMap<>();
    private static final Map<class_2248, Optional<class_2248>> FULL_FOR_ANY_CACHE = new ConcurrentHashMap<>();

    private BlockVariantResolver() {}

    /**
     * Clears all cached mappings.
     */
    public static void clearCache() {
        STAIR_CACHE.clear();
        SLAB_CACHE.clear();
        FULL_FOR_SLAB_CACHE.clear();
        FULL_FOR_ANY_CACHE.clear();
    }

    /**
     * Returns the stair variant of the given block, or {@code null} if none
     * can be resolved.  The input may already be a stair (returned as-is).
     * Uses a concurrent cache for repeated lookups.
     */
    public static class_2248 findStair(class_2248 block) {
        // Null and class_2246.field_10124 are rejected before computeIfAbsent, because
        // ConcurrentHashMap throws on a null key.
        if (block == null || block == class_2246.field_10124) return null;
        return STAIR_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveStairUncached).orElse(null);
    }

    /**
     * Returns the slab variant of the given block, or {@code null} if none
     * can be resolved.  The input may already be a slab (returned as-is).
     * Uses a concurrent cache for repeated lookups.
     */
    public static class_2248 findSlab(class_2248 block) {
        if (block == null || block == class_2246.field_10124) return null;
        return SLAB_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveSlabUncached).orElse(null);
    }

    /**
     * Resolves the full-height stem block for a slab block.
     * E.g., {@code spruce_slab} → {@code spruce_planks}.
     * Uses a concurrent cache for repeated lookups.
     */
    public static class_2248 findFullBlockForSlab(class_2248 slabBlock) {
        if (slabBlock == null || slabBlock == class_2246.field_10124) return null;
        return FULL_FOR_SLAB_CACHE.computeIfAbsent(slabBlock, BlockVariantResolver::resolveFullForSlabUncached).orElse(null);
    }

    /**
     * Resolves the full-height stem block for any block type; blocks that are
     * neither slab nor stair, or that cannot be resolved, are returned as-is.
     * Uses a concurrent cache for repeated lookups.
     */
    public static class_2248 findFullBlock(class_2248 block) {
        // Unlike the other finders, this returns the input itself, null included, rather than null
        // when nothing resolves.
        if (block == null || block == class_2246.field_10124) return block;
        return FULL_FOR_ANY_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveFullForAnyUncached).orElse(block);
    }

    /**
     * Returns {@code true} if the block is some kind of stair.
     */
    public static boolean isStairBlock(class_2248 block) {
        if (block == null) return false;
        if (block instanceof class_2510) return true;
        class_2680 def = block.method_9564();
        // Fallback for blocks not extending class_2510: the block counts as a stair when its
        // default state has all three properties.
        return def.method_28498(class_2741.field_12481)
                && def.method_28498(class_2741.field_12518)
                && def.method_28498(class_2741.field_12503);
    }

    /**
     * Returns {@code true} if the block is some kind of slab.
     */
    public static boolean isSlabBlock(class_2248 block) {
        if (block == null) return false;
        if (block instanceof class_2482) return true;
        class_2680 def = block.method_9564();
        // Fallback for blocks not extending class_2482: the block counts as a slab when the
        // default state has this one property.
        return def.method_28498(class_2741.field_12485);
    }

    // =====================================================================
    // Uncached resolvers
    // =====================================================================

    private static Optional<class_2248> resolveStairUncached(class_2248 block) {
        if (isStairBlock(block)) return Optional.of(block);
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id == null) return Optional.empty();
        String ns = id.method_12836();
        String path = id.method_12832();
        // Stems are tried in extractStems order and the first registered stair wins. For example,
        // "stone_bricks" tries "stone_brick_stairs" before "stone_bricks_stairs".
        for (String stem : extractStems(path)) {
            class_2248 candidate = lookupRegistered(ns, stem + "_stairs");
            // The recheck rejects a registered block whose path ends in "_stairs" but which fails
            // isStairBlock.
            if (candidate != null && isStairBlock(candidate)) return Optional.of(candidate);
        }
        return Optional.empty();
    }

    private static Optional<class_2248> resolveSlabUncached(class_2248 block) {
        if (isSlabBlock(block)) return Optional.of(block);
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id == null) return Optional.empty();
        String ns = id.method_12836();
        String path = id.method_12832();
        for (String stem : extractStems(path)) {
            class_2248 candidate = lookupRegistered(ns, stem + "_slab");
            if (candidate != null && isSlabBlock(candidate)) return Optional.of(candidate);
        }
        return Optional.empty();
    }

    private static Optional<class_2248> resolveFullForSlabUncached(class_2248 slabBlock) {
        // Non-slab input always resolves to empty, and that result is cached as well.
        if (!isSlabBlock(slabBlock)) return Optional.empty();
        class_2960 id = class_7923.field_41175.method_10221(slabBlock);
        if (id == null) return Optional.empty();
        String ns = id.method_12836();
        String path = id.method_12832();
        // "_slab" is 5 characters, and length > 5 keeps the stem non-empty: "oak_slab" gives
        // "oak".
        if (path.endsWith("_slab") && path.length() > 5) {
            String stem = path.substring(0, path.length() - 5);
            return resolveFullBlockFromStem(ns, stem);
        }
        return Optional.empty();
    }

    private static Optional<class_2248> resolveFullForAnyUncached(class_2248 block) {
        if (isSlabBlock(block)) {
            // Calls the uncached resolver directly, so FULL_FOR_SLAB_CACHE is not filled from this
            // path.
            return resolveFullForSlabUncached(block);
        }
        if (isStairBlock(block)) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (id == null) return Optional.empty();
            String path = id.method_12832();
            // "_stairs" is 7 characters: "oak_stairs" gives the stem "oak".
            if (path.endsWith("_stairs") && path.length() > 7) {
                return resolveFullBlockFromStem(id.method_12836(), path.substring(0, path.length() - 7));
            }
            return Optional.empty();
        }
        // Blocks that are neither slab nor stair map to themselves.
        return Optional.of(block);
    }

    // =====================================================================
    // Shared helpers
    // =====================================================================

    private static Optional<class_2248> resolveFullBlockFromStem(String ns, String stem) {
        // The order matters, because the first match wins. Stem "oak" tries oak_planks, oaks,
        // oak_block, then oak. Stem "brick" finds "bricks" through the +"s" form.
        String[] candidates = {
                stem + "_planks",
                stem + "s",
                stem + "_block",
                stem
        };
        for (String candidatePath : candidates) {
            class_2248 candidate = lookupRegistered(ns, candidatePath);
            // Skipping slabs and stairs stops a bare-stem match from resolving back to a variant.
            if (candidate != null && !isSlabBlock(candidate) && !isStairBlock(candidate)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Extracts every plausible <em>stem</em> from a slab/stair/etc. path by
     * stripping all known suffixes.  Each stem is later combined with a target
     * suffix (e.g. {@code _stairs}) to build candidate registry paths.
     */
    private static List<String> extractStems(String path) {
        List<String> stems = new ArrayList<>(4);

        // From a slab path: brick_slab → "brick"
        if (path.endsWith("_slab") && path.length() > 5) {
            stems.add(path.substring(0, path.length() - 5));
        }
        // From a stairs path: brick_stairs → "brick"
        if (path.endsWith("_stairs") && path.length() > 7) {
            stems.add(path.substring(0, path.length() - 7));
        }
        // From a planks path: spruce_planks → "spruce"
        if (path.endsWith("_planks") && path.length() > 7) {
            stems.add(path.substring(0, path.length() - 7));
        }
        // From a block path: stone_block → "stone"
        if (path.endsWith("_block") && path.length() > 6) {
            stems.add(path.substring(0, path.length() - 6));
        }
        // Brick variants use the singular form as stem
        if (path.endsWith("_bricks") && path.length() > 7) {
            // "stone_bricks" gives "stone_brick". The > 7 check excludes plain "bricks", which the
            // next branch handles.
            stems.add(path.substring(0, path.length() - 1)); // "bricks" → "brick"
        } else if (path.equals("bricks")) {
            stems.add("brick");
        }
        // tiles variants
        if (path.endsWith("_tiles") && path.length() > 6) {
            // "stone_tiles" gives "stone_tile". The length check excludes plain "tiles".
            stems.add(path.substring(0, path.length() - 1)); // "tiles" → "tile"
        }
        // Always try the full path itself as a stem (handles e.g. "stone_bricks" → "stone_bricks_*")
        stems.add(path);

        // The full path is always added last, so any stripped stem is tried before it. The list is
        // never empty.
        return stems;
    }

    private static class_2248 lookupRegistered(String namespace, String path) {
        class_2960 id = class_2960.method_12829(namespace + ":" + path);
        // A null id is treated as not registered.
        if (id == null) return null;
        Optional<class_2248> opt = class_7923.field_41175.method_17966(id);
        // A class_2246.field_10124 result counts as missing, the same as an absent id.
        if (opt.isPresent() && opt.get() != class_2246.field_10124) {
            return opt.get();
        }
        return null;
    }
}
