// Stand-in for Sophisticated Backpacks' BackpackContainer: the menu of an open backpack held by the player.
package net.p3pp3rf1y.sophisticatedbackpacks.common.gui;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

public class BackpackContainer extends StorageContainerMenuBase<IBackpackWrapper> {
    public BackpackContainer(int windowId, Player player, IBackpackWrapper backpackWrapper) {
        // A null MenuType here; the mod passes its own registered backpack menu type.
        super(null, windowId, player, backpackWrapper);
    }

    // Valid while the player still carries this backpack (same contents UUID).
    @Override
    public boolean stillValid(Player player) {
        Optional<UUID> open = storageWrapper.getContentsUuid();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && open.isPresent(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof BackpackItem && BackpackWrapper.fromStack(s).getContentsUuid().equals(open)) return true;
        }
        return false;
    }
}
