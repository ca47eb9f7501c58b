/*
 * Shows the saved palettes from PaletteManager as a list of up to six rows that scrolls, and hands
 * the clicked one to the slot's callback. The list is read from PaletteManager each time it is
 * drawn or clicked. rowAt is the one hit test that render and mouseClicked share, so hover and
 * click always agree.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.simulator.DioramaRenderer;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2248;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Lists the saved palettes for one dock slot. Clicking a row hands its name and blocks to the
 * callback, makes it the active palette and closes the card; Esc or ✕ closes it without a
 * change.
 */
public class PalettePickerModal implements ArchitectModal {
    /** Receives the picked palette for the slot the picker was opened for. */
    @FunctionalInterface
    public interface Callback {
        void onPick(int slot, String name, List<class_2248> blocks);
    }

    private static final int ROW_H = 22;
    private static final int VISIBLE_ROWS = 6;
    private static final int DIALOG_WIDTH = 280;

    private final int slot;
    private final Callback callback;
    private final Runnable onClose;

    private int dialogHeight;
    private int dialogX;
    private int dialogY;
    /**
     * List index of the palette in the top visible row; never negative.
     */
    private int scrollRow = 0;

    public PalettePickerModal(int slot, Callback callback, Runnable onClose) {
        this.slot = slot;
        this.callback = callback;
        this.onClose = onClose;
    }

    @Override
    public void init(int screenWidth, int screenHeight, class_327 font) {
        // There is at least one row, so an empty list still has room for its message. For 3
        // palettes the card is 30 + 3 * 22 + 6 = 102 px tall, and from 6 palettes on it stays at
        // 168.
        int rows = Math.max(1, Math.min(VISIBLE_ROWS, PaletteManager.getPalettes().size()));
        dialogHeight = 30 + rows * ROW_H + 6;
        dialogX = (screenWidth - DIALOG_WIDTH) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, int screenWidth, int screenHeight, class_327 font) {
        context.method_25294(0, 0, screenWidth, screenHeight, 0xD0000000);
        context.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + dialogHeight, 0xF01E2129);
        context.method_49601(dialogX, dialogY, DIALOG_WIDTH, dialogHeight, 0xFF06B6D4);
        context.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + 22, 0xF5181A20);
        // slot is zero-based, so the title shows slot + 1.
        context.method_51433(font, class_1074.method_4662("gui.blockfinder.picker_title", slot + 1), dialogX + 10, dialogY + 7, 0xFF93C5FD, false);
        boolean hoverClose = isOverClose(mouseX, mouseY);
        context.method_51433(font, "✕", dialogX + DIALOG_WIDTH - 18, dialogY + 5, hoverClose ? 0xFFFF7700 : 0xFF848E9F, false);

        List<PaletteManager.Palette> palettes = PaletteManager.getPalettes();
        if (palettes.isEmpty()) {
            context.method_51433(font, class_1074.method_4662("gui.blockfinder.picker_empty"), dialogX + 10, dialogY + 34, 0xFF848E9F, false);
            return;
        }
        // Stops at six rows or at the end of the list, whichever comes first.
        for (int r = 0; r < VISIBLE_ROWS && scrollRow + r < palettes.size(); r++) {
            PaletteManager.Palette p = palettes.get(scrollRow + r);
            int rowY = rowTop(r);
            boolean hovered = rowAt(mouseX, mouseY) == scrollRow + r;
            context.method_25294(dialogX + 6, rowY, dialogX + DIALOG_WIDTH - 6, rowY + ROW_H - 2, hovered ? 0xFF2A3140 : 0xCC12151C);
            String label = font.method_27523(p.name(), 90) + " (" + p.blocks().size() + ")";
            context.method_51433(font, label, dialogX + 10, rowY + 6, hovered ? 0xFFFFFFFF : 0xFFE2E8F0, false);
            // Up to eight icons of the palette, right of the name.
            for (int i = 0; i < Math.min(8, p.blocks().size()); i++) {
                // Icons step 18 px to the right from dialogX + 128, so the eighth starts at
                // dialogX + 254.
                context.method_51445(DioramaRenderer.stackOf(p.blocks().get(i)), dialogX + 128 + i * 18, rowY + 2);
            }
        }
    }

    private int rowTop(int visibleRow) {
        // Rows start 28 px below the card top, 6 px under the 22 px header.
        return dialogY + 28 + visibleRow * ROW_H;
    }

    /** Index into the palette list of the row under the pointer, or -1. */
    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < dialogX + 6 || mouseX >= dialogX + DIALOG_WIDTH - 6 || mouseY < rowTop(0)) return -1;
        // Each row owns a full 22 px band, including the 2 px gap under its drawn box. A pointer
        // 50 px below the first row top gives r = 2, the third visible row, which is index
        // scrollRow + 2.
        int r = (int) ((mouseY - rowTop(0)) / ROW_H);
        int index = scrollRow + r;
        // Bands past the sixth row or past the last palette give -1.
        return r < VISIBLE_ROWS && index < PaletteManager.getPalettes().size() ? index : -1;
    }

    private boolean isOverClose(double mouseX, double mouseY) {
        int closeX = dialogX + DIALOG_WIDTH - 18;
        int closeY = dialogY + 5;
        return mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isOverClose(mouseX, mouseY)) {
            onClose.run();
            return true;
        }
        int index = rowAt(mouseX, mouseY);
        if (index >= 0) {
            PaletteManager.Palette p = PaletteManager.getPalettes().get(index);
            // The palette becomes active before the callback runs, and the card closes only after
            // the callback returns.
            PaletteManager.setActivePalette(p.name());
            callback.onPick(slot, p.name(), p.blocks());
            onClose.run();
        }
        // Clicks that hit neither the cross nor a row, including those outside the card, are
        // consumed without closing it.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        int maxScroll = Math.max(0, PaletteManager.getPalettes().size() - VISIBLE_ROWS);
        // A positive amount scrolls up one row. With 9 palettes maxScroll is 3, so scrollRow stays
        // within 0 to 3.
        if (amount > 0) scrollRow = Math.max(0, scrollRow - 1);
        else if (amount < 0) scrollRow = Math.min(maxScroll, scrollRow + 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Esc closes the card; every other key is consumed without effect.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) onClose.run();
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return true;
    }
}
