/*
 * Shows one short message in a pill centered horizontally at a given top Y for 950 ms, fading over
 * the last 260 ms. show records the text, accent and start time; each render call checks the
 * elapsed time, draws with the current alpha, and resets the start time once it expires. A new
 * show replaces the current message and restarts the timer.
 */
package com.example.blockfinder.architect.ui;

import net.minecraft.class_327;
import net.minecraft.class_332;

public class MicroToastOverlay {
    private static final long DISPLAY_MS = 950;
    private static final long FADE_MS = 260;

    private String message = "";
    private int accentColor = 0xFF06B6D4;
    /**
     * A start time of 0 means nothing is showing; clear and expiry both set it back to 0.
     */
    private long shownAtMs = 0;

    public void show(String text) {
        show(text, 0xFF06B6D4);
    }

    public void show(String text, int accentColor) {
        // Null or empty text is ignored, and any message already showing keeps its timer.
        if (text == null || text.isEmpty()) return;
        this.message = text;
        this.accentColor = accentColor;
        this.shownAtMs = System.currentTimeMillis();
    }

    public void clear() {
        shownAtMs = 0;
        message = "";
    }

    public void render(class_332 guiGraphics, int screenWidth, int topY, class_327 font) {
        if (shownAtMs == 0 || message.isEmpty()) return;

        long elapsed = System.currentTimeMillis() - shownAtMs;
        if (elapsed >= DISPLAY_MS) {
            shownAtMs = 0;
            return;
        }

        // Fade out during the last FADE_MS of the display time.
        float alpha = 1f;
        // The fade starts at 690 ms; at 820 ms the fade is 130 of 260, so alpha is 0.5.
        if (elapsed > DISPLAY_MS - FADE_MS) {
            long fade = elapsed - (DISPLAY_MS - FADE_MS);
            alpha = Math.max(0f, 1f - (fade / (float) FADE_MS));
        }
        int alphaInt = (int) (alpha * 255f);
        // Nearly transparent frames are skipped entirely.
        if (alphaInt < 12) return;

        float textScale = 0.78f;
        int textW = (int) (font.method_1727(message) * textScale);
        int pillW = textW + 14;
        int pillH = 14;
        // The width is truncated, not rounded up, and the pill is centered from it.
        int px = (screenWidth - pillW) / 2;
        int py = topY;

        int bgAlpha = (int) (alpha * 220f);
        // The faded alpha goes into the top byte and the fixed RGB fills the rest; the border
        // keeps only the accent's RGB and applies its own alpha.
        int bg = (bgAlpha << 24) | 0x141821;
        int border = ((int) (alpha * 235f) << 24) | (accentColor & 0x00FFFFFF);
        int textColor = (alphaInt << 24) | 0xE2E8F0;

        guiGraphics.method_25294(px, py, px + pillW, py + pillH, bg);
        guiGraphics.method_49601(px, py, pillW, pillH, border);

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(px + 7, py + 3.5f, 0f);
        guiGraphics.method_51448().method_22905(textScale, textScale, 1f);
        guiGraphics.method_51433(font, message, 0, 0, textColor, false);
        guiGraphics.method_51448().method_22909();
    }
}
