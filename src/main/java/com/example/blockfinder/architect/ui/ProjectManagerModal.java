/*
 * Runs the project list dialog over the shared canvas. The constructor reads the project list,
 * init lays out the card and rebuilds the name field, and render draws the header, the name row,
 * the scrolling list and the status line. The input methods save, load, delete or close. Save and
 * delete go through ArchitectProjectManager and then refresh the list, while load fills the given
 * volume in place. While a delete confirmation is open, it is drawn on top and every input goes to
 * it first.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Popup listing the saved studio projects. The canvas can be saved under a typed name, and a
 * listed project can be loaded into the studio's canvas or deleted after a confirmation.
 */
public class ProjectManagerModal implements ArchitectModal {
    private final VoxelVolume volume;
    private final Runnable onProjectLoaded;
    private final Runnable onClose;

    private final int dialogWidth = 300;
    private final int dialogHeight = 230;
    private int dialogX = 0;
    private int dialogY = 0;
    /**
     * Kept from the last init so askDelete can lay out its confirmation at once, outside any init
     * call.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private class_327 font;

    private static final int ITEM_H = 24;

    private class_342 nameBox;
    /**
     * A snapshot from ArchitectProjectManager, read again only after a save or a delete.
     */
    private List<ArchitectProjectManager.ProjectInfo> projects;
    /**
     * Pixels scrolled from the list top, between 0 and maxScroll. Each wheel notch moves it by one
     * row.
     */
    private int scrollOffset = 0;
    /** The delete confirmation while it is open; it then takes all input. */
    private ArchitectModal confirmation = null;

    /**
     * An empty message hides the status line. Save, load and delete set it.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;

    public ProjectManagerModal(VoxelVolume volume, Runnable onProjectLoaded, Runnable onClose) {
        this.volume = volume;
        this.onProjectLoaded = onProjectLoaded;
        this.onClose = onClose;
        this.projects = ArchitectProjectManager.listProjects();
    }

    /** Centres the card; the name box is rebuilt at the new place with the text already typed. */
    @Override
    public void init(int screenWidth, int screenHeight, class_327 font) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.font = font;
        this.dialogX = (screenWidth - dialogWidth) / 2;
        this.dialogY = (screenHeight - dialogHeight) / 2;

        // Empty on the first init. On later calls the old box's text carries over.
        String prevName = nameBox != null ? nameBox.method_1882() : "";
        this.nameBox = new class_342(font, dialogX + 54, dialogY + 30, 170, 16, class_2561.method_43471("architect.projects.name_label"));
        this.nameBox.method_1880(32);
        this.nameBox.method_1852(prevName);
        this.nameBox.method_25365(true);

        // An open confirmation is re-centred along with the card.
        if (confirmation != null) confirmation.init(screenWidth, screenHeight, font);
    }

    // The list box spans dialogY + 54 to dialogY + 208, above the status line.
    private int listX() { return dialogX + 14; }
    private int listY() { return dialogY + 54; }
    private int listW() { return dialogWidth - 28; }
    private int listH() { return dialogHeight - 76; }

    // Row buttons, right-aligned in each row: Load then Delete.
    private int loadBtnX() { return listX() + listW() - 84; }
    /**
     * With listW at 272, Load covers listX + 188 to 236 and Delete covers listX + 240 to 264. The
     * right edge stays free for the scrollbar at listX + 268.
     */
    private int deleteBtnX() { return listX() + listW() - 32; }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, int screenWidth, int screenHeight, class_327 font) {
        // While the confirmation is up, nothing on this card shows hover.
        int mx = confirmation == null ? mouseX : -9999;
        // The confirmation still receives the real pointer when it is drawn at the end.
        int my = confirmation == null ? mouseY : -9999;

        // Darken background
        context.method_25294(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Card Background
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        context.method_49601(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Header
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        context.method_25294(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);
        context.method_51433(font, "📁 " + class_1074.method_4662("architect.projects.title"), dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        context.method_51433(font, "✕", dialogX + dialogWidth - 18, dialogY + 5, isOverClose(mx, my) ? 0xFFFF7700 : 0xFF848E9F, false);

        // Name row: label, text box, save button
        context.method_51433(font, class_1074.method_4662("architect.projects.name_label"), dialogX + 14, dialogY + 34, 0xFFE2E8F0, false);
        nameBox.method_25394(context, mx, my, 0f);
        renderButton(context, dialogX + 230, dialogY + 30, 56, 16, "💾 " + class_1074.method_4662("architect.projects.save_btn"), mx, my, font, 0xFF00A86B);

        renderList(context, mx, my, font);

        // Status line at the foot of the modal
        if (!statusMessage.isEmpty()) {
            // Placed 13 px above the card's foot and scaled to 0.75, like the button labels.
            context.method_51448().method_22903();
            context.method_51448().method_46416(dialogX + 14, dialogY + dialogHeight - 13, 0.0f);
            context.method_51448().method_22905(0.75f, 0.75f, 1.0f);
            context.method_51433(font, statusMessage, 0, 0, statusColor, false);
            context.method_51448().method_22909();
        }

        // Drawn last so the confirmation covers the card.
        if (confirmation != null) {
            confirmation.render(context, mouseX, mouseY, screenWidth, screenHeight, font);
        }
    }

    private void renderList(class_332 context, int mouseX, int mouseY, class_327 font) {
        int listX = listX(), listY = listY(), listW = listW(), listH = listH();
        context.method_25294(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        context.method_49601(listX, listY, listW, listH, 0xFF2F3440);

        if (projects.isEmpty()) {
            context.method_25300(font, class_1074.method_4662("architect.projects.empty"), listX + listW / 2, listY + 36, 0xFF848E9F);
            return;
        }

        context.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        // Rows only react to the mouse inside the list box, the same test mouseClicked makes.
        boolean mouseInList = mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH;
        int rowMouseX = mouseInList ? mouseX : -9999;
        int rowMouseY = mouseInList ? mouseY : -9999;
        // Rows are laid end to end from 2 px below the box top, shifted up by scrollOffset.
        int curY = listY + 2 - scrollOffset;
        for (ArchitectProjectManager.ProjectInfo p : projects) {
            // Rows wholly above or below the box are skipped; rows that are partly visible are
            // still drawn.
            if (curY + ITEM_H >= listY && curY <= listY + listH) {
                context.method_25294(listX + 2, curY, listX + listW - 4, curY + ITEM_H - 2, 0xFF1A1F29);
                // The width limit passed here, 176 px, is the space left of the Load button.
                context.method_51433(font, font.method_27523(p.name(), loadBtnX() - listX - 12), listX + 6, curY + 3, 0xFF93C5FD, false);

                context.method_51448().method_22903();
                context.method_51448().method_46416(listX + 6, curY + 13, 0.0f);
                context.method_51448().method_22905(0.72f, 0.72f, 1.0f);
                String info = class_1074.method_4662("architect.projects.info", p.sizeX(), p.sizeY(), p.sizeZ(), p.blockCount());
                context.method_51433(font, info, 0, 0, 0xFF848E9F, false);
                context.method_51448().method_22909();

                renderButton(context, loadBtnX(), curY + 3, 48, 16, class_1074.method_4662("architect.projects.load_btn"), rowMouseX, rowMouseY, font, 0xFF0077B6);
                renderButton(context, deleteBtnX(), curY + 3, 24, 16, "🗑", rowMouseX, rowMouseY, font, 0xFF5A2028);
            }
            curY += ITEM_H;
        }
        context.method_44380();

        // Scrollbar
        int totalContentH = projects.size() * ITEM_H;
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            // The thumb is the visible share of the track, at least 16 px. With 10 projects the
            // content is 240 px and the thumb is 154 / 240 * 154 = 98 px. maxScroll is then 86,
            // and at full scroll the thumb top sits 56 px down.
            int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
            // maxScroll is positive whenever this branch runs, since the content is taller than
            // the box.
            int sbY = listY + (int) ((float) scrollOffset / maxScroll() * (listH - sbH));
            context.method_25294(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
            context.method_25294(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }
    }

    private boolean isOverClose(double mouseX, double mouseY) {
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        return mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
    }

    private int maxScroll() {
        return Math.max(0, projects.size() * ITEM_H - listH());
    }

    private void renderButton(class_332 context, int x, int y, int w, int h, String text, int mouseX, int mouseY, class_327 font, int color) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        context.method_25294(x, y, x + w, y + h, hover ? lightenColor(color) : color);
        context.method_49601(x, y, w, h, hover ? 0xFF00E5FF : 0xFF2F3440);

        context.method_51448().method_22903();
        float textW = font.method_1727(text) * 0.75f;
        // The label width is measured at the 0.75 scale it is drawn at, so the text centres in the
        // button.
        context.method_51448().method_46416(x + (w - textW) / 2f, y + (h - 7) / 2f, 0.0f);
        context.method_51448().method_22905(0.75f, 0.75f, 1.0f);
        context.method_51433(font, text, 0, 0, 0xFFFFFFFF, false);
        context.method_51448().method_22909();
    }

    /** Adds 30 to each colour channel, capped at 255, and keeps alpha. */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(255, (col & 0xFF) + 30);
        // For example, 0xFF0077B6 becomes 0xFF1E95D4.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void refreshList() {
        projects = ArchitectProjectManager.listProjects();
        // Clamps the offset after the list shrinks, so a deletion never leaves the view scrolled
        // past the last row.
        scrollOffset = Math.min(scrollOffset, maxScroll());
    }

    private void setStatus(String message, int color) {
        statusMessage = message;
        statusColor = color;
    }

    private void saveCurrent() {
        // Surrounding spaces are dropped, so a name of only spaces counts as empty and is
        // rejected.
        String name = nameBox.method_1882().trim();
        if (name.isEmpty()) {
            setStatus(class_1074.method_4662("architect.projects.name_required"), 0xFFFF4444);
            return;
        }
        if (ArchitectProjectManager.saveProject(name, volume)) {
            setStatus("✔ " + class_1074.method_4662("architect.projects.saved", name), 0xFF52DE97);
            // The typed name stays in the box after a save.
            refreshList();
        } else {
            setStatus("✕ " + class_1074.method_4662("architect.projects.save_fail", name), 0xFFFF4444);
        }
    }

    /** A loaded project replaces the canvas; the studio's callback runs before the modal closes. */
    private void load(String name) {
        // On failure the card stays open and shows the error in the status line.
        if (!ArchitectProjectManager.loadProject(name, volume)) {
            setStatus("✕ " + class_1074.method_4662("architect.projects.load_fail", name), 0xFFFF4444);
            return;
        }
        class_310 mc = class_310.method_1551();
        // The message is sent only when field_1724 is set.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(class_1074.method_4662("architect.projects.loaded", name)), true);
        }
        onProjectLoaded.run();
        onClose.run();
    }

    private void askDelete(String name) {
        confirmation = new ConfirmationModal(
                class_1074.method_4662("architect.projects.confirm_delete_title"),
                class_1074.method_4662("architect.projects.confirm_delete_msg", name),
                class_1074.method_4662("architect.projects.confirm_delete_btn"),
                class_1074.method_4662("architect.gui.cancel_btn"),
                true,
                () -> {
                    // Cleared first so the card takes input again however the delete ends. The
                    // list is refreshed in both cases.
                    confirmation = null;
                    if (ArchitectProjectManager.deleteProject(name)) {
                        setStatus(class_1074.method_4662("architect.projects.deleted", name), 0xFFFFB703);
                    } else {
                        setStatus("✕ " + class_1074.method_4662("architect.projects.delete_fail", name), 0xFFFF4444);
                    }
                    refreshList();
                },
                () -> confirmation = null);
        // Cancel only drops the confirmation and leaves this card open. The new card is laid out
        // at once with the size stored by the last init.
        confirmation.init(screenWidth, screenHeight, font);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the confirmation is open, this card ignores the click entirely.
        if (confirmation != null) return confirmation.mouseClicked(mouseX, mouseY, button);

        if (isOverClose(mouseX, mouseY)) {
            onClose.run();
            return true;
        }

        // A click anywhere else takes focus from the name box, so Enter and typing stop reaching
        // it.
        boolean clicked = nameBox.method_25402(mouseX, mouseY, button);
        nameBox.method_25365(clicked);
        if (clicked) return true;

        // Same bounds as the save button drawn at dialogX + 230, dialogY + 30, 56 by 16.
        if (mouseX >= dialogX + 230 && mouseX < dialogX + 286 && mouseY >= dialogY + 30 && mouseY < dialogY + 46) {
            saveCurrent();
            return true;
        }

        int listX = listX(), listY = listY();
        // Only clicks inside the list box are matched to rows, which keeps rows scrolled out of
        // view from being hit. The loop itself tests every row.
        if (mouseX >= listX && mouseX < listX + listW() && mouseY >= listY && mouseY < listY + listH()) {
            int curY = listY + 2 - scrollOffset;
            for (ArchitectProjectManager.ProjectInfo p : projects) {
                // Matches the 16 px band at curY + 3 where the row buttons are drawn.
                if (mouseY >= curY + 3 && mouseY < curY + 19) {
                    if (mouseX >= loadBtnX() && mouseX < loadBtnX() + 48) {
                        load(p.name());
                        return true;
                    }
                    if (mouseX >= deleteBtnX() && mouseX < deleteBtnX() + 24) {
                        askDelete(p.name());
                        return true;
                    }
                }
                curY += ITEM_H;
            }
            // Clicks in the list that miss both buttons are consumed.
            return true;
        }

        // Clicks on the card are consumed; a click outside closes the modal.
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }
        onClose.run();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (confirmation != null) return confirmation.mouseScrolled(mouseX, mouseY, delta);
        // Moves one row per notch, clamped to 0 and maxScroll. The pointer position is not
        // checked, so scrolling works anywhere on the screen.
        if (delta > 0) {
            scrollOffset = Math.max(0, scrollOffset - ITEM_H);
        } else if (delta < 0) {
            scrollOffset = Math.min(maxScroll(), scrollOffset + ITEM_H);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (confirmation != null) return confirmation.keyPressed(keyCode, scanCode, modifiers);
        if (keyCode == 256) { // ESC
            onClose.run();
            return true;
        }
        // Enter saves only while the name box has focus; other keys go to the box.
        if (nameBox.method_25370()) {
            if (keyCode == 257 || keyCode == 335) { // Enter, keypad Enter
                saveCurrent();
                return true;
            }
            if (nameBox.method_25404(keyCode, scanCode, modifiers)) return true;
        }
        // Keys the card does not use return false, unlike the other modals, so the studio sees
        // them as unhandled.
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (confirmation != null) return confirmation.charTyped(codePoint, modifiers);
        // Characters reach the name box only while it has focus.
        if (nameBox.method_25370()) {
            return nameBox.method_25400(codePoint, modifiers);
        }
        return false;
    }
}
