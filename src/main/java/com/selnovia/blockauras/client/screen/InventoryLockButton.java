/*
 * A small fixed-size square that toggles a client-side lock edit mode kept in
 * ClientInventoryLocks. The button keeps no state of its own: renderWidget reads isEditMode every
 * frame to pick its colors, while the tooltip is rebuilt only in the constructor and after a
 * click. If the mode is changed elsewhere, the colors follow at once but the tooltip keeps its old
 * text until this button is clicked.
 */
package com.selnovia.blockauras.client.screen;

import com.selnovia.blockauras.client.ClientInventoryLocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Lock-edit-mode toggle: a small "L" square.
 * Click flips {@link ClientInventoryLocks#toggleEditMode()} and refreshes the tooltip.
 */
public class InventoryLockButton extends AbstractWidget {
    public static final int SIZE = 11;

    private static final int OFF_BG = 0xFF8B8B8B;
    private static final int OFF_OUTLINE = 0xFF373737;
    private static final int ON_BG = 0xFFE6B422;
    private static final int ON_OUTLINE = 0xFFB8860B;
    private static final int TEXT = 0xFF404040;         // dark gray

    public InventoryLockButton(int x, int y) {
        super(x, y, SIZE, SIZE, Component.literal("L"));
        refreshTooltip();
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // Toggle first, then refresh, so the tooltip describes the new mode.
        ClientInventoryLocks.toggleEditMode();
        refreshTooltip();
    }

    private void refreshTooltip() {
        boolean on = ClientInventoryLocks.isEditMode();
        Component tip = on
                ? Component.translatable("blockauras.gui.lock_mode.on_tooltip")
                : Component.translatable("blockauras.gui.lock_mode.tooltip");
        // Tooltip is the title line, a newline, then the on or off text, all from translation
        // keys.
        setTooltip(Tooltip.create(
                Component.translatable("blockauras.gui.lock_mode").append("\n").append(tip)));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean on = ClientInventoryLocks.isEditMode();
        int bg = on ? ON_BG : OFF_BG;
        int outline = on ? ON_OUTLINE : OFF_OUTLINE;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        graphics.renderOutline(getX(), getY(), width, height, outline);

        Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        // Unlike the other widgets here, the label is measured and drawn unscaled, centered with
        // integer division inside the 11 px square.
        int tw = font.width(text);
        graphics.drawString(font, text,
                getX() + (width - tw) / 2,
                getY() + (height - UiText.FONT_H) / 2,
                TEXT, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
