/*
 * Draws a centred yes/no card and turns clicks and keys into one of two callbacks. init measures
 * the wrapped message to size and centre the card. render and mouseClicked share the same button
 * and close-cross geometry. Every input is consumed, whether or not it triggers anything.
 */
package com.example.blockfinder.architect.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Asks the user to confirm one action. The confirm button, Enter or keypad Enter run
 * {@code onConfirm}; the cancel button, the close cross, Esc or a click outside the card run
 * {@code onCancel}. Exactly one of the two runs, once.
 */
public class ConfirmationModal implements ArchitectModal {
    private static final int DIALOG_WIDTH = 260;
    private static final int BUTTON_W = 100;
    private static final int BUTTON_H = 18;
    private static final int LINE_H = 10;

    private final String title;
    private final String message;
    private final String confirmLabel;
    private final String cancelLabel;
    private final boolean destructive;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    private List<String> messageLines = new ArrayList<>();
    private int dialogX = 0;
    private int dialogY = 0;
    /**
     * Placeholder height until init measures the message; render and the click tests assume init
     * has run.
     */
    private int dialogHeight = 90;
    /**
     * Set by the first confirm or cancel. Later Enter presses, Esc or clicks find it set and do
     * nothing.
     */
    private boolean decided = false;

    public ConfirmationModal(String title, String message, String confirmLabel, String cancelLabel,
                             boolean destructive, Runnable onConfirm, Runnable onCancel) {
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.destructive = destructive;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    public void init(int screenWidth, int screenHeight, class_327 font) {
        // The text may use the 232 px between the two 14 px margins.
        messageLines = wrap(font, message, DIALOG_WIDTH - 28);
        // Header 22 and its 1 px rule, a 10 px gap, the message lines, a 12 px gap, the button row
        // and a 12 px foot.
        dialogHeight = 23 + 10 + messageLines.size() * LINE_H + 12 + BUTTON_H + 12;
        // Centred: on a screen 427 px wide, dialogX is (427 - 260) / 2 = 83.
        dialogX = (screenWidth - DIALOG_WIDTH) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;
    }

    /** Breaks the text at spaces so no line is wider than maxWidth; a longer word keeps its own line. */
    private static List<String> wrap(class_327 font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // A null message counts as empty. An empty paragraph still yields one blank line, so the
        // card always has at least one text line.
        for (String paragraph : (text == null ? "" : text).split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.method_1727(candidate) > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private int buttonY() {
        return dialogY + dialogHeight - 12 - BUTTON_H;
    }

    private int cancelX() {
        // The two buttons sit 8 px apart around the centre. Relative to dialogX, cancel spans 26
        // to 126 and confirm spans 134 to 234.
        return dialogX + DIALOG_WIDTH / 2 - BUTTON_W - 4;
    }

    private int confirmX() {
        return dialogX + DIALOG_WIDTH / 2 + 4;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The bounds are half-open, so a point on the right or bottom edge counts as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, int screenWidth, int screenHeight, class_327 font) {
        context.method_25294(0, 0, screenWidth, screenHeight, 0xD0000000);

        int accent = destructive ? 0xFFEF4444 : 0xFF06B6D4;
        context.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + dialogHeight, 0xF01E2129);
        context.method_49601(dialogX, dialogY, DIALOG_WIDTH, dialogHeight, accent);

        context.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + 22, 0xF5181A20);
        context.method_25294(dialogX, dialogY + 22, dialogX + DIALOG_WIDTH, dialogY + 23, 0xFF2F3440);
        context.method_51433(font, (destructive ? "⚠ " : "") + title, dialogX + 10, dialogY + 7,
                destructive ? 0xFFFCA5A5 : 0xFF93C5FD, false);

        // This 13 px square must match the close test in mouseClicked.
        int closeX = dialogX + DIALOG_WIDTH - 18;
        int closeY = dialogY + 5;
        boolean hoverClose = inside(mouseX, mouseY, closeX, closeY, 13, 13);
        context.method_51433(font, "✕", closeX, closeY, hoverClose ? 0xFFFF7700 : 0xFF848E9F, false);

        // 33 is the header's 23 px plus the 10 px gap used in init.
        int textY = dialogY + 33;
        for (String line : messageLines) {
            context.method_51433(font, line, dialogX + 14, textY, 0xFFCAD2DE, false);
            textY += LINE_H;
        }

        renderButton(context, font, cancelX(), cancelLabel, 0xFF1E293B, mouseX, mouseY);
        renderButton(context, font, confirmX(), confirmLabel, destructive ? 0xFFB91C1C : 0xFF0077B6, mouseX, mouseY);
    }

    private void renderButton(class_332 context, class_327 font, int x, String label, int color, int mouseX, int mouseY) {
        int y = buttonY();
        boolean hover = inside(mouseX, mouseY, x, y, BUTTON_W, BUTTON_H);
        // Hover ORs 0x20 into each colour channel rather than adding it, so a channel that already
        // has that bit set stays the same.
        context.method_25294(x, y, x + BUTTON_W, y + BUTTON_H, hover ? (color | 0x00202020) : color);
        context.method_49601(x, y, BUTTON_W, BUTTON_H, hover ? 0xFF00E5FF : 0xFF2F3440);
        context.method_25300(font, font.method_27523(label, BUTTON_W - 6), x + BUTTON_W / 2, y + (BUTTON_H - 8) / 2, 0xFFFFFFFF);
    }

    private void confirm() {
        if (decided) return;
        decided = true;
        onConfirm.run();
    }

    private void cancel() {
        if (decided) return;
        decided = true;
        onCancel.run();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int y = buttonY();
        // Confirm is tested first. A click on the card away from the buttons and the cross matches
        // nothing and is only consumed.
        if (inside(mouseX, mouseY, confirmX(), y, BUTTON_W, BUTTON_H)) {
            confirm();
        } else if (inside(mouseX, mouseY, cancelX(), y, BUTTON_W, BUTTON_H)
                || inside(mouseX, mouseY, dialogX + DIALOG_WIDTH - 18, dialogY + 5, 13, 13)
                || !inside(mouseX, mouseY, dialogX, dialogY, DIALOG_WIDTH, dialogHeight)) {
            cancel();
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        // Scrolling is consumed and changes nothing on the card.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) { // Enter, keypad Enter
            confirm();
        } else if (keyCode == 256) { // Esc
            cancel();
        }
        // Every other key is consumed too, so no studio hotkey fires behind the question.
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters are consumed so none reach the studio behind the card.
        return true;
    }
}
