// Stands in for the game's Blocks, with only the members the mod and the other stand-ins call.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's Blocks, with the fields the mod calls. Every block here has its real id
 * and block-state properties and registers itself and its block item; the other blocks are reached
 * through class_7923.field_41175. Colours approximate each texture's average.
 */
public final class class_2246 {
    private class_2246() {}

    /** The 16 dye colours in the game's order. */
    private static final String[] DYES = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    private static final int[] WOOL = {
            0xE9ECEC, 0xF07613, 0xBD44B3, 0x3AAFD9, 0xF8C627, 0x70B919, 0xED8DAC, 0x3E4447,
            0x8E8E86, 0x158991, 0x792AAC, 0x35399D, 0x724728, 0x546D1B, 0xA12722, 0x141519};
    private static final int[] CONCRETE = {
            0xCFD5D6, 0xE06100, 0xA9309F, 0x2389C6, 0xF0AF15, 0x5EA818, 0xD5658E, 0x36393D,
            0x7D7D73, 0x157788, 0x64209C, 0x2C2E8F, 0x603B1F, 0x495B24, 0x8E2020, 0x080A0F};
    private static final int[] CONCRETE_POWDER = {
            0xE1E3E3, 0xE3831F, 0xC054B9, 0x4AB4D5, 0xE8C736, 0x7DBD29, 0xE499B5, 0x4C5154,
            0x9A9A94, 0x24939D, 0x8337B1, 0x464CA6, 0x7D5435, 0x61772C, 0xA83632, 0x191A1F};
    private static final int[] TERRACOTTA = {
            0xD1B2A1, 0xA15325, 0x95586C, 0x716C89, 0xBA8523, 0x677534, 0xA14E4E, 0x392A23,
            0x876A61, 0x565B5B, 0x764656, 0x4A3B5B, 0x4D3323, 0x4C532A, 0x8F3D2E, 0x251610};
    private static final int[] GLAZED = {
            0xBCD4CA, 0x9A935B, 0xD064BF, 0x5EA4D0, 0xEAC058, 0xA2C537, 0xEB9AB5, 0x535A5D,
            0x90A6A7, 0x34767D, 0x6D3098, 0x2F408B, 0x776A55, 0x758E43, 0xB53B35, 0x431E20};
    private static final int[] STAINED_GLASS = {
            0xFFFFFF, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C,
            0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919};

    /** Woods: name, planks, log side, stripped log, and whether the log is a "stem" (nether). */
    private static final Object[][] WOODS = {
            {"oak", 0xA2834F, 0x6D5532, 0xB1904F, false},
            {"spruce", 0x735531, 0x3A2711, 0x735932, false},
            {"birch", 0xC0AF79, 0xD8D7D2, 0xC4B07B, false},
            {"jungle", 0xA07351, 0x55431B, 0xAB8555, false},
            {"acacia", 0xA85A32, 0x676157, 0xAF5D3C, false},
            {"dark_oak", 0x432B14, 0x3C2E1A, 0x604C31, false},
            {"mangrove", 0x773631, 0x544329, 0x783630, false},
            {"cherry", 0xE2B2AC, 0x35191F, 0xD6906F, false},
            {"crimson", 0x653147, 0x5C1A1E, 0x89395A, true},
            {"warped", 0x2B6963, 0x3A3A4D, 0x398382, true}};

    private static final Map<String, class_2248> BUILT = buildAll();

    public static final class_2248 field_10124 = BUILT.get("air");
    public static final class_2248 field_10340 = BUILT.get("stone");
    public static final class_2248 field_10474 = BUILT.get("granite");
    public static final class_2248 field_10289 = BUILT.get("polished_granite");
    public static final class_2248 field_10508 = BUILT.get("diorite");
    public static final class_2248 field_10346 = BUILT.get("polished_diorite");
    public static final class_2248 field_10115 = BUILT.get("andesite");
    public static final class_2248 field_10093 = BUILT.get("polished_andesite");
    public static final class_2248 field_10219 = BUILT.get("grass_block");
    public static final class_2248 field_10566 = BUILT.get("dirt");
    public static final class_2248 field_10445 = BUILT.get("cobblestone");
    public static final class_2248 field_10161 = BUILT.get("oak_planks");
    public static final class_2248 field_10431 = BUILT.get("oak_log");
    public static final class_2248 field_10102 = BUILT.get("sand");
    public static final class_2248 field_10255 = BUILT.get("gravel");
    public static final class_2248 field_10033 = BUILT.get("glass");
    public static final class_2248 field_10446 = BUILT.get("white_wool");
    public static final class_2248 field_10104 = BUILT.get("bricks");
    public static final class_2248 field_10540 = BUILT.get("obsidian");
    public static final class_2248 field_10171 = BUILT.get("glowstone");
    public static final class_2248 field_10056 = BUILT.get("stone_bricks");
    public static final class_2248 field_10065 = BUILT.get("mossy_stone_bricks");
    public static final class_2248 field_10416 = BUILT.get("cracked_stone_bricks");
    public static final class_2248 field_10087 = BUILT.get("white_stained_glass");
    public static final class_2248 field_10049 = BUILT.get("yellow_stained_glass");
    public static final class_2248 field_10248 = BUILT.get("cyan_stained_glass");
    public static final class_2248 field_10272 = BUILT.get("red_stained_glass");

    private static Map<String, class_2248> blocks;

    /**
     * Every block is built and registered here during class initialisation, and the fields above
     * then read it back from the map; in the game, each block is registered as its own static
     * field is initialised.
     */
    private static Map<String, class_2248> buildAll() {
        blocks = new LinkedHashMap<>();
        register("air", new class_2248(new class_3620(0x000000), class_2248.AIR | class_2248.NO_MODEL | class_2248.NON_OPAQUE | class_2248.PARTIAL));

        // Stone family, each with stairs and slab where the game has them.
        class_2248 stone = cube("stone", 0x7D7D7D);
        stairsAndSlab("stone", stone);
        for (Object[] s : new Object[][]{{"granite", 0x956756}, {"polished_granite", 0x9A6A59},
                {"diorite", 0xBCBCBC}, {"polished_diorite", 0xC0C1C2}, {"andesite", 0x888888},
                {"polished_andesite", 0x848685}}) {
            stairsAndSlab((String) s[0], cube((String) s[0], (Integer) s[1]));
        }
        pillar("deepslate", 0x505053);
        stairsAndSlab("cobbled_deepslate", cube("cobbled_deepslate", 0x4D4D51));
        stairsAndSlab("polished_deepslate", cube("polished_deepslate", 0x484849));
        stairsAndSlab("deepslate_brick", cube("deepslate_bricks", 0x464646));
        stairsAndSlab("deepslate_tile", cube("deepslate_tiles", 0x373737));
        stairsAndSlab("tuff", cube("tuff", 0x6C6D66));
        cube("calcite", 0xDFE0DC);
        cube("bedrock", 0x555555);

        // Soil.
        register("grass_block", new class_2248(new class_3620(0x6A9A3F), 0, class_2741.field_12512, false));
        cube("dirt", 0x866043);
        cube("coarse_dirt", 0x77553B);
        register("podzol", new class_2248(new class_3620(0x5B3F18), 0, class_2741.field_12512, false));
        register("mycelium", new class_2248(new class_3620(0x6F6369), 0, class_2741.field_12512, false));
        cube("mud", 0x3C393D);
        cube("clay", 0xA0A6B3);
        cube("moss_block", 0x596D2D);
        cube("gravel", 0x837F7E);
        cube("sand", 0xDBCFA3);
        cube("red_sand", 0xBE6621);

        // Cobblestone and bricks.
        stairsAndSlab("cobblestone", cube("cobblestone", 0x7F7F7F));
        stairsAndSlab("mossy_cobblestone", cube("mossy_cobblestone", 0x6E775F));
        stairsAndSlab("stone_brick", cube("stone_bricks", 0x7A7979));
        stairsAndSlab("mossy_stone_brick", cube("mossy_stone_bricks", 0x737969));
        cube("cracked_stone_bricks", 0x767676);
        cube("chiseled_stone_bricks", 0x777777);
        class_2248 smoothStone = cube("smooth_stone", 0x9E9E9E);
        register("smooth_stone_slab", new class_2482(smoothStone));
        stairsAndSlab("brick", cube("bricks", 0x966153));
        stairsAndSlab("mud_brick", cube("mud_bricks", 0x89684F));
        stairsAndSlab("nether_brick", cube("nether_bricks", 0x2C1519));
        stairsAndSlab("red_nether_brick", cube("red_nether_bricks", 0x450709));
        stairsAndSlab("end_stone_brick", cube("end_stone_bricks", 0xDAE0A2));
        cube("end_stone", 0xDBDE9E);

        // Sandstone.
        stairsAndSlab("sandstone", cube("sandstone", 0xD8CB9B));
        stairsAndSlab("smooth_sandstone", cube("smooth_sandstone", 0xE0D6AA));
        register("cut_sandstone_slab", new class_2482(cube("cut_sandstone", 0xD9CE9F)));
        cube("chiseled_sandstone", 0xD8CA9B);
        stairsAndSlab("red_sandstone", cube("red_sandstone", 0xBA631D));
        stairsAndSlab("smooth_red_sandstone", cube("smooth_red_sandstone", 0xB5621F));
        register("cut_red_sandstone_slab", new class_2482(cube("cut_red_sandstone", 0xBD6520)));

        // Quartz, prismarine, purpur, blackstone, nether.
        stairsAndSlab("quartz", cube("quartz_block", 0xECE6DF));
        stairsAndSlab("smooth_quartz", cube("smooth_quartz", 0xEBE5DE));
        cube("quartz_bricks", 0xEAE5DD);
        cube("chiseled_quartz_block", 0xE7E2DA);
        pillar("quartz_pillar", 0xECE7E0);
        stairsAndSlab("prismarine", cube("prismarine", 0x639C97));
        stairsAndSlab("prismarine_brick", cube("prismarine_bricks", 0x63AC9E));
        stairsAndSlab("dark_prismarine", cube("dark_prismarine", 0x335B4B));
        stairsAndSlab("purpur", cube("purpur_block", 0xA97DA9));
        pillar("purpur_pillar", 0xAB81AB);
        stairsAndSlab("blackstone", cube("blackstone", 0x2A2328));
        stairsAndSlab("polished_blackstone", cube("polished_blackstone", 0x353038));
        stairsAndSlab("polished_blackstone_brick", cube("polished_blackstone_bricks", 0x302B32));
        pillar("basalt", 0x505156);
        pillar("polished_basalt", 0x636266);
        cube("netherrack", 0x622626);
        cube("obsidian", 0x0F0B19);
        cube("crying_obsidian", 0x200A3C);

        // Woods: planks, logs (axis), wood, stripped, stairs, slabs.
        for (Object[] w : WOODS) {
            String n = (String) w[0];
            boolean stem = (Boolean) w[4];
            class_2248 planks = cube(n + "_planks", (Integer) w[1]);
            pillar(n + (stem ? "_stem" : "_log"), (Integer) w[2]);
            pillar(n + (stem ? "_hyphae" : "_wood"), (Integer) w[2]);
            pillar("stripped_" + n + (stem ? "_stem" : "_log"), (Integer) w[3]);
            pillar("stripped_" + n + (stem ? "_hyphae" : "_wood"), (Integer) w[3]);
            stairsAndSlab(n, planks);
        }

        // Light and glass.
        cube("glowstone", 0xAB8654);
        cube("sea_lantern", 0xACC7BE);
        cube("shroomlight", 0xF09D5C);
        register("glass", new class_2248(new class_3620(0xDAEEF0), class_2248.NON_OPAQUE));
        register("tinted_glass", new class_2248(new class_3620(0x2C2630), class_2248.NON_OPAQUE));

        // The 16 colour families.
        for (int i = 0; i < DYES.length; i++) cube(DYES[i] + "_wool", WOOL[i]);
        for (int i = 0; i < DYES.length; i++) {
            register(DYES[i] + "_stained_glass", new class_2248(new class_3620(STAINED_GLASS[i]), class_2248.NON_OPAQUE));
        }
        for (int i = 0; i < DYES.length; i++) cube(DYES[i] + "_concrete", CONCRETE[i]);
        for (int i = 0; i < DYES.length; i++) cube(DYES[i] + "_concrete_powder", CONCRETE_POWDER[i]);
        cube("terracotta", 0x985E43);
        for (int i = 0; i < DYES.length; i++) cube(DYES[i] + "_terracotta", TERRACOTTA[i]);
        for (int i = 0; i < DYES.length; i++) {
            register(DYES[i] + "_glazed_terracotta",
                    new class_2248(new class_3620(GLAZED[i]), 0, class_2741.field_12481, class_2350.field_11043));
        }

        // Mineral and other full blocks.
        cube("iron_block", 0xDCDCDC);
        cube("gold_block", 0xF6D03D);
        cube("diamond_block", 0x62EDE4);
        cube("emerald_block", 0x2ACB57);
        cube("lapis_block", 0x1F438C);
        cube("redstone_block", 0xAF1805);
        cube("coal_block", 0x101010);
        cube("copper_block", 0xC06B4F);
        cube("netherite_block", 0x423D3F);
        cube("amethyst_block", 0x8561BF);
        cube("snow_block", 0xF9FEFE);
        register("ice", new class_2248(new class_3620(0x91B7FD), class_2248.NON_OPAQUE));
        cube("packed_ice", 0x8DB4FA);
        cube("blue_ice", 0x74A7FD);
        pillar("hay_block", 0xA68B0C);
        pillar("bone_block", 0xE1DDC9);
        cube("melon", 0x6F912F);
        cube("pumpkin", 0xC6761C);
        register("carved_pumpkin", new class_2248(new class_3620(0xC27516), 0, class_2741.field_12481, class_2350.field_11043));
        register("jack_o_lantern", new class_2248(new class_3620(0xD6902B), 0, class_2741.field_12481, class_2350.field_11043));
        cube("crafting_table", 0x81603B);
        cube("bookshelf", 0x75603D);
        cube("sponge", 0xC4C04B);
        register("slime_block", new class_2248(new class_3620(0x6FC05B), class_2248.NON_OPAQUE));

        // Facing blocks.
        register("furnace", new class_2248(new class_3620(0x6E6E6E), 0,
                class_2741.field_12481, class_2350.field_11043, class_2741.field_12548, false));
        register("dispenser", new class_2248(new class_3620(0x737373), 0,
                class_2741.field_12525, class_2350.field_11043, class_2741.field_12497, false));
        register("dropper", new class_2248(new class_3620(0x717171), 0,
                class_2741.field_12525, class_2350.field_11043, class_2741.field_12497, false));
        register("observer", new class_2248(new class_3620(0x626262), 0,
                class_2741.field_12525, class_2350.field_11035, class_2741.field_12484, false));
        register("end_rod", new class_2248(new class_3620(0xD0C8C0), class_2248.NON_OPAQUE | class_2248.PARTIAL,
                class_2741.field_12525, class_2350.field_11036));

        // Rotation (sixteenths) blocks, drawn as block entities.
        int entity = class_2248.NON_OPAQUE | class_2248.PARTIAL | class_2248.NO_MODEL;
        register("oak_sign", new class_2248(new class_3620(0xA2834F), entity,
                class_2741.field_12532, 0, class_2741.field_12508, false));
        register("white_banner", new class_2248(new class_3620(0xE9ECEC), entity, class_2741.field_12532, 0));
        register("skeleton_skull", new class_2248(new class_3620(0xC8C8C8), entity,
                class_2741.field_12532, 0, class_2741.field_12484, false));
        return blocks;
    }

    /**
     * Registers the block and, under the same id, its item (a plain item for air, a block item
     * otherwise), then links the item to the block, all in one call; in the game, Blocks registers
     * only the block, and Items registers the items separately.
     */
    private static class_2248 register(String path, class_2248 block) {
        class_2960 id = class_2960.method_60656(path);
        class_2378.method_10230(class_7923.field_41175, id, block);
        class_1792 item = block.method_9564().method_26215() ? new class_1792() : new class_1747(block);
        class_2378.method_10230(class_7923.field_41178, id, item);
        block.item = item;
        blocks.put(path, block);
        return block;
    }

    /**
     * Each block gets a map colour built from its own RGB value, unlike the game, where a block's
     * map colour is one entry of MapColor's fixed palette that many blocks share.
     */
    private static class_2248 cube(String path, int rgb) {
        return register(path, new class_2248(new class_3620(rgb), 0));
    }

    private static class_2248 pillar(String path, int rgb) {
        return register(path, new class_2248(new class_3620(rgb), 0, class_2741.field_12496, class_2350.class_2351.field_11052));
    }

    private static void stairsAndSlab(String stem, class_2248 base) {
        register(stem + "_stairs", new class_2510(base));
        register(stem + "_slab", new class_2482(base));
    }
}
