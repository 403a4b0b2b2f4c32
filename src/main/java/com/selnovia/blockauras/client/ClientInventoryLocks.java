package com.selnovia.blockauras.client;

import com.selnovia.blockauras.data.ItemStackSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side cache of the player's Locked list (full NBT), mirrored from the server.
 * Also holds the edit-mode toggle ({@link #isEditMode()}). The Locked / Edit lock button
 * is a real widget ({@link com.selnovia.blockauras.client.screen.InventoryLockButton}).
 */
public final class ClientInventoryLocks {

    private static final List<String> LOCKED_SNBT = new ArrayList<>();

    /** Client-only edit-mode toggle. */
    private static boolean editMode = false;

    private ClientInventoryLocks() {
    }

    /**
     * Replaces the whole cache, so a null or empty collection leaves nothing locked. Null and
     * blank entries are dropped so they never reach the parser.
     */
    public static void replace(Collection<String> fingerprints) {
        LOCKED_SNBT.clear();
        if (fingerprints != null) {
            for (String s : fingerprints) {
                if (s != null && !s.isBlank()) {
                    LOCKED_SNBT.add(s);
                }
            }
        }
    }

    /**
     * Every cached SNBT string is parsed again on each call, so the cost grows with the list size.
     * A match needs the same item and the same components; the stack count is ignored.
     */
    public static boolean isItemLocked(ItemStack stack) {
        if (stack == null || stack.isEmpty() || LOCKED_SNBT.isEmpty()) return false;
        Minecraft mc = Minecraft.getInstance();
        // Parsing needs the level's registries, so nothing counts as locked while no level is
        // loaded.
        if (mc.level == null) return false;
        RegistryAccess regs = mc.level.registryAccess();
        for (String snbt : LOCKED_SNBT) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) {
                return true;
            }
        }
        return false;
    }

    /** Read-only view of the cached locked-item fingerprints. */
    public static List<String> lockedFingerprints() {
        // This is a live view: later replace() or clear() calls show through it.
        return Collections.unmodifiableList(LOCKED_SNBT);
    }

    /** Flip edit mode. Returns the new state. */
    public static boolean toggleEditMode() {
        editMode = !editMode;
        return editMode;
    }

    /** Is the player in lock-edit mode (allowing slot clicks to toggle locks)? */
    public static boolean isEditMode() {
        return editMode;
    }

    /** Set edit mode directly. */
    public static void setEditMode(boolean on) {
        editMode = on;
    }

    /** Drops the cached list and leaves edit mode. */
    public static void clear() {
        LOCKED_SNBT.clear();
        editMode = false;
    }
}
