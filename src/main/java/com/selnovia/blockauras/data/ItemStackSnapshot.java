package com.selnovia.blockauras.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

/**
 * String snapshots of {@link ItemStack} values. Encoding and decoding go through the supplied
 * {@link HolderLookup.Provider}.
 */
public final class ItemStackSnapshot {
    private ItemStackSnapshot() {}

    /**
     * Encodes the given stack into an SNBT-style String using the supplied registry provider.
     * Returns an empty string for null / empty stacks, or when {@code regs} is null.
     */
    public static String save(ItemStack stack, HolderLookup.Provider regs) {
        // The empty string stands for "no stack". load() maps blank input back to ItemStack.EMPTY,
        // so an empty stack round-trips.
        if (stack == null || stack.isEmpty() || regs == null) return "";
        // Only reached for non-empty stacks. The registry provider is required to encode
        // registry-backed data.
        Tag tag = stack.save(regs);
        return tag.toString();
    }

    /**
     * Reverse of {@link #save}. Returns {@link ItemStack#EMPTY} on null / blank input, a null
     * {@code regs} or a parse error; no exception is propagated.
     */
    public static ItemStack load(String snbt, HolderLookup.Provider regs) {
        if (snbt == null || snbt.isBlank() || regs == null) return ItemStack.EMPTY;
        try {
            // A syntax error throws CommandSyntaxException. Any RuntimeException from decoding is
            // also caught, so callers only ever see EMPTY on failure.
            CompoundTag tag = TagParser.parseTag(snbt);
            return ItemStack.parseOptional(regs, tag);
        } catch (CommandSyntaxException | RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }
}
