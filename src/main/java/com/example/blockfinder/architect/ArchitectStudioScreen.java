/*
 * Runs an interactive voxel editor over one shared VoxelVolume, with a camera described by yaw,
 * pitch, zoom and pan, and a layer of HUD capsules, flyouts, toasts and pop-up modals on top. Each
 * frame, method_25394 advances any camera glide and raycasts the pointer into the volume unless a
 * modal, flyout, open drawer or HUD element covers it. It then hands that hit to the staged tool
 * preview, the renderer, the cursor HUD and the status bar. The press, drag, release, scroll, key
 * and character handlers send input first to an open modal, then to overlays and HUD widgets, and
 * only then to the camera or the ToolManager and CadSelectionManager, using the hit cached by the
 * last frame. initUiComponents rebuilds every button and HUD rectangle from the current size and
 * settings, and it is re-run after a resize or a project load.
 */
package com.example.blockfinder.architect;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.ArchitectModal;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.ConfirmationModal;
import com.example.blockfinder.architect.ui.ContextToolBar;
import com.example.blockfinder.architect.ui.CursorHudOverlay;
import com.example.blockfinder.architect.ui.MicroToastOverlay;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.PalettePickerModal;
import com.example.blockfinder.architect.ui.ProjectManagerModal;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;
import com.example.blockfinder.architect.ui.ViewCubeGizmo;
import com.example.blockfinder.architect.ui.WorldExportModal;
import com.example.blockfinder.architect.ui.WorldImportModal;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * 3D Architect voxel building workspace, laid out as transparent glass capsules:
 * top bars, a vertical left tool dock, a palette dock and a bottom status bar.
 */
public class ArchitectStudioScreen extends class_437 {
    /**
     * Capsule geometry in pixels: the top capsules start at y 3 and are 18 tall, so they end at y
     * 21. The context bar is drawn at y 23, just below them, and the status bar takes the bottom
     * 11 rows, which isPointerOverHud also treats as HUD.
     */
    private static final int TOP_CAPSULE_Y = 3;
    private static final int TOP_CAPSULE_H = 18;
    private static final int CONTEXT_BAR_Y = 23;
    private static final int STATUS_BAR_H = 11;
    /**
     * Top-to-bottom order of the left dock buttons. initUiComponents draws dividers after indices
     * 0, 5 and 7, giving the groups {SELECT}, {PENCIL to EXTRUDE}, {BRUSH, SPRAY} and {ERASER}.
     * Its height formula assumes exactly four groups, so adding a tool or moving a divider means
     * updating numGroups and the divider indices together.
     */
    private static final VoxelTool[] DOCK_TOOL_ORDER = {VoxelTool.SELECT, VoxelTool.PENCIL, VoxelTool.LINE,
            VoxelTool.BOX_FILL, VoxelTool.PRIMITIVE, VoxelTool.EXTRUDE, VoxelTool.BRUSH, VoxelTool.SPRAY,
            VoxelTool.ERASER};

    /**
     * Static, so every instance of this screen edits the same volume, and the build outlives
     * closing and reopening the screen. It starts at 16 on each axis, and cycleCanvasSize moves it
     * through 16, 24 and 32 with equal axes.
     */
    private static VoxelVolume volume = new VoxelVolume(16, 16, 16);
    private final ToolManager toolManager = new ToolManager();
    private final HistoryManager historyManager = new HistoryManager();
    private final MultiPaletteDock paletteDock = new MultiPaletteDock();
    private final CadSelectionManager selectionManager = new CadSelectionManager();

    // Secondary overlay Managers & Widgets
    private final ToolFlyoutMenu flyoutMenu = new ToolFlyoutMenu();
    private final ContextToolBar contextToolBar = new ContextToolBar();
    private final ViewCubeGizmo viewCubeGizmo = new ViewCubeGizmo();
    private final MicroToastOverlay microToast = new MicroToastOverlay();
    private final CursorHudOverlay cursorHud = new CursorHudOverlay();

    // Active sweep / brush cursor drag telemetry
    private int lastPlacedX = -1, lastPlacedY = -1, lastPlacedZ = -1;
    /**
     * Holds the cell of the most recent pencil placement during a left drag, and -1 on each axis
     * while no left button is held. The drag handler places only when the target cell differs from
     * it and at least 75 ms have passed since lastDragPlaceTime.
     */
    private long lastDragPlaceTime = 0L;

    // Camera transformations and active view angles
    private float dioramaYaw = -45.0f;
    /**
     * Default camera values. Yaw -45 with pitch 30 gives the opening diagonal view, and panY -12
     * with zoom 1 are the same values startCameraLerp restores when asked to reset pan and zoom.
     * Zoom multiplies the per-frame base scale of 100 divided by the largest volume axis.
     */
    private float dioramaPitch = 30.0f;
    private float dioramaZoom = 1.0f;
    private float dioramaPanX = 0.0f;
    private float dioramaPanY = -12.0f;

    /** Smooth camera animation LERP engine state variables */
    private boolean cameraLerping = false;
    /**
     * While cameraLerping is true, updateCameraLerp overwrites all five diorama fields each frame
     * from these start and target values. For that reason, every handler that moves the camera
     * directly clears cameraLerping first; otherwise the running glide would undo the user's drag,
     * pan or zoom on the next frame.
     */
    private long lerpStartMs = 0;
    private static final long LERP_DURATION_MS = 180L; // 180ms cubic-out transition
    private float lerpStartYaw, lerpStartPitch, lerpStartPanX, lerpStartPanY, lerpStartZoom;
    private float lerpTargetYaw, lerpTargetPitch, lerpTargetPanX, lerpTargetPanY, lerpTargetZoom;

    // Left Click & Drag interaction telemetry (Alt + drag orbits)
    private boolean isLeftDown = false;
    /**
     * leftStartX/Y and hasLeftDragged are recorded only on the tool path of a left press. The
     * method_25443 orbit path sets isLeftDown without recording a start point, and the release
     * handler resets all of these.
     */
    private double leftStartX = 0, leftStartY = 0;
    private boolean hasLeftDragged = false;

    // Right Click & Drag interaction telemetry (orbit rotating, drags > 3px fire orbit, no-drag clicks act as secondary click)
    private boolean isRightDown = false;
    private double rightStartX = 0, rightStartY = 0;
    /**
     * Once set, it stays true until release even if the pointer returns near the start point, so a
     * drag that comes back to its origin still does not count as a secondary click.
     */
    private boolean hasRightDragged = false;

    // Middle Click & Drag interaction telemetry (panning, clicks sample/eyedropper blocks)
    private boolean isMiddleDown = false;
    private double middleStartX = 0, middleStartY = 0;
    /**
     * Becomes true after the pointer moves more than 4 px from the middle-press point. Release
     * then skips the eyedropper sample, so a pan never changes the palette.
     */
    private boolean hasMiddleDragged = false;

    private boolean isOrbiting = false;
    private boolean isPanning = false;

    /**
     * Previous pointer position for the incremental camera deltas. Every press that reaches the
     * viewport sets it, so the first drag event measures from the press point and not from some
     * older position.
     */
    private double lastMouseX = 0, lastMouseY = 0;

    // Workspace elevations, slicers, and wireframe settings
    private boolean showGrid = true;
    /**
     * Kept in 0..sizeY-1 by each place that changes it. Button clicks, Page Up and Page Down clamp
     * at the ends, and a resize pulls it down to the new top layer.
     */
    private int gridElevationY = 0;
    /**
     * When not -1, it stays below sizeY. adjustYSlicer wraps from the top layer back to -1, and
     * from 0 downward to -1.
     */
    private int activeLayerY = -1; // Adjustable layer slicer Y (-1 = show all layers)
    private boolean blockWireframe = false;
    /**
     * When true, registerCapsuleButton and toggleZenMode hide all registered buttons, render skips
     * the capsules, and the HUD hit test shrinks to the exit pill.
     */
    private boolean zenMode = false; // Distraction-Free Zen Mode global state
    
    /** Nondestructive continuous tracking raycast data */
    private VoxelHitResult currentHit = VoxelHitResult.miss();

    // HUD capsule rectangles as {x, y, w, h}
    private final int[] rectTopLeft = new int[4];
    /**
     * Filled by initUiComponents as {x, y, w, h}. insideRect treats a width of 0 as empty, so
     * before the first layout none of these areas counts as HUD.
     */
    private final int[] rectTopScene = new int[4];
    private final int[] rectTopRight = new int[4];
    private final int[] rectLeftDock = new int[4];
    /**
     * Divider positions recomputed on each layout. Both lists are cleared at the start of
     * initUiComponents, so repeated layouts do not pile up stale lines.
     */
    private final List<Integer> leftDockDividersY = new ArrayList<>();
    private final List<Integer> topLeftDividersX = new ArrayList<>();
    /**
     * The x position and strings are chosen by width tier in initUiComponents and drawn by
     * method_25394 under a 0.76 scale.
     */
    private int brandLabelX = 0;
    private String brandLabelText = "";
    private String brandVersionText = "";

    /**
     * Holds only the dock tools. updateToolActiveStates walks it to highlight the active tool and
     * to refresh the PRIMITIVE glyph, and it is cleared and refilled by each layout.
     */
    private final Map<VoxelTool, CadIconButton> toolButtonMap = new EnumMap<>(VoxelTool.class);
    private CadIconButton btnProjects;
    private CadIconButton btnImportWorld;
    private CadIconButton btnExportWorld;
    private CadIconButton btnUndo;
    private CadIconButton btnRedo;
    private CadIconButton btnClear;
    private CadIconButton btnGrid;
    private CadIconButton btnBlockWireframe;
    private CadIconButton btnDim;
    private CadIconButton btnGridY;
    private CadIconButton btnSliceY;
    private CadIconButton btnMute;
    private CadIconButton btnPaletteStudio;
    private CadIconButton btnZen;

    // Auto-Save state telemetry
    private long lastAutoSaveTick = 0;

    // Active pop-up modal, null when none is open
    private ArchitectModal activeModal = null;

    /**
     * Passed to contextToolBar.render on every frame, so the context bar can raise toasts and open
     * the colour-mode, select-mode and primitive flyouts that this screen owns, and can refresh
     * the dock when the primitive type changes.
     */
    private final ContextToolBar.HostCallbacks contextCallbacks = new ContextToolBar.HostCallbacks() {
        @Override
        public void onShowToast(String message, int accentColor) {
            microToast.show(message, accentColor);
        }

        @Override
        public void onOpenColorModeFlyout(int anchorX, int anchorY) {
            toggleColorModeFlyout(anchorX, anchorY);
        }

        @Override
        public void onOpenSelectModeFlyout(int anchorX, int anchorY) {
            toggleSelectFlyout(anchorX, anchorY);
        }

        @Override
        public void onOpenPrimitiveFlyout(int anchorX, int anchorY) {
            togglePrimitiveFlyout(anchorX, anchorY);
        }

        @Override
        public void onPrimitiveTypeChanged() {
            updateToolActiveStates();
        }
    };

    public ArchitectStudioScreen() {
        // The title comes from the translation key gui.architect.title.
        super(class_2561.method_43471("gui.architect.title"));
    }

    /**
     * Before building the UI, clamps grid elevation into 0..sizeY-1 and pulls a slicer above the
     * top down to the top layer; with size 16, a slicer at 20 becomes 15. It then wires the
     * palette picker callback and rebuilds all buttons. If a modal is open, it is initialised
     * again with the current field_22789, field_22790 and font, so it stays open across the
     * rebuild.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        if (volume != null) {
            gridElevationY = Math.max(0, Math.min(volume.getSizeY() - 1, gridElevationY));
            if (activeLayerY >= volume.getSizeY()) {
                activeLayerY = volume.getSizeY() - 1;
            }
        }
        // Wire palette picker modal invocation callback hook
        paletteDock.setOnOpenPicker(this::openPalettePickerModal);
        initUiComponents();
        if (activeModal != null) {
            activeModal.init(this.field_22789, this.field_22790, this.field_22793);
        }
    }

    /** Opens the palette picker for the given dock slot. */
    private void openPalettePickerModal(int slotIndex) {
        // Closes the drawer and any flyout first, so the modal is the only overlay. The first
        // callback writes the chosen name and blocks into the given slot, and the second clears
        // activeModal, which returns input to the workspace.
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        this.activeModal = new PalettePickerModal(slotIndex, (slot, name, blocks) -> paletteDock.setSlotPalette(slot, name, blocks), () -> activeModal = null);
        this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
    }

    /** Opens the project manager modal */
    private void openProjectManagerModal() {
        // After a load, the lambda resets state that referred to the old contents: the selection,
        // undo history, placement animations, grid elevation (back to 0) and the slicer (back to
        // all layers). It then re-runs initUiComponents so labels such as the size button reflect
        // the volume as it now stands.
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        this.activeModal = new ProjectManagerModal(volume, () -> {
            // Reset transient state post loading
            selectionManager.clearSelection(volume, historyManager);
            historyManager.clear();
            PlacementAnimator.clear();
            gridElevationY = 0;
            activeLayerY = -1;
            initUiComponents();
        }, () -> activeModal = null);
        this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
    }

    /** Opens the world importer modal */
    private void openWorldImportModal() {
        // History is passed in rather than cleared, so edits made before the import stay in it.
        // The last lambda resets the selection, grid elevation and slicer, then refreshes the
        // mode-button labels in place without a full relayout.
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        this.activeModal = new WorldImportModal(volume, historyManager, () -> activeModal = null, () -> {
            selectionManager.clearSelection(volume, historyManager);
            gridElevationY = 0;
            activeLayerY = -1;
            updateModeButtons();
        });
        this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
    }

    /** Opens the world exporter modal */
    private void openWorldExportModal() {
        // Needs only the volume and a callback that clears activeModal when the modal closes.
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        this.activeModal = new WorldExportModal(volume, () -> activeModal = null);
        this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
    }

    // Register all capsule icon/text buttons so Zen Mode can toggle their visibility instantly
    private CadIconButton registerCapsuleButton(CadIconButton btn) {
        // Every capsule and dock button must pass through here. Adding it to allCadButtons is what
        // lets toggleZenMode hide it and lets the deferred tooltip pass draw its tooltip. Its
        // starting visibility follows zenMode, so a relayout done during Zen Mode keeps the new
        // buttons hidden.
        btn.setFlatInCapsule(true);
        btn.setDeferTooltip(true); // Defer tooltip drawing to render only if actively hovered
        btn.field_22764 = !zenMode;
        allCadButtons.add(btn);
        this.method_37063(btn);
        return btn;
    }

    /** Toggles Distraction-Free Zen Mode global visibility states instantly */
    private void toggleZenMode() {
        // Entering Zen Mode also closes the flyout and palette drawer, so nothing stays open
        // behind hidden buttons. Each registered button's field_22764 is set to the inverse of the
        // new mode. The first playTick argument is lower on entry (0.9) than on exit (1.3).
        this.zenMode = !this.zenMode;
        if (this.zenMode) {
            flyoutMenu.close();
            paletteDock.setDrawerOpen(false);
        }
        for (CadIconButton btn : allCadButtons) {
            btn.field_22764 = !this.zenMode;
        }
        StudioSoundEngine.playTick(this.zenMode ? 0.9f : 1.3f, 0.22f);
        microToast.show(class_1074.method_4662(this.zenMode ? "architect.zen.entered" : "architect.zen.exited"), 0xFF06B6D4);
    }

    /**
     * Returns the knife alone when compact and "🔪All" otherwise when the slicer is off. With a
     * layer set, the compact flag is ignored: activeLayerY 7 gives "🔪7" either way.
     */
    private String getSliceLabel(boolean compact) {
        if (activeLayerY < 0) {
            return compact ? "🔪" : "🔪All";
        }
        return "🔪" + activeLayerY;
    }

    /**
     * Built afresh on each request through setDynamicTooltip, so the active line always shows the
     * current slicer state, either the translated "all" text or, for example, "Y <= 7".
     */
    private List<class_2561> getSliceTooltip() {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("§6" + class_1074.method_4662("architect.slicer.title")));
        String activeStr = activeLayerY < 0 ? class_1074.method_4662("architect.slicer.all") : "Y <= " + activeLayerY;
        lines.add(class_2561.method_43470("§7" + class_1074.method_4662("architect.slicer.active", activeStr)));
        lines.add(class_2561.method_43470("§e" + class_1074.method_4662("architect.slicer.scroll_hint")));
        lines.add(class_2561.method_43470("§7" + class_1074.method_4662("architect.slicer.click_hint")));
        return lines;
    }

    /**
     * Refreshes labels and active flags in place, without rebuilding the layout. The null checks
     * allow calls before the first initUiComponents. compact uses the same width threshold of 600
     * as the layout, so the slicer label matches the width given to its button.
     */
    private void updateModeButtons() {
        boolean compact = this.field_22789 < 600;
        if (this.btnGridY != null) {
            this.btnGridY.method_25355(class_2561.method_43470("Y:" + gridElevationY));
        }
        if (this.btnSliceY != null) {
            this.btnSliceY.method_25355(class_2561.method_43470(getSliceLabel(compact)));
            this.btnSliceY.setActiveState(activeLayerY >= 0);
        }
        if (this.btnBlockWireframe != null) {
            this.btnBlockWireframe.method_25355(class_2561.method_43470(blockWireframe ? "▦" : "⬜"));
            this.btnBlockWireframe.setActiveState(blockWireframe);
        }
        if (this.btnDim != null) {
            this.btnDim.method_25355(class_2561.method_43470(volume.getSizeX() + "³"));
        }
        if (this.btnMute != null) {
            this.btnMute.method_25355(class_2561.method_43470(StudioSoundEngine.isMuted() ? "🔇" : "🔊"));
            this.btnMute.setActiveState(!StudioSoundEngine.isMuted());
        }
    }

    /**
     * Highlights only the button whose tool is the active one, and rewrites the PRIMITIVE button's
     * glyph to the current primitive type. This must run after any change of tool or primitive
     * type, or the dock shows stale state.
     */
    private void updateToolActiveStates() {
        VoxelTool active = toolManager.getActiveTool();
        for (Map.Entry<VoxelTool, CadIconButton> entry : toolButtonMap.entrySet()) {
            entry.getValue().setActiveState(entry.getKey() == active);
            // Keep the PRIMITIVE button icon in sync with the current primitive type
            if (entry.getKey() == VoxelTool.PRIMITIVE) {
                entry.getValue().method_25355(class_2561.method_43470(toolManager.getPrimitiveType().icon));
            }
        }
    }

    /**
     * If any flyout is open, including a different one, the call only closes it and returns, so a
     * second click on the same anchor works as a toggle. Otherwise it builds one option per select
     * mode, marks the current one, and each option sets the mode, plays a tick, shows a toast and
     * closes the menu.
     */
    private void toggleSelectFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (CadSelectionManager.SelectMode m : CadSelectionManager.SelectMode.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(m.name().toLowerCase(), m.icon, m.getLabel(), selectionManager.getSelectMode() == m, () -> {
                selectionManager.setSelectMode(m);
                StudioSoundEngine.playTick(1.2f, 0.22f);
                microToast.show(m.icon + " " + m.getLabel(), 0xFF06B6D4);
                flyoutMenu.close();
            }));
        }
        flyoutMenu.open(anchorX, anchorY, class_1074.method_4662("architect.cad.selection_mode"), options);
    }

    /**
     * Works like the select flyout. SURFACE gets one icon and every other scope gets the brush
     * icon, and each label joins the scope's label and description with a dash.
     */
    private void toggleBrushScopeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushScope m : ToolManager.BrushScope.values()) {
            String icon = (m == ToolManager.BrushScope.SURFACE) ? "▤" : "🖌";
            options.add(new ToolFlyoutMenu.FlyoutOption(m.name().toLowerCase(), icon, m.getLabel() + " — " + m.getDesc(), toolManager.getBrushScope() == m, () -> {
                toolManager.setBrushScope(m);
                StudioSoundEngine.playTick(1.2f, 0.22f);
                microToast.show(icon + " " + m.getLabel(), 0xFF06B6D4);
                flyoutMenu.close();
            }));
        }
        flyoutMenu.open(anchorX, anchorY, class_1074.method_4662("architect.brush.scope.title"), options);
    }

    /**
     * Works like the select flyout, listing each spray mode with its own icon and label.
     */
    private void toggleSprayModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.SprayMode m : ToolManager.SprayMode.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(m.name().toLowerCase(), m.icon, m.getLabel(), toolManager.getSprayMode() == m, () -> {
                toolManager.setSprayMode(m);
                StudioSoundEngine.playTick(1.22f, 0.22f);
                microToast.show(m.icon + " " + m.getLabel(), 0xFF06B6D4);
                flyoutMenu.close();
            }));
        }
        flyoutMenu.open(anchorX, anchorY, class_1074.method_4662("architect.spray.mode.title"), options);
    }

    /**
     * Besides setting the type, each option calls updateToolActiveStates so the dock button's
     * glyph changes to the new primitive at once.
     */
    private void togglePrimitiveFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (PrimitiveGenerator.PrimitiveType m : PrimitiveGenerator.PrimitiveType.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(m.name().toLowerCase(), m.icon, m.getLabel(), toolManager.getPrimitiveType() == m, () -> {
                toolManager.setPrimitiveType(m);
                updateToolActiveStates();
                StudioSoundEngine.playTick(1.25f, 0.22f);
                microToast.show(m.icon + " " + m.getLabel(), 0xFF06B6D4);
                flyoutMenu.close();
            }));
        }
        flyoutMenu.open(anchorX, anchorY, class_1074.method_4662("architect.primitive.title"), options);
    }

    /**
     * The icon comes from the switch, with the palette icon for any mode not listed. Unlike the
     * other flyouts, the option id is the enum name exactly as declared, not lowercased.
     */
    private void toggleColorModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushColorMode m : ToolManager.BrushColorMode.values()) {
            String icon;
            switch (m) {
                case RANDOM: icon = "🎲"; break;
                case GRADIENT: icon = "🌈"; break;
                case NATURAL: icon = "🌿"; break;
                default: icon = "🎨"; break;
            }
            options.add(new ToolFlyoutMenu.FlyoutOption(m.name(), icon, m.getLabel(), toolManager.getBrushColorMode() == m, () -> {
                toolManager.setBrushColorMode(m);
                StudioSoundEngine.playTick(1.25f, 0.22f);
                microToast.show(icon + " " + m.getLabel(), 0xFF06B6D4);
                flyoutMenu.close();
            }));
        }
        flyoutMenu.open(anchorX, anchorY, class_1074.method_4662("architect.brush.colormode.title"), options);
    }

    /**
     * Clears the button map, allCadButtons and the registered children through method_37067 before
     * adding anything, so repeated calls replace the buttons instead of duplicating them. The
     * top-left capsule is laid out first because the scene capsule's x depends on where it ends.
     */
    private void initUiComponents() {
        this.toolButtonMap.clear();
        this.allCadButtons.clear();
        this.method_37067();
        this.leftDockDividersY.clear();
        this.topLeftDividersX.clear();

        // ═══ TOP BAR LAYOUT (3 Capsules) ═══
        int btnY = 4;
        // wide (field_22789 at least 720) shows text next to icons, and compact (below 600)
        // shortens the slicer. The brand label has a third tier at 500.
        int btnH = 16;
        boolean wide = this.field_22789 >= 720;
        boolean compact = this.field_22789 < 600;

        // --- Zone 1: Top-Left (Brand title & File/History actions) ---
        int tlX = 4;
        // curX walks left to right. Each element advances it by its width plus a gap, and each
        // divider position is recorded before a further 4 px of padding. The brand widths are
        // scaled by 0.76 and 0.72 so they reserve roughly the space the scaled text takes.
        int curX = tlX + 4;
        this.brandLabelX = curX;
        if (wide) {
            this.brandLabelText = "3D ARCHITECT";
            this.brandVersionText = "v2.16.5";
            int w = (int)(this.field_22793.method_1727(this.brandLabelText) * 0.76f);
            int wv = (int)(this.field_22793.method_1727(this.brandVersionText) * 0.72f);
            curX += w + wv + 7;
        } else if (this.field_22789 >= 500) {
            this.brandLabelText = "3D";
            this.brandVersionText = "v2.16.5";
            int w = (int)(this.field_22793.method_1727(this.brandLabelText) * 0.76f);
            int wv = (int)(this.field_22793.method_1727(this.brandVersionText) * 0.72f);
            curX += w + wv + 6;
        } else {
            this.brandLabelText = "3D";
            this.brandVersionText = "";
            int w = (int)(this.field_22793.method_1727(this.brandLabelText) * 0.76f);
            curX += w + 4;
        }
        this.topLeftDividersX.add(curX);
        curX += 4;

        // Icon-text buttons: @ width >= 720 show icon + text, else icon-only
        int iconW = 16;
        // Buttons are 44, 40 and 44 px wide in wide mode and 16 px otherwise. curX advances by the
        // button's actual width plus 1, so the widths can change without breaking the positions
        // that follow.
        this.btnProjects = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 44 : iconW, btnH,
            wide ? "📁 " + class_1074.method_4662("architect.gui.projects") : "📁",
            class_2561.method_43470(class_1074.method_4662("architect.gui.projects_tooltip")), b -> openProjectManagerModal()));
        curX += this.btnProjects.method_25368() + 1;

        this.btnImportWorld = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 40 : iconW, btnH,
            wide ? "📥 " + class_1074.method_4662("architect.gui.import_world") : "📥",
            class_2561.method_43470(class_1074.method_4662("architect.gui.import_world_tooltip")), b -> openWorldImportModal()));
        curX += this.btnImportWorld.method_25368() + 1;

        this.btnExportWorld = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 44 : iconW, btnH,
            wide ? "⚡ " + class_1074.method_4662("architect.gui.export_world") : "⚡",
            class_2561.method_43470(class_1074.method_4662("architect.gui.export_world_tooltip")), b -> openWorldExportModal()));
        curX += this.btnExportWorld.method_25368() + 3;
        this.topLeftDividersX.add(curX);
        curX += 4;

        this.btnUndo = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "\u2b8c",
            class_2561.method_43470(class_1074.method_4662("architect.gui.undo_tooltip")), b -> performUndo()));
        curX += iconW + 1;
        this.btnRedo = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "\u2b8e",
            class_2561.method_43470(class_1074.method_4662("architect.gui.redo_tooltip")), b -> performRedo()));
        curX += iconW + 1;
        this.btnClear = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "🗑",
            class_2561.method_43470(class_1074.method_4662("architect.gui.clear_tooltip")), b -> requestClearCanvas()));
        this.btnClear.setCustomTextColor(0xFFEF4444);
        curX += iconW + 3;

        // The capsule width runs from tlX to the padding after the clear button. The trailing +3
        // on curX becomes the capsule's right inner margin.
        rectTopLeft[0] = tlX;
        rectTopLeft[1] = TOP_CAPSULE_Y;
        rectTopLeft[2] = curX - tlX;
        rectTopLeft[3] = TOP_CAPSULE_H;

        // --- Zone 2: Top-Right (Palette Studio + Zen Mode) ---
        int palBtnW = wide ? 56 : 18;
        // trW adds 7 px: 3 px left padding, 1 px gap and 3 px right padding. The capsule's right
        // edge sits 4 px from the side. At field_22789 800 (wide): trW = 56 + 16 + 7 = 79 and trX
        // = 717, so the palette button starts at 720, the zen button at 777, and the capsule ends
        // at 796.
        int zenBtnW = 16;
        int trW = palBtnW + zenBtnW + 7;
        int trX = this.field_22789 - trW - 4;

        this.btnPaletteStudio = registerCapsuleButton(new CadIconButton(trX + 3, btnY, palBtnW, btnH,
            wide ? "🎨 " + class_1074.method_4662("architect.gui.palette_studio") : "🎨",
            class_2561.method_43470(class_1074.method_4662("architect.gui.palette_studio_tooltip")), b -> class_310.method_1551().method_1507(new BlockFinderScreen())));
        this.btnPaletteStudio.setCustomTextColor(0xFFFF9900);

        this.btnZen = registerCapsuleButton(new CadIconButton(trX + 3 + palBtnW + 1, btnY, zenBtnW, btnH, "👁",
            class_2561.method_43470(class_1074.method_4662("architect.zen.tooltip")), b -> toggleZenMode()));

        rectTopRight[0] = trX;
        rectTopRight[1] = TOP_CAPSULE_Y;
        rectTopRight[2] = trW;
        rectTopRight[3] = TOP_CAPSULE_H;

        // --- Zone 3: Scene controls left of the top-right capsule (Grid, Slicers, Elevators, Size) ---
        int dimW = 22, gridYW = 24, sliceW = compact ? 18 : 28, sceneW = 3 + iconW + 1 + iconW + 1 + dimW + 1 + gridYW + 1 + sliceW + 1 + iconW + 3;
        // sceneW sums padding, six buttons and five 1 px gaps: 123 px when compact, 133 otherwise.
        // The capsule sits 4 px left of the top-right capsule, but the max never lets it start
        // closer than 4 px to the top-left capsule's end. At width 800 the right-anchored x is 717
        // - 133 - 4 = 580.
        int sceneX = Math.max(rectTopLeft[0] + rectTopLeft[2] + 4, trX - sceneW - 4);
        int sx = sceneX + 3;

        this.btnGrid = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, "⊞",
            class_2561.method_43470(class_1074.method_4662("architect.gui.grid_tooltip")), b -> {
                // This lambda updates its own button's highlight directly rather than through
                // updateModeButtons, which does not handle the grid button.
                showGrid = !showGrid;
                this.btnGrid.setActiveState(showGrid);
                microToast.show(class_1074.method_4662(showGrid ? "architect.toast.grid_on" : "architect.toast.grid_off"), 0xFF06B6D4);
            }));
        this.btnGrid.setActiveState(showGrid);
        sx += iconW + 1;

        this.btnBlockWireframe = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, blockWireframe ? "▦" : "⬜",
            class_2561.method_43470(class_1074.method_4662("architect.gui.wireframe_tooltip")), b -> {
                blockWireframe = !blockWireframe;
                updateModeButtons();
                microToast.show(class_1074.method_4662(blockWireframe ? "architect.toast.wire_on" : "architect.toast.wire_off"), 0xFF06B6D4);
            }));
        this.btnBlockWireframe.setActiveState(blockWireframe);
        sx += iconW + 1;

        // The label shows only sizeX with a cube sign, which relies on each resize using the same
        // value on all three axes.
        this.btnDim = registerCapsuleButton(new CadIconButton(sx, btnY, dimW, btnH, volume.getSizeX() + "³",
            class_2561.method_43470(class_1074.method_4662("architect.gui.canvas_size_tooltip")), b -> cycleCanvasSize()));
        sx += dimW + 1;

        this.btnGridY = registerCapsuleButton(new CadIconButton(sx, btnY, gridYW, btnH, "Y:" + gridElevationY,
            class_2561.method_43470(class_1074.method_4662("architect.gui.grid_y_tooltip")), b -> {
                // Left click raises elevation and stops at the top layer; the right-click handler
                // below lowers it and stops at 0.
                gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
                updateModeButtons();
                microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
            }));
        this.btnGridY.setOnRightClick(b -> {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
        });
        sx += gridYW + 1;

        this.btnSliceY = registerCapsuleButton(new CadIconButton(sx, btnY, sliceW, btnH, getSliceLabel(compact),
            class_2561.method_43470("Y-Slicer"), b -> adjustYSlicer(1)));
        // Right click steps the slicer down and left click steps it up, using the same wrapping
        // rules as the bracket keys.
        this.btnSliceY.setOnRightClick(b -> adjustYSlicer(-1));
        this.btnSliceY.setDynamicTooltip(this::getSliceTooltip);
        this.btnSliceY.setActiveState(activeLayerY >= 0);
        sx += sliceW + 1;

        this.btnMute = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, StudioSoundEngine.isMuted() ? "🔇" : "🔊",
            class_2561.method_43470(class_1074.method_4662("architect.audio.tooltip")), b -> {
                StudioSoundEngine.toggleMuted();
                updateModeButtons();
                microToast.show(class_1074.method_4662(StudioSoundEngine.isMuted() ? "architect.audio.muted" : "architect.audio.enabled"), 0xFF06B6D4);
            }));
        this.btnMute.setActiveState(!StudioSoundEngine.isMuted());

        rectTopScene[0] = sceneX;
        rectTopScene[1] = TOP_CAPSULE_Y;
        rectTopScene[2] = sceneW;
        rectTopScene[3] = TOP_CAPSULE_H;

        // ═══ LEFT DOCK LAYOUT (Anchored Vertical Side Bar) ═══
        int toolBtnSize = this.field_22790 < 245 ? 14 : 16;
        int toolGap = 2;
        int groupDivH = 5; // Sleek line + padding divider height
        int numGroups = 4;
        int totalDockH = 6 + (DOCK_TOOL_ORDER.length * toolBtnSize) + ((DOCK_TOOL_ORDER.length - numGroups) * toolGap) + ((numGroups - 1) * groupDivH);
        int dockW = toolBtnSize + 6;
        int dockX = 4;
        int minDockY = 25; // Anchored safely below top capsule
        int maxDockY = this.field_22790 - STATUS_BAR_H - totalDockH - 4;
        // The dock is centred vertically, then kept between y 25 and 4 px above the status bar;
        // the outer max wins when the space is too short. At field_22790 300 with 16 px buttons:
        // the limit is 300 - 11 - 175 - 4 = 110, the centre is 62, so dockY is 62.
        int dockY = Math.max(minDockY, Math.min(maxDockY, (this.field_22790 - totalDockH) / 2));

        rectLeftDock[0] = dockX;
        rectLeftDock[1] = dockY;
        rectLeftDock[2] = dockW;
        rectLeftDock[3] = totalDockH;

        int curY = dockY + 3;
        for (int i = 0; i < DOCK_TOOL_ORDER.length; i++) {
            VoxelTool tool = DOCK_TOOL_ORDER[i];
            // PRIMITIVE shows the current primitive's icon instead of a fixed glyph, and
            // updateToolActiveStates keeps it current afterwards.
            String glyph = tool == VoxelTool.PRIMITIVE ? toolManager.getPrimitiveType().icon : tool.getGlyph();
            class_2561 tooltip = class_2561.method_43470(class_1074.method_4662(tool.getTranslationKey()) + " [" + tool.getDefaultHotkey() + "]");
            // Clicking the already-active SELECT, PRIMITIVE, BRUSH or SPRAY opens its flyout 4 px
            // to the right of the button, top-aligned with it. Otherwise the click switches tools.
            // Leaving SELECT calls selectionManager.commit first, matching the hotkey path, while
            // choosing SELECT does not commit.
            CadIconButton btn = new CadIconButton(dockX + 3, curY, toolBtnSize, toolBtnSize, glyph, tooltip, b -> {
                if (tool == VoxelTool.SELECT) {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        this.toggleSelectFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427());
                    } else {
                        toolManager.setActiveTool(VoxelTool.SELECT);
                        updateToolActiveStates();
                        flyoutMenu.close();
                    }
                } else if (tool == VoxelTool.PRIMITIVE) {
                    if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                        this.togglePrimitiveFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) selectionManager.commit(volume, historyManager);
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.PRIMITIVE);
                        updateToolActiveStates();
                    }
                } else if (tool == VoxelTool.BRUSH) {
                    if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                        this.toggleBrushScopeFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) selectionManager.commit(volume, historyManager);
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.BRUSH);
                        updateToolActiveStates();
                    }
                } else if (tool == VoxelTool.SPRAY) {
                    if (toolManager.getActiveTool() == VoxelTool.SPRAY) {
                        this.toggleSprayModeFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) selectionManager.commit(volume, historyManager);
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.SPRAY);
                        updateToolActiveStates();
                    }
                } else {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) selectionManager.commit(volume, historyManager);
                    flyoutMenu.close();
                    toolManager.setActiveTool(tool);
                    updateToolActiveStates();
                }
            });
            // Right click opens the tool's flyout whether or not that tool is active.
            // setHasSubMenu is set only for the four tools that have one.
            if (tool == VoxelTool.SELECT) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> this.toggleSelectFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427()));
            } else if (tool == VoxelTool.PRIMITIVE) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> this.togglePrimitiveFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427()));
            } else if (tool == VoxelTool.BRUSH) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> this.toggleBrushScopeFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427()));
            } else if (tool == VoxelTool.SPRAY) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> this.toggleSprayModeFlyout(b.method_46426() + b.method_25368() + 4, b.method_46427()));
            } else if (tool == VoxelTool.ERASER) {
                btn.setCustomTextColor(0xFFEF4444);
            }
            btn.setActiveState(toolManager.getActiveTool() == tool);
            registerCapsuleButton(btn);
            toolButtonMap.put(tool, btn);

            curY += toolBtnSize;
            // Group dividers follow the tools at indices 0, 5 and 7
            if (i == 0 || i == 5 || i == 7) {
                // The 1 px line is drawn 2 px below the button's end, so it sits in the middle of
                // the 5 px divider gap with 2 px on each side. The final tool adds no trailing
                // gap, which keeps the sum equal to totalDockH.
                leftDockDividersY.add(curY + 2);
                curY += groupDivH;
            } else if (i < DOCK_TOOL_ORDER.length - 1) {
                curY += toolGap;
            }
        }

        // Place the ViewCubeGizmo at the top right
        this.viewCubeGizmo.setPosition(this.field_22789 - ViewCubeGizmo.SIZE - 5, 25);
    }

    /**
     * Filled in registration order, which is also the order the deferred tooltip pass tries.
     * Cleared at the start of each layout, together with the registered children.
     */
    private final List<CadIconButton> allCadButtons = new ArrayList<>();

    private void performUndo() {
        // A lifted selection is cancelled as the whole undo step, without touching history.
        // Otherwise the action name is read before undo moves it off the stack, the selection is
        // cleared before the volume changes, and the toast appears only when undo reports success.
        if (selectionManager.isLifted()) {
            selectionManager.cancel(volume);
            StudioSoundEngine.playTick(0.85f, 0.25f);
            microToast.show("\u2b8c " + class_1074.method_4662("architect.toast.selection_cancelled"), 0xFFF59E0B);
            return;
        }
        String actionName = historyManager.peekUndoName();
        selectionManager.clearSelection(volume, historyManager);
        if (historyManager.undo(volume)) {
            StudioSoundEngine.playTick(0.88f, 0.28f);
            microToast.show("\u2b8c " + class_1074.method_4662("architect.toast.undone", actionName), 0xFF06B6D4);
        }
    }

    private void performRedo() {
        // Unlike undo, a lifted selection is committed rather than cancelled before the redo. The
        // name is again read before redo changes the stack.
        if (selectionManager.isLifted()) selectionManager.commit(volume, historyManager);
        String actionName = historyManager.peekRedoName();
        selectionManager.clearSelection(volume, historyManager);
        if (historyManager.redo(volume)) {
            StudioSoundEngine.playTick(1.22f, 0.28f);
            microToast.show("\u2b8e " + class_1074.method_4662("architect.toast.redone", actionName), 0xFF06B6D4);
        }
    }

    private void requestClearCanvas() {
        // An empty volume returns without opening the confirmation modal.
        if (volume.getVoxelCount() == 0) return;
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        this.activeModal = new ConfirmationModal(
            class_1074.method_4662("architect.gui.confirm_clear_title"),
            class_1074.method_4662("architect.gui.confirm_clear_msg", volume.getVoxelCount()),
            class_1074.method_4662("architect.gui.confirm_clear_btn"),
            class_1074.method_4662("architect.gui.cancel_btn"),
            true,
            () -> {
                // Each voxel's old state is recorded as a change to the state from
                // class_2246.field_10124.method_9564(), and the action is pushed before
                // volume.clear(). After clearing, getAllVoxels would have nothing left to record,
                // so this order is what lets the clear be undone.
                HistoryManager.VoxelAction clearAction = new HistoryManager.VoxelAction("Clear All");
                for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
                    clearAction.addDelta(v.x, v.y, v.z, v.state, class_2246.field_10124.method_9564());
                }
                historyManager.pushAction(clearAction);
                volume.clear();
                PlacementAnimator.clear();
                selectionManager.clearSelection(volume, historyManager);
                StudioSoundEngine.playBreak(class_2246.field_10340.method_9564(), true);
                activeModal = null;
            },
            () -> activeModal = null
        );
        this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
    }

    private void cycleCanvasSize() {
        if (selectionManager.isLifted()) {
            selectionManager.commit(volume, historyManager);
        }
        int cur = volume.getSizeX();
        // Cycles 16 to 24 to 32 to 16; any other size also goes to 16. Counting the voxels outside
        // the next size decides the path: at 32 with 5 voxels at x of 16 or more, moving to 16
        // gives outside = 5, and the modal asks before they are dropped.
        int next = (cur == 16) ? 24 : (cur == 24) ? 32 : 16;

        int outside = volume.countVoxelsOutside(next, next, next);
        if (outside > 0) {
            paletteDock.setDrawerOpen(false);
            flyoutMenu.close();
            this.activeModal = new ConfirmationModal(
                class_1074.method_4662("architect.gui.confirm_resize_title"),
                class_1074.method_4662("architect.gui.confirm_resize_msg", outside),
                class_1074.method_4662("architect.gui.confirm_resize_btn"),
                class_1074.method_4662("architect.gui.cancel_btn"),
                true,
                () -> {
                    // The confirmed shrink also clears history and placement animations, which the
                    // lossless path below does not. Grid and slicer are then clamped to the new
                    // height, and a full relayout updates the size label and positions.
                    selectionManager.clearSelection(volume, historyManager);
                    historyManager.clear();
                    PlacementAnimator.clear();
                    volume.resize(next, next, next);
                    gridElevationY = Math.min(gridElevationY, volume.getSizeY() - 1);
                    if (activeLayerY >= volume.getSizeY()) activeLayerY = volume.getSizeY() - 1;
                    initUiComponents();
                    activeModal = null;
                },
                () -> activeModal = null
            );
            this.activeModal.init(this.field_22789, this.field_22790, this.field_22793);
        } else {
            selectionManager.clearSelection(volume, historyManager);
            volume.resize(next, next, next);
            gridElevationY = Math.min(gridElevationY, volume.getSizeY() - 1);
            if (activeLayerY >= volume.getSizeY()) activeLayerY = volume.getSizeY() - 1;
            initUiComponents();
            microToast.show(next + "³", 0xFF06B6D4);
        }
    }

    private void adjustYSlicer(int delta) {
        // Stepping up from all layers starts at gridElevationY, and stepping up from the top layer
        // returns to all. Stepping down from all starts at the top layer, and stepping down from 0
        // reaches -1, which means all. With size 16 and elevation 0 this gives -1, 0, 1, … 15, -1.
        if (delta > 0) {
            if (activeLayerY < 0) activeLayerY = gridElevationY;
            else if (activeLayerY + 1 >= volume.getSizeY()) activeLayerY = -1;
            else activeLayerY++;
        } else if (delta < 0) {
            if (activeLayerY < 0) activeLayerY = volume.getSizeY() - 1;
            else activeLayerY--;
        }
        updateModeButtons();
        // The first playTick argument is 0.9 for all layers and otherwise rises with height: 1 +
        // 8/16 × 0.45 = 1.225 at layer 8 of 16. The Math.max guards against a zero height.
        StudioSoundEngine.playTick(activeLayerY < 0 ? 0.9f : (1.0f + (float)activeLayerY / Math.max(1, volume.getSizeY()) * 0.45f), 0.2f);
        microToast.show("🔪 " + class_1074.method_4662("architect.slicer.toast", (activeLayerY < 0 ? class_1074.method_4662("architect.slicer.all") : "Y <= " + activeLayerY)), 0xFF06B6D4);
    }

    /**
     * Starts a smooth 180ms glide camera transition interpolation targeting specific
     * dioramaYaw and dioramaPitch views, with optional pan/zoom recentering.
     */
    private void startCameraLerp(float targetYaw, float targetPitch, boolean resetPanZoom, String viewLabel) {
        // Captures the current camera as the glide's starting point. Every frame interpolates from
        // these saved values, not from the live fields, so the curve stays the same while those
        // fields change.
        this.lerpStartYaw = this.dioramaYaw;
        this.lerpStartPitch = this.dioramaPitch;
        this.lerpStartPanX = this.dioramaPanX;
        this.lerpStartPanY = this.dioramaPanY;
        this.lerpStartZoom = this.dioramaZoom;

        // Take the shortest way around the yaw circle
        float diff = ((targetYaw - this.dioramaYaw + 540.0f) % 360.0f + 360.0f) % 360.0f - 180.0f;
        // Java's % keeps the sign of its operand, hence the double modulo, which keeps diff in
        // -180..180. From yaw -45 to target 180: (180 + 45 + 540) % 360 = 45, and the rest leaves
        // 45, so diff = 45 - 180 = -135 and the target is -180, the same heading reached by
        // turning 135 degrees instead of 225. Pitch is clamped to ±85, like a drag.
        this.lerpTargetYaw = this.dioramaYaw + diff;
        this.lerpTargetPitch = Math.max(-85.0f, Math.min(85.0f, targetPitch));
        this.lerpTargetPanX = resetPanZoom ? 0.0f : this.dioramaPanX;
        this.lerpTargetPanY = resetPanZoom ? -12.0f : this.dioramaPanY;
        this.lerpTargetZoom = resetPanZoom ? 1.0f : this.dioramaZoom;

        this.lerpStartMs = System.currentTimeMillis();
        this.cameraLerping = true;
        StudioSoundEngine.playTick(1.25f, 0.22f);
        microToast.show("🧭 " + viewLabel, 0xFF06B6D4);
    }

    /**
     * Cubic-out interpolation evaluator ticking camera state variables sequentially
     */
    private void updateCameraLerp() {
        // Runs at the start of each render, so the glide advances once per frame. t is the elapsed
        // fraction of 180 ms, capped at 1.
        if (!this.cameraLerping) return;
        long elapsed = System.currentTimeMillis() - this.lerpStartMs;
        float t = Math.min(1.0f, elapsed / (float)LERP_DURATION_MS);
        // At 90 ms, t = 0.5 and eased = 1 - 0.5³ = 0.875, so the camera is 87.5% of the way there
        // at half time. At t = 1, eased is exactly 1, so the last frame lands on the targets
        // before the flag clears.
        float eased = 1.0f - (float)Math.pow(1.0f - t, 3.0f); // Cubic ease-out curve

        this.dioramaYaw = this.lerpStartYaw + (this.lerpTargetYaw - this.lerpStartYaw) * eased;
        this.dioramaPitch = this.lerpStartPitch + (this.lerpTargetPitch - this.lerpStartPitch) * eased;
        this.dioramaPanX = this.lerpStartPanX + (this.lerpTargetPanX - this.lerpStartPanX) * eased;
        this.dioramaPanY = this.lerpStartPanY + (this.lerpTargetPanY - this.lerpStartPanY) * eased;
        this.dioramaZoom = this.lerpStartZoom + (this.lerpTargetZoom - this.lerpStartZoom) * eased;

        if (t >= 1.0f) {
            this.cameraLerping = false;
        }
    }

    /**
     * The edges are half-open: a point at x + w is outside. A rectangle with zero width is never
     * hit.
     */
    private static boolean insideRect(double mx, double my, int[] rect) {
        return rect[2] > 0 && mx >= rect[0] && mx < rect[0] + rect[2] && my >= rect[1] && my < rect[1] + rect[3];
    }

    /**
     * The 56×14 pill at (field_22789 - 61, 4) must match the one drawn in method_25394; the two
     * copies have to change together, or clicks and hover would miss the drawn pill.
     */
    private boolean isPointerOverZenExitPill(double mx, double my) {
        if (!zenMode) return false;
        int pw = 56;
        int ph = 14;
        int px = this.field_22789 - pw - 5;
        int py = 4;
        return mx >= px && mx < px + pw && my >= py && my < py + ph;
    }

    /**
     * Serves both to block the per-frame raycast and to swallow clicks and releases. In Zen Mode
     * only the exit pill counts; otherwise the status bar rows, the four capsule rectangles, the
     * context bar, the view cube, the palette dock and an open flyout all count.
     */
    private boolean isPointerOverHud(double mx, double my) {
        if (zenMode) {
            return isPointerOverZenExitPill(mx, my);
        }
        if (my >= this.field_22790 - STATUS_BAR_H) return true;
        if (insideRect(mx, my, rectTopLeft)) return true;
        if (insideRect(mx, my, rectTopScene)) return true;
        if (insideRect(mx, my, rectTopRight)) return true;
        if (insideRect(mx, my, rectLeftDock)) return true;
        if (contextToolBar.isHovered(mx, my)) return true;
        if (viewCubeGizmo.isHovered(mx, my)) return true;
        if (paletteDock.isPointerOver(mx, my)) return true;
        if (flyoutMenu.isOpen() && flyoutMenu.isHovered(mx, my)) return true;
        return false;
    }

    // The viewport paints its own background, so no world dimming is drawn
    public void renderBackground(class_332 context) { }

    /**
     * Left empty like renderBackground; method_25394 fills its whole area itself before drawing
     * the viewport.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) { }

    /**
     * Draw order matters: viewport, marquee, depth clear, capsules and buttons, context bar,
     * gizmo, status bar, palette dock, toasts, cursor HUD, flyout, tooltips, and the modal last,
     * so each later layer is drawn over the earlier ones.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.updateCameraLerp();
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF14161C);

        int viewportCenterX = this.field_22789 / 2;
        int viewportCenterY = this.field_22790 / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        // The scale depends on the largest axis, so a bigger canvas draws each voxel smaller. At
        // zoom 1 the factor is 100/16 = 6.25 for a 16 canvas and 100/32 = 3.125 for a 32 canvas,
        // which keeps the overall diorama about the same size.
        float baseScale = (100.0f / maxDim) * dioramaZoom;

        // While blocked, currentHit becomes a miss, so the press, drag and release handlers, which
        // read this cached hit instead of raycasting again, cannot act through a modal, flyout,
        // open drawer or HUD element.
        boolean pointerBlocked = this.activeModal != null || flyoutMenu.isOpen() || paletteDock.isDrawerOpen() || isPointerOverHud(mouseX, mouseY);
        // The inverse matrix is built even when blocked, because the staged tool update below also
        // uses it.
        Matrix4f invModelView = RaycastEngine.buildInverseModelView(viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, volume);
        if (!pointerBlocked) {
            currentHit = RaycastEngine.raycastWithInverse(mouseX, mouseY, invModelView, gridElevationY, volume, activeLayerY);
        } else {
            currentHit = VoxelHitResult.miss();
        }

        // Staged previews only update when no overlay is open. A blocked pointer passes a miss, so
        // the preview does not follow the cursor across HUD elements.
        if (this.activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen() && toolManager.hasActiveStagePreview()) {
            toolManager.updateActiveStage(mouseX, mouseY, invModelView, baseScale, pointerBlocked ? VoxelHitResult.miss() : currentHit, method_25442(), method_25443(), volume);
        }

        class_2680 activeBrushState = paletteDock.getActiveBlockState();
        List<class_2680> activePaletteStates = paletteDock.getActiveSlotBlockStates();

        // Call main viewport rendering pathway directly
        ArchitectRenderer.renderViewport(guiGraphics, volume, toolManager, selectionManager, currentHit, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, dioramaZoom, dioramaPanX, dioramaPanY, showGrid, gridElevationY, activeBrushState, blockWireframe, activeLayerY, activePaletteStates);

        // Draw dual-nature marquee rubber band rectangle
        if (selectionManager.isMarquee2DDragging()) {
            // VISIBLE_2D uses one fill-and-border colour pair and every other mode uses the second
            // pair, so the rubber band shows which select mode is running.
            double[] rect = selectionManager.getMarquee2DRect();
            if (rect != null) {
                int rx1 = (int) rect[0];
                int ry1 = (int) rect[1];
                int rx2 = (int) rect[2];
                int ry2 = (int) rect[3];

                int fillColor = (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D) ? 0x3300E5FF : 0x33FFCC00;
                int borderColor = (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D) ? 0xFF00E5FF : 0xFFFFCC00;

                guiGraphics.method_25294(rx1, ry1, rx2, ry2, fillColor);
                guiGraphics.method_49601(rx1, ry1, rx2 - rx1, ry2 - ry1, borderColor);
            }
        }

        // Clearing the depth buffer after the viewport means the 2D HUD drawn next is not
        // depth-tested against the 3D voxels and cannot be hidden behind them.
        guiGraphics.method_51452();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);

        // --- HUD capsules render pass ---
        int mX = (this.activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) ? mouseX : -9999;
        // While any overlay is open, buttons and widgets get an off-screen position, so nothing
        // behind the overlay shows hover highlights.
        int mY = (this.activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) ? mouseY : -9999;

        if (!zenMode) {
            // 1px floating capsule backgrounds
            renderGlassCapsule(guiGraphics, rectTopLeft);
            renderGlassCapsule(guiGraphics, rectTopScene);
            renderGlassCapsule(guiGraphics, rectTopRight);
            renderGlassCapsule(guiGraphics, rectLeftDock);

            // 1. Brand label & version
            guiGraphics.method_51448().method_22903();
            // The label and version are drawn under one 0.76 scale. The version starts at the
            // label's unscaled width, so the two sit side by side after scaling.
            guiGraphics.method_51448().method_46416(brandLabelX, 9.0f, 0.0f);
            guiGraphics.method_51448().method_22905(0.76f, 0.76f, 1.0f);
            guiGraphics.method_51433(this.field_22793, this.brandLabelText, 0, 0, 0xFFE2E8F0, false);
            if (!this.brandVersionText.isEmpty()) {
                int bw = this.field_22793.method_1727(this.brandLabelText);
                guiGraphics.method_51433(this.field_22793, " " + this.brandVersionText, bw, 0, 0xFF06B6D4, false);
            }
            guiGraphics.method_51448().method_22909();

            // 2. Top Bar Dividers
            for (int dx : topLeftDividersX) {
                // Vertical 1 px lines from y 6 to 18, inside the top capsule's height.
                guiGraphics.method_25294(dx, 6, dx + 1, 18, 0xFF2B3140);
            }

            // 3. Left Dock Dividers
            for (int dy : leftDockDividersY) {
                guiGraphics.method_25294(rectLeftDock[0] + 3, dy, rectLeftDock[0] + rectLeftDock[2] - 3, dy + 1, 0xFF2B3140);
            }

            // 4. Draw the registered capsule and dock buttons
            super.method_25394(guiGraphics, mX, mY, partialTick);

            // 5. Draw floating action Context Bar at Y=23
            contextToolBar.render(guiGraphics, this.field_22789, CONTEXT_BAR_Y, mX, mY, this.field_22793, toolManager, selectionManager, volume, historyManager, activeBrushState, activePaletteStates, contextCallbacks);

            // 6. ViewCubeGizmo
            viewCubeGizmo.render(guiGraphics, dioramaYaw, dioramaPitch, mX, mY, this.field_22793);

            // 7. Custom CAD Status Telemetry Area below
            renderStatusBar(guiGraphics, this.field_22790 - STATUS_BAR_H);

            // 8. Palette dock and its expandable drawer
            int dockMouseX = (this.activeModal == null && !flyoutMenu.isOpen()) ? mouseX : -9999;
            // Unlike the other widgets, the dock is not masked when its drawer is open, because
            // the drawer itself needs hover.
            int dockMouseY = (this.activeModal == null && !flyoutMenu.isOpen()) ? mouseY : -9999;
            paletteDock.render(guiGraphics, this.field_22789, this.field_22790, STATUS_BAR_H, dockMouseX, dockMouseY);
        } else {
            // Draw a subtle glassmorphism "Show UI [H]" pill at top-right
            int pw = 56;
            // Draws the same 56×14 rectangle that isPointerOverZenExitPill tests, with a brighter
            // fill and border while hovered.
            int ph = 14;
            int px = this.field_22789 - pw - 5;
            int py = 4;
            boolean zenHov = isPointerOverZenExitPill(mouseX, mouseY);
            
            guiGraphics.method_25294(px, py, px + pw, py + ph, zenHov ? 0xEA222836 : 0xAA161922);
            guiGraphics.method_49601(px, py, pw, ph, zenHov ? 0xFF06B6D4 : 0xFF2F3440);
            
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(px + 5, py + 4, 0.0f);
            guiGraphics.method_51448().method_22905(0.72f, 0.72f, 1.0f);
            String zenLabel = "[H] " + class_1074.method_4662("architect.zen.show_ui");
            guiGraphics.method_51433(this.field_22793, zenLabel, 0, 0, zenHov ? 0xFF06B6D4 : 0xFF848E9F, false);
            guiGraphics.method_51448().method_22909();
        }

        // Top-layer non-blocking toasts banners
        microToast.render(guiGraphics, this.field_22789, zenMode ? 22 : 43, this.field_22793);

        // Cursor telemetry next to the pointer
        if (this.activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) {
            // Hidden while any overlay is open, just like the hover masking above.
            cursorHud.render(guiGraphics, mouseX, mouseY, this.field_22789, this.field_22790, this.field_22793, toolManager, selectionManager, currentHit, volume);
        }

        // Flyout overlay context menu
        if (flyoutMenu.isOpen() && this.activeModal == null) {
            flyoutMenu.render(guiGraphics, mouseX, mouseY, this.field_22793);
        }

        // --- Deferred Tooltip Render Pass (first one shown wins) ---
        if (this.activeModal == null && !flyoutMenu.isOpen() && !zenMode) {
            // With the drawer open, only the dock may show a tooltip. Otherwise the dock, context
            // bar, view cube and then the buttons are tried in that order, and the button loop
            // stops at the first one that draws.
            if (paletteDock.isDrawerOpen()) {
                paletteDock.renderDeferredTooltip(guiGraphics, mouseX, mouseY, this.field_22793);
            } else {
                boolean shown = paletteDock.renderDeferredTooltip(guiGraphics, mouseX, mouseY, this.field_22793);
                if (!shown) shown = contextToolBar.renderDeferredTooltip(guiGraphics, mouseX, mouseY, this.field_22793);
                if (!shown) shown = viewCubeGizmo.renderDeferredTooltip(guiGraphics, mouseX, mouseY, this.field_22793);
                if (!shown) {
                    for (CadIconButton btn : allCadButtons) {
                        if (btn.renderDeferredTooltip(guiGraphics, mouseX, mouseY)) break;
                    }
                }
            }
        }

        // Render active blocking popups completely on top
        if (this.activeModal != null) {
            this.activeModal.render(guiGraphics, mouseX, mouseY, this.field_22789, this.field_22790, this.field_22793);
        }
    }

    private void renderGlassCapsule(class_332 g, int[] rect) {
        // Skips rectangles with no width or height. The shadow is the same rectangle offset by 1
        // px down and right, drawn first so the fill covers all but its bottom and right edges.
        if (rect[2] <= 0 || rect[3] <= 0) return;
        // 1. soft shadow borders
        g.method_25294(rect[0] + 1, rect[1] + 1, rect[0] + rect[2] + 1, rect[1] + rect[3] + 1, 0x55000000);
        // 2. frosted transparent fill
        g.method_25294(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], 0xDC161922);
        // 3. border
        g.method_49601(rect[0], rect[1], rect[2], rect[3], 0xFF2F3440);
    }

    /**
     * The right-hand telemetry is measured at 0.72 scale with ceil and right-aligned 5 px from the
     * edge, and the left hint must fit in the space left of it.
     */
    private void renderStatusBar(class_332 g, int statusY) {
        g.method_25294(0, statusY, this.field_22789, this.field_22790, 0xE6101217);
        g.method_25294(0, statusY, this.field_22789, statusY + 1, 0xFF2F3440);

        final float textScale = 0.72f;
        
        String coordText;
        if (currentHit.isHit()) {
            if (currentHit.type == VoxelHitResult.HitType.VOXEL) {
                coordText = class_1074.method_4662("architect.status.voxel_hit", currentHit.hitX, currentHit.hitY, currentHit.hitZ, currentHit.hitFace.method_10151().toUpperCase());
            } else {
                coordText = class_1074.method_4662("architect.status.ground", currentHit.placeX, currentHit.placeZ);
            }
        } else {
            coordText = class_1074.method_4662("architect.status.canvas_idle");
        }

        String sliceBadge = (activeLayerY >= 0) ? " | Y<=" + activeLayerY : "";
        String maskBadge = toolManager.isMaskExistingOnly() ? " | MASK" : "";
        String rightTelemetry = class_1074.method_4662("architect.status.telemetry", coordText, volume.getVoxelCount(), volume.getSizeX()) + sliceBadge + maskBadge;
        
        int rightW = (int)Math.ceil(this.field_22793.method_1727(rightTelemetry) * textScale);
        int rightX = this.field_22789 - rightW - 5;

        g.method_51448().method_22903();
        g.method_51448().method_46416(rightX, statusY + 2.5f, 0.0f);
        g.method_51448().method_22905(textScale, textScale, 1.0f);
        g.method_51433(this.field_22793, rightTelemetry, 0, 0, 0xFF06B6D4, false);
        g.method_51448().method_22909();

        String leftHint;
        // The order of checks sets priority: primitive stages, then box stages, push-pull, the
        // active tool, an in-progress first point, and finally the default hint.
        if (toolManager.isBoxStageIsPrimitive() && toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
            leftHint = class_1074.method_4662("architect.status.primitive_stage_base");
        } else if (toolManager.isBoxStageIsPrimitive() && toolManager.getBoxStage() == ToolManager.BoxStage.EXTRUDE_HEIGHT) {
            leftHint = class_1074.method_4662("architect.status.primitive_stage_extrude");
        } else if (toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
            leftHint = class_1074.method_4662("architect.status.box_stage_base");
        } else if (toolManager.getBoxStage() == ToolManager.BoxStage.EXTRUDE_HEIGHT) {
            leftHint = class_1074.method_4662("architect.status.box_stage_extrude");
        } else if (toolManager.isPushPullActive()) {
            leftHint = class_1074.method_4662("architect.status.pushpull_active");
        } else if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
            leftHint = class_1074.method_4662("architect.status.primitive_idle");
        } else if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (selectionManager.hasSelection()) {
                leftHint = class_1074.method_4662("architect.status.select_active", selectionManager.getSelectionTelemetry());
            } else {
                leftHint = class_1074.method_4662("architect.status.select_idle", selectionManager.getSelectMode().getLabel());
            }
        } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
            leftHint = class_1074.method_4662("architect.status.pencil");
        } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
            leftHint = class_1074.method_4662("architect.status.brush");
        } else if (toolManager.hasFirstPoint()) {
            leftHint = class_1074.method_4662("architect.status.box_drawing", toolManager.getBoxHeightOffset());
        } else {
            leftHint = class_1074.method_4662("architect.status.default");
        }
        
        // The hint gets the width left of the telemetry minus 14 px, at least 20, converted to
        // unscaled font units. With rightX 400 that is 386 px, or 536 units; a longer hint is cut
        // to 528 units and an ellipsis is added.
        int maxLeftScreenW = Math.max(20, rightX - 14);
        int maxLeftUnscaled = (int)(maxLeftScreenW / textScale);
        String finalLeftHint = leftHint;
        if (this.field_22793.method_1727(finalLeftHint) > maxLeftUnscaled) {
            finalLeftHint = this.field_22793.method_27523(finalLeftHint, Math.max(8, maxLeftUnscaled - 8)) + "…";
        }

        g.method_51448().method_22903();
        g.method_51448().method_46416(5.0f, statusY + 2.5f, 0.0f);
        g.method_51448().method_22905(textScale, textScale, 1.0f);
        g.method_51433(this.field_22793, finalLeftHint, 0, 0, 0xFF848E9F, false);
        g.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The input dispatch runs in order: an open modal receives everything, then the Zen exit
        // pill, an open flyout, the palette drawer or dock, the context bar, the view cube, the
        // registered buttons, then the HUD area, which swallows the click. Only after all of these
        // do camera gestures and tools see the press.
        if (activeModal != null) return activeModal.mouseClicked(mouseX, mouseY, button);

        // Exit Zen mode clicking listener
        if (zenMode) {
            // In Zen Mode, clicks that miss the pill skip the HUD checks below and go straight to
            // the camera and tool handling.
            if (isPointerOverZenExitPill(mouseX, mouseY)) {
                this.toggleZenMode();
                return true;
            }
        }

        if (flyoutMenu.isOpen()) {
            // A click the flyout does not handle falls through, so the same click can still reach
            // the widgets and viewport below it.
            if (flyoutMenu.mouseClicked(mouseX, mouseY, button)) return true;
        }

        if (!zenMode) {
            // With the drawer open, every click goes to the dock and its result is returned as is,
            // so nothing else can react until the drawer closes.
            if (paletteDock.isDrawerOpen()) {
                return paletteDock.mouseClicked(mouseX, mouseY, button, this.field_22789, this.field_22790, STATUS_BAR_H);
            }
            if (paletteDock.isPointerOverDock(mouseX, mouseY)) {
                return paletteDock.mouseClicked(mouseX, mouseY, button, this.field_22789, this.field_22790, STATUS_BAR_H);
            }
            if (contextToolBar.mouseClicked(mouseX, mouseY, button)) return true;
            // startCameraLerp is passed as the callback, so picking a view-cube face glides the
            // camera instead of snapping it.
            if (viewCubeGizmo.mouseClicked(mouseX, mouseY, button, dioramaYaw, dioramaPitch, this::startCameraLerp)) return true;

            if (super.method_25402(mouseX, mouseY, button)) return true;
            if (isPointerOverHud(mouseX, mouseY)) return true;
        }

        // Recorded before the button branches, so every camera drag that follows measures its
        // first delta from this press.
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        if (button == 2) { // Middle-button click: Begin panning, cancel animations instantly
            this.cameraLerping = false;
            isMiddleDown = true;
            middleStartX = mouseX;
            middleStartY = mouseY;
            hasMiddleDragged = false;
            isPanning = true;
            return true;
        }

        if (button == 1) { // Right-button click: Begin orbit rotation, cancel animations instantly
            this.cameraLerping = false;
            isRightDown = true;
            rightStartX = mouseX;
            rightStartY = mouseY;
            hasRightDragged = false;
            isOrbiting = true;
            return true;
        }

        // Any press that reaches this point returns true, even on a miss, so the left button is
        // never passed on to other handlers.
        if (button == 0) {
            // With method_25443() held and no staged preview, the press only marks the left button
            // down for the drag's orbit and stops the glide; it never reaches a tool.
            if (method_25443() && !toolManager.hasActiveStagePreview()) {
                // The start point and drag flag are not recorded on this path; the drag handler
                // only needs lastMouseX/Y for the orbit deltas.
                this.cameraLerping = false; // Camera rotations cancel camera lerps
                isOrbiting = true;
                isLeftDown = true;
                return true;
            }

            isLeftDown = true;
            leftStartX = mouseX;
            leftStartY = mouseY;
            hasLeftDragged = false;

            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D) {
                    // The 3D marquee anchors on the hit voxel itself, on the placement cell for a
                    // ground hit, and at 0,0,0 when the ray misses.
                    int tx = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : (currentHit.isHit() ? currentHit.placeX : 0);
                    int ty = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : (currentHit.isHit() ? currentHit.placeY : 0);
                    int tz = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : (currentHit.isHit() ? currentHit.placeZ : 0);
                    selectionManager.start3DMarquee(tx, ty, tz, method_25442(), volume, historyManager);
                    return true;
                }
                // Every mode other than BOX_3D starts a screen-space rubber band at the pointer,
                // which finishScreenMarquee resolves on release.
                selectionManager.start2DMarquee(mouseX, mouseY, method_25442(), volume, historyManager);
                return true;
            }

            // A tool acts when a staged preview needs the click or the ray hit something. The
            // sweep anchor is recorded only on a hit, so a later drag places a block only after
            // moving to a different cell.
            if (toolManager.hasActiveStagePreview() || currentHit.isHit()) {
                class_2680 activeState = paletteDock.getActiveBlockState();
                List<class_2680> activePalette = paletteDock.getActiveSlotBlockStates();
                toolManager.handlePrimaryClick(currentHit, mouseX, mouseY, method_25442(), activeState, activePalette, volume, historyManager);

                if (currentHit.isHit()) {
                    lastPlacedX = currentHit.placeX;
                    lastPlacedY = currentHit.placeY;
                    lastPlacedZ = currentHit.placeZ;
                    lastDragPlaceTime = System.currentTimeMillis();
                }
            }
            return true;
        }

        // Buttons other than 0, 1 and 2 are not consumed.
        return false;
    }

    private void finishScreenMarquee() {
        if (!selectionManager.isMarquee2DDragging()) return;
        double[] rect = selectionManager.getMarquee2DRect();
        if (rect != null) {
            // A rectangle with a diagonal under 3 px counts as a click: a 2×2 drag gives about
            // 2.83. A click selects the voxel under the cursor, and on empty space it clears the
            // selection unless method_25442 is true.
            double dist = Math.hypot(rect[2] - rect[0], rect[3] - rect[1]);
            if (dist < 3.0) {
                // Treat a tiny marquee as a single click
                if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                    class_2680 hitState = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ);
                    selectionManager.selectSingle(currentHit.hitX, currentHit.hitY, currentHit.hitZ, hitState, method_25442(), method_25442(), volume, historyManager);
                } else if (!method_25442()) {
                    selectionManager.clearSelection(volume, historyManager);
                }
                selectionManager.cancelMarquee();
                return;
            }
        }

        // Rebuilds the forward transform from the current camera state, mirroring the base scale
        // used in method_25394. The steps are: translate to the viewport centre plus pan at depth
        // 300, flip Y in the scale, rotate pitch then yaw, and finally centre the volume on X and
        // Z with Y measured from its floor.
        int viewportCenterX = this.field_22789 / 2;
        int viewportCenterY = this.field_22790 / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = (100.0f / maxDim) * dioramaZoom;

        float cx = volume.getSizeX() / 2.0f;
        float cy = 0.0f;
        float cz = volume.getSizeZ() / 2.0f;
        Matrix4f modelView = new Matrix4f();
        modelView.translate(viewportCenterX + dioramaPanX, viewportCenterY + dioramaPanY, 300.0f);
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(class_7833.field_40714.rotationDegrees(dioramaPitch));
        modelView.rotate(class_7833.field_40716.rotationDegrees(dioramaYaw));
        modelView.translate(-cx, -cy, -cz);

        selectionManager.finish2DMarquee(modelView, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (activeModal != null) return activeModal.mouseReleased(mouseX, mouseY, button);

        // Computed once, so the right and middle release branches agree on whether the pointer was
        // over the HUD.
        boolean overHud = isPointerOverHud(mouseX, mouseY);

        // A left release finishes whichever marquee is running and resets the pencil sweep anchor
        // to -1, so the next drag starts a fresh sweep.
        if (button == 0) {
            if (isLeftDown) {
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.isMarquee3DDragging()) {
                        selectionManager.finish3DMarquee(volume);
                    } else if (selectionManager.isMarquee2DDragging()) {
                        finishScreenMarquee();
                    }
                }
                isLeftDown = false;
                hasLeftDragged = false;
                lastPlacedX = -1;
                lastPlacedY = -1;
                lastPlacedZ = -1;
            }
            if (method_25443()) {
                isOrbiting = false;
            }
        }

        // Only non-SELECT tools get a secondary click, and only when the right button did not drag
        // past its threshold and was released outside the HUD.
        if (button == 1 && isRightDown) {
            if (toolManager.getActiveTool() != VoxelTool.SELECT) {
                if (!hasRightDragged && !overHud) {
                    toolManager.handleSecondaryClick(currentHit, volume, historyManager);
                }
            }
            isRightDown = false;
            hasRightDragged = false;
            isOrbiting = false;
        }

        // A middle click with no pan samples the block type at the hit voxel through method_26204
        // into the active palette slot, and shows its name in a toast.
        if (button == 2 && isMiddleDown) {
            if (!hasMiddleDragged && !overHud) {
                if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                    class_2248 sampled = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ).method_26204();
                    paletteDock.setActiveSlotBlock(sampled);
                    StudioSoundEngine.playTick(1.4f, 0.24f);
                    microToast.show("💧 " + sampled.method_9518().getString(), 0xFF06B6D4);
                }
            }
            isMiddleDown = false;
            hasMiddleDragged = false;
            isPanning = false;
        }

        // The superclass release always runs after the handling above, including for buttons 0 to
        // 2.
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeModal != null) return activeModal.mouseDragged(mouseX, mouseY, button, dragX, dragY);

        // Left-drag handling
        if (isLeftDown) {
            // Orbit turns the camera 0.75 degrees per pixel on both axes, with pitch kept within
            // ±85 so the view never flips over the top.
            if (method_25443() && !toolManager.hasActiveStagePreview()) {
                this.cameraLerping = false;
                dioramaYaw += (float)(mouseX - lastMouseX) * 0.75f;
                dioramaPitch += (float)(mouseY - lastMouseY) * 0.75f;
                dioramaPitch = Math.max(-85f, Math.min(85f, dioramaPitch));
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }

            // During a 3D marquee, a miss leaves the last corner unchanged. Both marquee branches
            // return, so SELECT never reaches the pencil sweep below.
            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.isMarquee3DDragging()) {
                    if (currentHit.isHit()) {
                        int tx = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : currentHit.placeX;
                        int ty = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : currentHit.placeY;
                        int tz = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : currentHit.placeZ;
                        selectionManager.update3DMarquee(tx, ty, tz);
                    }
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                } else if (selectionManager.isMarquee2DDragging()) {
                    selectionManager.update2DMarquee(mouseX, mouseY);
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                }
            }

            // Sweep Place active sequential pencil
            if (toolManager.getActiveTool() == VoxelTool.PENCIL && currentHit.isHit() && !isPointerOverHud(mouseX, mouseY)) {
                // The pencil places again only when the target cell changes and at least 75 ms
                // have passed since the last placement. A fast drag across many cells therefore
                // fills them at no more than about 13 placements per second. This overload of
                // handlePrimaryClick takes no pointer coordinates.
                if (currentHit.placeX != lastPlacedX || currentHit.placeY != lastPlacedY || currentHit.placeZ != lastPlacedZ) {
                    long now = System.currentTimeMillis();
                    if (now - lastDragPlaceTime >= 75L) {
                        class_2680 activeState = paletteDock.getActiveBlockState();
                        List<class_2680> activePalette = paletteDock.getActiveSlotBlockStates();
                        toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                        lastPlacedX = currentHit.placeX;
                        lastPlacedY = currentHit.placeY;
                        lastPlacedZ = currentHit.placeZ;
                        lastDragPlaceTime = now;
                    }
                }
            }
        }

        // Right-drag orbit handling (> 3px threshold to prevent single click vibrations)
        if (isRightDown) {
            // The rotation applies from the first pixel of movement; the 3 px threshold only
            // decides whether the release still counts as a secondary click.
            if (Math.hypot(mouseX - rightStartX, mouseY - rightStartY) > 3.0) {
                hasRightDragged = true;
            }
            this.cameraLerping = false;
            dioramaYaw += (float)(mouseX - lastMouseX) * 0.75f;
            dioramaPitch += (float)(mouseY - lastMouseY) * 0.75f;
            dioramaPitch = Math.max(-85f, Math.min(85f, dioramaPitch)); // keep stable range
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }

        // Middle-drag panning thresholds
        if (isMiddleDown) {
            // The camera pans one view unit per pixel of pointer movement.
            if (Math.hypot(mouseX - middleStartX, mouseY - middleStartY) > 4.0) {
                hasMiddleDragged = true;
            }
            this.cameraLerping = false;
            dioramaPanX += (float)(mouseX - lastMouseX);
            dioramaPanY += (float)(mouseY - lastMouseY);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }

        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /** Two-axis scroll hook; falls back to the horizontal delta when the vertical one is zero. */
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Vertical scroll takes precedence; the horizontal amount is used only when the vertical
        // one is exactly zero.
        double effectiveDelta = (scrollY != 0.0) ? scrollY : scrollX;
        return this.mouseScrolled(mouseX, mouseY, effectiveDelta);
    }

    /** Wheel handling: radius (Ctrl), Y slicer (Alt), height/rotation (Shift), otherwise zoom */
    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        // The modal, then the palette dock (not in Zen Mode), get the first chance to use the
        // wheel. Only then do the modifier checks run, in order: method_25441, then method_25443,
        // then method_25442.
        if (activeModal != null) return activeModal.mouseScrolled(mouseX, mouseY, verticalAmount);

        if (!zenMode) {
            if (paletteDock.mouseScrolled(mouseX, mouseY, verticalAmount, this.field_22789, this.field_22790, STATUS_BAR_H)) {
                return true;
            }
        }
        
        // Only the sign is used, so one event is one step whatever its size. A zero amount is
        // still consumed.
        int dir = verticalAmount > 0 ? 1 : (verticalAmount < 0 ? -1 : 0);
        if (dir == 0) return true;

        if (method_25441()) {
            // The toast shows the diameter on both sides of the ×, for example 5×5, and the tick
            // rises with the radius.
            if (toolManager.adjustActiveRadius(dir)) {
                int d = toolManager.getActiveRadiusDiameter();
                StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.1f, 0.22f);
                microToast.show("● " + class_1074.method_4662("architect.context.radius_toast", d + "×" + d), 0xFF06B6D4);
            }
            return true;
        }

        if (method_25443()) {
            adjustYSlicer(dir);
            return true;
        }

        // With a primitive not yet in its height stage, the wheel flips the ridge axis. Otherwise
        // it adjusts height while a first point is set, or else rotates the active block's
        // orientation.
        if (method_25442()) {
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE && toolManager.getBoxStage() != ToolManager.BoxStage.EXTRUDE_HEIGHT) {
                toolManager.togglePrimitiveRidgeAxis();
                String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                StudioSoundEngine.playTick(1.28f, 0.22f);
                microToast.show("↻ " + class_1074.method_4662("architect.primitive.ridge_toast", axisStr), 0xFF06B6D4);
            } else if (toolManager.hasFirstPoint()) {
                toolManager.adjustHeight(dir);
                StudioSoundEngine.playTick(1.1f + Math.min(0.4f, Math.abs(toolManager.getBoxHeightOffset()) * 0.02f), 0.2f);
                microToast.show("↕ Y: " + (toolManager.getBoxHeightOffset() >= 0 ? "+" : "") + toolManager.getBoxHeightOffset(), 0xFF06B6D4);
            } else {
                BlockOrientationManager orient = BlockOrientationManager.getInstance();
                orient.rotateStep(dir, paletteDock.getActiveBlockState(), true);
                StudioSoundEngine.playTick(dir > 0 ? 1.38f : 1.18f, 0.22f);
                microToast.show("↻ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            }
            return true;
        }

        // Zoom camera stepping smoothly
        this.cameraLerping = false;
        // Each notch multiplies or divides zoom by 1.12 within 0.35 to 3.5. From 1.0, eleven
        // notches up give about 3.48, and the twelfth stops at 3.5. A zero amount has already
        // returned, so the else branch only handles negative scrolls.
        if (verticalAmount > 0) {
            dioramaZoom = Math.min(3.5f, dioramaZoom * 1.12f);
        } else {
            dioramaZoom = Math.max(0.35f, dioramaZoom / 1.12f);
        }
        return true;
    }

    /**
     * Keyboard dispatcher with Ctrl+Z modifiers and elevation stepping hotkeys.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys are tried in a fixed order: modal, drawer search, TAB, H, undo/redo combos, SELECT
        // shortcuts, slots, height, slicer, mask, grid elevation, R, T, C, then the tool-switch
        // keys. An earlier match wins, so the same key can mean different things depending on
        // state.
        if (activeModal != null) {
            return activeModal.keyPressed(keyCode, scanCode, modifiers);
        }

        // Handle inputs inside Multi-Palette text search filters
        if (paletteDock.isDrawerOpen()) {
            // Letters the drawer does not handle are swallowed, so typing a search cannot switch
            // tools. H is swallowed too, so Zen Mode cannot be toggled while the drawer is open.
            if (paletteDock.keyPressed(keyCode)) return true;
            if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) return true;
        }

        // TAB toggles the palette drawer
        if (keyCode == GLFW.GLFW_KEY_TAB && !zenMode) {
            // TAB is ignored in Zen Mode, where the dock is hidden.
            paletteDock.toggleDrawer();
            return true;
        }

        // H toggles Zen Mode
        if (keyCode == GLFW.GLFW_KEY_H && !method_25441()) {
            // Checked without method_25441 so that a modified H stays free for other handling.
            this.toggleZenMode();
            return true;
        }

        // Undo and redo are checked before the SELECT shortcuts, so these combinations work with
        // any tool.
        if (method_25441()) {
            if (keyCode == GLFW.GLFW_KEY_Z) {
                if (method_25442()) performRedo();
                else performUndo();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) {
                performRedo();
                return true;
            }
        }

        // --- Selection Tool Keyboard Shortcuts: Ctrl+D, Ctrl+A, Enter, arrow/page translation, R, Delete, Escape ---
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            // These come before the general hotkeys, so under SELECT the Page keys move the
            // selection instead of the grid, R rotates it instead of the block, and Escape cancels
            // a selection before anything else sees it.
            if (method_25441()) {
                if (keyCode == GLFW.GLFW_KEY_D) {
                    selectionManager.duplicate(volume, historyManager);
                    StudioSoundEngine.playTick(1.30f, 0.25f);
                    return true;
                }
                if (keyCode == GLFW.GLFW_KEY_A) {
                    selectionManager.selectAll(volume, historyManager);
                    StudioSoundEngine.playTick(1.25f, 0.22f);
                    return true;
                }
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                selectionManager.commit(volume, historyManager);
                return true;
            }
            // The arrows move along X and Z, and the Page keys move along Y, one cell at a time.
            if (keyCode == GLFW.GLFW_KEY_LEFT) {
                selectionManager.translate(-1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                selectionManager.translate(1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                selectionManager.translate(0, 0, -1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                selectionManager.translate(0, 0, 1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                selectionManager.translate(0, 1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                selectionManager.translate(0, -1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_R) {
                selectionManager.rotateY(true, volume);
                StudioSoundEngine.playTick(1.25f, 0.22f);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                selectionManager.deleteSelected(volume, historyManager);
                return true;
            }
            // Without a selection, Escape falls through to the switch below.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectionManager.hasSelection()) {
                selectionManager.cancel(volume);
                StudioSoundEngine.playTick(0.85f, 0.22f);
                return true;
            }
        }

        // Number keys 1-5 change the palette slot
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_5) {
            // Keys 1 to 5 map to slots 0 to 4.
            int slotIdx = keyCode - GLFW.GLFW_KEY_1;
            paletteDock.selectSlot(slotIdx);
            StudioSoundEngine.playTick(1.2f, 0.20f);
            return true;
        }

        // E/Q raise or lower the box height while a first point is set
        if (toolManager.hasFirstPoint()) {
            // While a first point is set, E changes height rather than switching to EXTRUDE.
            if (keyCode == GLFW.GLFW_KEY_E) {
                toolManager.adjustHeight(1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Q) {
                toolManager.adjustHeight(-1);
                return true;
            }
        }

        // Brackets step the Y slicer, backslash toggles it
        if (keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) {
            adjustYSlicer(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            adjustYSlicer(1);
            return true;
        }
        // Backslash flips between all layers and the current grid elevation; it does not step.
        if (keyCode == GLFW.GLFW_KEY_BACKSLASH) {
            activeLayerY = (activeLayerY < 0) ? gridElevationY : -1;
            updateModeButtons();
            microToast.show("🔪 " + class_1074.method_4662("architect.slicer.toast", (activeLayerY < 0 ? class_1074.method_4662("architect.slicer.all") : "Y <= " + activeLayerY)), 0xFF06B6D4);
            return true;
        }

        // M hotkey toggles Mask "Change Existing" Only
        if (keyCode == GLFW.GLFW_KEY_M) {
            // The tick and toast colour differ between on and off, so the new state is clear
            // without looking at the status bar badge.
            toolManager.toggleMaskExistingOnly();
            StudioSoundEngine.playTick(toolManager.isMaskExistingOnly() ? 1.35f : 0.95f, 0.22f);
            microToast.show("🎭 " + class_1074.method_4662(toolManager.isMaskExistingOnly() ? "architect.context.mask_on" : "architect.context.mask_off"), toolManager.isMaskExistingOnly() ? 0xFF22C55E : 0xFF848E9F);
            return true;
        }

        // Page Up/Down step the grid elevation
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            // Reached only when SELECT did not already use the key, with the same clamping as the
            // Y button.
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
            return true;
        }

        // R: Ridge Axis toggles OR block orientation rotates facing directions
        if (keyCode == GLFW.GLFW_KEY_R) {
            // R flips the ridge axis for primitives and otherwise rotates the active block state
            // one step. The false argument differs from the wheel path, which passes true.
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                toolManager.togglePrimitiveRidgeAxis();
                String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                StudioSoundEngine.playTick(1.28f, 0.22f);
                microToast.show("↻ " + class_1074.method_4662("architect.primitive.ridge_toast", axisStr), 0xFF06B6D4);
            } else {
                BlockOrientationManager orient = BlockOrientationManager.getInstance();
                orient.rotateStep(1, paletteDock.getActiveBlockState(), false);
                StudioSoundEngine.playTick(1.35f, 0.22f);
                microToast.show("↻ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            }
            return true;
        }

        // T: Pure Stairs vs Smooth Stairs toggle OR vertical Half toggle
        if (keyCode == GLFW.GLFW_KEY_T) {
            // T switches between smooth and plain stairs for primitives, and otherwise toggles the
            // half setting of the active block.
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                toolManager.togglePrimitiveSmoothStairs();
                boolean smooth = toolManager.isPrimitiveSmoothStairs();
                StudioSoundEngine.playTick(smooth ? 1.32f : 1.05f, 0.22f);
                microToast.show(smooth ? "📐 " + class_1074.method_4662("architect.primitive.mode.smooth") : "🧱 " + class_1074.method_4662("architect.primitive.mode.pure"), 0xFF06B6D4);
            } else {
                BlockOrientationManager orient = BlockOrientationManager.getInstance();
                orient.toggleHalf(paletteDock.getActiveBlockState());
                StudioSoundEngine.playTick(1.15f, 0.22f);
                microToast.show("↕ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            }
            return true;
        }

        // C hotkey cycles the Brush Color Mode
        if (keyCode == GLFW.GLFW_KEY_C) {
            // Cycling works with any active tool, since the key is not gated on BRUSH.
            toolManager.cycleBrushColorMode();
            StudioSoundEngine.playTick(1.25f, 0.22f);
            microToast.show(toolManager.getBrushColorMode().getLabel(), 0xFF06B6D4);
            return true;
        }

        // Switching away from Select by hotkey commits the current selection first
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            // The listed keys are exactly those that leave SELECT in the switch below, so the
            // selection is committed and the flyout closed before the tool changes. V is left out
            // because it keeps SELECT.
            if (keyCode == GLFW.GLFW_KEY_P || keyCode == GLFW.GLFW_KEY_B || keyCode == GLFW.GLFW_KEY_F || keyCode == GLFW.GLFW_KEY_G || keyCode == GLFW.GLFW_KEY_L || keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_X) {
                selectionManager.commit(volume, historyManager);
                flyoutMenu.close();
            }
        }

        switch (keyCode) {
            case GLFW.GLFW_KEY_P: toolManager.setActiveTool(VoxelTool.PENCIL); updateToolActiveStates(); return true;
            case GLFW.GLFW_KEY_L: toolManager.setActiveTool(VoxelTool.LINE); updateToolActiveStates(); return true;
            case GLFW.GLFW_KEY_F: toolManager.setActiveTool(VoxelTool.BOX_FILL); updateToolActiveStates(); return true;
            case GLFW.GLFW_KEY_V: toolManager.setActiveTool(VoxelTool.SELECT); updateToolActiveStates(); return true;
            // B and S cycle the brush scope or spray mode when their tool is already active;
            // otherwise they switch to it. G does the same for primitive types.
            case GLFW.GLFW_KEY_B:
                if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    toolManager.cycleBrushScope();
                    microToast.show(toolManager.getBrushScope().getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.BRUSH);
                    updateToolActiveStates();
                }
                return true;
            case GLFW.GLFW_KEY_G:
                if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                    toolManager.cyclePrimitiveType();
                    updateToolActiveStates();
                    PrimitiveGenerator.PrimitiveType next = toolManager.getPrimitiveType();
                    StudioSoundEngine.playTick(1.25f, 0.22f);
                    microToast.show(next.icon + " " + next.getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.PRIMITIVE);
                    updateToolActiveStates();
                    PrimitiveGenerator.PrimitiveType cur = toolManager.getPrimitiveType();
                    microToast.show(cur.icon + " " + cur.getLabel(), 0xFF06B6D4);
                }
                return true;
            case GLFW.GLFW_KEY_X: toolManager.setActiveTool(VoxelTool.ERASER); updateToolActiveStates(); return true;
            case GLFW.GLFW_KEY_O:
                blockWireframe = !blockWireframe;
                updateModeButtons();
                microToast.show(class_1074.method_4662(blockWireframe ? "architect.toast.wire_on" : "architect.toast.wire_off"), 0xFF06B6D4);
                return true;
            case GLFW.GLFW_KEY_S:
                if (toolManager.getActiveTool() == VoxelTool.SPRAY) {
                    toolManager.cycleSprayMode();
                    microToast.show(toolManager.getSprayMode().icon + " " + toolManager.getSprayMode().getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.SPRAY);
                    updateToolActiveStates();
                }
                return true;
            case GLFW.GLFW_KEY_E:
                toolManager.setActiveTool(VoxelTool.EXTRUDE);
                updateToolActiveStates();
                return true;
            // Escape closes the flyout first, then cancels a multi-point operation, then leaves
            // Zen Mode, and only then falls through to the superclass.
            case GLFW.GLFW_KEY_ESCAPE:
                if (flyoutMenu.isOpen()) {
                    flyoutMenu.close();
                    return true;
                }
                if (toolManager.hasFirstPoint()) {
                    toolManager.cancelMultiPoint();
                    StudioSoundEngine.playTick(0.85f, 0.22f);
                    return true;
                }
                if (zenMode) {
                    this.toggleZenMode();
                    return true;
                }
                break;
            default:
                break;
        }
        // Unhandled keys, including Escape with nothing to cancel, go to the superclass handler.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        
        // Poll world time to auto-save every 1200 ticks
        if (field_22787 != null && field_22787.field_1687 != null) {
            // The field_22787 and field_1687 null checks make the save skip a tick when either is
            // absent. lastAutoSaveTick starts at 0, so the first save happens once the polled
            // value passes 1200.
            long time = field_22787.field_1687.method_8510();
            if (time - lastAutoSaveTick > 1200L) {
                // The timestamp is updated even when the volume is empty, so an empty canvas just
                // restarts the interval without saving.
                lastAutoSaveTick = time;
                if (volume != null && volume.getVoxelCount() > 0) {
                    ArchitectProjectManager.autoSave(volume);
                }
            }
        }
    }

    @Override
    public void method_25432() {
        // Saves once more on this call, so edits made since the last interval save are kept, but
        // only when the volume holds voxels.
        super.method_25432();
        // Trigger immediate save on exit to protect artist progress
        if (volume != null && volume.getVoxelCount() > 0) {
            ArchitectProjectManager.autoSave(volume);
        }
    }

    /** Character input for text fields within popups and the palette drawer */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Characters reach the modal first, then the drawer's search; anything neither uses goes
        // to the superclass.
        if (activeModal != null) return activeModal.charTyped(codePoint, modifiers);
        if (paletteDock.isDrawerOpen()) {
            if (paletteDock.charTyped(codePoint)) return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /** The game keeps running while the studio is open */
    public boolean method_25421() {
        return false;
    }
}
