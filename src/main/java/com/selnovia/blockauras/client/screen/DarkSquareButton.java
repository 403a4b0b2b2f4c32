/*
 * A square clickable widget that fills a background, lighter when hovered or focused, outlines it
 * and draws its message centered at a UI scale. A click runs the supplied action when one was
 * given. The scale starts at 1 and can be passed at construction or changed later with setUiScale,
 * which maps non-positive values to 1.
 */
package com.selnovia.blockauras.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Dark square button with a centered, scaled label.
 */
public class DarkSquareButton extends AbstractWidget {
    private static final int BTN_BG = 0xFF252525;
    private static final int BTN_BG_HOVER = 0xFF3A3A3A;
    private static final int BTN_OUTLINE = 0xFF555555;
    private static final int TEXT_WHITE = 0xFFFFFFFF;

    private final Runnable onPress;

    public DarkSquareButton(int x, int y, int size, Component label, Runnable onPress) {
        super(x, y, size, size, label == null ? Component.empty() : label);
        this.onPress = onPress;
    }

    /**
     * Its initializer runs before either constructor body, so the six-argument constructor's
     * setUiScale call after delegating is what sticks.
     */
    private float uiScale = 1.0F;

    public DarkSquareButton(int x, int y, int size, Component label, Runnable onPress, float uiScale) {
        this(x, y, size, label, onPress);
        setUiScale(uiScale);
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        if (onPress != null) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int bg = isHoveredOrFocused() ? BTN_BG_HOVER : BTN_BG;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        graphics.renderOutline(getX(), getY(), width, height, BTN_OUTLINE);

        Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        int tw = UiText.width(font, text, uiScale);
        int textColor = active ? TEXT_WHITE : 0xA0A0A0;
        // Horizontal centering; text wider than the button gets a negative offset and spills past
        // both sides equally, e.g. width 20 and text 30 start at x minus 5.
        int tx = getX() + (width - tw) / 2;
        int ty = UiText.centerY(getY(), height, uiScale);
        UiText.draw(graphics, font, text, tx, ty, textColor, uiScale);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
