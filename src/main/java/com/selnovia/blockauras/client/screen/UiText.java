package com.selnovia.blockauras.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Dynamic visual text scaling helpers for GUI rendering.
 *
 * <p>Scaling is applied to the drawing itself (pose scaling), not to the font.</p>
 */
public final class UiText {
    /**
     * Unscaled line height that height() and centerY() scale from.
     */
    public static final int FONT_H = 8;

    private UiText() {}

    /** Scaled font height in px, at least 1. */
    public static int height(float scale) {
        // Rounded, then clamped so tiny scales still give a usable height, e.g. scale 0.75 gives 6
        // and scale 0.05 rounds to 0 and becomes 1.
        return Math.max(1, Math.round(FONT_H * scale));
    }

    public static int width(Font font, String text, float scale) {
        if (text == null || text.isEmpty()) return 0;
        return Math.max(0, Math.round(font.width(text) * scale));
    }

    public static int width(Font font, Component text, float scale) {
        if (text == null) return 0;
        return Math.max(0, Math.round(font.width(text) * scale));
    }

    /** Vertically centers a (scaled) line of text inside {@code rowH} starting at {@code y}. */
    public static int centerY(int y, int rowH, float scale) {
        // Integer division truncates, e.g. rowH 11 at scale 1 gives y + 1. A text taller than the
        // row is not clamped.
        return y + (rowH - height(scale)) / 2;
    }

    public static void draw(GuiGraphics g, Font font, String text, int x, int y, int color, float scale) {
        if (text == null || text.isEmpty()) return;
        drawInternal(g, font, text, null, null, x, y, color, scale);
    }

    public static void draw(GuiGraphics g, Font font, Component text, int x, int y, int color, float scale) {
        if (text == null) return;
        drawInternal(g, font, null, text, null, x, y, color, scale);
    }

    public static void draw(GuiGraphics g, Font font, FormattedCharSequence text, int x, int y, int color, float scale) {
        if (text == null) return;
        drawInternal(g, font, null, null, text, x, y, color, scale);
    }

    private static void drawInternal(GuiGraphics g, Font font, String str, Component comp, FormattedCharSequence seq,
                                    int x, int y, int color, float scale) {
        // A zero or negative scale draws at normal size instead of collapsing or mirroring the
        // text.
        final float s = scale <= 0f ? 1f : scale;
        // At scale 1 the pose stack is left untouched and the text is drawn straight at x, y.
        if (Math.abs(s - 1f) < 0.001f) {
            if (str != null) g.drawString(font, str, x, y, color, false);
            else if (comp != null) g.drawString(font, comp, x, y, color, false);
            else g.drawString(font, seq, x, y, color, false);
            return;
        }
        g.pose().pushPose();
        // Translate before scale so x, y stay in unscaled screen pixels and only the glyphs shrink
        // or grow around that corner.
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(s, s, 1f);
        if (str != null) g.drawString(font, str, 0, 0, color, false);
        else if (comp != null) g.drawString(font, comp, 0, 0, color, false);
        else g.drawString(font, seq, 0, 0, color, false);
        // Must pair with the push above, or later draws inherit the scale.
        g.pose().popPose();
    }

    /**
     * Clip a string so that when rendered scaled, it fits within {@code maxPixelW}.
     */
    public static String clip(Font font, String raw, int maxPixelW, float scale) {
        if (raw == null || raw.isEmpty()) return "";
        final float s = scale <= 0f ? 1f : scale;
        // Convert available pixel width into unscaled width before plainSubstrByWidth.
        final int logical = Math.max(1, Math.round(maxPixelW / s));
        return font.plainSubstrByWidth(raw, logical);
    }
}
