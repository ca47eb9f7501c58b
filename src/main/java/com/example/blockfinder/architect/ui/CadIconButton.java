/*
 * Draws a square icon button from a text glyph and sends left and right mouse clicks to
 * caller-supplied callbacks. Rendering picks fill, border and text colours from the active flag,
 * the hover test and an optional custom colour, shrinks wide glyphs to fit, and can add a sub-menu
 * marker. One tooltip routine serves both the render pass and renderDeferredTooltip, so an owner
 * can set deferTooltip and draw the tooltip in a later pass. Hover and click tests both go through
 * isPhysicallyHovered.
 */
package com.example.blockfinder.architect.ui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/**
 * A CAD-inspired icon button widget.
 * Supports left/right click and single-line, multi-line or dynamic tooltips.
 */
public class CadIconButton extends class_339 {

    /**
     * The same callback type serves the left-click and right-click handlers; the button passes
     * itself so one handler can serve several buttons.
     */
    public interface OnPress {
        void onPress(CadIconButton button);
    }

    private final OnPress onPress;
    private OnPress onRightClick;
    private String iconGlyph;
    private class_2561 tooltipComponent;
    private List<class_2561> multiLineTooltip = null;
    /**
     * Tooltip sources are checked in order: this supplier first, then multiLineTooltip, then
     * tooltipComponent.
     */
    private Supplier<List<class_2561>> dynamicTooltipSupplier = null;
    private boolean activeState = false;
    private boolean hasSubMenu = false;
    private boolean flatInCapsule = false;
    private boolean deferTooltip = false;
    /**
     * Zero means no custom colour, so a fully transparent black cannot be chosen as one.
     */
    private int customTextColor = 0;

    public CadIconButton(int x, int y, int width, int height, String iconGlyph, class_2561 tooltip, OnPress onPress) {
        super(x, y, width, height, class_2561.method_43470(iconGlyph));
        this.iconGlyph = iconGlyph;
        this.tooltipComponent = tooltip;
        this.onPress = onPress;
    }

    /**
     * The multi-line list is cleared because it would otherwise take priority over this component;
     * a dynamic supplier, if set, still wins.
     */
    public void setTooltipComponent(class_2561 tooltip) {
        this.tooltipComponent = tooltip;
        this.multiLineTooltip = null;
    }

    /**
     * An empty argument list leaves an empty list, which renderTooltipNow skips in favour of
     * tooltipComponent.
     */
    public void setTooltip(class_2561... lines) {
        this.multiLineTooltip = Arrays.asList(lines);
    }

    @SuppressWarnings("unused")
    public void setTooltip(List<class_2561> lines) {
        this.multiLineTooltip = lines;
    }

    public void setDynamicTooltip(Supplier<List<class_2561>> supplier) {
        this.dynamicTooltipSupplier = supplier;
    }

    public void setOnRightClick(OnPress onRightClick) {
        this.onRightClick = onRightClick;
    }

    public void setIconGlyph(String glyph) {
        this.iconGlyph = glyph;
        // Setting the field and the inherited message together keeps them in sync; the override
        // below does the same for direct method_25355 calls.
        super.method_25355(class_2561.method_43470(glyph));
    }

    @Override
    public void method_25355(class_2561 message) {
        super.method_25355(message);
        this.iconGlyph = message.getString();
    }

    public void setActiveState(boolean active) {
        this.activeState = active;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public void setHasSubMenu(boolean hasSubMenu) {
        this.hasSubMenu = hasSubMenu;
    }

    public void setFlatInCapsule(boolean flatInCapsule) {
        this.flatInCapsule = flatInCapsule;
    }

    public void setDeferTooltip(boolean deferTooltip) {
        this.deferTooltip = deferTooltip;
    }

    public void setCustomTextColor(int color) {
        this.customTextColor = color;
    }

    /**
     * Bounds are half-open: with x 10 and width 20, mouseX 29.9 is inside and 30 is not. Only
     * field_22764 is checked, so this can report true while field_22763 is false.
     */
    public boolean isPhysicallyHovered(double mouseX, double mouseY) {
        return this.field_22764 &&
               (mouseX >= this.method_46426() && mouseX < this.method_46426() + this.field_22758 &&
                mouseY >= this.method_46427() && mouseY < this.method_46427() + this.field_22759);
    }

    // Never reports keyboard focus
    @Override
    public boolean method_25370() {
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Returning false leaves the click unhandled for other listeners.
        if (!this.field_22763 || !this.field_22764) return false;
        if (isPhysicallyHovered(mouseX, mouseY)) {
            // Button 0 runs onPress and button 1 runs onRightClick, each after method_25354; any
            // other button, or a missing handler, returns false.
            if (button == 0 && onPress != null) {
                this.method_25354(class_310.method_1551().method_1483());
                onPress.onPress(this);
                return true;
            } else if (button == 1 && onRightClick != null) {
                this.method_25354(class_310.method_1551().method_1483());
                onRightClick.onPress(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean physicallyHovered = isPhysicallyHovered(mouseX, mouseY);

        // In flat mode an idle, unhovered button draws no background or border at all.
        if (flatInCapsule) {
            // Flat capsule rendering — nothing when idle, tint and border on hover/active
            if (activeState) {
                guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0x443B82F6);
                guiGraphics.method_49601(method_46426(), method_46427(), field_22758, field_22759, 0xFF3B82F6);
            } else if (physicallyHovered) {
                guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xEA222836);
                guiGraphics.method_49601(method_46426(), method_46427(), field_22758, field_22759, 0xFF4B5568);
            }
        } else {
            // Standard rendering — background fill plus border
            int bg;
            if (activeState) {
                bg = 0x443B82F6;
            } else {
                bg = physicallyHovered ? 0xFF2D323E : 0xF01E2129;
            }
            guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, bg);

            int border = activeState ? 0xFF3B82F6 : (physicallyHovered ? 0xFF4B5568 : 0xFF2F3440);
            guiGraphics.method_49601(method_46426(), method_46427(), field_22758, field_22759, border);
        }

        // A 2-pixel accent strip on the left edge marks the active state in both modes, drawn over
        // the fill.
        if (activeState) {
            guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + 2, method_46427() + field_22759, 0xFF3B82F6);
        }

        String iconToDraw = iconGlyph != null ? iconGlyph : this.method_25369().getString();
        class_327 fontRenderer = class_310.method_1551().field_1772;
        // Colour priority is active, then custom colour, then hovered, then idle.
        int textColor = activeState ? 0xFF93C5FD : (customTextColor != 0 ? customTextColor : (physicallyHovered ? 0xFFE2E8F0 : 0xFF848E9F));

        int rawW = fontRenderer.method_1727(iconToDraw);
        // Example: width 20 and glyph width 30 exceed 17, so scale is max(0.65, 16/30 ≈ 0.53) =
        // 0.65 and the drawn width is 19.5.
        float scale = (rawW > field_22758 - 3) ? Math.max(0.65f, (float) (field_22758 - 4) / rawW) : 1.0f;
        float scaledW = rawW * scale;

        float textX = method_46426() + (field_22758 - scaledW) / 2.0f;
        // The 8 is taken as the glyph height; at scale 1 and height 20 the text starts 6 pixels
        // down.
        float textY = method_46427() + (field_22759 - 8 * scale) / 2.0f;

        if (scale < 0.99f) {
            // The translate and scale are pushed and then popped after the draw, so they do not
            // affect anything drawn later.
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(textX, textY, 0);
            guiGraphics.method_51448().method_22905(scale, scale, 1.0f);
            guiGraphics.method_51433(fontRenderer, iconToDraw, 0, 0, textColor, false);
            guiGraphics.method_51448().method_22909();
        } else {
            // Unscaled text is drawn at truncated integer coordinates.
            guiGraphics.method_51433(fontRenderer, iconToDraw, (int)textX, (int)textY, textColor, false);
        }

        // Three 1-pixel-high rectangles of widths 3, 2 and 1 stack into a small triangle in the
        // bottom-right corner.
        if (hasSubMenu) {
            int triColor = activeState ? 0xFF06B6D4 : 0xFF7A8599;
            int rx = method_46426() + field_22758 - 2;
            int by = method_46427() + field_22759 - 2;
            guiGraphics.method_25294(rx - 2, by, rx + 1, by + 1, triColor);
            guiGraphics.method_25294(rx - 1, by - 1, rx + 1, by, triColor);
            guiGraphics.method_25294(rx, by - 2, rx + 1, by - 1, triColor);
        }

        // With deferTooltip set, nothing is drawn here; the owner must call renderDeferredTooltip
        // instead.
        if (!deferTooltip && physicallyHovered) {
            renderTooltipNow(guiGraphics, fontRenderer, mouseX, mouseY);
        }
    }

    /**
     * Returns true only if the mouse is over the button and a tooltip was drawn.
     */
    public boolean renderDeferredTooltip(class_332 guiGraphics, int mouseX, int mouseY) {
        if (!isPhysicallyHovered(mouseX, mouseY)) return false;
        class_327 fontRenderer = class_310.method_1551().field_1772;
        return renderTooltipNow(guiGraphics, fontRenderer, mouseX, mouseY);
    }

    private boolean renderTooltipNow(class_332 guiGraphics, class_327 fontRenderer, int mouseX, int mouseY) {
        // A supplier that returns null or an empty list yields no tooltip; the static tooltips are
        // not used as a fallback.
        if (dynamicTooltipSupplier != null) {
            List<class_2561> dynamicLines = dynamicTooltipSupplier.get();
            if (dynamicLines != null && !dynamicLines.isEmpty()) {
                guiGraphics.method_51434(fontRenderer, dynamicLines, mouseX, mouseY);
                return true;
            }
        } else if (multiLineTooltip != null && !multiLineTooltip.isEmpty()) {
            guiGraphics.method_51434(fontRenderer, multiLineTooltip, mouseX, mouseY);
            return true;
        } else if (tooltipComponent != null) {
            guiGraphics.method_51438(fontRenderer, tooltipComponent, mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        if (onPress != null) {
            onPress.onPress(this);
        }
    }

    @Override
    protected void method_47399(class_6382 narrationElementOutput) {
        this.method_37021(narrationElementOutput);
    }
}
