// Stands in for the game's DrawContext, with only the members the mod and the stand-in GUI use.
package net.minecraft;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix4f;

/**
 * Draws the GUI into the frame image with Java2D, in GUI-scaled coordinates: fills, gradients,
 * borders, text in the GUI font, tooltips and item icons (a square of the block's map colour). The
 * matrix stack's 2D part (translate, scale, rotation about Z) applies to every draw; scissor
 * rectangles (in GUI coordinates, nested ones intersected) clip it.
 */
public class class_332 {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        this.graphics.setFont(class_327.FONT);
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        this.graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /** getScaledWindowWidth. */
    public int method_51421() {
        return image.getWidth();
    }

    /** getScaledWindowHeight. */
    public int method_51443() {
        return image.getHeight();
    }

    /** getMatrices. */
    public class_4587 method_51448() {
        return matrices;
    }

    private Graphics2D prepare() {
        Matrix4f m = matrices.method_23760().method_23761();
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.isEmpty() ? null : scissors.peek());
        // Only the 2D part of the matrix is used, so a Z translation changes nothing and later
        // draws always cover earlier ones, while in the game a Z translation can lift a draw above
        // later ones.
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return graphics;
    }

    /** fill. A colour with alpha 0 draws nothing. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) {
            int t = x1;
            x1 = x2;
            x2 = t;
        }
        if (y1 > y2) {
            int t = y1;
            y1 = y2;
            y2 = t;
        }
        if ((color >>> 24) == 0 || x1 == x2 || y1 == y2) {
            return;
        }
        Graphics2D g = prepare();
        g.setColor(new Color(color, true));
        g.fill(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    /** fillGradient: top colour to bottom colour. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        if (x1 >= x2 || y1 >= y2) {
            return;
        }
        Graphics2D g = prepare();
        g.setPaint(new GradientPaint(0, y1, new Color(colorStart, true), 0, y2, new Color(colorEnd, true)));
        g.fill(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
        g.setPaint(null);
    }

    /** drawBorder: a one-pixel outline inside the rectangle. */
    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * drawText: returns the x after the text. Text with alpha 0 is drawn opaque, as the game does.
     * A § code sets the colour of the text after it (0-9, a-f) or resets it (r); other codes are
     * not drawn.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        Graphics2D g = prepare();
        g.setStroke(new BasicStroke(1));
        int runColor = color;
        int runX = x;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            boolean code = i + 1 < text.length() && text.charAt(i) == '\u00a7';
            if (i < text.length() && !code) {
                continue;
            }
            String run = text.substring(start, i);
            if (shadow) {
                int shadowColor = ((runColor & 0xFCFCFC) >> 2) | (runColor & 0xFF000000);
                g.setColor(new Color(shadowColor, true));
                g.drawString(run, runX + 1.0f, y + 1.0f + class_327.BASELINE);
            }
            g.setColor(new Color(runColor, true));
            g.drawString(run, (float) runX, (float) y + class_327.BASELINE);
            runX += font.method_1727(run);
            // Style codes such as bold or italic are skipped without effect here, while the game
            // draws the text after them in that style.
            if (code) {
                int index = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                if (index >= 0) {
                    runColor = (color & 0xFF000000) | FORMATTING_COLORS[index];
                } else if (Character.toLowerCase(text.charAt(i + 1)) == 'r') {
                    runColor = color;
                }
                i++;
                start = i + 1;
            }
        }
        return runX + (shadow ? 1 : 0);
    }

    /** The RGB of the sixteen § colour codes, 0 to f. */
    private static final int[] FORMATTING_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    /** drawCenteredTextWithShadow: centred on centerX. */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    /** drawTooltip of one line. */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        method_51434(font, List.of(text), x, y);
    }

    /**
     * drawTooltip: the lines in a dark box with a purple rim, up-right of the mouse, moved left
     * or up to stay on the screen.
     */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (class_2561 line : lines) {
            w = Math.max(w, font.method_1727(line.getString()));
        }
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int tx = x + 12;
        int ty = y - 12;
        if (tx + w + 4 > method_51421()) {
            tx = Math.max(x - 24 - w, 4);
        }
        if (ty + h + 3 > method_51443()) {
            ty = method_51443() - h - 3;
        }
        ty = Math.max(ty, 4);
        int bg = 0xF0100010;
        method_25294(tx - 3, ty - 4, tx + w + 3, ty - 3, bg);
        method_25294(tx - 3, ty + h + 3, tx + w + 3, ty + h + 4, bg);
        method_25294(tx - 3, ty - 3, tx + w + 3, ty + h + 3, bg);
        method_25294(tx - 4, ty - 3, tx - 3, ty + h + 3, bg);
        method_25294(tx + w + 3, ty - 3, tx + w + 4, ty + h + 3, bg);
        method_25296(tx - 3, ty - 2, tx - 2, ty + h + 2, 0x505000FF, 0x5028007F);
        method_25296(tx + w + 2, ty - 2, tx + w + 3, ty + h + 2, 0x505000FF, 0x5028007F);
        method_25294(tx - 3, ty - 3, tx + w + 3, ty - 2, 0x505000FF);
        method_25294(tx - 3, ty + h + 2, tx + w + 3, ty + h + 3, 0x5028007F);
        int ly = ty;
        for (int i = 0; i < lines.size(); i++) {
            method_51433(font, lines.get(i).getString(), tx, ly, 0xFFFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
    }

    /** drawItemWithoutEntity. */
    public void method_51445(class_1799 stack, int x, int y) {
        drawItemIcon(stack, x, y);
    }

    /** An icon stands in for the item model: a square of the block's map colour with a darker rim. */
    private void drawItemIcon(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        int rgb;
        class_1792 item = stack.method_7909();
        if (item instanceof class_1747 blockItem) {
            rgb = blockItem.method_7711().method_26403().field_16011;
            if (rgb == 0) {
                method_25294(x + 2, y + 2, x + 14, y + 14, 0x60FFFFFF);
                method_49601(x + 2, y + 2, 12, 12, 0xC0FFFFFF);
                return;
            }
        } else {
            rgb = 0x8B8B8B;
        }
        int darker = ((rgb & 0xFEFEFE) >> 1) | 0xFF000000;
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        method_49601(x + 1, y + 1, 14, 14, darker);
    }

    /** enableScissor: clips drawing to the rectangle (within any enclosing one). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle rect = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (!scissors.isEmpty()) {
            Rectangle outer = scissors.peek();
            rect = rect.intersection(outer);
            if (rect.width < 0 || rect.height < 0) {
                rect = new Rectangle(rect.x, rect.y, 0, 0);
            }
        }
        scissors.push(rect);
    }

    /** disableScissor: back to the enclosing rectangle. */
    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** draw: flushes batched drawing; Java2D has drawn each call into the image already. */
    public void method_51452() {
    }
}
