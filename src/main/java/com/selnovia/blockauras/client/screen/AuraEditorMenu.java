package com.selnovia.blockauras.client.screen;

import com.selnovia.blockauras.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Slotless menu behind the aura editor; the editor reads its state from ClientAuraState. */
public class AuraEditorMenu extends AbstractContainerMenu {

    public AuraEditorMenu(int containerId, Inventory playerInventory) {
        super(ModMenus.AURA_EDITOR.get(), containerId);
    }

    /** Client-side constructor used by the menu type; the editor sends no extra data. */
    public AuraEditorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
