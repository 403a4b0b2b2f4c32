// Stand-in for Sophisticated Backpacks' BackpackScreen: the backpack's container screen (drawing not rebuilt).
package net.p3pp3rf1y.sophisticatedbackpacks.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;

public class BackpackScreen extends AbstractContainerScreen<BackpackContainer> {
    public BackpackScreen(BackpackContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageHeight = 114 + (menu.getNumberOfStorageInventorySlots() + 8) / 9 * 18;
    }

    /**
     * Draws no background at all, where the real screen renders the backpack's texture and slot
     * frames.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
