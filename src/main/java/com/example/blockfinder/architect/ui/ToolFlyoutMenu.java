/*
 * A popup list of a tool's options. open measures the menu from the title and option labels, keeps
 * it on screen and stores its rectangle, and every later hit test, click and draw reads that
 * stored rectangle. mouseClicked and render both map a point to an option row through rowAt, so
 * the highlighted row is always the row a click would run. open copies the options list, so later
 * changes to the caller's list do not reach an open menu. close only clears the open flag and
 * keeps the last options.
 */
package com.example.blockfinder.architect.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The option menu of a tool (selection mode, brush scope, spray mode, primitive, colour mode).
 * It opens with its top-left corner at an anchor, lists the options under a title row with the
 * current one marked, runs an option's action when it is clicked, and closes on a click outside.
 */
public class ToolFlyoutMenu {
    /**
     * Text is drawn at this fraction of the font size. Font widths are unscaled, so they are
     * multiplied by it when the menu is sized.
     */
    private static final float TEXT_SCALE = 0.76f;
    private static final int PAD = 4;
    private static final int TITLE_H = 13;
    private static final int ROW_H = 13;
    private static final int ICON_W = 12;

    /** One row of the menu. The id is an opaque key of the option. */
    public static class FlyoutOption {
        public final String id;
        public final String icon;
        public final String label;
        public final boolean selected;
        public final Runnable action;

        public FlyoutOption(String id, String icon, String label, boolean selected, Runnable action) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.selected = selected;
            this.action = action;
        }
    }

    private boolean open = false;
    private String title = "";
    private List<FlyoutOption> options = new ArrayList<>();
    /**
     * The menu rectangle in screen pixels, set by open and read by isHovered, rowAt and render.
     */
    private int menuX, menuY, menuW, menuH;

    /**
     * Opens the menu at the anchor. The size is measured here, not in render, so a click or hover
     * test that comes before the first frame already sees the menu where it will be drawn. A menu
     * that would leave the screen is pushed back inside.
     */
    public void open(int anchorX, int anchorY, String title, List<FlyoutOption> options) {
        this.title = title == null ? "" : title;
        this.options = new ArrayList<>(options);
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        float widest = font.method_1727(this.title);
        for (FlyoutOption o : this.options) {
            // The icon column is divided by TEXT_SCALE so that it comes back to exactly ICON_W
            // pixels once the whole widest value is multiplied by TEXT_SCALE below.
            widest = Math.max(widest, ICON_W / TEXT_SCALE + font.method_1727(o.label));
        }
        // Example: an unscaled widest of 100 gives ceil(76) + 8 + 4 = 88 pixels, which is padding
        // on both sides plus a 4-pixel extra.
        menuW = (int) Math.ceil(widest * TEXT_SCALE) + PAD * 2 + 4;
        // Title row, one row per option and bottom padding; three options give 13 + 39 + 4 = 56.
        menuH = TITLE_H + this.options.size() * ROW_H + PAD;
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // Keeps 2 pixels from the right and bottom edges. The max is applied last, so a menu
        // larger than the screen sticks to the left or top edge instead of going past it.
        menuX = Math.max(2, Math.min(anchorX, screenW - menuW - 2));
        menuY = Math.max(2, Math.min(anchorY, screenH - menuH - 2));
        this.open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return open && mouseX >= menuX && mouseX < menuX + menuW && mouseY >= menuY && mouseY < menuY + menuH;
    }

    /** Index of the option row under the point, or -1. */
    private int rowAt(double mouseX, double mouseY) {
        if (!isHovered(mouseX, mouseY)) return -1;
        // Rows are counted from the bottom of the title row. A point in the title gives a negative
        // row and one in the bottom padding gives a row past the last option, and the test below
        // rejects both.
        int row = (int) Math.floor((mouseY - menuY - TITLE_H) / ROW_H);
        return (mouseY >= menuY + TITLE_H && row < options.size()) ? row : -1;
    }

    /**
     * A click on an option runs its action; a click elsewhere on the menu does nothing. A click
     * outside closes the menu. Every click is consumed while the menu is open, so the click that
     * closes it neither reaches a tool nor reopens the menu from the button that opened it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (!isHovered(mouseX, mouseY)) {
            close();
            return true;
        }
        int row = rowAt(mouseX, mouseY);
        // Only button 0 runs an action; other buttons are still consumed. The menu stays open
        // after an action unless the action itself closes it.
        if (row >= 0 && button == 0) {
            options.get(row).action.run();
        }
        return true;
    }

    public void render(class_332 g, int mouseX, int mouseY, class_327 font) {
        if (!open) return;
        // Translucent shadow offset one pixel down and right, drawn first so the body covers all
        // but its edge.
        g.method_25294(menuX + 1, menuY + 1, menuX + menuW + 1, menuY + menuH + 1, 0x55000000);
        g.method_25294(menuX, menuY, menuX + menuW, menuY + menuH, 0xDC161922);
        g.method_49601(menuX, menuY, menuW, menuH, 0xFF2F3440);

        drawScaled(g, font, title, menuX + PAD, menuY + 4, 0xFF93C5FD);
        // One-pixel divider along the bottom of the title row.
        g.method_25294(menuX + 1, menuY + TITLE_H - 1, menuX + menuW - 1, menuY + TITLE_H, 0xFF2B3140);

        int hoveredRow = rowAt(mouseX, mouseY);
        for (int i = 0; i < options.size(); i++) {
            FlyoutOption o = options.get(i);
            int rowY = menuY + TITLE_H + i * ROW_H;
            int rx1 = menuX + 2;
            int rx2 = menuX + menuW - 2;
            // A selected row keeps its tint and left bar even under the pointer; hover shading
            // applies only to other rows.
            if (o.selected) {
                g.method_25294(rx1, rowY, rx2, rowY + ROW_H - 1, 0x443B82F6);
                g.method_25294(rx1, rowY, rx1 + 2, rowY + ROW_H - 1, 0xFF3B82F6);
            } else if (i == hoveredRow) {
                g.method_25294(rx1, rowY, rx2, rowY + ROW_H - 1, 0xEA222836);
            }
            int color = o.selected ? 0xFF93C5FD : (i == hoveredRow ? 0xFFE2E8F0 : 0xFF848E9F);
            int textY = rowY + 3;
            drawScaled(g, font, o.icon == null ? "" : o.icon, menuX + PAD + 2, textY, color);
            drawScaled(g, font, o.label, menuX + PAD + 2 + ICON_W, textY, color);
        }
    }

    /**
     * Translates to (x, y) before scaling, so the position stays in unscaled screen pixels while
     * the glyphs shrink; push and pop keep the scale out of later drawing.
     */
    private static void drawScaled(class_332 g, class_327 font, String text, float x, float y, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0F);
        g.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, 1F);
        g.method_51433(font, text, 0, 0, color, false);
        g.method_51448().method_22909();
    }
}
