// Stand-in for Minecraft's net.minecraft.world.Container: only the members BlockAuras calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() { return 99; }

    /**
     * Here isEmpty defaults to scanning every slot, whereas the game's Container leaves it
     * abstract.
     */
    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
}
