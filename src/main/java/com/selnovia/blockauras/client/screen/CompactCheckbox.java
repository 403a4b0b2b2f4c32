/*
 * A clickable widget that draws a square box, a check mark when selected, and a label clipped to
 * the remaining width, all sized from one UI scale factor. The static create method derives width
 * and height from the label and scale and then calls the constructor; renderWidget recomputes the
 * box and gap from the stored scale with the same formulas, so the drawn layout matches the
 * measured one. A click flips the selected flag and reports the new value to the callback, while
 * setSelected changes it silently.
 */
package com.selnovia.blockauras.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Compact checkbox: a small square box with a check mark and a clipped label
 * beside it, scaled by the UI scale.
 */
public class CompactCheckbox extends AbstractWidget {
    /**
     * Unscaled box edge in pixels; it is also the grid size of CHECK_PIXELS, which drawCheckmark
     * divides by to get its scale factor.
     */
    public static final int BOX = 14;
    /**
     * Depth the check mark is translated by in both branches of drawCheckmark.
     */
    private static final float CHECK_Z = 50.0F;

    private static final int BOX_BG = 0xFF1A1A1A;
    private static final int BOX_BG_HOVER = 0xFF2A2A2A;
    private static final int BOX_BORDER = 0xFF555555;
    private static final int BOX_BORDER_HOVER = 0xFF777777;
    private static final int CHECK_MARK = 0xFF55FF55;
    private static final int LABEL_COLOR = 0xFFE8E8E8;
    private static final int LABEL_GAP = 4;
    private static final int PAD_Y = 1;
    /** Check mark pixel offsets on a 14px grid, each drawn as a 2x2 block. */
    private static final int[][] CHECK_PIXELS = {
            {3, 7}, {4, 8}, {5, 9}, {6, 8}, {7, 7}, {8, 6}, {9, 5}, {10, 4}
    };

    private final Font font;
    private final Component label;
    private final Consumer<Boolean> onValueChange;
    private final float uiScale;
    /**
     * Scaled box edge, fixed at construction; a later scale change would need a new widget.
     */
    private final int boxSize;
    private boolean selected;

    public CompactCheckbox(int x, int y, int width, int height, Component label,
                             Font font, boolean selected, int maxWidth,
                             Consumer<Boolean> onValueChange, float uiScale) {
        // A null label becomes an empty component for both the message and the label field, so
        // label.getString() in renderWidget never sees null.
        super(x, y, width, height, label == null ? Component.empty() : label);
        this.font = font;
        this.label = label == null ? Component.empty() : label;
        this.selected = selected;
        this.onValueChange = onValueChange;
        // Non-positive scales fall back to 1. At scale 1.5 the box is round(21) = 21 px; at 0.03
        // it is round(0.42) = 0, raised to the 1 px minimum.
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
        this.boxSize = Math.max(1, Math.round(BOX * this.uiScale));
    }

    public static CompactCheckbox create(Component label,
                                           Font font,
                                           int x, int y, int maxWidth,
                                           boolean selected,
                                           Consumer<Boolean> onChange,
                                           float uiScale) {
        Component safeLabel = label == null ? Component.empty() : label;
        float s = uiScale <= 0.0F ? 1.0F : uiScale;
        int box = Math.max(1, Math.round(BOX * s));
        int gap = Math.max(1, Math.round(LABEL_GAP * s));
        int textW = UiText.width(font, safeLabel, s);
        int desiredW = box + gap + textW;
        // Width is the box, gap and text, clamped so it never drops below box plus gap. Example at
        // scale 1: box 14, gap 4, text 60 gives 78; maxWidth 50 yields 50; maxWidth 10 raises the
        // upper bound to 18, so the width is 18 and only the box shows.
        int width = Mth.clamp(desiredW, box + gap, Math.max(box + gap, maxWidth));
        // Height is the larger of the box and the scaled text height, plus at least 1 px of
        // padding above and below.
        int height = Math.max(box, UiText.height(s)) + Math.max(1, Math.round(PAD_Y * s)) * 2;
        return new CompactCheckbox(x, y, width, height, safeLabel, font, selected, maxWidth, onChange, s);
    }

    public boolean selected() {
        return selected;
    }

    /**
     * Does not call onValueChange; only clicks report changes.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // The callback receives the state after the flip; a null callback is allowed.
        selected = !selected;
        if (onValueChange != null) onValueChange.accept(selected);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int box = boxSize;
        int boxX = getX();
        // Centers the box vertically; integer division puts an odd leftover pixel below. Height 20
        // with a 14 px box gives an offset of 3.
        int boxY = getY() + (getHeight() - box) / 2;
        boolean hover = isHoveredOrFocused();

        graphics.fill(boxX, boxY, boxX + box, boxY + box,
                hover ? BOX_BG_HOVER : BOX_BG);
        graphics.renderOutline(boxX, boxY, box, box,
                hover ? BOX_BORDER_HOVER : BOX_BORDER);

        if (selected) {
            drawCheckmark(graphics, boxX, boxY, box);
        }

        // Same gap formula as create, so the label starts where the width calculation assumed.
        int gap = Math.max(1, Math.round(LABEL_GAP * uiScale));
        int labelX = boxX + box + gap;
        int labelY = UiText.centerY(getY(), getHeight(), uiScale);
        // Text space is what remains after box and gap, never negative; when create clamped to
        // maxWidth the label is clipped here.
        int avail = Math.max(0, getWidth() - box - gap);
        String raw = label.getString();
        String clipped = UiText.clip(font, raw, avail, uiScale);
        UiText.draw(graphics, font, clipped, labelX, labelY, LABEL_COLOR, uiScale);
    }

    /** Scaled check mark; tiny boxes get a filled inset square instead. */
    private static void drawCheckmark(GuiGraphics graphics, int boxX, int boxY, int box) {
        // At 5 px or less an inset square replaces the grid mark; only z is translated because the
        // fill uses absolute coordinates. A 5 px box gets a 3x3 fill.
        if (box <= 5) {
            int p = 1;
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, CHECK_Z);
            graphics.fill(boxX + p, boxY + p, boxX + box - p, boxY + box - p, CHECK_MARK);
            graphics.pose().popPose();
            return;
        }
        // Translate to the box corner before scaling so the offset itself is not scaled. A 21 px
        // box gives u = 1.5, so the block at grid 10,4 covers 15 to 18 px across and 6 to 9 down.
        float u = box / (float) BOX;
        graphics.pose().pushPose();
        graphics.pose().translate(boxX, boxY, CHECK_Z);
        graphics.pose().scale(u, u, 1.0F);
        for (int[] p : CHECK_PIXELS) {
            int x = p[0];
            int y = p[1];
            graphics.fill(x, y, x + 2, y + 2, CHECK_MARK);
        }
        graphics.pose().popPose();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
