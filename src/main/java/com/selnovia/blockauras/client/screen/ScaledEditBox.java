package com.selnovia.blockauras.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Text field drawn in a scaled layer so the entire field — text, border, fill,
 * and cursor — matches the rest of the scaled GUI. Cursor uses
 * {@link EditBox#getInnerWidth()} (adjusted for the UI scale).
 */
public class ScaledEditBox extends EditBox {
    private final float uiScale;
    private boolean renderingScaled;

    public ScaledEditBox(Font font, int x, int y, int width, int height, Component message, float uiScale) {
        super(font, x, y, width, height, message);
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
        this.setTextShadow(false);
    }

    public float uiScale() {
        return uiScale;
    }

    @Override
    public int getInnerWidth() {
        // Outside the scaled draw, the width is divided by the scale before the border is taken
        // off, as renderWidget does, so text scrolling matches what is drawn. For example, a
        // bordered width 100 at scale 0.5 gives 100 / 0.5 - 8 = 192.
        // During the draw the width is already logical, so it is not divided again.
        int raw = this.isBordered() ? this.width - 8 : this.width;
        if (!renderingScaled && !(Math.abs(uiScale - 1.0F) < 0.001F)) {
            return Math.max(1, Math.round(this.width / uiScale) - (this.isBordered() ? 8 : 0));
        }
        return Math.max(1, raw);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (Math.abs(uiScale - 1.0F) < 0.001F) {
            super.onClick(mouseX, mouseY);
            return;
        }
        // The x offset from the left edge is mapped into unscaled text space; for example, at
        // scale 2 a click 40 pixels in becomes 20.
        double logicalX = this.getX() + (mouseX - this.getX()) / uiScale;
        super.onClick(logicalX, mouseY);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.isVisible()) {
            return;
        }
        if (Math.abs(uiScale - 1.0F) < 0.001F) {
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            return;
        }

        int ax = this.getX();
        int ay = this.getY();
        int aw = this.width;
        int ah = this.height;
        int lw = Math.max(1, Math.round(aw / uiScale));
        int lh = Math.max(1, Math.round(ah / uiScale));

        // The box is drawn at the origin with its logical size, then the pose translation and
        // scale put it back at ax, ay with its on-screen size. renderingScaled keeps getInnerWidth
        // from dividing by the scale a second time.
        this.setX(0);
        this.setY(0);
        this.width = lw;
        this.height = lh;
        this.renderingScaled = true;

        graphics.pose().pushPose();
        graphics.pose().translate(ax, ay, 0.0F);
        graphics.pose().scale(uiScale, uiScale, 1.0F);
        try {
            // The mouse is converted into the same local space, so hover tests inside the
            // superclass agree with the drawing.
            int lmx = (int) Math.floor((mouseX - ax) / uiScale);
            int lmy = (int) Math.floor((mouseY - ay) / uiScale);
            super.renderWidget(graphics, lmx, lmy, partialTick);
        } finally {
            graphics.pose().popPose();
            this.renderingScaled = false;
            this.setX(ax);
            this.setY(ay);
            this.width = aw;
            this.height = ah;
        }
    }
}
