// Stand-in for Minecraft's net.minecraft.world.level.block.entity.LecternBlockEntity: the book shown and its open page.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;
    private int page;

    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.LECTERN, pos, state); }

    public ItemStack getBook() { return book; }
    public boolean hasBook() { return !book.isEmpty(); }
    public int getPage() { return page; }

    public void setBook(ItemStack stack) {
        book = stack == null ? ItemStack.EMPTY : stack;
        page = 0;
        setChanged();
    }

    public void setPage(int page) {
        // Only clamped below zero here; the game also caps it at the book's last page.
        this.page = Math.max(0, page);
        setChanged();
    }
}
