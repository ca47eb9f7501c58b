/*
 * Runs a modal dialog that takes the voxel canvas out into the world in four ways: hologram
 * projections managed through HologramManager, a live preview or a one-shot build packet sent to
 * the server, file export as structure NBT or Sponge schematic, and a block count list. render
 * draws the panel, tab strip, active tab body and a status line; mouseClicked, mouseScrolled,
 * keyPressed and charTyped route input to the same tab. Each click handler repeats the pixel
 * layout of its render method, so the two must change together. The anchor position, rotation,
 * display mode and status message are fields shared by every tab. init must run before the name
 * boxes exist; until then every use of them is guarded by a null check.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/**
 * WorldExportModal
 * ----------------
 * The central exporting and hologram administration dashboard of Architect Designer.
 * Allows managing multi-project active orchestrations, viewing layered active holograms in a list,
 * launching live build preview, finalizing Direct Build, exporting files, and calculating materials.
 */
public class WorldExportModal implements ArchitectModal {
    /**
     * Main tabs of the dialog. The declaration order sets the left-to-right order, and both
     * renderTabs and mouseClicked divide the width by values().length, so adding a constant
     * resizes every tab at once.
     */
    public enum Tab {
        HOLOGRAM("👻 Ghost Projection"),
        DIRECT_BUILD("⚡ Direct Build"),
        NBT_EXPORT("📦 Structure NBT"),
        MATERIALS("📋 Bill of Materials");

        public final String title;
        Tab(String title) { this.title = title; }

        /**
         * Builds the key from the lowercased constant name, so DIRECT_BUILD gives
         * "architect.export.tab_direct_build". When the check on that key fails, the emoji title
         * from the constructor is shown instead.
         */
        public String getTitle() {
            String key = "architect.export.tab_" + this.name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : title;
        }
    }

    /**
     * Picks which pane the hologram tab shows: the list of running projections or the form that
     * starts a new one. It also decides where that tab's clicks, keys and scrolling go.
     */
    public enum HologramSubTab {
        ACTIVE_LIST("📋 Active Projections"),
        NEW("➕ New Projection");

        public final String title;
        HologramSubTab(String title) { this.title = title; }

        /**
         * Same scheme as Tab.getTitle: ACTIVE_LIST looks up "architect.export.subtab_active_list"
         * and falls back to the built-in title.
         */
        public String getTitle() {
            String key = "architect.export.subtab_" + this.name().toLowerCase();
            return net.minecraft.class_1074.method_4663(key) ? net.minecraft.class_1074.method_4662(key) : title;
        }
    }

    /**
     * Read by render, every input handler and mouseScrolled. It is changed only by a click on the
     * tab strip, so the tab survives resizes, which only run init.
     */
    private Tab currentTab = Tab.HOLOGRAM;
    /**
     * Overwritten on every init, so reopening or resizing moves to the list whenever projections
     * are running.
     */
    private HologramSubTab hologramSubTab = HologramSubTab.NEW;
    
    /**
     * Dialog size and top-left corner. init resets the size and centres the position; every draw
     * and hit test is an offset from dialogX/dialogY.
     */
    private int dialogWidth = 360;
    private int dialogHeight = 258;
    private int dialogX = 0;
    private int dialogY = 0;

    // Settings for new projections
    private class_2338 targetAnchor = class_2338.field_10980; // replaced in the constructor when a player is present
    /**
     * Also passed unchanged to live preview and direct build, so the angle chosen in the
     * projection form sets their rotation as well.
     */
    private int hologramRotation = 0; // cycled: 0, 90, 180, 270
    private HologramManager.DisplayMode displayMode = HologramManager.DisplayMode.TRANSLUCENT;
    /**
     * Handed to HologramManager only when a projection is launched. Changing it has no effect on
     * projections already running.
     */
    private boolean showBoundingBox = true;
    /**
     * Both boxes are built in init and stay null before it. Each later use checks for null.
     */
    private net.minecraft.class_342 projNameBox;
    private net.minecraft.class_342 nbtNameBox;
    
    // List scroll boundaries
    private int activeProjectsScrollOffset = 0;
    /**
     * Filled once in the constructor and never refreshed, so edits made to the volume while the
     * dialog is open do not appear in the list.
     */
    private List<ArchitectProjectManager.MaterialEntry> materialsList = new ArrayList<>();
    /**
     * Pixel offset into the materials list. mouseScrolled keeps it between 0 and the content
     * height minus the view height.
     */
    private int materialScrollOffset = 0;

    /**
     * The canvas being exported. It is read live for voxel counts and at every export or launch.
     */
    private final VoxelVolume volume;
    /**
     * Called to dismiss the dialog: by the close cross, ESC, a click outside the panel, and after
     * launching, previewing or building.
     */
    private final Runnable onClose;

    /**
     * An empty string means no status line is drawn. statusColor is always set together with the
     * message.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;

    /**
     * Seeds the anchor from the current player view, then computes the material list once for the
     * lifetime of the dialog.
     */
    public WorldExportModal(VoxelVolume volume, Runnable onClose) {
        this.volume = volume;
        this.onClose = onClose;

        // Set initial anchor coordinates based on what the player is looking at in the survival world
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // With no player present, the anchor stays at its field default.
        if (mc.field_1724 != null) {
            // When the view hit has the block-hit type, the anchor is derived from the hit block's
            // position; any other hit type falls back to the player's own position.
            if (mc.field_1765 != null && mc.field_1765.method_17783() == net.minecraft.class_239.class_240.field_1332) {
                targetAnchor = ((net.minecraft.class_3965) mc.field_1765).method_17777().method_10084();
            } else {
                targetAnchor = mc.field_1724.method_24515();
            }
        }

        // Done here and nowhere else, so the materials tab shows the volume as it was when the
        // dialog opened.
        recalculateMaterials();
    }

    private void recalculateMaterials() {
        this.materialsList = ArchitectProjectManager.calculateBillOfMaterials(volume);
    }

    @Override
    public void init(int screenWidth, int screenHeight, net.minecraft.class_327 font) {
        this.dialogWidth = 360;
        this.dialogHeight = 258;
        // Centres the fixed 360x258 panel. On a 480x320 screen, dialogX = (480-360)/2 = 60 and
        // dialogY = (320-258)/2 = 31. A screen narrower than the panel gives a negative offset.
        this.dialogX = (screenWidth - dialogWidth) / 2;
        this.dialogY = (screenHeight - dialogHeight) / 2;

        // Default to Active List tab if there are running projections
        if (!HologramManager.getActiveProjects().isEmpty()) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
        } else {
            hologramSubTab = HologramSubTab.NEW;
        }

        // Preserve any text already typed in the name boxes across resize events!
        String defaultProjName = net.minecraft.class_1074.method_4662("architect.export.proj_default_name", HologramManager.getActiveProjects().size() + 1);
        // A fresh box is made on each call. Reading the old box's text first and passing it into
        // the new one keeps typed input across a resize; the default is used only on the first
        // call.
        String prevProj = projNameBox != null ? projNameBox.method_1882() : defaultProjName;
        this.projNameBox = new net.minecraft.class_342(font, dialogX + 80, dialogY + 86, 170, 16, net.minecraft.class_2561.method_43471("architect.export.proj_name_label"));
        this.projNameBox.method_1880(24);
        this.projNameBox.method_1852(prevProj);

        String prevNbt = nbtNameBox != null ? nbtNameBox.method_1882() : "architect_build";
        this.nbtNameBox = new net.minecraft.class_342(font, dialogX + 16, dialogY + 90, 210, 16, net.minecraft.class_2561.method_43471("architect.export.nbt_filename_label"));
        this.nbtNameBox.method_1880(32);
        this.nbtNameBox.method_1852(prevNbt);
        // The filename box starts focused, so typing works as soon as the NBT tab is shown.
        this.nbtNameBox.method_25365(true);
    }

    @Override
    public void render(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, net.minecraft.class_327 font) {
        // Backdrop
        guiGraphics.method_25294(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Container panel
        guiGraphics.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        guiGraphics.method_49601(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Header bar
        guiGraphics.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        guiGraphics.method_25294(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);

        // Header Title
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.title"), dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        // Cross close X button
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // The cross is hit-tested as a 13x13 box at the same offsets that mouseClicked checks
        // first.
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.method_51433(font, "✕", closeX, closeY, closeHover ? 0xFFFF7700 : 0xFF848E9F, false);

        // Render Main Tabs
        renderTabs(guiGraphics, mouseX, mouseY, font);

        // Render active tab content
        switch (currentTab) {
            case HOLOGRAM:
                renderHologramTab(guiGraphics, mouseX, mouseY, font);
                break;
            case DIRECT_BUILD:
                renderDirectBuildTab(guiGraphics, mouseX, mouseY, font);
                break;
            case NBT_EXPORT:
                renderNbtExportTab(guiGraphics, mouseX, mouseY, font);
                break;
            case MATERIALS:
                renderMaterialsTab(guiGraphics, mouseX, mouseY, font);
                break;
        }

        // Draw global status message at bottom-left
        if (!statusMessage.isEmpty()) {
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(dialogX + 14, dialogY + dialogHeight - 12, 0F);
            guiGraphics.method_51448().method_22905(0.8F, 0.8F, 1F);
            guiGraphics.method_51433(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.method_51448().method_22909();
        }
    }

    /**
     * Splits the width between the panel's 8 px margins evenly across all tabs. Each tab is drawn
     * 1 px narrower than its slot to leave a separator.
     */
    private void renderTabs(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        // With four tabs, (360-16)/4 = 86 px each. Integer division drops any remainder at the
        // right edge.
        int tabW = (dialogWidth - 16) / tabs.length;

        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int tx = dialogX + 8 + i * tabW;
            boolean selected = (t == currentTab);
            boolean hovered = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH;

            int bg = selected ? 0xFF0077B6 : (hovered ? 0xFF2A3242 : 0xFF181C26);
            guiGraphics.method_25294(tx, tabY, tx + tabW - 1, tabY + tabH, bg);
            guiGraphics.method_49601(tx, tabY, tabW - 1, tabH, selected ? 0xFF90E0EF : 0xFF242A38);

            guiGraphics.method_51448().method_22903();
            String tabText = t.getTitle();
            // Centres text drawn at 0.72 scale. For a 100 px title, the scaled width is 72, so the
            // text starts at tx + (86-72)/2 = tx + 7.
            guiGraphics.method_51448().method_46416(tx + (tabW - font.method_1727(tabText) * 0.72f) / 2f, tabY + 4.5f, 0f);
            guiGraphics.method_51448().method_22905(0.72f, 0.72f, 1f);
            guiGraphics.method_51433(font, tabText, 0, 0, selected ? 0xFFFFFFFF : (hovered ? 0xFF93C5FD : 0xFF848E9F), false);
            guiGraphics.method_51448().method_22909();
        }
    }

    /**
     * Draws the two sub-tab buttons, the three HUD settings buttons shared by both panes, then the
     * pane picked by hologramSubTab.
     */
    private void renderHologramTab(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        // Render Hologram sub-tab navigation
        int subTabY = dialogY + 45;
        int subTabH = 16;
        // Two equal halves of the width inside 14 px margins: (360-28)/2 = 166 px, with a 2 px gap
        // before the second.
        int subTabW = (dialogWidth - 28) / 2;

        int activeCount = HologramManager.getActiveProjects().size();
        // The live projection count is passed as a key argument, so the list label follows
        // additions and removals without any cached state.
        String activeTitle = net.minecraft.class_1074.method_4662("architect.export.subtab_active_list", activeCount);
        String newTitle = net.minecraft.class_1074.method_4662("architect.export.subtab_new");

        // Tab 1: List
        int t1X = dialogX + 14;
        boolean sel1 = (hologramSubTab == HologramSubTab.ACTIVE_LIST);
        boolean hov1 = mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.method_25294(t1X, subTabY, t1X + subTabW, subTabY + subTabH, sel1 ? 0xFF0077B6 : (hov1 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.method_49601(t1X, subTabY, subTabW, subTabH, sel1 ? 0xFF90E0EF : 0xFF242A38);
        guiGraphics.method_25300(font, activeTitle, t1X + subTabW / 2, subTabY + 4, sel1 ? 0xFFFFFFFF : (hov1 ? 0xFF93C5FD : 0xFF848E9F));

        // Tab 2: New Projection
        int t2X = t1X + subTabW + 2;
        boolean sel2 = (hologramSubTab == HologramSubTab.NEW);
        boolean hov2 = mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.method_25294(t2X, subTabY, t2X + subTabW, subTabY + subTabH, sel2 ? 0xFF0077B6 : (hov2 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.method_49601(t2X, subTabY, subTabW, subTabH, sel2 ? 0xFF90E0EF : 0xFF242A38);
        guiGraphics.method_25300(font, newTitle, t2X + subTabW / 2, subTabY + 4, sel2 ? 0xFFFFFFFF : (hov2 ? 0xFF93C5FD : 0xFF848E9F));

        // ── HUD Configuration Toolbar ──────────────────────────────────────
        // Rendered just below the sub-tabs (dialogY+64, height 16).
        // Shows the 3 HUD style/position/visibility controls in both sub-tabs.
        int hudBarY = dialogY + 64;
        // HUD state is read from HologramHudConfig every frame. The labels therefore show the
        // result of a cycle click straight away.
        boolean hudVis = com.example.blockfinder.architect.hologram.HologramHudConfig.isHudVisible();
        String visLabel  = net.minecraft.class_1074.method_4662(hudVis ? "architect.export.hud_on" : "architect.export.hud_off");
        String posLabel  = net.minecraft.class_1074.method_4662("architect.export.hud_pos_btn",
                com.example.blockfinder.architect.hologram.HologramHudConfig.getPosition().getLabel());
        String styleLabel = net.minecraft.class_1074.method_4662("architect.export.hud_style_btn",
                com.example.blockfinder.architect.hologram.HologramHudConfig.getStyle().getLabel());

        // 3 compact buttons side-by-side
        renderButton(guiGraphics, dialogX + 14,  hudBarY,  96,  16, visLabel,   mouseX, mouseY, font, hudVis ? 0xFF147A46 : 0xFF5A2028);
        renderButton(guiGraphics, dialogX + 114, hudBarY, 126,  16, posLabel,   mouseX, mouseY, font, 0xFF1E293B);
        renderButton(guiGraphics, dialogX + 244, hudBarY, 102,  16, styleLabel, mouseX, mouseY, font, 0xFF2B3A67);

        // ── Content area (below HUD bar) ──────────────────────────────────
        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            renderActiveProjectsList(guiGraphics, mouseX, mouseY, font);
        } else {
            renderNewProjectionForm(guiGraphics, mouseX, mouseY, font);
        }
    }

    /**
     * Draws the scrollable list of running projections, or an empty-state message, followed by the
     * two bottom action buttons.
     */
    private void renderActiveProjectsList(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 84; // below the HUD Configuration Toolbar
        int listW = dialogWidth - 28;
        // The list box is 258-118 = 140 px tall, which holds about four 34 px rows before
        // scrolling is needed.
        int listH = dialogHeight - 118;

        if (list.isEmpty()) {
            guiGraphics.method_25294(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.method_49601(listX, listY, listW, listH, 0xFF2F3440);

            guiGraphics.method_25300(font, net.minecraft.class_1074.method_4662("architect.export.no_active_proj"), listX + listW / 2, listY + 36, 0xFF848E9F);
            guiGraphics.method_25300(font, net.minecraft.class_1074.method_4662("architect.export.start_new_proj_hint"), listX + listW / 2, listY + 52, 0xFF8A99AD);
        } else {
            // Background
            guiGraphics.method_25294(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.method_49601(listX, listY, listW, listH, 0xFF2F3440);
            guiGraphics.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

            int itemH = 34;
            // Rows start 2 px below the box top and move up by the scroll offset. Row i sits at
            // listY + 2 + 34*i - offset.
            int curY = listY + 2 - activeProjectsScrollOffset;
            // The focused project is picked out by its index, which is compared against each row's
            // list position.
            int focusedIdx = HologramManager.getFocusedIndex();

            for (int i = 0; i < list.size(); i++) {
                HologramManager.HologramProject p = list.get(i);
                boolean isFocused = (i == focusedIdx);

                // Render if overlapping visible viewport
                if (curY + itemH >= listY && curY <= listY + listH) {
                    int itemBg = isFocused ? 0xEE1E283A : 0xEE141822;
                    guiGraphics.method_25294(listX + 2, curY, listX + listW - 4, curY + itemH - 2, itemBg);
                    guiGraphics.method_49601(listX + 2, curY, listW - 4, itemH - 2, isFocused ? 0xFF00E5FF : 0xFF283040);

                    // Base title
                    String star = isFocused ? "★ " : "";
                    String name = star + p.getName();
                    guiGraphics.method_51433(font, name, listX + 6, curY + 4, isFocused ? 0xFF00E5FF : 0xFFFFFFFF, false);

                    // Metadata sub text
                    String sub = String.format("X:%d Y:%d Z:%d (%d°) | %s", 
                            p.getAnchorPos().method_10263(), p.getAnchorPos().method_10264(), p.getAnchorPos().method_10260(),
                            p.getRotationDeg(), p.getDisplayMode().getLabel());
                    guiGraphics.method_51448().method_22903();
                    guiGraphics.method_51448().method_46416(listX + 6, curY + 18, 0f);
                    guiGraphics.method_51448().method_22905(0.72f, 0.72f, 1f);
                    guiGraphics.method_51433(font, sub, 0, 0, 0xFF8A99AD, false);
                    guiGraphics.method_51448().method_22909();

                    // Progress text on the right
                    String prog = String.format("%.0f%% (%d/%d)", p.getProgressPercentage(), p.getCompletedCount(), p.getTotalBlockCount());
                    int progW = font.method_1727(prog);
                    // Right-aligned so the text ends 110 px before the list's right edge, just
                    // left of the button column that starts at -105.
                    guiGraphics.method_51433(font, prog, listX + listW - 110 - progW, curY + 4, 0xFF52DE97, false);

                    // ── Buttons on the right ──
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    String focusTxt = isFocused ? net.minecraft.class_1074.method_4662("architect.export.focused_badge") : net.minecraft.class_1074.method_4662("architect.export.focus_btn");
                    int focusCol = isFocused ? 0xFF00A86B : 0xFF0077B6;
                    renderButton(guiGraphics, btnFocusX, curY + 4, btnFocusW, 14, focusTxt, mouseX, mouseY, font, focusCol);

                    // Visibility
                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    String eyeTxt = p.isVisible() ? "👁" : "🚫";
                    int eyeCol = p.isVisible() ? 0xFF1D3557 : 0xFF3D2020;
                    renderButton(guiGraphics, btnEyeX, curY + 4, btnEyeW, 14, eyeTxt, mouseX, mouseY, font, eyeCol);

                    // Close X
                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;
                    renderButton(guiGraphics, btnDelX, curY + 4, btnDelW, 14, "✕", mouseX, mouseY, font, 0xFFD90429);
                }
                curY += itemH;
            }
            guiGraphics.method_44380();

            // Draw scrollbar if list exceeds list height
            int totalContentH = list.size() * itemH;
            if (totalContentH > listH) {
                int sbX = listX + listW - 4;
                int sbH = Math.max(16, (int)((float)listH / totalContentH * listH));
                int maxScroll = totalContentH - listH;
                int sbY = listY + (int)((float)activeProjectsScrollOffset / maxScroll * (listH - sbH));
                guiGraphics.method_25294(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
                guiGraphics.method_25294(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
            }
        }

        // Bottom actions: Add new projection from live Canvas & Close All Holograms
        int botY = dialogY + dialogHeight - 30;
        int btnAddW = 200;
        int btnClearW = listW - btnAddW - 6;

        renderButton(guiGraphics, listX, botY, btnAddW, 18, net.minecraft.class_1074.method_4662("architect.export.canvas_to_proj"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, listX + btnAddW + 6, botY, btnClearW, 18, net.minecraft.class_1074.method_4662("architect.export.close_all_btn"), mouseX, mouseY, font, 0xFF8B1E29);
    }

    /**
     * Lays out, row by row, the name box, anchor display and anchor buttons, mode/rotation/bbox
     * toggles, two notes, and the launch button. handleNewProjectionClicks repeats every offset.
     */
    private void renderNewProjectionForm(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        // Name field, in the row below the HUD Configuration Toolbar
        int startY = dialogY + 86;
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.proj_name_label"), dialogX + 14, startY + 3, 0xFFE2E8F0, false);
        if (projNameBox != null) projNameBox.method_25394(guiGraphics, mouseX, mouseY, 0f);

        // Target Anchors
        int row1Y = startY + 21;
        String coordStr = net.minecraft.class_1074.method_4662("architect.export.fixed_pos", targetAnchor.method_10263(), targetAnchor.method_10264(), targetAnchor.method_10260());
        guiGraphics.method_51433(font, coordStr, dialogX + 14, row1Y, 0xFF06B6D4, false);

        renderButton(guiGraphics, dialogX + 14, row1Y + 13, 100, 16, net.minecraft.class_1074.method_4662("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        renderButton(guiGraphics, dialogX + 118, row1Y + 13, 108, 16, net.minecraft.class_1074.method_4662("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Properties
        int row2Y = row1Y + 33;
        String modeStr = (displayMode == HologramManager.DisplayMode.TRANSLUCENT) ? 
                net.minecraft.class_1074.method_4662("architect.export.btn_mode_translucent") :
                net.minecraft.class_1074.method_4662("architect.export.btn_mode_opaque");
        renderButton(guiGraphics, dialogX + 14, row2Y, 100, 16, modeStr, mouseX, mouseY, font, 0xFF2B3A67);

        // Configure rotation cycle button text
        renderButton(guiGraphics, dialogX + 118, row2Y, 96, 16, net.minecraft.class_1074.method_4662("architect.export.btn_rotation", hologramRotation), mouseX, mouseY, font, 0xFF1E293B);

        // Bounding Box toggle
        renderButton(guiGraphics, dialogX + 218, row2Y, 114, 16, showBoundingBox ? net.minecraft.class_1074.method_4662("architect.export.bbox_on") : net.minecraft.class_1074.method_4662("architect.export.bbox_off"), mouseX, mouseY, font, 0xFF1E293B);

        // Info overlay text
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(dialogX + 14, row2Y + 20, 0f);
        guiGraphics.method_51448().method_22905(0.72f, 0.72f, 1f);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.note_multi1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.note_multi2"), 0, 10, 0xFF52DE97, false);
        guiGraphics.method_51448().method_22909();

        // Launch Project button
        int launchY = dialogY + dialogHeight - 34;
        renderButton(guiGraphics, dialogX + 14, launchY, dialogWidth - 28, 20, net.minecraft.class_1074.method_4662("architect.export.launch_btn"), mouseX, mouseY, font, 0xFF00A86B);
    }

    /**
     * Shows notes, the current anchor with the voxel count, anchor buttons, and the live-preview
     * and direct-build buttons. handleDirectBuildClicks must mirror all of these offsets.
     */
    private void renderDirectBuildTab(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        int startY = dialogY + 48;

        // Warning/guidance
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(dialogX + 14, startY, 0f);
        guiGraphics.method_51448().method_22905(0.75f, 0.75f, 1f);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.build_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.build_note2"), 0, 12, 0xFF52DE97, false);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.build_note3"), 0, 22, 0xFFFFB703, false);
        guiGraphics.method_51448().method_22909();

        int row1Y = startY + 34;
        // The voxel count is read live from the volume, unlike the materials list, which was fixed
        // at construction.
        String coordStr = net.minecraft.class_1074.method_4662("architect.export.build_coord", targetAnchor.method_10263(), targetAnchor.method_10264(), targetAnchor.method_10260(), volume.getVoxelCount());
        guiGraphics.method_51433(font, coordStr, dialogX + 14, row1Y, 0xFF06B6D4, false);

        renderButton(guiGraphics, dialogX + 14, row1Y + 14, 96, 16, net.minecraft.class_1074.method_4662("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        renderButton(guiGraphics, dialogX + 114, row1Y + 14, 96, 16, net.minecraft.class_1074.method_4662("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Action buttons, just above the bottom edge
        int buildBtnY = dialogY + dialogHeight - 44;
        int btn1W = (dialogWidth - 34) / 2 + 15;
        int btn2W = (dialogWidth - 34) / 2 - 15;

        renderButton(guiGraphics, dialogX + 14, buildBtnY, btn1W, 22, net.minecraft.class_1074.method_4662("architect.export.btn_live_preview"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, dialogX + 14 + btn1W + 6, buildBtnY, btn2W, 22, net.minecraft.class_1074.method_4662("architect.export.btn_direct_build_now"), mouseX, mouseY, font, 0xFF0077B6);
    }

    /**
     * Draws the notes, the filename box, two side-by-side export buttons and a full-width
     * open-folder button. handleNbtExportClicks repeats these positions.
     */
    private void renderNbtExportTab(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        int startY = dialogY + 48;

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(dialogX + 14, startY, 0f);
        guiGraphics.method_51448().method_22905(0.75f, 0.75f, 1f);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.nbt_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.nbt_note2"), 0, 10, 0xFFCAD2DE, false);
        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.nbt_note3"), 0, 20, 0xFF52DE97, false);
        guiGraphics.method_51448().method_22909();

        guiGraphics.method_51433(font, net.minecraft.class_1074.method_4662("architect.export.nbt_filename_label"), dialogX + 14, startY + 30, 0xFFE2E8F0, false);
        if (nbtNameBox != null) nbtNameBox.method_25394(guiGraphics, mouseX, mouseY, 0f);

        // Export buttons sit at dialogY+116, each (360-34)/2 = 163 px wide; the folder button is
        // 24 px below them.
        int exportBtnY = startY + 68;
        int btnW = (dialogWidth - 34) / 2;

        renderButton(guiGraphics, dialogX + 14, exportBtnY, btnW, 18, net.minecraft.class_1074.method_4662("architect.export.nbt_save_btn"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, dialogX + 14 + btnW + 6, exportBtnY, btnW, 18, net.minecraft.class_1074.method_4662("architect.export.schem_save_btn"), mouseX, mouseY, font, 0xFF0077B6);

        renderButton(guiGraphics, dialogX + 14, exportBtnY + 24, dialogWidth - 28, 18, net.minecraft.class_1074.method_4662("architect.export.open_folder_btn"), mouseX, mouseY, font, 0xFF2B3A67);
    }

    /**
     * Lists each material entry with its count and stack split inside a box that scrolls with
     * materialScrollOffset.
     */
    private void renderMaterialsTab(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, net.minecraft.class_327 font) {
        int startY = dialogY + 46;

        // Total calculation summary
        String totalStr = net.minecraft.class_1074.method_4662("architect.export.materials_total", materialsList.size(), volume.getVoxelCount());
        guiGraphics.method_51433(font, totalStr, dialogX + 14, startY, 0xFF06B6D4, false);

        int listX = dialogX + 14;
        int listY = startY + 14;
        int listW = dialogWidth - 28;
        // The materials box is 258-84 = 174 px tall, room for 9 rows of 18 px before scrolling.
        int listH = dialogHeight - 84;

        guiGraphics.method_25294(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        guiGraphics.method_49601(listX, listY, listW, listH, 0xFF2F3440);
        guiGraphics.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        int itemH = 18;
        int curY = listY + 2 - materialScrollOffset;

        for (ArchitectProjectManager.MaterialEntry m : materialsList) {
            if (curY + itemH >= listY && curY <= listY + listH) {
                guiGraphics.method_25294(listX + 2, curY, listX + listW - 4, curY + itemH - 2, 0xFF1A1F29);
                
                String blockName = m.block.method_9518().getString();
                String countInfo = net.minecraft.class_1074.method_4662("architect.export.item_count", m.count);
                int stacks = m.getStacks();
                int rem = m.getRemainder();
                // The stack part appears only when there is at least one full stack; a lone
                // remainder shows just the count text.
                String stackInfo = stacks > 0 ? String.format("(%dstk + %d)", stacks, rem) : "";

                guiGraphics.method_51433(font, blockName, listX + 6, curY + 3, 0xFF93C5FD, false);

                String rightInfo = countInfo + " " + stackInfo;
                int rw = font.method_1727(rightInfo);
                guiGraphics.method_51433(font, rightInfo, listX + listW - 8 - rw, curY + 3, 0xFF52DE97, false);
            }
            curY += itemH;
        }
        guiGraphics.method_44380();

        // Scrollbar
        int totalContentH = materialsList.size() * itemH;
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            int sbH = Math.max(16, (int)((float)listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int sbY = listY + (int)((float)materialScrollOffset / maxScroll * (listH - sbH));
            guiGraphics.method_25294(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
            guiGraphics.method_25294(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }
    }

    /**
     * Shared button drawer. Hovered buttons get a colour lightened by lightenColor and a different
     * border. It only draws; every click is hit-tested separately by the handlers.
     */
    private void renderButton(net.minecraft.class_332 guiGraphics, int x, int y, int w, int h, String text, int mouseX, int mouseY, net.minecraft.class_327 font, int bgColor) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = hover ? lightenColor(bgColor) : bgColor;
        guiGraphics.method_25294(x, y, x + w, y + h, fill);
        guiGraphics.method_49601(x, y, w, h, hover ? 0xFF00E5FF : 0xFF2F3440);

        guiGraphics.method_51448().method_22903();
        // Centres text drawn at 0.8 scale. The vertical offset is (h-7)/2, so a 16 px button
        // places the text 4.5 px down.
        guiGraphics.method_51448().method_46416(x + (w - font.method_1727(text) * 0.80f) / 2f, y + (h - 7) / 2f, 0f);
        guiGraphics.method_51448().method_22905(0.80f, 0.80f, 1f);
        guiGraphics.method_51433(font, text, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Adds 30 to each colour channel, capped at 255, and keeps alpha. 0xFF0077B6 becomes
     * 0xFF1E95D4 (0→30, 0x77→0x95, 0xB6→0xD4).
     */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(255, (col & 0xFF) + 30);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Checks the close cross first, then the tab strip, then the active tab's handler. Every path
     * returns true, so no click reaches what lies behind the dialog.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 1. Close cross button
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // The cross is checked before the tab strip and the tab bodies, so a click there always
        // closes, even if it also overlaps other regions.
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // 2. Main Tabs click selection
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        int tabW = (dialogWidth - 16) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            int tx = dialogX + 8 + i * tabW;
            if (mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
                currentTab = tabs[i];
                // Switching tabs clears any status left by the previous tab. Entering NBT export
                // also re-focuses the filename box.
                statusMessage = "";
                if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null) {
                    nbtNameBox.method_25365(true);
                }
                return true;
            }
        }

        // 3. Dispatch clicks based on active tab
        switch (currentTab) {
            case HOLOGRAM:
                handleHologramClicks(mouseX, mouseY);
                break;
            case DIRECT_BUILD:
                handleDirectBuildClicks(mouseX, mouseY);
                break;
            case NBT_EXPORT:
                handleNbtExportClicks(mouseX, mouseY, button);
                break;
        }

        // Block propagation beneath
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }
        onClose.run();
        return true;
    }

    /**
     * Checks the sub-tabs, then the HUD toolbar, then passes the click to the pane in view. Each
     * match returns at once, so regions are tested in priority order.
     */
    private void handleHologramClicks(double mouseX, double mouseY) {
        // Sub-tabs listener (match y,h exactly with renderHologramTab)
        int subTabY = dialogY + 45;
        int subTabH = 16;
        int subTabW = (dialogWidth - 28) / 2;
        int t1X = dialogX + 14;
        int t2X = t1X + subTabW + 2;

        if (mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
            return;
        }
        if (mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.NEW;
            return;
        }

        // ── HUD Configuration Toolbar click handlers ──────────────────────
        // Must match the layout in renderHologramTab (hudBarY = dialogY+64)
        int hudBarY = dialogY + 64;
        // Only the 16 px toolbar row is tested here. Clicks in the gaps between the three buttons
        // fall through to the pane handlers.
        if (mouseY >= hudBarY && mouseY < hudBarY + 16) {
            // Visibility toggle: x=dialogX+14, w=96
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 110) {
                boolean vis = com.example.blockfinder.architect.hologram.HologramHudConfig.toggleHudVisible();
                statusMessage = net.minecraft.class_1074.method_4662(vis
                        ? "architect.export.hud_status_on" : "architect.export.hud_status_off");
                statusColor   = vis ? 0xFF52DE97 : 0xFFFFB703;
                return;
            }
            // Position cycler: x=dialogX+114, w=126
            if (mouseX >= dialogX + 114 && mouseX < dialogX + 240) {
                com.example.blockfinder.architect.hologram.HologramHudConfig.HudPosition pos =
                        com.example.blockfinder.architect.hologram.HologramHudConfig.cyclePosition();
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.hud_status_pos", pos.getLabel());
                statusColor   = 0xFF00E5FF;
                return;
            }
            // Style cycler: x=dialogX+244, w=102
            if (mouseX >= dialogX + 244 && mouseX < dialogX + 346) {
                com.example.blockfinder.architect.hologram.HologramHudConfig.HudStyle style =
                        com.example.blockfinder.architect.hologram.HologramHudConfig.cycleStyle();
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.hud_status_style", style.getLabel());
                statusColor   = 0xFF90E0EF;
                return;
            }
        }

        // Active pane listeners — layout constants match renderActiveProjectsList/renderNewProjectionForm
        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            handleActiveProjectsClicks(mouseX, mouseY);
        } else {
            handleNewProjectionClicks(mouseX, mouseY);
        }
    }

    /**
     * Matches a click to a row and then to a button within that row; otherwise it tests the two
     * bottom buttons. All sizes repeat renderActiveProjectsList.
     */
    private void handleActiveProjectsClicks(double mouseX, double mouseY) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 84; // matches renderActiveProjectsList
        int listW = dialogWidth - 28;
        int listH = dialogHeight - 118;
        int itemH = 34;

        // Row tests run only inside the list box, so rows scrolled out of view cannot be clicked
        // through the panel border.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int curY = listY + 2 - activeProjectsScrollOffset;
            for (int i = 0; i < list.size(); i++) {
                // The last 2 px of each 34 px row act as a gap and match no row. The button tests
                // below check only x, so anywhere in the row's height counts.
                if (mouseY >= curY && mouseY < curY + itemH - 2) {
                    HologramManager.HologramProject p = list.get(i);

                    // Coordinates of button regions
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    
                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    
                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;

                    // x decides the action: focus at -105..-57, visibility at -54..-30, close at
                    // -27..-5 from the right edge. Anything else in the row also focuses it.
                    if (mouseX >= btnFocusX && mouseX < btnFocusX + btnFocusW) {
                        HologramManager.setFocusedIndex(i);
                        statusMessage = net.minecraft.class_1074.method_4662("architect.export.focused_prefix", p.getName());
                        statusColor = 0xFF00E5FF;
                        return;
                    }
                    if (mouseX >= btnEyeX && mouseX < btnEyeX + btnEyeW) {
                        p.setVisible(!p.isVisible());
                        statusMessage = p.isVisible() ? net.minecraft.class_1074.method_4662("architect.export.visible_prefix", p.getName()) 
                                                      : net.minecraft.class_1074.method_4662("architect.export.hidden_prefix", p.getName());
                        statusColor = 0xFF90E0EF;
                        return;
                    }
                    if (mouseX >= btnDelX && mouseX < btnDelX + btnDelW) {
                        // After the removal, the offset is clamped to between 0 and the content
                        // height of list minus the view height, so a shorter list does not leave
                        // the view scrolled past its end.
                        HologramManager.removeProject(i);
                        activeProjectsScrollOffset = Math.max(0, Math.min(activeProjectsScrollOffset, list.size() * itemH - listH));
                        statusMessage = net.minecraft.class_1074.method_4662("architect.export.proj_closed");
                        statusColor = 0xFFFFB703;
                        return;
                    }
                    // Select the project row as focused if body clicked
                    HologramManager.setFocusedIndex(i);
                    statusMessage = net.minecraft.class_1074.method_4662("architect.export.focused_prefix", p.getName());
                    statusColor = 0xFF00E5FF;
                    return;
                }
                curY += itemH;
            }
        }

        // Bottom button clicks
        int botY = dialogY + dialogHeight - 30;
        int btnAddW = 200;

        // The add button does not create anything; it only switches to the new-projection form.
        if (mouseX >= listX && mouseX < listX + btnAddW && mouseY >= botY && mouseY < botY + 18) {
            // Switch to New Projection tab
            hologramSubTab = HologramSubTab.NEW;
            return;
        }
        // Closing all also resets the scroll offset to 0, since the list is about to be empty.
        if (mouseX >= listX + btnAddW + 6 && mouseX < listX + listW && mouseY >= botY && mouseY < botY + 18) {
            HologramManager.clearAllProjects();
            activeProjectsScrollOffset = 0;
            statusMessage = net.minecraft.class_1074.method_4662("architect.export.all_proj_closed");
            statusColor = 0xFFFF4444;
            return;
        }
    }

    /**
     * The name box takes the first chance at the click, then the anchor buttons, the property
     * toggles and launch, in that order. Hit boxes repeat renderNewProjectionForm.
     */
    private void handleNewProjectionClicks(double mouseX, double mouseY) {
        int startY = dialogY + 86; // matches renderNewProjectionForm
        if (projNameBox != null) {
            // The box's focus is set to whether this click landed in it, so clicking anywhere else
            // in the form drops its focus. Button 0 is always passed, whatever button was pressed.
            boolean clicked = projNameBox.method_25402(mouseX, mouseY, 0);
            projNameBox.method_25365(clicked);
            if (clicked) return;
        }

        int row1Y = startY + 21;
        // Anchor from look
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row1Y + 13 && mouseY < row1Y + 29) {
            setAnchorFromLook();
            return;
        }
        // Anchor from player
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 226 && mouseY >= row1Y + 13 && mouseY < row1Y + 29) {
            setAnchorFromPlayer();
            return;
        }

        int row2Y = row1Y + 33;
        // Toggle display mode
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row2Y && mouseY < row2Y + 16) {
            // Only two modes are toggled here: TRANSLUCENT switches to OPAQUE, and any other value
            // switches back to TRANSLUCENT.
            displayMode = (displayMode == HologramManager.DisplayMode.TRANSLUCENT) ? HologramManager.DisplayMode.OPAQUE : HologramManager.DisplayMode.TRANSLUCENT;
            return;
        }
        // Cycle rotation
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 214 && mouseY >= row2Y && mouseY < row2Y + 16) {
            // Cycles 0 → 90 → 180 → 270 → 0. The modulo keeps the value inside the four angles
            // that executeDirectBuild rotates by.
            hologramRotation = (hologramRotation + 90) % 360;
            return;
        }
        // Toggle Bounding box
        if (mouseX >= dialogX + 218 && mouseX < dialogX + 332 && mouseY >= row2Y && mouseY < row2Y + 16) {
            showBoundingBox = !showBoundingBox;
            return;
        }

        // Launch Project button clicked (matches renderNewProjectionForm launchY = dialogY+dialogHeight-34)
        int launchY = dialogY + dialogHeight - 34;
        // Launch refuses an empty canvas. It fills in a blank name, pushes the bounding-box
        // setting, adds the project, then closes the dialog.
        if (mouseX >= dialogX + 14 && mouseX < dialogX + dialogWidth - 14 && mouseY >= launchY && mouseY < launchY + 20) {
            if (volume.getVoxelCount() == 0) {
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }
            String name = (projNameBox != null) ? projNameBox.method_1882().trim() : "";
            if (name.isEmpty()) {
                // A blank or whitespace-only name is numbered one past the running count, so with
                // 2 projections the key gets 3.
                name = net.minecraft.class_1074.method_4662("architect.export.proj_default_name", HologramManager.getActiveProjects().size() + 1);
            }
            // The bounding-box flag is set on HologramManager as a whole, just before the project
            // is added, rather than stored per project.
            HologramManager.setShowBoundingBox(showBoundingBox);
            HologramManager.addOrStartProject(name, targetAnchor, volume, displayMode, hologramRotation);
            HologramManager.setTransformMode(true); // enable transform mode right after adding the project
            
            // The chat confirmation is sent only when a player exists; the dialog closes either
            // way.
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43469("architect.export.msg_new_proj", name));
            }
            // Close screen to let them fly/place!
            onClose.run();
        }
    }

    /**
     * Anchor buttons first, then live preview and direct build. Offsets repeat
     * renderDirectBuildTab, whose anchor buttons are both 96 px wide.
     */
    private void handleDirectBuildClicks(double mouseX, double mouseY) {
        int startY = dialogY + 48;
        int row1Y = startY + 34;

        // Anchor from look
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 110 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromLook();
            return;
        }
        // Anchor from player
        if (mouseX >= dialogX + 114 && mouseX < dialogX + 210 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromPlayer();
            return;
        }

        int buildBtnY = dialogY + dialogHeight - 44;
        int btn1W = (dialogWidth - 34) / 2 + 15;
        int btn2W = (dialogWidth - 34) / 2 - 15;

        // Live preview checks the server first, then the canvas, so on an unmodded server the
        // server message shows even if the canvas is empty.
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + btn1W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            // Live Preview
            if (!ModNetwork.isServerModded()) {
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.server_mod_required");
                statusColor = 0xFFFF4444;
                return;
            }
            if (volume.getVoxelCount() == 0) {
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }
            // The preview always turns the bounding box on, whatever the toggle in the projection
            // form says, and uses the shared anchor and rotation.
            HologramManager.setShowBoundingBox(true);
            HologramManager.startPreviewBuild(targetAnchor, volume, hologramRotation);
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43471("architect.export.msg_live_started"));
                mc.field_1724.method_43496(net.minecraft.class_2561.method_43471("architect.export.msg_live_hint"));
            }
            onClose.run();
            return;
        }

        // The second button starts at 14+178+6 = 198 px and spans 148 px, the same as the drawn
        // button.
        if (mouseX >= dialogX + 14 + btn1W + 6 && mouseX < dialogX + 14 + btn1W + 6 + btn2W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            // Direct Build
            executeDirectBuild();
            return;
        }
    }

    /**
     * Unlike the projection form, the real mouse button is passed to the filename box. Focus again
     * follows whether the click hit the box.
     */
    private void handleNbtExportClicks(double mouseX, double mouseY, int button) {
        if (nbtNameBox != null) {
            boolean clicked = nbtNameBox.method_25402(mouseX, mouseY, button);
            nbtNameBox.method_25365(clicked);
            if (clicked) return;
        }

        int startY = dialogY + 48;
        int exportBtnY = startY + 68;
        int btnW = (dialogWidth - 34) / 2;

        // Export NBT click
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + btnW && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            String name = (nbtNameBox != null) ? nbtNameBox.method_1882().trim() : "architect_build";
            if (name.isEmpty()) name = "architect_build";
            try {
                File file = ArchitectProjectManager.exportToStructureNbt(name, volume);
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.nbt_exported", file.getName());
                statusColor = 0xFF52DE97;
            } catch (Exception e) {
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.error_prefix", e.getMessage());
                statusColor = 0xFFFF4444;
            }
            return;
        }

        // Export Sponge Schematic click
        if (mouseX >= dialogX + 14 + btnW + 6 && mouseX < dialogX + 14 + btnW * 2 + 6 && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            String name = (nbtNameBox != null) ? nbtNameBox.method_1882().trim() : "architect_build";
            if (name.isEmpty()) name = "architect_build";
            try {
                File file = com.example.blockfinder.architect.storage.SchematicIO.exportSpongeSchematic(name, volume);
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.schem_exported", file.getName());
                statusColor = 0xFF52DE97;
            } catch (Exception e) {
                statusMessage = net.minecraft.class_1074.method_4662("architect.export.error_prefix", e.getMessage());
                statusColor = 0xFFFF4444;
            }
            return;
        }

        // Open folder click
        if (mouseX >= dialogX + 14 && mouseX < dialogX + dialogWidth - 14 && mouseY >= exportBtnY + 24 && mouseY < exportBtnY + 42) {
            net.minecraft.class_156.method_668().method_672(ArchitectProjectManager.getExportsDir().toFile());
        }
    }

    /**
     * Changes nothing, not even the status, unless the current view hit has the block-hit type;
     * the anchor is then derived from the hit block as in the constructor.
     */
    private void setAnchorFromLook() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1765 != null && mc.field_1765.method_17783() == net.minecraft.class_239.class_240.field_1332) {
            targetAnchor = ((net.minecraft.class_3965) mc.field_1765).method_17777().method_10084();
            statusMessage = net.minecraft.class_1074.method_4662("architect.export.anchor_look_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * With no player present, both the anchor and the status stay unchanged.
     */
    private void setAnchorFromPlayer() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 != null) {
            targetAnchor = mc.field_1724.method_24515();
            statusMessage = net.minecraft.class_1074.method_4662("architect.export.anchor_player_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Turns the canvas into a list of relative offsets and serialized states for one
     * BuildPlacementPacket. It needs a modded server and a non-empty canvas, checked in that
     * order.
     */
    private void executeDirectBuild() {
        if (!ModNetwork.isServerModded()) {
            statusMessage = net.minecraft.class_1074.method_4662("architect.export.server_mod_required");
            statusColor = 0xFFFF4444;
            return;
        }
        if (volume.getVoxelCount() == 0) {
            statusMessage = net.minecraft.class_1074.method_4662("architect.export.err_empty_canvas");
            statusColor = 0xFFFF4444;
            return;
        }

        // Collect all voxels and convert to VoxelData for Packet. Apply rotations!
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        List<BuildPlacementPacket.VoxelData> packetList = new ArrayList<>(allVoxels.size());
        
        int rot = hologramRotation;
        int sizeX = volume.getSizeX();
        int sizeZ = volume.getSizeZ();

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            // Entries with no state, or whose state answers true to method_26215, are left out, so
            // the packet can hold fewer entries than getVoxelCount reports.
            if (v.state == null || v.state.method_26215()) continue;
            // Offsets come from the same HologramManager helper passed the same rotation, so block
            // positions line up with a projection placed at the same angle.
            class_2338 offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
            
            net.minecraft.class_2680 oriented = v.state;
            // Positions alone are not enough: each state is also turned by one of three rotation
            // constants for 90, 180 or 270. Any other angle, including 0, sends the state as
            // stored.
            if (rot == 90) oriented = oriented.method_26186(net.minecraft.class_2470.field_11463);
            else if (rot == 180) oriented = oriented.method_26186(net.minecraft.class_2470.field_11464);
            else if (rot == 270) oriented = oriented.method_26186(net.minecraft.class_2470.field_11465);

            // Each state is sent as a string rather than as an object; the packet holds only
            // shorts and strings.
            String stateStr = net.minecraft.class_2259.method_9685(oriented);
            // Each offset component is narrowed to short for the packet.
            packetList.add(new BuildPlacementPacket.VoxelData((short)offset.method_10263(), (short)offset.method_10264(), (short)offset.method_10260(), stateStr));
        }

        // Offsets are relative, and the anchor travels once in the packet.
        BuildPlacementPacket packet = new BuildPlacementPacket(targetAnchor, packetList);
        ModNetwork.sendToServer(packet);

        statusMessage = net.minecraft.class_1074.method_4662("architect.export.build_sent");
        statusColor = 0xFF52DE97;
        onClose.run();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            int listH = dialogHeight - 118;
            int totalContentH = HologramManager.getActiveProjects().size() * 34;
            // With 5 projections, maxScroll = 170-140 = 30, so one downward step moves the offset
            // from 0 to 30, not 34.
            int maxScroll = Math.max(0, totalContentH - listH);
            if (delta > 0) {
                activeProjectsScrollOffset = Math.max(0, activeProjectsScrollOffset - 34);
            } else if (delta < 0) {
                activeProjectsScrollOffset = Math.min(maxScroll, activeProjectsScrollOffset + 34);
            }
            return true;
        }
        if (currentTab == Tab.MATERIALS) {
            int listH = dialogHeight - 84;
            int totalContentH = materialsList.size() * 18;
            // With 10 materials, maxScroll = 180-174 = 6, so the list scrolls by just 6 px in
            // total.
            int maxScroll = Math.max(0, totalContentH - listH);
            if (delta > 0) {
                materialScrollOffset = Math.max(0, materialScrollOffset - 18);
            } else if (delta < 0) {
                materialScrollOffset = Math.min(maxScroll, materialScrollOffset + 18);
            }
            return true;
        }
        // Scrolling on other tabs is also consumed, so it never reaches whatever lies behind the
        // dialog.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC
            onClose.run();
            return true;
        }
        // Tab, sub-tab and focus are all checked, so a box that still has focus while hidden on
        // another tab receives no keys.
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.method_25370()) {
            if (projNameBox.method_25404(keyCode, scanCode, modifiers)) return true;
        }
        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.method_25370()) {
            if (nbtNameBox.method_25404(keyCode, scanCode, modifiers)) return true;
        }
        // Returning false leaves unhandled keys for the caller to process.
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.method_25370()) {
            if (projNameBox.method_25400(codePoint, modifiers)) return true;
        }
        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.method_25370()) {
            if (nbtNameBox.method_25400(codePoint, modifiers)) return true;
        }
        return false;
    }
}
