/*
 * Stores studio canvases as text files under the game directory. Saving assigns each distinct
 * block state an index in first-use order, writes the header, palette and voxel lines to a
 * temporary file, and moves that over the old project. Loading parses and range-checks the whole
 * file before it touches the canvas, while listing reads only the header lines of each file. Every
 * typed name passes through toFileName before it becomes a path, and both exports go through
 * exportFile, which refuses an empty canvas.
 */
package com.example.blockfinder.architect.storage;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

/**
 * Saves, lists, loads and deletes studio projects, and writes the structure exports. Everything
 * lives under {@code <gameDir>/blockfinder/architect/}: projects in {@code projects/} and exports
 * in {@code exports/}.
 *
 * <p>A project is a plain text file {@code <name>.txt}:
 * <pre>
 * blockfinder-architect-project 1
 * size 16 16 16
 * blocks 2
 * palette 2
 * minecraft:stone
 * minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]
 * 0 0 0 0
 * 1 0 0 1
 * </pre>
 * The palette holds full block state strings (class_2259), so every property survives a round
 * trip; each voxel line is {@code x y z paletteIndex}. The first three lines are enough to list a
 * project without reading its voxels.
 */
public class ArchitectProjectManager {
    /**
     * The first line of every project; readInfo and loadProject reject any file whose first line
     * differs from it.
     */
    private static final String FORMAT_HEADER = "blockfinder-architect-project 1";
    private static final String PROJECT_EXTENSION = ".txt";
    private static final String AUTOSAVE_NAME = "autosave";
    /** The largest canvas edge the studio makes (world import goes up to 64). */
    private static final int MAX_EDGE = 64;
    private static final int STACK_SIZE = 64;

    /** One line of the bill of materials: a block and how many voxels of the canvas use it. */
    public static class MaterialEntry {
        public final class_2248 block;
        public final int count;

        public MaterialEntry(class_2248 block, int count) {
            this.block = block;
            this.count = count;
        }

        /** Full stacks of 64, e.g. 150 blocks are 2 stacks. */
        public int getStacks() {
            return count / STACK_SIZE;
        }

        /** What is left beyond the full stacks, e.g. 150 blocks leave 22. */
        public int getRemainder() {
            return count % STACK_SIZE;
        }
    }

    /** A saved project as the project list shows it, read from the file's first lines. */
    public record ProjectInfo(String name, int sizeX, int sizeY, int sizeZ, int blockCount) {}

    /**
     * Resolved from the loader's game directory on every call; nothing is cached.
     */
    private static Path getRootDir() {
        return FabricLoader.getInstance().getGameDir().resolve("blockfinder").resolve("architect");
    }

    private static Path getProjectsDir() {
        return getRootDir().resolve("projects");
    }

    /**
     * The exports folder, created when missing because the "open folder" button hands it to the
     * OS file browser. If it cannot be created the path is still returned, and opening it then
     * fails in the file browser rather than in the game.
     */
    public static Path getExportsDir() {
        Path dir = getRootDir().resolve("exports");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
            // The export itself reports the problem when it tries to write there.
        }
        return dir;
    }

    /**
     * Turns a typed name into a file name: letters, digits, '_', '-' and spaces are kept, anything
     * else (path separators, dots, ...) becomes '_'. Returns null for a blank name.
     */
    static String toFileName(String name) {
        StringBuilder sb = new StringBuilder();
        // Trimming first drops leading and trailing spaces but keeps inner ones, e.g. "
        // my/house.v2 " becomes "my_house_v2".
        for (char c : name.trim().toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ' ' ? c : '_');
        }
        String fileName = sb.toString();
        // A name of only whitespace trims to empty and yields null, which every caller treats as
        // failure.
        return fileName.isEmpty() ? null : fileName;
    }

    /**
     * Overwrites the fixed "autosave" project. Called by the studio on its timer and when it
     * closes, so it never throws: a failure is only logged.
     */
    public static void autoSave(VoxelVolume volume) {
        try {
            // saveProject reports I/O failures as false; the catch covers runtime exceptions
            // thrown while building the text.
            if (!saveProject(AUTOSAVE_NAME, volume)) {
                System.err.println("[blockfinder] Architect auto-save failed");
            }
        } catch (RuntimeException e) {
            System.err.println("[blockfinder] Architect auto-save failed: " + e);
        }
    }

    /** Saves the canvas as the named project, replacing one of the same name. */
    public static boolean saveProject(String name, VoxelVolume volume) {
        String fileName = toFileName(name);
        if (fileName == null) return false;

        List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
        Map<class_2680, Integer> palette = new LinkedHashMap<>();
        StringBuilder body = new StringBuilder();
        for (VoxelVolume.VoxelEntry v : voxels) {
            // computeIfAbsent hands out palette.size() the first time a state appears, so indices
            // run 0, 1, 2 in first-use order, e.g. stone, stairs, stone gives 0, 1, 0 and a
            // palette of two.
            int index = palette.computeIfAbsent(v.state, s -> palette.size());
            body.append(v.x).append(' ').append(v.y).append(' ').append(v.z).append(' ').append(index).append('\n');
        }

        // The size and block count come first so readInfo can list the project from the first
        // three lines, and the palette precedes the voxel lines because loadProject checks indices
        // against it.
        StringBuilder text = new StringBuilder();
        text.append(FORMAT_HEADER).append('\n');
        text.append("size ").append(volume.getSizeX()).append(' ').append(volume.getSizeY()).append(' ').append(volume.getSizeZ()).append('\n');
        text.append("blocks ").append(voxels.size()).append('\n');
        text.append("palette ").append(palette.size()).append('\n');
        for (class_2680 state : palette.keySet()) {
            // LinkedHashMap iterates in insertion order, so the n-th palette line matches index n
            // handed out above.
            text.append(class_2259.method_9685(state)).append('\n');
        }
        text.append(body);

        try {
            // createDirectories returns the folder and does nothing when it already exists.
            Path dir = Files.createDirectories(getProjectsDir());
            Path file = dir.resolve(fileName + PROJECT_EXTENSION);
            Path tmp = dir.resolve(fileName + PROJECT_EXTENSION + ".tmp");
            // Writing the full text to a .tmp sibling before moving it means an interrupted write
            // leaves the previous project file rather than a half-written one.
            Files.writeString(tmp, text, StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Saved projects, the most recently written first. */
    public static List<ProjectInfo> listProjects() {
        List<ProjectInfo> result = new ArrayList<>();
        Path dir = getProjectsDir();
        // No folder yet means nothing was saved, so the result is an empty list rather than an
        // error.
        if (!Files.isDirectory(dir)) return result;
        try (Stream<Path> files = Files.list(dir)) {
            // Newest modification time first; files with the same time fall back to name order so
            // the list keeps a fixed order between calls.
            files.filter(p -> p.getFileName().toString().endsWith(PROJECT_EXTENSION))
                    .sorted(Comparator.comparingLong((Path p) -> p.toFile().lastModified()).reversed()
                            .thenComparing(p -> p.getFileName().toString()))
                    .forEach(p -> {
                        // Files that fail to parse are skipped instead of breaking the whole list.
                        ProjectInfo info = readInfo(p);
                        if (info != null) result.add(info);
                    });
        } catch (IOException ignored) {
            // An unreadable folder lists as empty.
        }
        return result;
    }

    /** The header of a project file, or null when the file is not a project. */
    private static ProjectInfo readInfo(Path file) {
        String fileName = file.getFileName().toString();
        // Stripping the extension gives the project name; listProjects only passes files ending in
        // .txt.
        String name = fileName.substring(0, fileName.length() - PROJECT_EXTENSION.length());
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            if (!FORMAT_HEADER.equals(reader.readLine())) return null;
            int[] size = readNumbers(reader.readLine(), "size", 3);
            int[] blocks = readNumbers(reader.readLine(), "blocks", 1);
            return new ProjectInfo(name, size[0], size[1], size[2], blocks[0]);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Parses "keyword n1 n2 ..." with exactly {@code count} numbers. */
    private static int[] readNumbers(String line, String keyword, int count) {
        // A null line (end of file) becomes zero parts and fails the count check; "size 16 16 16"
        // with count 3 gives four parts and returns {16, 16, 16}.
        String[] parts = line == null ? new String[0] : line.trim().split(" ");
        if (parts.length != count + 1 || !parts[0].equals(keyword)) {
            throw new IllegalArgumentException("expected " + keyword + ": " + line);
        }
        int[] numbers = new int[count];
        // A non-numeric field throws NumberFormatException, which callers catch as a
        // RuntimeException.
        for (int i = 0; i < count; i++) numbers[i] = Integer.parseInt(parts[i + 1]);
        return numbers;
    }

    /**
     * Loads a project into the given canvas in place: the studio keeps its canvas object, so the
     * volume is resized to the project's size, cleared and filled. The whole file is read and
     * checked first; a missing or damaged file leaves the canvas untouched and returns false.
     */
    public static boolean loadProject(String name, VoxelVolume target) {
        // The same sanitising as saveProject, so a project saved from "my/house" loads from that
        // typed name as "my_house".
        String fileName = toFileName(name);
        if (fileName == null) return false;
        Path file = getProjectsDir().resolve(fileName + PROJECT_EXTENSION);

        // Parsed values stay in locals and are applied only after the try block succeeds, which is
        // what keeps the canvas unchanged on any failure.
        int[] size;
        int[] cells;
        class_2680[] palette;
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            if (!FORMAT_HEADER.equals(reader.readLine())) return false;
            size = readNumbers(reader.readLine(), "size", 3);
            // Each edge must be 1 to 64, so a size of 0 or 65 rejects the file.
            for (int edge : size) {
                if (edge < 1 || edge > MAX_EDGE) return false;
            }
            int blocks = readNumbers(reader.readLine(), "blocks", 1)[0];
            palette = new class_2680[readNumbers(reader.readLine(), "palette", 1)[0]];
            for (int i = 0; i < palette.length; i++) {
                // Each palette line is parsed against the block registry; a missing line or a
                // state the game does not know throws and ends in the catch below.
                palette[i] = class_2259.method_41957(class_7923.field_41175.method_46771(), reader.readLine(), false).comp_622();
            }
            // The count is bounded by the canvas volume before allocating, e.g. 16x16x16 allows at
            // most 4096 blocks; at 64 per edge, four ints per block still fit an int array.
            if (blocks < 0 || blocks > size[0] * size[1] * size[2]) return false;
            // Four ints per voxel: x, y, z and palette index, at offsets 0 to 3.
            cells = new int[blocks * 4];
            for (int i = 0; i < blocks; i++) {
                // A missing line throws NullPointerException and fewer than four fields an index
                // error; both end in the catch, while extra fields are ignored.
                String[] parts = reader.readLine().trim().split(" ");
                for (int k = 0; k < 4; k++) cells[i * 4 + k] = Integer.parseInt(parts[k]);
                boolean inside = cells[i * 4] >= 0 && cells[i * 4] < size[0]
                        && cells[i * 4 + 1] >= 0 && cells[i * 4 + 1] < size[1]
                        && cells[i * 4 + 2] >= 0 && cells[i * 4 + 2] < size[2];
                // One coordinate outside the declared size, or one index outside the palette,
                // rejects the whole file.
                if (!inside || cells[i * 4 + 3] < 0 || cells[i * 4 + 3] >= palette.length) return false;
            }
        } catch (Exception e) {
            // Missing file, truncated lines, bad numbers, or a state the game does not know.
            return false;
        }

        // Resize first, then clear so nothing from the previous canvas remains, then place every
        // voxel.
        target.resize(size[0], size[1], size[2]);
        target.clear();
        for (int i = 0; i < cells.length; i += 4) {
            target.setBlock(cells[i], cells[i + 1], cells[i + 2], palette[cells[i + 3]]);
        }
        return true;
    }

    /** Deletes the named project; false when there was none or it could not be removed. */
    public static boolean deleteProject(String name) {
        String fileName = toFileName(name);
        if (fileName == null) return false;
        try {
            // deleteIfExists returns false when no file existed, and that becomes the result.
            return Files.deleteIfExists(getProjectsDir().resolve(fileName + PROJECT_EXTENSION));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * One entry per block (all states of a block together) over the canvas, the most used first;
     * equal counts are ordered by block id so the list is stable.
     */
    public static List<MaterialEntry> calculateBillOfMaterials(VoxelVolume volume) {
        // method_26204 takes the block of each state, so e.g. 150 east-facing and 10 west-facing
        // stairs give one entry of 160, shown as 2 stacks and 32.
        Map<class_2248, Integer> counts = new HashMap<>();
        for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
            counts.merge(v.state.method_26204(), 1, Integer::sum);
        }
        List<MaterialEntry> list = new ArrayList<>(counts.size());
        counts.forEach((block, count) -> list.add(new MaterialEntry(block, count)));
        list.sort(Comparator.comparingInt((MaterialEntry m) -> m.count).reversed()
                .thenComparing(m -> class_7923.field_41175.method_10221(m.block).toString()));
        return list;
    }

    /**
     * The file an export of the canvas goes to, in the exports folder. Throws with the message the
     * export modal shows when the canvas is empty, so nothing is written then.
     */
    static File exportFile(String name, VoxelVolume volume, String extension) throws IOException {
        // The empty check runs before any name or folder work, so an empty canvas writes and
        // creates nothing.
        if (volume.getVoxelCount() == 0) {
            throw new IOException(class_1074.method_4662("architect.export.err_empty_canvas"));
        }
        String fileName = toFileName(name);
        if (fileName == null) throw new IOException("empty file name");
        // getExportsDir ignores a creation failure; creating the folder again here turns that
        // failure into an IOException for the caller.
        Path dir = Files.createDirectories(getExportsDir());
        return dir.resolve(fileName + extension).toFile();
    }

    /**
     * Writes the canvas as a vanilla structure file ({@code <name>.nbt}, as a structure block saves
     * and loads it): DataVersion, size, a palette of Name + Properties, one {@code pos}/{@code state}
     * entry per non-empty voxel, and no entities. Empty cells are left out, so placing the
     * structure keeps whatever stands there, as structure voids do.
     */
    public static File exportToStructureNbt(String name, VoxelVolume volume) throws IOException {
        File file = exportFile(name, volume, ".nbt");
        List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
        Map<class_2680, Integer> palette = new LinkedHashMap<>();
        // Each voxel's palette index is kept in voxel order so the blocks list below is written
        // without looking states up again.
        int[] stateIndex = new int[voxels.size()];
        for (int i = 0; i < voxels.size(); i++) {
            stateIndex[i] = palette.computeIfAbsent(voxels.get(i).state, s -> palette.size());
        }

        NbtWriter nbt = new NbtWriter("");
        nbt.putInt("DataVersion", NbtWriter.DATA_VERSION);
        // The size is the whole canvas, not the bounds of the filled voxels, so empty margins are
        // kept.
        nbt.beginList("size", NbtWriter.TAG_INT, 3)
                .listInt(volume.getSizeX()).listInt(volume.getSizeY()).listInt(volume.getSizeZ());

        nbt.beginList("palette", NbtWriter.TAG_COMPOUND, palette.size());
        for (class_2680 state : palette.keySet()) {
            // "minecraft:oak_stairs[facing=east,half=bottom]" gives Name and one Properties
            // string per property; a block without properties has no Properties tag.
            String text = class_2259.method_9685(state);
            int open = text.indexOf('[');
            nbt.putString("Name", open < 0 ? text : text.substring(0, open));
            // open + 2 requires at least one character between the brackets, so a state string
            // ending in "[]" writes no Properties.
            if (open >= 0 && text.length() > open + 2) {
                nbt.beginCompound("Properties");
                // "facing=east,half=bottom" splits into two pairs, each cut at its first '=' into
                // a key such as facing and a value such as east.
                for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                    int eq = pair.indexOf('=');
                    nbt.putString(pair.substring(0, eq), pair.substring(eq + 1));
                }
                nbt.endCompound();
            }
            nbt.endCompound();
        }

        nbt.beginList("blocks", NbtWriter.TAG_COMPOUND, voxels.size());
        for (int i = 0; i < voxels.size(); i++) {
            VoxelVolume.VoxelEntry v = voxels.get(i);
            // pos is the voxel's own x, y, z inside the canvas, so it stays within the size list
            // written above.
            nbt.beginList("pos", NbtWriter.TAG_INT, 3).listInt(v.x).listInt(v.y).listInt(v.z);
            nbt.putInt("state", stateIndex[i]);
            nbt.endCompound();
        }
        // Entities are written as an empty list of element type end.
        nbt.beginList("entities", NbtWriter.TAG_END, 0);
        nbt.writeTo(file);
        return file;
    }
}
