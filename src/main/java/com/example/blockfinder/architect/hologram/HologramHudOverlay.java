/*
 * Draws the hologram heads-up display each frame from state read out of WorldImportManager,
 * HologramManager and HologramHudConfig. render picks one path. While a world import is being
 * adjusted, only the import banner shows. While a build is pending, only the live-preview banner
 * shows. Otherwise it draws the transform banner when in transform mode, then an optional
 * targeted-block banner and a status card. The card is drawn in a compact or full layout chosen by
 * config, and both layouts place it through computeCardOrigin. No state is kept between calls;
 * every value is read again each frame.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.KeyBindings;

import net.minecraft.class_1074;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * All members are static, so the class holds no fields and is driven entirely by the render entry
 * point.
 */
public class HologramHudOverlay {

    /**
     * If either mc.field_1724 or mc.field_1687 is null, nothing at all is drawn; the helpers below
     * dereference both without further checks.
     */
    public static void render(class_332 guiGraphics, int screenWidth, int screenHeight) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_327 font = mc.field_1772;

        // Import adjustment outranks holograms: the early return means no card or targeted banner
        // appears even if a hologram is active at the same time.
        if (WorldImportManager.isActive()) {
            renderImportAdjustBanner(guiGraphics, font, screenWidth);
            return;
        }

        // Both conditions must hold: an active hologram without a volume draws nothing.
        if (!HologramManager.isActive() || HologramManager.getVolume() == null) return;

        // renderTransformModeBanner reads isBuildPending itself and draws its build variant here;
        // returning skips the card and the targeted banner while a build is pending.
        if (HologramManager.isBuildPending()) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
            return;
        }

        boolean isTransform = HologramManager.isTransformMode();

        // The transform banner is drawn before the visibility check below, so hiding the HUD never
        // hides it; isTransform is also passed on so top-aligned cards move below it.
        if (isTransform) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
        }

        // The visibility setting only hides the targeted banner and the status card.
        if (!HologramHudConfig.isHudVisible()) return;

        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();

        // In the full card style, the card draws its own targeted sub-banner under this same
        // condition, so both appear together.
        if (target != null && HologramHudConfig.isShowTargetedBlockBanner()) {
            renderTargetedGhostBanner(guiGraphics, font, mc, target, screenWidth, screenHeight);
        }

        renderStatusCard(guiGraphics, font, mc, target, screenWidth, screenHeight, isTransform);
    }

    // ─── Import Mode Banner (Top-Center) ───────────────────────────────────

    private static void renderImportAdjustBanner(class_332 guiGraphics, class_327 font, int screenWidth) {
        // Width is capped at 360 and shrinks on narrow screens to leave 8 px on each side; for
        // example, screenWidth 300 gives bannerW 284 and bx 8.
        int bannerW = Math.min(screenWidth - 16, 360);
        int bannerH = 50;
        int bx = (screenWidth - bannerW) / 2;
        int by = 8;

        guiGraphics.method_25294(bx, by, bx + bannerW, by + bannerH, 0xF010141E);
        guiGraphics.method_49601(bx, by, bannerW, bannerH, 0xFF00E5FF);

        String title = class_1074.method_4662("architect.world_import.live_hud_title");
        guiGraphics.method_51433(font, title, bx + 8, by + 4, 0xFF00E5FF, false);

        // The anchor is dereferenced without a check, so getAnchorPos must be non-null whenever
        // WorldImportManager.isActive is true.
        class_2338 anchor = WorldImportManager.getAnchorPos();
        // The eight arguments go in the order anchor x, y, z, size x, y, z, rotation, non-air
        // count, and the translation's placeholders must follow the same order.
        String telemetry = class_1074.method_4662(
            "architect.world_import.live_hud_telemetry",
            anchor.method_10263(), anchor.method_10264(), anchor.method_10260(),
            WorldImportManager.getSizeX(), WorldImportManager.getSizeY(), WorldImportManager.getSizeZ(),
            WorldImportManager.getRotationDeg(),
            WorldImportManager.getCachedNonAirCount()
        );

        // The three lines use unscaled offsets 0, 12 and 23 under the 0.72 scale, so they land
        // about 0, 8.6 and 16.6 px below by + 16, inside the 50 px banner.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(bx + 8, by + 16, 0.0F);
        guiGraphics.method_51448().method_22905(0.72F, 0.72F, 1.0F);
        guiGraphics.method_51433(font, telemetry, 0, 0, 0xFF52DE97, false);
        guiGraphics.method_51433(font,
            class_1074.method_4662("architect.world_import.live_hud_nav"),
            0, 12, 0xFFE0E6ED, false);
        guiGraphics.method_51433(font,
            class_1074.method_4662("architect.world_import.live_hud_action"),
            0, 23, 0xFFFFFFFF, false);
        // This pop must pair with the push above, or the translate and scale would carry into
        // everything drawn later in the frame.
        guiGraphics.method_51448().method_22909();
    }

    // ─── Transform Mode Banner (Top-Center) ────────────────────────────────

    private static void renderTransformModeBanner(class_332 guiGraphics, class_327 font, int screenWidth) {
        // The width is fixed and centred horizontally; the 8 + 38 px band it covers is why
        // computeCardOrigin starts top-aligned cards at y 50.
        int transW = 320;
        int transH = 38;
        int transX = (screenWidth - transW) / 2;
        int transY = 8;

        // Read again here because render calls this method both for a pending build and for plain
        // transform mode; border, header colour, header text and action text all follow this flag.
        boolean isBuild = HologramManager.isBuildPending();

        guiGraphics.method_25294(transX, transY, transX + transW, transY + transH, 0xF010141E);
        guiGraphics.method_49601(transX, transY, transW, transH,
            isBuild ? 0xFF00E575 : 0xFFFF9E00);

        String header = isBuild
            ? class_1074.method_4662("architect.hud.live_preview_title")
            : class_1074.method_4662("architect.hud.transform_title");

        guiGraphics.method_51433(font, header, transX + 8, transY + 4,
            isBuild ? 0xFF00E575 : 0xFFFFB703, false);

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(transX + 8, transY + 16, 0.0F);
        guiGraphics.method_51448().method_22905(0.72F, 0.72F, 1.0F);
        guiGraphics.method_51433(font,
            class_1074.method_4662("architect.hud.transform_nav"),
            0, 0, 0xFFE0E6ED, false);

        String actionText = isBuild
            ? class_1074.method_4662("architect.hud.action_build")
            : class_1074.method_4662("architect.hud.action_transform");

        // The action line sits at unscaled y 11, about 8 px below the nav line after the 0.72
        // scale.
        guiGraphics.method_51433(font, actionText, 0, 11, 0xFFFFFFFF, false);
        guiGraphics.method_51448().method_22909();
    }

    // ─── Targeted Block Inline Banner ──────────────────────────────────────

    private static void renderTargetedGhostBanner(class_332 guiGraphics, class_327 font, class_310 mc,
                                                   HologramManager.TargetedGhostBlock target,
                                                   int screenWidth, int screenHeight) {
        class_2248 block = target.state.method_26204();
        String blockName = block.method_9518().getString();
        // The count is computed even in creative, where it only feeds the border choice together
        // with isCreative.
        int invCount = HologramManager.countBlockInInventory(mc.field_1724, block);
        boolean isCreative = mc.field_1724.method_7337();

        // Creative mode wins over the inventory count; outside creative, any positive count picks
        // the inventory hint and zero picks the missing hint.
        String middleAction;
        if (isCreative) {
            middleAction = class_1074.method_4662("architect.hud.action_middle_creative");
        } else if (invCount > 0) {
            middleAction = class_1074.method_4662("architect.hud.action_middle_inventory");
        } else {
            middleAction = class_1074.method_4662("architect.hud.action_not_in_inventory");
        }

        // Outside creative, the count is always shown, including zero; for example, 5 in inventory
        // gives "✔ 5 " followed by the suffix.
        String countStr = isCreative
            ? class_1074.method_4662("architect.hud.creative")
            : "✔ " + invCount + " " + class_1074.method_4662("architect.hud.count_suffix");
        String fullBanner = "🎯 " + blockName + "  |  " + countStr + "  |  " + middleAction;

        // The width is the text width plus 7 px padding on each side, matching the bx + 7 text
        // start; the 14 px strip is centred and sits 64 px above the bottom edge.
        int bw = font.method_1727(fullBanner) + 14;
        int bx = (screenWidth - bw) / 2;
        int by = screenHeight - 64;

        guiGraphics.method_25294(bx, by, bx + bw, by + 14, 0xEE0E131D);
        // The border uses one value when the block is available, through inventory or creative,
        // and another when it is not.
        guiGraphics.method_49601(bx, by, bw, 14,
            (invCount > 0 || isCreative) ? 0xFF00FFCC : 0xFFFF5555);
        guiGraphics.method_51433(font, fullBanner, bx + 7, by + 3, 0xFFFFFFFF, false);
    }

    // ─── Status Card Position Helper ─────────────────────────────────────────

    /**
     * Computes the top-left corner {@code {originX, originY}} for the status card
     * based on the configured {@link HologramHudConfig.HudPosition}, with pixel
     * offsets applied and the result clamped to keep the card fully on-screen.
     */
    private static int[] computeCardOrigin(int cardW, int cardH, int screenWidth, int screenHeight, boolean isTransform) {
        HologramHudConfig.HudPosition pos = HologramHudConfig.getPosition();
        int margin = 8;
        int x, y;

        // Any position without its own case falls to default, which is the right edge, vertically
        // centred.
        switch (pos) {
            case TOP_LEFT:
                x = margin;
                // Push below the transform banner when it occupies the top strip
                y = isTransform ? 50 : margin;
                break;
            case MIDDLE_LEFT:
                x = margin;
                // The middle positions ignore isTransform because the transform banner only covers
                // the top strip.
                y = (screenHeight - cardH) / 2;
                break;
            case TOP_RIGHT:
                x = screenWidth - cardW - margin;
                // The value 50 comes from the banner's y 8 plus its height 38, which ends at 46,
                // plus a 4 px gap.
                y = isTransform ? 50 : margin;
                break;
            case BOTTOM_LEFT:
                x = margin;
                // The bottom gaps differ on each side: 28 px on the left, 12 px on the right.
                y = screenHeight - cardH - 28;
                break;
            case BOTTOM_RIGHT:
                x = screenWidth - cardW - margin;
                y = screenHeight - cardH - 12;
                break;
            default:
                x = screenWidth - cardW - margin;
                y = (screenHeight - cardH) / 2;
                break;
        }

        // Offsets are added after the base position and before clamping, so a large offset can
        // only push the card as far as the screen edge.
        x += HologramHudConfig.getOffsetX();
        y += HologramHudConfig.getOffsetY();

        // Clamp so the card is always fully on screen.
        x = Math.max(2, Math.min(Math.max(2, screenWidth - cardW - 2), x));
        // The inner Math.max keeps the upper bound at least 2; if the card is larger than the
        // screen, for example cardW 224 on a 200 px screen, x becomes 2 and the card runs past the
        // right edge.
        y = Math.max(2, Math.min(Math.max(2, screenHeight - cardH - 2), y));
        return new int[]{x, y};
    }

    // ─── Status Card (dispatches to style renderers) ─────────────────────────

    private static void renderStatusCard(class_332 guiGraphics, class_327 font, class_310 mc,
                                          HologramManager.TargetedGhostBlock target,
                                          int screenWidth, int screenHeight,
                                          boolean isTransform) {
        // Without a focused project no card is drawn, even though render already confirmed a
        // hologram is active.
        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        if (focused == null) return;

        // Any style other than COMPACT uses the full layout.
        if (HologramHudConfig.getStyle() == HologramHudConfig.HudStyle.COMPACT) {
            renderCompactStatusCard(guiGraphics, font, mc, focused, screenWidth, screenHeight, isTransform);
        } else {
            renderFullStatusCard(guiGraphics, font, mc, focused, target, screenWidth, screenHeight, isTransform);
        }
    }

    // ─── Compact Style ────────────────────────────────────────────────────────

    private static void renderCompactStatusCard(class_332 guiGraphics, class_327 font, class_310 mc,
                                                 HologramManager.HologramProject focused,
                                                 int screenWidth, int screenHeight,
                                                 boolean isTransform) {
        int wrong = focused.getWrongCount();
        float pct = focused.getProgressPercentage();
        int totalProjects = HologramManager.getActiveProjects().size();
        int focusedIdx = HologramManager.getFocusedIndex();
        // The celebration state is decided by the project from the value returned by
        // mc.field_1687.method_8510().
        boolean isCelebration = focused.isCelebrationActive(mc.field_1687.method_8510());

        int badgeW = 166;
        int badgeH = 22;
        int[] origin = computeCardOrigin(badgeW, badgeH, screenWidth, screenHeight, isTransform);
        int badgeX = origin[0];
        int badgeY = origin[1];

        // The celebration badge draws a completely filled bar whatever pct holds, shows no wrong
        // count, and returns before the normal layout.
        if (isCelebration) {
            guiGraphics.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
            guiGraphics.method_49601(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700);
            String celebTitle = "🎉 " + truncate(focused.getName(), 16) + " 100%";
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(badgeX + 6, badgeY + 4, 0.0F);
            guiGraphics.method_51448().method_22905(0.78F, 0.78F, 1.0F);
            guiGraphics.method_51433(font, celebTitle, 0, 0, 0xFFFFD700, false);
            guiGraphics.method_51448().method_22909();
            // Full progress bar
            int barX = badgeX + 6;
            int barY = badgeY + 15;
            int barW = badgeW - 12;
            int barH = 3;
            guiGraphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF00E575);
            guiGraphics.method_49601(barX, barY, barW, barH, 0xFF52DE97);
            return;
        }

        // Background + border
        guiGraphics.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
        guiGraphics.method_49601(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

        // Title (scale 0.76×) — reserve horizontal space for the progress number so they don't overlap.
        String pctStr   = String.format("%.0f%%", pct);
        String wrongStr = wrong > 0 ? " ⚠" + wrong : "";
        String rightText = pctStr + wrongStr;
        float baseTextScale = 0.76F;
        // This is the on-screen width of the right-hand text after the 0.76 scale, rounded up so
        // the left title never reaches it.
        int rightScaledW = (int) Math.ceil(font.method_1727(rightText) * baseTextScale);
        String indicator = totalProjects > 1 ? " (" + (focusedIdx + 1) + "/" + totalProjects + ")" : "";
        String prefix = "👻 ";
        // The left area is the badge width minus 6 px padding on each side, a 2 px gap and the
        // right text, with a floor of 24 px.
        int maxLeftPx = Math.max(24, badgeW - 14 - rightScaledW);
        int fixedPx = (int) Math.ceil(font.method_1727(prefix + indicator) * baseTextScale);
        // The remaining scaled pixels are divided by the scale to get the name's budget in
        // unscaled font units, with a floor of 12; if maxLeftPx is 138 and fixedPx is 23, the
        // budget is 115 / 0.76 = 151.
        int availNameUnscaled = Math.max(12, (int) ((maxLeftPx - fixedPx) / baseTextScale));
        // A null name becomes empty, so the width check below never sees null.
        String projName = focused.getName() != null ? focused.getName() : "";
        String trimmedName = projName;
        // Only an over-long name is trimmed: method_27523 cuts it to the budget less the ellipsis
        // width, at least 6, and the ellipsis is then appended.
        if (font.method_1727(projName) > availNameUnscaled) {
            int ellipsisW = font.method_1727("…");
            trimmedName = font.method_27523(projName, Math.max(6, availNameUnscaled - ellipsisW)) + "…";
        }
        String leftTitle = prefix + trimmedName + indicator;

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(badgeX + 6, badgeY + 4, 0.0F);
        guiGraphics.method_51448().method_22905(baseTextScale, baseTextScale, 1.0F);
        guiGraphics.method_51433(font, leftTitle, 0, 0, 0xFF00E5FF, false);
        guiGraphics.method_51448().method_22909();

        // Right-aligned percentage and optional wrong count.
        int pctX = badgeX + badgeW - 6 - rightScaledW;
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(pctX, badgeY + 4, 0.0F);
        guiGraphics.method_51448().method_22905(baseTextScale, baseTextScale, 1.0F);
        guiGraphics.method_51433(font, pctStr, 0, 0, 0xFF52DE97, false);
        if (wrong > 0) {
            // The wrong count starts at x equal to the unscaled width of pctStr, so inside the
            // scaled block it follows the percentage directly.
            guiGraphics.method_51433(font, wrongStr, font.method_1727(pctStr), 0, 0xFFFF4444, false);
        }
        guiGraphics.method_51448().method_22909();

        // Slim progress bar at y=15
        int barX = badgeX + 6;
        int barY = badgeY + 15;
        int barW = badgeW - 12;
        int barH = 3;
        guiGraphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF0A0C10);
        // The fill is a truncated fraction of the 154 px bar; for example, 42.5% gives 65.45, so
        // 65 px.
        int fillW = (int)(barW * (pct / 100.0f));
        // Zero or negative fill widths are skipped, leaving only the dark track.
        if (fillW > 0) {
            guiGraphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFF00E575);
        }
        // The outline is drawn after the fill so it stays visible on top of it.
        guiGraphics.method_49601(barX, barY, barW, barH, 0xFF353D50);
    }

    // ─── Full Style ───────────────────────────────────────────────────────────

    private static void renderFullStatusCard(class_332 guiGraphics, class_327 font, class_310 mc,
                                              HologramManager.HologramProject focused,
                                              HologramManager.TargetedGhostBlock target,
                                              int screenWidth, int screenHeight,
                                              boolean isTransform) {
        int total     = focused.getTotalBlockCount();
        int completed = focused.getCompletedCount();
        int wrong     = focused.getWrongCount();
        float pct     = focused.getProgressPercentage();
        class_2338 anchor = focused.getAnchorPos();
        String modeName = focused.getDisplayMode().getLabel();
        int totalProjects = HologramManager.getActiveProjects().size();
        int focusedIdx    = HologramManager.getFocusedIndex();

        // The display names come from the key bindings at draw time; the multi-project hint needs
        // only the cycle key.
        String toggleKey = KeyBindings.TOGGLE_HOLOGRAM_KEY.method_16007().getString();
        String cycleKey  = KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.method_16007().getString();

        String hints;
        if (totalProjects > 1) {
            hints = class_1074.method_4662("architect.hud.hints_multi", cycleKey);
        } else {
            hints = class_1074.method_4662("architect.hud.hints_single", toggleKey, cycleKey);
        }

        boolean isCelebration = focused.isCelebrationActive(mc.field_1687.method_8510());

        int badgeW = 224;
        // The card is 42 px high when celebrating, 46 px when a third row for wrong blocks is
        // needed, and 36 px otherwise.
        int badgeH = isCelebration ? 42 : (wrong > 0 ? 46 : 36);
        int[] origin = computeCardOrigin(badgeW, badgeH, screenWidth, screenHeight, isTransform);
        int badgeX = origin[0];
        int badgeY = origin[1];

        if (isCelebration) {
            guiGraphics.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
            guiGraphics.method_49601(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700);
            guiGraphics.method_51433(font, class_1074.method_4662("architect.hud.congrats"), badgeX + 6, badgeY + 4, 0xFFFFD700, false);
            int barX = badgeX + 6;
            int barY = badgeY + 16;
            int barW = badgeW - 12;
            int barH = 5;
            guiGraphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF00E575);
            guiGraphics.method_49601(barX, barY, barW, barH, 0xFF52DE97);
            guiGraphics.method_51448().method_22903();
            // The description and hints sit at unscaled rows 0 and 9 under the 0.75 scale, below
            // the bar that ends at badgeY + 21.
            guiGraphics.method_51448().method_46416(badgeX + 6, badgeY + 25, 0.0F);
            guiGraphics.method_51448().method_22905(0.75F, 0.75F, 1.0F);
            guiGraphics.method_51433(font,
                class_1074.method_4662("architect.hud.completed_desc", focused.getName(), total),
                0, 0, 0xFFE0E6ED, false);
            guiGraphics.method_51433(font, hints, 0, 9, 0xFF8A99AD, false);
            guiGraphics.method_51448().method_22909();
            return;
        }

        // Card background + border
        guiGraphics.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
        guiGraphics.method_49601(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

        // Top line: title
        String title;
        // With several projects the title shows the name cut to 14 characters and a 1-based index;
        // index 0 of 3 reads "(1/3)".
        if (totalProjects > 1) {
            title = String.format("👻 %s (%d/%d) [%s]",
                truncate(focused.getName(), 14), focusedIdx + 1, totalProjects, modeName);
        } else {
            title = class_1074.method_4662("architect.hud.ghost_title_single", modeName);
        }
        guiGraphics.method_51433(font, title, badgeX + 6, badgeY + 4, 0xFF00E5FF, false);

        // Progress bar
        int barX = badgeX + 6;
        int barY = badgeY + 16;
        int barW = badgeW - 12;
        int barH = 5;
        guiGraphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF0A0C10);
        int fillW = (int)(barW * (pct / 100.0f));
        if (fillW > 0) {
            guiGraphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFF00E575);
        }
        guiGraphics.method_49601(barX, barY, barW, barH, 0xFF353D50);

        // Stats line
        String progress = class_1074.method_4662("architect.hud.progress", completed, total, pct);
        // The arguments go in the order anchor x, y, z, rotation; progress above takes completed,
        // total, pct.
        String posInfo  = class_1074.method_4662("architect.hud.pos_info",
            anchor.method_10263(), anchor.method_10264(), anchor.method_10260(), focused.getRotationDeg());
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(badgeX + 6, badgeY + 24, 0.0F);
        guiGraphics.method_51448().method_22905(0.75F, 0.75F, 1.0F);
        guiGraphics.method_51433(font, progress + " | " + posInfo, 0, 0, 0xFFE0E6ED, false);
        guiGraphics.method_51433(font, hints, 0, 9, 0xFF8A99AD, false);
        // The third row at unscaled y 18 fits only because badgeH was raised to 46 whenever wrong
        // > 0.
        if (wrong > 0) {
            guiGraphics.method_51433(font,
                class_1074.method_4662("architect.hud.wrong_blocks", wrong), 0, 18, 0xFFFF4444, false);
        }
        guiGraphics.method_51448().method_22909();

        // Targeted block sub-banner (if enabled and a block is targeted)
        if (target != null && HologramHudConfig.isShowTargetedBlockBanner()) {
            int tH = 24;
            HologramHudConfig.HudPosition pos = HologramHudConfig.getPosition();
            // The sub-banner goes above the card for either bottom position, or when below would
            // pass screenHeight - 2; with screenHeight 240, badgeY 190 and badgeH 36, 190 + 36 + 4
            // + 24 = 254 exceeds 238, so it moves to y 162.
            boolean flipAbove = (pos == HologramHudConfig.HudPosition.BOTTOM_LEFT
                || pos == HologramHudConfig.HudPosition.BOTTOM_RIGHT)
                || (badgeY + badgeH + 4 + tH > screenHeight - 2);
            // The floor of 2 keeps the sub-banner on screen, but it can then overlap a card that
            // sits near the top.
            int tY = flipAbove ? Math.max(2, badgeY - tH - 4) : (badgeY + badgeH + 4);
            guiGraphics.method_25294(badgeX, tY, badgeX + badgeW, tY + tH, 0xEE111827);
            guiGraphics.method_49601(badgeX, tY, badgeW, tH, 0xFF00FFCC);

            class_2248 block = target.state.method_26204();
            String bName   = block.method_9518().getString();
            int    inInv   = HologramManager.countBlockInInventory(mc.field_1724, block);
            boolean isCreative = mc.field_1724.method_7337();
            guiGraphics.method_51433(font, "🎯 " + bName, badgeX + 6, tY + 3, 0xFF00FFCC, false);

            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(badgeX + 6, tY + 13, 0.0F);
            guiGraphics.method_51448().method_22905(0.75F, 0.75F, 1.0F);
            // This follows the same three-way creative, available or missing choice as the inline
            // banner, with separate keys and a text colour for each case.
            String invText = isCreative
                ? class_1074.method_4662("architect.hud.inv_creative")
                : (inInv > 0 ? class_1074.method_4662("architect.hud.inv_available", inInv) : class_1074.method_4662("architect.hud.inv_missing"));
            int invColor = isCreative ? 0xFFFFD700 : (inInv > 0 ? 0xFF00E575 : 0xFFFF4444);
            guiGraphics.method_51433(font, invText, 0, 0, invColor, false);
            guiGraphics.method_51448().method_22909();
        }
    }

    /** Truncates a string to maxLen characters, appending "…" if shortened. */
    private static String truncate(String s, int maxLen) {
        if (s == null) return "";
        // A shortened result keeps maxLen - 1 characters plus the ellipsis, so it is exactly
        // maxLen long; a 21-character name with maxLen 16 keeps its first 15 characters.
        return s.length() > maxLen ? s.substring(0, maxLen - 1) + "…" : s;
    }
}
