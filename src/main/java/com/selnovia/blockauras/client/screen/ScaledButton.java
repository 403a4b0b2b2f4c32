/*
 * Draws a flat button with fixed colors whose label is scaled by uiScale through UiText; press
 * handling and narration come from Button. renderWidget fills the background, darker or lighter by
 * hover or focus, outlines it, clips the label if it is too wide for the inner width, then centers
 * it.
 */
package com.selnovia.blockauras.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Standard BlockAuras action button with optional UI text scaling. */
public class ScaledButton extends Button {
    private static final int BTN_BG = 0xFF252525;
    private static final int BTN_BG_HOVER = 0xFF3A3A3A;
    private static final int BTN_OUTLINE = 0xFF555555;
    private static final int TEXT_WHITE = 0xFFFFFFFF;

    private float uiScale = 1.0F;

    public ScaledButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, float uiScale) {
        // A null message becomes an empty component, so renderWidget always has a string to
        // measure.
        super(x, y, width, height, message == null ? Component.empty() : message, onPress, Button.DEFAULT_NARRATION);
        this.setUiScale(uiScale);
    }

    public static ScaledButton create(int x, int y, int width, int height, Component message, Button.OnPress onPress, float uiScale) {
        return new ScaledButton(x, y, width, height, message, onPress, uiScale);
    }

    public void setUiScale(float uiScale) {
        // Non-positive scales fall back to 1.
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
    }

    public float uiScale() {
        return uiScale;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int bg = this.isHoveredOrFocused() ? BTN_BG_HOVER : BTN_BG;
        graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);
        graphics.renderOutline(this.getX(), this.getY(), this.width, this.height, BTN_OUTLINE);

        Font font = Minecraft.getInstance().font;
        String text = this.getMessage().getString();
        int pad = 2;
        // Two pixels of padding per side, kept at least 1 so clipping has a positive target; width
        // 40 leaves 36.
        int maxW = Math.max(1, this.width - pad * 2);
        if (UiText.width(font, text, uiScale) > maxW) {
            text = UiText.clip(font, text, maxW, uiScale);
        }
        int tw = UiText.width(font, text, uiScale);
        // Disabled buttons draw their label in grey.
        int textColor = this.active ? TEXT_WHITE : 0xA0A0A0;
        // Centered using the width measured after any clipping.
        int tx = this.getX() + (this.width - tw) / 2;
        int ty = UiText.centerY(this.getY(), this.height, uiScale);
        UiText.draw(graphics, font, text, tx, ty, textColor, uiScale);
    }
}
