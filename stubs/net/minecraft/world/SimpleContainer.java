// Stand-in for Minecraft's net.minecraft.world.SimpleContainer: a fixed-size list of stacks.
package net.minecraft.world;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.EMPTY);
        items = Arrays.asList(a);
    }

    public SimpleContainer(ItemStack... stacks) { items = Arrays.asList(stacks.clone()); }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    /**
     * The game's version also caps the stack's count at the maximum stack size and calls
     * setChanged here.
     */
    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public ItemStack removeItem(int slot, int count) { return getItem(slot).split(count); }

    @Override
    public void setChanged() {}

    public List<ItemStack> getItems() { return items; }
}
