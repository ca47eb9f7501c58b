// Stands in for the game's TextFieldWidget (EditBox), with only the members the mod and the stand-in game use.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typing inserts at the cursor (replacing a selection), Backspace/Delete
 * erase, Left/Right/Home/End move the cursor (with Shift they select, with Ctrl by word), Ctrl+A
 * selects all. It takes keys only while visible and focused. Text is cut to the maximum
 * length (32 by default), and the view scrolls to keep the cursor in sight.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int firstCharacterIndex;
    private int selectionStart;
    private int selectionEnd;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setText. */
    public void method_1852(String text) {
        // Unlike the game's text field, which first checks the new text against its text predicate
        // and then tells its change listener, this stub just stores the cut text and moves the
        // cursor to the end.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursor(this.text.length(), false);
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** setMaxLength: a longer text is cut to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** write: inserts at the cursor, replacing the selection, dropping invalid characters and what exceeds the maximum length. */
    public void method_1867(String insert) {
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String clean = stripInvalid(insert);
        if (clean.length() > room) clean = clean.substring(0, Math.max(0, room));
        text = text.substring(0, start) + clean + text.substring(end);
        setCursor(start + clean.length(), false);
    }

    private static String stripInvalid(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (isValidChar(c)) out.append(c);
        }
        return out.toString();
    }

    private static boolean isValidChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private boolean isActive() {
        return this.field_22764 && this.method_25370();
    }

    private void setCursor(int cursor, boolean select) {
        selectionStart = Math.max(0, Math.min(text.length(), cursor));
        if (!select) selectionEnd = selectionStart;
        updateFirstCharacterIndex();
    }

    private void updateFirstCharacterIndex() {
        int inner = innerWidth();
        if (firstCharacterIndex > text.length()) firstCharacterIndex = text.length();
        if (selectionStart < firstCharacterIndex) {
            firstCharacterIndex = selectionStart;
        }
        while (firstCharacterIndex < selectionStart
                && textRenderer.method_1727(text.substring(firstCharacterIndex, selectionStart)) > inner) {
            firstCharacterIndex++;
        }
    }

    private int innerWidth() {
        return this.field_22758 - 8;
    }

    private void erase(int direction, boolean words) {
        if (selectionStart != selectionEnd) {
            method_1867("");
            return;
        }
        int target = words ? wordSkip(direction) : selectionStart + direction;
        int start = Math.max(0, Math.min(selectionStart, target));
        int end = Math.min(text.length(), Math.max(selectionStart, target));
        if (start == end) return;
        text = text.substring(0, start) + text.substring(end);
        setCursor(start, false);
    }

    private int wordSkip(int direction) {
        int i = selectionStart;
        if (direction < 0) {
            while (i > 0 && text.charAt(i - 1) == ' ') i--;
            while (i > 0 && text.charAt(i - 1) != ' ') i--;
        } else {
            while (i < text.length() && text.charAt(i) != ' ') i++;
            while (i < text.length() && text.charAt(i) == ' ') i++;
        }
        return i;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) {
            return false;
        }
        boolean shift = class_437.method_25442() || (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean ctrl = class_437.method_25441() || (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        switch (keyCode) {
            case GLFW.GLFW_KEY_A:
                if (!ctrl) return false;
                selectionEnd = 0;
                selectionStart = text.length();
                updateFirstCharacterIndex();
                return true;
            case GLFW.GLFW_KEY_BACKSPACE:
                erase(-1, ctrl);
                return true;
            case GLFW.GLFW_KEY_DELETE:
                erase(1, ctrl);
                return true;
            case GLFW.GLFW_KEY_LEFT:
                setCursor(ctrl ? wordSkip(-1) : selectionStart - 1, shift);
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                setCursor(ctrl ? wordSkip(1) : selectionStart + 1, shift);
                return true;
            case GLFW.GLFW_KEY_HOME:
                setCursor(0, shift);
                return true;
            case GLFW.GLFW_KEY_END:
                setCursor(text.length(), shift);
                return true;
            // The game's text field also handles the copy, cut and paste shortcuts through the
            // clipboard; this stub has no clipboard keys, so they fall through here as not
            // handled.
            default:
                return false;
        }
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || !isValidChar(chr)) {
            return false;
        }
        method_1867(Character.toString(chr));
        return true;
    }

    /** onClick: puts the cursor at the clicked character. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - this.method_46426() - 4;
        String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        setCursor(firstCharacterIndex + textRenderer.method_27523(shown, Math.max(0, offset)).length(), class_437.method_25442());
    }

    /** A text field clicks silently. */
    @Override
    public void method_25354(class_1144 soundManager) {
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.field_22758;
        int h = this.field_22759;
        // The game draws the field's frame from a sprite; this stub fills plain rectangles
        // instead.
        context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, this.method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + w, y + h, 0xFF000000);
        int color = 0xE0E0E0;
        int textX = x + 4;
        int textY = y + (h - 8) / 2;
        String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        int cursorInView = selectionStart - firstCharacterIndex;
        int selectionInView = Math.max(0, Math.min(shown.length(), selectionEnd - firstCharacterIndex));
        context.method_51433(textRenderer, shown, textX, textY, color, true);
        if (selectionInView != cursorInView && cursorInView >= 0 && cursorInView <= shown.length()) {
            int a = textX + textRenderer.method_1727(shown.substring(0, Math.min(cursorInView, selectionInView)));
            int b = textX + textRenderer.method_1727(shown.substring(0, Math.max(cursorInView, selectionInView)));
            context.method_25294(a, textY - 1, b, textY + 10, 0x800000FF);
        }
        boolean blinkOn = (System.currentTimeMillis() / 300) % 2 == 0;
        if (this.method_25370() && blinkOn && cursorInView >= 0 && cursorInView <= shown.length()) {
            int cx = textX + textRenderer.method_1727(shown.substring(0, cursorInView));
            if (selectionStart >= text.length() && text.length() < maxLength) {
                context.method_51433(textRenderer, "_", cx, textY, color, true);
            } else {
                context.method_25294(cx, textY - 1, cx + 1, textY + 10, 0xFFD0D0D0);
            }
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        builder.method_37034("title", class_2561.method_43469("gui.narrate.editBox", this.method_25369(), text));
    }
}
