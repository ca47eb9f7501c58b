/*
 * Drives the architect studio the way a player does, through key presses and clicks at fixed
 * offsets inside centred modal cards, and then checks the files written under the game dir. The
 * canvas is the studio's static volume field, so it is shared by every screen and test and is
 * reset in openStudio. The first group of tests goes through the UI: project save, load and
 * delete, auto-save, NBT and schematic export, the bill of materials and world capture. The second
 * group calls ArchitectProjectManager and SchematicIO directly to pin the rules behind them.
 * readNbt and payload decode the gzip output so the tests can compare it with plain maps and
 * lists.
 */
package com.example.blockfinder.architect.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.ui.ConfirmationModal;
import com.example.blockfinder.architect.ui.ProjectManagerModal;
import com.example.blockfinder.architect.ui.WorldExportModal;
import com.example.blockfinder.architect.ui.WorldImportModal;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Projects, auto-save, exports and the bill of materials, each through the studio's modals as a player opens them. */
class ArchitectStorageTest {
    /**
     * JUnit gives each test a fresh directory, and every boot uses it as the game dir, so project
     * and export files never leak between tests.
     */
    @TempDir
    Path dir;

    /**
     * Full block-state string with every property; state() parses it, and the tests compare it
     * with the string form of the loaded state.
     */
    private static final String STAIRS = "minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]";

    // ---------------------------------------------------------------- jobs

    @Test
    void aProjectIsSavedListedLoadedBackAndDeleted() throws Exception {
        ArchitectStudioScreen studio = openStudio();
        canvas().setBlock(1, 0, 2, state(STAIRS));
        canvas().setBlock(3, 4, 5, stone());

        click(studio, "btnProjects");
        // The projects card is 300 by 230; the clicks below are offsets from its top-left corner.
        int[] o = origin(300, 230);
        Main.type("house");
        // Clicking here after typing the name writes projects/house.txt and lists the project as
        // the first row.
        Main.click(o[0] + 258, o[1] + 38, 0);
        assertTrue(Files.exists(dir.resolve("blockfinder/architect/projects/house.txt")));
        assertEquals("house", projectsListed(studio).get(0).name());

        Main.press(GLFW.GLFW_KEY_ESCAPE);
        // After btnDim a block at 20,20,20 fits and the canvas is 24 wide, so the load below must
        // shrink it back to 16.
        click(studio, "btnDim");
        canvas().setBlock(20, 20, 20, stone());
        assertEquals(24, canvas().getSizeX());

        click(studio, "btnProjects");
        // This offset is on the first row, the only project; the modal closes after the load.
        Main.click(o[0] + 226, o[1] + 67, 0);
        assertNull(get(studio, "activeModal"));
        // Two voxels and a size of 16 show that the load replaced the grown canvas, block at
        // 20,20,20 included, instead of merging into it.
        assertEquals(List.of(16, 16, 16, 2), List.of(canvas().getSizeX(), canvas().getSizeY(), canvas().getSizeZ(), canvas().getVoxelCount()));
        assertEquals(STAIRS, class_2259.method_9685(canvas().getBlock(1, 0, 2)));
        assertSame(stone(), canvas().getBlock(3, 4, 5));
        assertTrue(Main.output().contains("[ACTION BAR] Loaded project house"));

        click(studio, "btnProjects");
        // The other button on the first row does not delete straight away: it sets a
        // ConfirmationModal inside the projects modal, and Enter accepts it.
        Main.click(o[0] + 266, o[1] + 67, 0);
        assertInstanceOf(ConfirmationModal.class, get(get(studio, "activeModal"), "confirmation"));
        Main.press(GLFW.GLFW_KEY_ENTER);
        assertFalse(Files.exists(dir.resolve("blockfinder/architect/projects/house.txt")));
        assertTrue(projectsListed(studio).isEmpty());
    }

    @Test
    void theAutoSaveOnTheTimerAndOnCloseLoadsBack() throws Exception {
        ArchitectStudioScreen studio = openStudio();
        canvas().setBlock(0, 0, 0, stone());
        // The canvas has one block, and 1201 ticks are enough for the timed auto-save to have
        // written autosave.txt at least once.
        for (int i = 0; i < 1201; i++) Main.tick();
        Path autosave = dir.resolve("blockfinder/architect/projects/autosave.txt");
        // The "blocks N" line carries the voxel count, so 1 here and 2 after the second edit show
        // which save wrote the file.
        assertTrue(Files.readString(autosave).contains("blocks 1\n"));

        canvas().setBlock(5, 1, 5, state(STAIRS));
        // Closing the studio saves again at once, without waiting for the timer.
        Main.press(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(Files.readString(autosave).contains("blocks 2\n"));

        Main.press(GLFW.GLFW_KEY_B);
        Main.run(1);
        // Pressing B again opens a new screen instance, so the variable is fetched again before
        // its buttons are clicked.
        studio = (ArchitectStudioScreen) class_310.method_1551().field_1755;
        // Emptying the canvas first proves that the two voxels checked below come from
        // autosave.txt.
        canvas().clear();
        click(studio, "btnProjects");
        int[] o = origin(300, 230);
        // autosave is the only project, so it sits in the first row.
        Main.click(o[0] + 226, o[1] + 67, 0);
        assertEquals(2, canvas().getVoxelCount());
        assertEquals(STAIRS, class_2259.method_9685(canvas().getBlock(5, 1, 5)));
    }

    @Test
    void theNbtTabWritesStructureAndSchematicFilesOrShowsTheEmptyCanvasError() throws Exception {
        ArchitectStudioScreen studio = openStudio();
        canvas().setBlock(0, 0, 0, stone());
        canvas().setBlock(1, 0, 0, stone());
        canvas().setBlock(2, 3, 4, state(STAIRS));

        click(studio, "btnExportWorld");
        // The export card is 360 by 258; the offset at 223,33 picks the NBT tab.
        int[] o = origin(360, 258);
        Main.click(o[0] + 223, o[1] + 33, 0);
        // Ctrl+A selects the name field's text, so typing "tower" replaces it instead of appending
        // to it.
        Main.press(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        Main.type("tower");
        // The two buttons in the same row write tower.nbt and tower.schem; each reports its result
        // in statusMessage.
        Main.click(o[0] + 95, o[1] + 125, 0);
        WorldExportModal modal = assertInstanceOf(WorldExportModal.class, get(studio, "activeModal"));
        assertEquals("Saved tower.nbt", get(modal, "statusMessage"));
        Main.click(o[0] + 264, o[1] + 125, 0);
        assertEquals("Saved tower.schem", get(modal, "statusMessage"));
        // The folder button prints an "[OPEN]" line with the absolute exports path.
        Main.click(o[0] + 180, o[1] + 149, 0);
        Path exports = dir.resolve("blockfinder/architect/exports");
        assertTrue(Main.output().contains("[OPEN] " + exports.toAbsolutePath()));

        Map<String, Object> nbt = readNbt(exports.resolve("tower.nbt"));
        assertEquals(3955, nbt.get("DataVersion"));
        // The size is the whole canvas, 16 on each axis, not the box around the three blocks.
        assertEquals(List.of(16, 16, 16), nbt.get("size"));
        List<?> palette = (List<?>) nbt.get("palette");
        // The palette follows first use: stone gets index 0, the stairs get 1, and the stairs'
        // properties become a nested compound.
        assertEquals(Map.of("Name", "minecraft:stone"), palette.get(0));
        assertEquals(Map.of("Name", "minecraft:oak_stairs", "Properties",
                Map.of("facing", "east", "half", "bottom", "shape", "straight", "waterlogged", "false")), palette.get(1));
        // Only non-air cells are listed, each with its position and palette index.
        assertEquals(List.of(Map.of("pos", List.of(0, 0, 0), "state", 0), Map.of("pos", List.of(1, 0, 0), "state", 0),
                Map.of("pos", List.of(2, 3, 4), "state", 1)), nbt.get("blocks"));
        assertEquals(List.of(), nbt.get("entities"));

        Map<String, Object> schem = readNbt(exports.resolve("tower.schem"));
        // PaletteMax is 3 because air takes index 0 in the schematic palette, ahead of stone 1 and
        // stairs 2.
        assertEquals(List.of(2, 3955, (short) 16, (short) 16, (short) 16, 3),
                Stream.of("Version", "DataVersion", "Width", "Height", "Length", "PaletteMax").map(schem::get).toList());
        assertEquals(Map.of("minecraft:air", 0, "minecraft:stone", 1, STAIRS, 2), schem.get("Palette"));
        byte[] data = (byte[]) schem.get("BlockData");
        assertEquals(4096, data.length);
        // BlockData is indexed x + z*16 + y*256, so the stairs at 2,3,4 sit at 2 + 4*16 + 3*256 =
        // 834 and hold index 2.
        assertEquals(List.of(1, 1, 2), List.of((int) data[0], (int) data[1], (int) data[2 + 4 * 16 + 3 * 256]));

        // Deleting the earlier file first means the final check proves that the failed export
        // created nothing.
        Files.delete(exports.resolve("tower.nbt"));
        canvas().clear();
        Main.click(o[0] + 95, o[1] + 125, 0);
        assertEquals("Error: The canvas is empty", get(modal, "statusMessage"));
        assertFalse(Files.exists(exports.resolve("tower.nbt")));
    }

    @Test
    void theBillOfMaterialsTabCountsEachBlock() throws Exception {
        ArchitectStudioScreen studio = openStudio();
        // The 150 stones fill rows of 16 along x at z=0; 150 = 2*64 + 22 gives "2+22", while 3
        // glass gives "0+3".
        for (int i = 0; i < 150; i++) canvas().setBlock(i % 16, i / 16, 0, stone());
        for (int i = 0; i < 3; i++) canvas().setBlock(i, 0, 5, class_2246.field_10033.method_9564());

        click(studio, "btnExportWorld");
        int[] o = origin(360, 258);
        // The offset at 309,33 is the bill-of-materials tab; its materialsList is read after one
        // more run.
        Main.click(o[0] + 309, o[1] + 33, 0);
        Main.run(1);
        List<ArchitectProjectManager.MaterialEntry> list = get(get(studio, "activeModal"), "materialsList");
        assertEquals(List.of("stone 150 2+22", "glass 3 0+3"), list.stream().map(m ->
                class_7923.field_41175.method_10221(m.block).method_12832() + " " + m.count + " " + m.getStacks() + "+" + m.getRemainder()).toList());
    }

    @Test
    void aWorldCaptureIsSavedAsANewProject() throws Exception {
        // The look option and the two --block options set up the world that the capture reads,
        // with stone at 0,64,0 and the stairs at 2,65,1.
        ArchitectStudioScreen studio = openStudio("--look", "0,-90", "--block", "0,64,0,minecraft:stone",
                "--block", "2,65,1," + STAIRS);
        click(studio, "btnImportWorld");
        assertInstanceOf(WorldImportModal.class, get(studio, "activeModal"));
        int[] o = origin(354, 232);
        // This click saves the capture as a new project named with the world_capture_ prefix
        // instead of filling the canvas.
        Main.click(o[0] + 268, o[1] + 177, 0);

        List<ArchitectProjectManager.ProjectInfo> projects = ArchitectProjectManager.listProjects();
        assertEquals(1, projects.size());
        assertTrue(projects.get(0).name().startsWith("world_capture_"));
        // A 1x1x1 volume is enough, because the load resizes it to the saved 16³.
        VoxelVolume loaded = new VoxelVolume(1, 1, 1);
        assertTrue(ArchitectProjectManager.loadProject(projects.get(0).name(), loaded));
        assertEquals(List.of(16, 16, 16, 2), List.of(loaded.getSizeX(), loaded.getSizeY(), loaded.getSizeZ(), loaded.getVoxelCount()));
        assertSame(stone(), loaded.getBlock(0, 0, 0));
        // Both blocks arrive shifted by -64 on y (2,65,1 becomes 2,1,1), keeping their spacing.
        assertEquals(STAIRS, class_2259.method_9685(loaded.getBlock(2, 1, 1)));
    }

    // ---------------------------------------------------------------- rules

    @Test
    void theBillOfMaterialsMergesStatesAndOrdersByCountThenId() throws Exception {
        Main.boot("--gameDir", dir.toString());
        VoxelVolume v = new VoxelVolume(16, 16, 16);
        for (int i = 0; i < 64; i++) {
            v.setBlock(i % 16, i / 16, 0, stone());
            // The first 40 stairs face east and the other 24 face north; the bill of materials
            // must merge them into one 64-block oak_stairs row.
            v.setBlock(i % 16, i / 16, 1, state(i < 40 ? STAIRS : STAIRS.replace("east", "north")));
        }
        for (int i = 0; i < 63; i++) v.setBlock(i % 16, i / 16, 2, class_2246.field_10033.method_9564());
        List<String> rows = ArchitectProjectManager.calculateBillOfMaterials(v).stream().map(m ->
                class_7923.field_41175.method_10221(m.block).method_12832() + " " + m.getStacks() + "+" + m.getRemainder()).toList();
        // Stairs and stone both reach 64 (1+0), so the tie is broken by id, putting oak_stairs
        // before stone; glass at 63 comes last as 0+63.
        assertEquals(List.of("oak_stairs 1+0", "stone 1+0", "glass 0+63"), rows);
    }

    @Test
    void schematicPaletteIndexesPast127TakeTwoVarintBytes() throws Exception {
        Main.boot("--gameDir", dir.toString());
        VoxelVolume v = new VoxelVolume(16, 16, 16);
        int n = 0;
        // Takes the default state of the first 140 non-air blocks from the registry and lays them
        // out in x + z*16 order at y=0.
        for (class_2248 block : class_7923.field_41175) {
            if (!block.method_9564().method_26215() && n < 140) {
                v.setBlock(n % 16, 0, n / 16, block.method_9564());
                n++;
            }
        }
        assertEquals(140, n);
        Map<String, Object> schem = readNbt(SchematicIO.exportSpongeSchematic("many", v).toPath());
        // 140 blocks plus air at index 0 make 141 palette entries.
        assertEquals(141, schem.get("PaletteMax"));
        byte[] data = (byte[]) schem.get("BlockData");
        // Cells in x + z*16 order hold indexes 1..140, then air (0): indexes from 128 on take two bytes.
        assertEquals(4096 + 13, data.length);
        // Cell 126 holds index 127 in one byte; cells 127 to 139 hold 128 to 140 in two bytes
        // each, so index 140 (0x8C 0x01) fills bytes 151 and 152, and byte 153 is the first air
        // cell.
        assertEquals(List.of(127, 0x80, 0x01, 0x8C, 0x01, 0), List.of(data[126] & 0xFF, data[127] & 0xFF, data[128] & 0xFF,
                data[151] & 0xFF, data[152] & 0xFF, data[153] & 0xFF));
    }

    @Test
    void aLoadResizesTheCanvasAndADamagedFileLeavesItAlone() throws Exception {
        Main.boot("--gameDir", dir.toString());
        VoxelVolume saved = new VoxelVolume(24, 8, 10);
        saved.setBlock(23, 7, 9, state(STAIRS));
        // The saved volume is 24x8x10 with its one block in the far corner, so a load that failed
        // to resize could not place it.
        assertTrue(ArchitectProjectManager.saveProject("wide", saved));

        VoxelVolume target = new VoxelVolume(16, 16, 16);
        target.setBlock(15, 15, 15, stone());
        assertTrue(ArchitectProjectManager.loadProject("wide", target));
        // A count of 1 means the target's own block at 15,15,15 was dropped when it was resized,
        // not kept.
        assertEquals(List.of(24, 8, 10, 1), List.of(target.getSizeX(), target.getSizeY(), target.getSizeZ(), target.getVoxelCount()));
        assertEquals(STAIRS, class_2259.method_9685(target.getBlock(23, 7, 9)));

        Path broken = dir.resolve("blockfinder/architect/projects/broken.txt");
        // broken.txt is a copy of wide.txt with an unknown block id, so only the block lookup can
        // fail.
        Files.writeString(broken, Files.readString(broken.resolveSibling("wide.txt")).replace("oak_stairs", "no_such_block"));
        // The failed load returns false and leaves the target exactly as the good load left it:
        // still 24 wide with one voxel.
        assertFalse(ArchitectProjectManager.loadProject("broken", target));
        assertEquals(24, target.getSizeX());
        assertEquals(1, target.getVoxelCount());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Boots into a fresh world with an empty 16³ canvas and presses B. The canvas is emptied first:
     * the boot closes a studio left open by another test, which would auto-save it into this game dir.
     */
    private ArchitectStudioScreen openStudio(String... options) {
        canvas().clear();
        List<String> args = new ArrayList<>(List.of("--gameDir", dir.toString()));
        args.addAll(List.of(options));
        Main.boot(args.toArray(String[]::new));
        // An earlier load may have resized the shared static canvas, so it is set back to 16³
        // after the boot.
        canvas().resize(16, 16, 16);
        Main.press(GLFW.GLFW_KEY_B);
        Main.run(1);
        // Output is cleared so that checks such as the "Loaded project" line see only this test's
        // messages.
        Main.clearOutput();
        return assertInstanceOf(ArchitectStudioScreen.class, class_310.method_1551().field_1755);
    }

    /**
     * Reads the studio's static volume field, the one canvas that every studio screen edits.
     */
    private static VoxelVolume canvas() {
        return get(null, "volume");
    }

    /** The top-left corner of a centred w x h card on the studio's screen. */
    private static int[] origin(int w, int h) {
        ArchitectStudioScreen s = (ArchitectStudioScreen) class_310.method_1551().field_1755;
        return new int[]{(s.field_22789 - w) / 2, (s.field_22790 - h) / 2};
    }

    /** Clicks the centre of the studio button in the named field. */
    private static void click(ArchitectStudioScreen studio, String button) {
        class_339 b = get(studio, button);
        // Clicks at the widget's x plus half its width and y plus half its height, then runs once
        // so the click's effects are in place.
        Main.click(b.method_46426() + b.method_25368() / 2.0, b.method_46427() + b.method_25364() / 2.0, 0);
        Main.run(1);
    }

    private static List<ArchitectProjectManager.ProjectInfo> projectsListed(ArchitectStudioScreen studio) {
        return get(assertInstanceOf(ProjectManagerModal.class, get(studio, "activeModal")), "projects");
    }

    /** A private field of owner, or a static one of the studio when owner is null. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) {
        // getDeclaredField only sees a class's own fields, so the loop climbs superclasses until
        // one declares the name.
        for (Class<?> c = owner == null ? ArchitectStudioScreen.class : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Thrown when no class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }

    private static class_2680 stone() {
        return class_2246.field_10340.method_9564();
    }

    private static class_2680 state(String s) throws Exception {
        // Parses the state string against the block registry and returns the block state from the
        // result.
        return class_2259.method_41957(class_7923.field_41175.method_46771(), s, false).comp_622();
    }

    /** Reads a gzip NBT file: compounds as maps, lists as lists, numbers, strings and byte arrays as themselves. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readNbt(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            // The root must be a compound tag (10); its name is read and discarded.
            assertEquals(10, in.readByte());
            in.readUTF();
            return (Map<String, Object>) payload(in, 10);
        }
    }

    private static Object payload(DataInputStream in, int type) throws IOException {
        // Handles only the tag types these exports are expected to use: 2 short, 3 int, 7 byte
        // array, 8 string, 9 list, 10 compound; any other type throws.
        switch (type) {
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 7: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
            case 8: return in.readUTF();
            case 9: {
                int elementType = in.readByte();
                List<Object> list = new ArrayList<>();
                // A list stores one element type and then an int count, so an empty list reads as
                // count 0 with no elements.
                for (int i = in.readInt(); i > 0; i--) list.add(payload(in, elementType));
                return list;
            }
            case 10: {
                Map<String, Object> map = new LinkedHashMap<>();
                // A compound runs until tag 0; the LinkedHashMap keeps file order, although map
                // equality in the tests ignores it.
                for (int t = in.readByte(); t != 0; t = in.readByte()) map.put(in.readUTF(), payload(in, t));
                return map;
            }
            default: throw new IOException("unexpected tag " + type);
        }
    }
}
