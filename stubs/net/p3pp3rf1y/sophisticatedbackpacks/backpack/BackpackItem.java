// Stand-in for Sophisticated Backpacks' net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.function.IntSupplier;
import net.minecraft.world.item.Item;

public class BackpackItem extends Item {
    private final IntSupplier numberOfInventorySlotsSupplier;

    public BackpackItem(IntSupplier numberOfInventorySlotsSupplier) {
        super(new Item.Properties().stacksTo(1));
        this.numberOfInventorySlotsSupplier = numberOfInventorySlotsSupplier;
    }

    public int getNumberOfSlots() {
        return numberOfInventorySlotsSupplier.getAsInt();
    }
}
