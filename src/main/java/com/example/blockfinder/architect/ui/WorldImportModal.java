/*
 * Shows a modal card for capturing a box of world blocks, where the user picks an anchor, scan
 * sizes, a rotation and two toggles, then starts one of three actions: an adjust mode in
 * WorldImportManager, a capture into the open VoxelVolume, or a save into a new project. render
 * and mouseClicked each rebuild the same layout from dialogX, dialogY and fixed vertical steps, so
 * the hit tests only work while both use matching offsets. init must run before the first render
 * or click, because it sets the dialog origin. The anchor, sizes, rotation and toggles live in
 * fields that each action reads when it runs.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.class_1074;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_638;

/**
 * Popup modal to configure the dimensions and anchor position for world capture/import.
 */
public class WorldImportModal implements ArchitectModal {
    /**
     * Canvas the capture writes into, and the source of the default and fit-to-canvas sizes; it
     * may be null, in which case the import button does nothing.
     */
    private final VoxelVolume volume;
    private final HistoryManager historyManager;
    /**
     * Closes the modal; it runs after the close button, ESC, a click outside the card, adjust mode
     * and a finished import.
     */
    private final Runnable onClose;
    /**
     * Runs after a successful import to canvas and before onClose; it may be null.
     */
    private final Runnable onStructureImported;

    /**
     * The card is 354 by 232 pixels, and the x offsets in render and mouseClicked assume this
     * width, with a right margin at dialogX + 340.
     */
    private int dialogWidth = 354;
    private int dialogHeight = 232;
    /**
     * Top-left corner of the card, set by init; it stays 0 until then.
     */
    private int dialogX = 0;
    private int dialogY = 0;

    /**
     * World corner of the scan box, offset by +x, +y and +z for each scanned cell; it starts at
     * the constant origin position until the constructor or a button replaces it.
     */
    private class_2338 targetAnchor = class_2338.field_10980;
    private int scanSizeX = 16;
    private int scanSizeY = 16;
    private int scanSizeZ = 16;
    /**
     * Rotation in degrees; the rotation button cycles it through 0, 90, 180 and 270.
     */
    private int importRotation = 0;
    private boolean ignoreAir = true;
    private boolean autoResizeCanvas = true;

    /**
     * Feedback text drawn at the foot of the card; it is hidden while empty.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;

    public WorldImportModal(VoxelVolume volume, HistoryManager historyManager, Runnable onClose, Runnable onStructureImported) {
        this.volume = volume;
        this.historyManager = historyManager;
        this.onClose = onClose;
        this.onStructureImported = onStructureImported;

        // Starts the scan box at the canvas size, so a 32x16x32 volume opens with X 32, Y 16, Z
        // 32.
        if (volume != null) {
            this.scanSizeX = volume.getSizeX();
            this.scanSizeY = volume.getSizeY();
            this.scanSizeZ = volume.getSizeZ();
        }

        // Initialize default targetAnchor from the block under the crosshair or the player's position
        class_310 mc = class_310.method_1551();
        // Without a player the anchor keeps its default; the player's own position is used only
        // when the crosshair is not on a block.
        if (mc.field_1724 != null) {
            // The cast below is only valid after this type check confirms the hit is a block hit.
            if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
                class_3965 bhr = (class_3965) mc.field_1765;
                targetAnchor = bhr.method_17777();
            } else {
                targetAnchor = mc.field_1724.method_24515();
            }
        }
    }

    /**
     * Centres the card on the screen, for example (1920 - 354) / 2 = 783 for dialogX, with integer
     * division dropping any half pixel.
     */
    @Override
    public void init(int screenWidth, int screenHeight, class_327 tr) {
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;
    }

    /**
     * Draws from top to bottom, adding to currentY at each row; mouseClicked repeats the same
     * increments of 27, 20, 12, 22, 21, 20, 22 and 24 to find which row was clicked.
     */
    @Override
    public void render(class_332 context, int mouseX, int mouseY, int screenWidth, int screenHeight, class_327 tr) {
        // Darken background
        context.method_25294(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Card Background
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        // Outlines the card after filling it, so the border sits on top of the fill.
        context.method_49601(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Header
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        context.method_25294(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);
        String title = class_1074.method_4662("architect.world_import.title");
        context.method_51433(tr, title, dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        // Close Button [X]
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // The close hit box is 13 by 13 pixels, the same box mouseClicked tests.
        boolean hoverClose = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        context.method_51433(tr, "✕", closeX, closeY, hoverClose ? 0xFFFF7700 : 0xFF848E9F, false);

        int currentY = dialogY + 27;

        // Description
        context.method_51448().method_22903();
        // The two description lines are drawn at 0.72 scale inside their own pushed matrix, so the
        // 10-unit line gap becomes about 7 pixels and the scaling does not reach later draws.
        context.method_51448().method_46416(dialogX + 14, currentY, 0.0f);
        context.method_51448().method_22905(0.72f, 0.72f, 1.0f);
        context.method_51433(tr, class_1074.method_4662("architect.world_import.desc1"), 0, 0, 0xFFCAD2DE, false);
        context.method_51433(tr, class_1074.method_4662("architect.world_import.desc2"), 0, 10, 0xFF52DE97, false);
        context.method_51448().method_22909();

        currentY += 20;

        // Target Coordinates section
        String coordStr = class_1074.method_4662("architect.world_import.anchor") + ": X: " + targetAnchor.method_10263() + "  Y: " + targetAnchor.method_10264() + "  Z: " + targetAnchor.method_10260();
        context.method_51433(tr, coordStr, dialogX + 14, currentY, 0xFF06B6D4, false);

        currentY += 12;

        // Buttons for setting anchor and rotation
        renderButton(context, dialogX + 14, currentY, 108, 16, "🎯 " + class_1074.method_4662("architect.world_import.from_look"), mouseX, mouseY, tr, 0xFF0077B6);
        renderButton(context, dialogX + 126, currentY, 108, 16, "👟 " + class_1074.method_4662("architect.world_import.from_player"), mouseX, mouseY, tr, 0xFF1D3557);
        // The rotation label takes importRotation as a format argument, so it updates on every
        // frame after a click.
        renderButton(context, dialogX + 238, currentY, 102, 16, class_1074.method_4662("architect.export.btn_rotation", importRotation), mouseX, mouseY, tr, 0xFF1E293B);

        currentY += 22;

        // Dimensions configuration
        context.method_51433(tr, class_1074.method_4662("architect.world_import.dimensions") + ":", dialogX + 14, currentY + 4, 0xFFE2E8F0, false);

        // Size X
        renderSizeControl(context, dialogX + 82, currentY, "X", scanSizeX, mouseX, mouseY, tr);

        // Size Y
        renderSizeControl(context, dialogX + 162, currentY, "Y", scanSizeY, mouseX, mouseY, tr);

        // Size Z
        renderSizeControl(context, dialogX + 242, currentY, "Z", scanSizeZ, mouseX, mouseY, tr);

        // The size controls take 16 pixels, and the extra 5 leaves a gap before the preset row.
        currentY += 21;

        // Presets for dimensions
        renderButton(context, dialogX + 14, currentY, 62, 16, "16³", mouseX, mouseY, tr, scanSizeX == 16 && scanSizeY == 16 && scanSizeZ == 16 ? 0xFF0077B6 : 0xFF1E293B);
        renderButton(context, dialogX + 80, currentY, 62, 16, "24³", mouseX, mouseY, tr, scanSizeX == 24 && scanSizeY == 24 && scanSizeZ == 24 ? 0xFF0077B6 : 0xFF1E293B);
        renderButton(context, dialogX + 146, currentY, 62, 16, "32³", mouseX, mouseY, tr, scanSizeX == 32 && scanSizeY == 32 && scanSizeZ == 32 ? 0xFF0077B6 : 0xFF1E293B);
        // Fit to canvas copies the volume's sizes when clicked and is never highlighted.
        renderButton(context, dialogX + 212, currentY, 128, 16, class_1074.method_4662("architect.world_import.fit_canvas"), mouseX, mouseY, tr, 0xFF2B3A67);

        currentY += 20;

        // Option toggles
        String ignoreToggleStr = ignoreAir ? "✔ " + class_1074.method_4662("architect.world_import.ignore_air") : "✕ " + class_1074.method_4662("architect.world_import.copy_all");
        renderButton(context, dialogX + 14, currentY, 160, 16, ignoreToggleStr, mouseX, mouseY, tr, ignoreAir ? 0xFF1D3557 : 0xFF2A2E3D);

        // Both states show the same auto-resize text; only the check or cross mark and the colour
        // change.
        String resizeToggleStr = autoResizeCanvas ? "✔ " + class_1074.method_4662("architect.world_import.auto_resize") : "✕ " + class_1074.method_4662("architect.world_import.auto_resize");
        renderButton(context, dialogX + 180, currentY, 160, 16, resizeToggleStr, mouseX, mouseY, tr, autoResizeCanvas ? 0xFF1D3557 : 0xFF2A2E3D);

        currentY += 22;

        // Large Enter Adjustment Mode button
        renderButton(context, dialogX + 14, currentY, dialogWidth - 28, 20, class_1074.method_4662("architect.world_import.btn_adjust_world"), mouseX, mouseY, tr, 0xFF00A86B);

        currentY += 24;

        // Bottom buttons row
        int importBtnWidth = 176;
        // The save button fills the rest of the row: 354 - 176 - 34 = 144 wide, starting 6 pixels
        // after the import button and ending at dialogX + 340.
        int saveBtnWidth = dialogWidth - importBtnWidth - 34;
        renderButton(context, dialogX + 14, currentY, importBtnWidth, 18, "📥 " + class_1074.method_4662("architect.world_import.btn_import"), mouseX, mouseY, tr, 0xFF0077B6);
        renderButton(context, dialogX + 14 + importBtnWidth + 6, currentY, saveBtnWidth, 18, "💾 " + class_1074.method_4662("architect.world_import.btn_save"), mouseX, mouseY, tr, 0xFF2B3A67);

        // Status line at the foot of the modal
        if (!statusMessage.isEmpty()) {
            // The status text is drawn at 0.75 scale, 13 pixels above the card's bottom edge.
            context.method_51448().method_22903();
            context.method_51448().method_46416(dialogX + 14, dialogY + dialogHeight - 13, 0.0f);
            context.method_51448().method_22905(0.75f, 0.75f, 1.0f);
            context.method_51433(tr, statusMessage, 0, 0, statusColor, false);
            context.method_51448().method_22909();
        }
    }

    /**
     * Lays out one size control: the label at x, the minus button from x+14 to x+30, the value
     * centred at x+40 and the plus button from x+50 to x+66; for X, where x is dialogX+82, the
     * buttons sit at 96 to 112 and 132 to 148, matching mouseClicked.
     */
    private void renderSizeControl(class_332 context, int x, int y, String label, int value, int mouseX, int mouseY, class_327 tr) {
        context.method_51433(tr, label + ":", x, y + 4, 0xFF848E9F, false);
        renderButton(context, x + 14, y, 16, 16, "-", mouseX, mouseY, tr, 0xFF1E293B);
        context.method_25300(tr, String.valueOf(value), x + 40, y + 4, 0xFF93C5FD);
        renderButton(context, x + 50, y, 16, 16, "+", mouseX, mouseY, tr, 0xFF1E293B);
    }

    /**
     * Draws a button that lightens while the mouse is over it; the same bounds test decides both
     * the fill colour and the outline colour.
     */
    private void renderButton(class_332 context, int x, int y, int w, int h, String text, int mouseX, int mouseY, class_327 tr, int color) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int drawColor = hover ? lightenColor(color) : color;
        context.method_25294(x, y, x + w, y + h, drawColor);
        context.method_49601(x, y, w, h, hover ? 0xFF00E5FF : 0xFF2F3440);
        
        context.method_51448().method_22903();
        // The width is scaled by the 0.75 text scale before centring; for 20 pixels of text in a
        // 62-pixel button, textW is 15 and the text starts 23.5 pixels in.
        float textW = tr.method_1727(text) * 0.75f;
        // (h - 7) / 2 centres the text vertically, which gives 4.5 for a 16-pixel button.
        context.method_51448().method_46416(x + (w - textW) / 2f, y + (h - 7) / 2f, 0.0f);
        context.method_51448().method_22905(0.75f, 0.75f, 1.0f);
        context.method_51433(tr, text, 0, 0, 0xFFFFFFFF, false);
        context.method_51448().method_22909();
    }

    /**
     * Adds 30 to each of red, green and blue, capped at 255, and keeps alpha; 0xFF0077B6 becomes
     * 0xFF1E95D4.
     */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(255, (col & 0xFF) + 30);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Finds the clicked control by rebuilding render's row positions and x ranges, and acts on the
     * first match; it always returns true, so the screen behind never gets the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handle close
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // These steps skip the description and coordinate text, which take no clicks, and land on
        // the first button row.
        int currentY = dialogY + 27;
        currentY += 20; // desc
        currentY += 12; // coords info

        // Button row 1
        if (mouseY >= currentY && mouseY < currentY + 16) {
            // These x ranges repeat render's button positions and widths of 108, 108 and 102 in
            // this row.
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 122) {
                // From look
                setAnchorFromLook();
                return true;
            } else if (mouseX >= dialogX + 126 && mouseX < dialogX + 234) {
                // From player
                setAnchorFromPlayer();
                return true;
            } else if (mouseX >= dialogX + 238 && mouseX < dialogX + 340) {
                // Rotation
                importRotation = (importRotation + 90) % 360;
                return true;
            }
        }
        currentY += 22;

        // Dimensions section
        if (mouseY >= currentY && mouseY < currentY + 16) {
            // X controls
            if (mouseX >= dialogX + 96 && mouseX < dialogX + 112) {
                // Decrements stop at 1 and increments at WorldImportManager.MAX_DIM, so the scan
                // box never has a zero size.
                scanSizeX = Math.max(1, scanSizeX - 1);
                return true;
            }
            if (mouseX >= dialogX + 132 && mouseX < dialogX + 148) {
                scanSizeX = Math.min(WorldImportManager.MAX_DIM, scanSizeX + 1);
                return true;
            }
            // Y controls
            if (mouseX >= dialogX + 176 && mouseX < dialogX + 192) {
                scanSizeY = Math.max(1, scanSizeY - 1);
                return true;
            }
            if (mouseX >= dialogX + 212 && mouseX < dialogX + 228) {
                scanSizeY = Math.min(WorldImportManager.MAX_DIM, scanSizeY + 1);
                return true;
            }
            // Z controls
            if (mouseX >= dialogX + 256 && mouseX < dialogX + 272) {
                scanSizeZ = Math.max(1, scanSizeZ - 1);
                return true;
            }
            if (mouseX >= dialogX + 292 && mouseX < dialogX + 308) {
                scanSizeZ = Math.min(WorldImportManager.MAX_DIM, scanSizeZ + 1);
                return true;
            }
        }
        currentY += 21;

        // Presets Row
        if (mouseY >= currentY && mouseY < currentY + 16) {
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 76) {
                // Presets set the sizes directly, without the 1 to MAX_DIM limits used by the plus
                // and minus buttons.
                scanSizeX = scanSizeY = scanSizeZ = 16;
                return true;
            }
            if (mouseX >= dialogX + 80 && mouseX < dialogX + 142) {
                scanSizeX = scanSizeY = scanSizeZ = 24;
                return true;
            }
            if (mouseX >= dialogX + 146 && mouseX < dialogX + 208) {
                scanSizeX = scanSizeY = scanSizeZ = 32;
                return true;
            }
            if (mouseX >= dialogX + 212 && mouseX < dialogX + 340) {
                // With no volume, the click is still taken but the sizes stay as they are.
                if (volume != null) {
                    scanSizeX = volume.getSizeX();
                    scanSizeY = volume.getSizeY();
                    scanSizeZ = volume.getSizeZ();
                }
                return true;
            }
        }
        currentY += 20;

        // Toggle Row
        if (mouseY >= currentY && mouseY < currentY + 16) {
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 174) {
                ignoreAir = !ignoreAir;
                return true;
            }
            if (mouseX >= dialogX + 180 && mouseX < dialogX + 340) {
                autoResizeCanvas = !autoResizeCanvas;
                return true;
            }
        }
        currentY += 22;

        // Interactive Adjust Mode
        if (mouseX >= dialogX + 14 && mouseX < dialogX + dialogWidth - 14 && mouseY >= currentY && mouseY < currentY + 20) {
            // Trigger adjustment mode
            WorldImportManager.startAdjustMode(
                    targetAnchor,
                    scanSizeX, scanSizeY, scanSizeZ,
                    importRotation,
                    ignoreAir,
                    autoResizeCanvas,
                    volume,
                    historyManager
            );
            // The modal closes right after handing its current settings to adjust mode.
            onClose.run();
            return true;
        }
        currentY += 24;

        // Import Button
        int importBtnWidth = 176;
        // The bottom row sits at dialogY + 168, the sum of all the row steps, and both bottom
        // buttons are 18 pixels tall.
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + importBtnWidth && mouseY >= currentY && mouseY < currentY + 18) {
            executeImportToCanvas();
            return true;
        }
        // Save As New Project Button
        if (mouseX >= dialogX + 14 + importBtnWidth + 6 && mouseX < dialogX + dialogWidth - 14 && mouseY >= currentY && mouseY < currentY + 18) {
            executeSaveAsNewProject();
            return true;
        }

        // Modal block clicks
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            // A click on an empty part of the card is swallowed without closing it.
            return true;
        }

        // Any click outside the card dismisses the modal.
        onClose.run();
        return true;
    }

    /**
     * When the crosshair is not on a block, the anchor and status stay unchanged.
     */
    private void setAnchorFromLook() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_3965 bhr = (class_3965) mc.field_1765;
            targetAnchor = bhr.method_17777();
            statusMessage = class_1074.method_4662("architect.world_import.anchor_look_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * The anchor moves only when a player exists, and the status text confirms the change.
     */
    private void setAnchorFromPlayer() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            targetAnchor = mc.field_1724.method_24515();
            statusMessage = class_1074.method_4662("architect.world_import.anchor_player_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Captures through WorldImportManager and then closes the modal; with no world or no volume it
     * returns before doing anything, so the modal stays open and no status appears.
     */
    private void executeImportToCanvas() {
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        if (world == null || volume == null) return;

        // The sizes, rotation and toggles are passed as set, and the returned count only feeds the
        // confirmation message.
        int importedCount = WorldImportManager.captureIntoVolume(
                world,
                targetAnchor,
                scanSizeX, scanSizeY, scanSizeZ,
                importRotation,
                ignoreAir,
                autoResizeCanvas,
                volume,
                historyManager
        );

        // Play a confirmation sound and report the imported block count
        if (mc.field_1724 != null) {
            // The confirmation sound and the count message need a player, but the callbacks below
            // run either way.
            mc.field_1724.method_5783(class_3417.field_15195, 0.6f, 1.2f);
            mc.field_1724.method_7353(class_2561.method_43470(class_1074.method_4662("architect.world_import.imported_chat", importedCount)), true);
        }

        // The refresh callback runs before onClose, so it still runs while the modal is open.
        if (onStructureImported != null) {
            onStructureImported.run();
        }
        onClose.run();
    }

    /**
     * Reads the box into a fresh volume, rotated by importRotation, and saves it as a new project;
     * the status line reports the result and the modal stays open.
     */
    private void executeSaveAsNewProject() {
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        if (world == null) return;

        // Folds any rotation into 0 to 359, so -90 becomes 270 before the checks below.
        int normRot = ((importRotation % 360) + 360) % 360;
        // A quarter turn swaps the horizontal sizes, so a 10x5x20 box at 90 degrees makes a
        // 20x5x10 volume.
        int outX = (normRot == 90 || normRot == 270) ? scanSizeZ : scanSizeX;
        int outZ = (normRot == 90 || normRot == 270) ? scanSizeX : scanSizeZ;

        VoxelVolume tempVolume = new VoxelVolume(outX, scanSizeY, outZ);
        int count = 0;

        // Visits every cell of the box from the anchor, scanning z fastest, with the offsets in
        // the unrotated frame.
        for (int x = 0; x < scanSizeX; x++) {
            for (int y = 0; y < scanSizeY; y++) {
                for (int z = 0; z < scanSizeZ; z++) {
                    class_2338 worldPos = targetAnchor.method_10069(x, y, z);
                    class_2680 worldState = world.method_8320(worldPos);
                    // Only states the check reports as non-empty are written and counted, whatever
                    // the ignoreAir toggle says.
                    if (!worldState.method_26215()) {
                        // HologramManager maps the offset into the rotated volume and turns the
                        // block state to match.
                        class_2338 dest = HologramManager.getRotatedOffset(x, y, z, scanSizeX, scanSizeZ, normRot);
                        class_2680 oriented = HologramManager.rotateBlockState(worldState, normRot);
                        tempVolume.setBlock(dest.method_10263(), dest.method_10264(), dest.method_10260(), oriented);
                        count++;
                    }
                }
            }
        }

        // An empty capture shows a red error and saves nothing.
        if (count == 0) {
            statusMessage = class_1074.method_4662("architect.world_import.empty_err");
            statusColor = 0xFFFF4444;
            return;
        }

        // The project name carries the save time down to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String projName = "world_capture_" + timeStamp;
        // The green status and chat message give the project name and block count; the sound and
        // chat message need a player.
        boolean saved = ArchitectProjectManager.saveProject(projName, tempVolume);
        if (saved) {
            statusMessage = "✔ " + class_1074.method_4662("architect.world_import.saved_success") + ": " + projName;
            statusColor = 0xFF52DE97;
            if (mc.field_1724 != null) {
                mc.field_1724.method_5783(class_3417.field_15195, 0.6f, 1.2f);
                mc.field_1724.method_7353(class_2561.method_43470(class_1074.method_4662("architect.world_import.saved_chat", projName, count)), false);
            }
        } else {
            // A failed save only changes the status line and keeps the scanned volume unsaved.
            statusMessage = "✕ " + class_1074.method_4662("architect.world_import.save_fail");
            statusColor = 0xFFFF4444;
        }
    }

    /**
     * Swallows every scroll so it doesn't reach the screen behind the modal.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys other than ESC return false, so other handlers can take them.
        if (keyCode == 256) { // ESC
            onClose.run();
            return true;
        }
        return false;
    }

    /**
     * Takes no text input, so every typed character goes on to other handlers.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }
}
