// Stands in for the game's TextRenderer, with only the members the mod and the stand-in GUI use.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * The GUI font: a Java2D DejaVu Sans sized to the game's 9-pixel line (glyphs about 7 pixels
 * above the baseline). Widths are measured with the same font that draws, rounded up.
 */
public class class_327 {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** The font that draws and measures. */
    public static final Font FONT = new Font("DejaVu Sans", Font.PLAIN, 1).deriveFont(9.5f);
    /** Pixels from a line's top to its baseline. */
    public static final int BASELINE = 7;
    private static final FontRenderContext CONTEXT = new FontRenderContext(new AffineTransform(), true, true);

    /** getWidth; § formatting codes take no width. */
    public int method_1727(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        // Every code is dropped at no width, while in the game a bold code makes the text after it
        // wider.
        String plain = text.replaceAll("\u00a7.", "");
        return plain.isEmpty() ? 0 : (int) Math.ceil(FONT.getStringBounds(plain, CONTEXT).getWidth());
    }

    /** trimToWidth: the longest prefix no wider than maxWidth. */
    public String method_27523(String text, int maxWidth) {
        if (method_1727(text) <= maxWidth) {
            return text;
        }
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (method_1727(text.substring(0, mid)) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return text.substring(0, lo);
    }
}
