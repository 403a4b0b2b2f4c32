/*
 * Caches, per backpack UUID, the item snapshot strings that the server reported as locked, and
 * answers whether a given stack matches one of them. replace rebuilds the whole map from a sync
 * payload. isItemLocked decodes every stored snapshot against the current level's registries on
 * each call and compares it to the stack. view hands out read-only wrappers, and clear empties the
 * cache on logout.
 */
package com.selnovia.blockauras.client;

import com.selnovia.blockauras.data.ItemStackSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

/** Client-side cache of locked item snapshots per backpack UUID (from server sync). */
public final class ClientBackpackLocks {
    /**
     * Keys are UUID.toString() values, so isItemLocked must look up with the same string form.
     * LinkedHashMap keeps sync order for view.
     */
    private static final Map<String, List<String>> BY_BACKPACK = new LinkedHashMap<>();

    private ClientBackpackLocks() {
    }

    /** Replaces the entire cache. */
    public static void replace(Map<String, ? extends Collection<String>> data) {
        BY_BACKPACK.clear();
        if (data == null) {
            return;
        }
        for (Map.Entry<String, ? extends Collection<String>> e : data.entrySet()) {
            // Blank keys and null collections are dropped.
            if (e.getKey() == null || e.getKey().isBlank() || e.getValue() == null) {
                continue;
            }
            List<String> list = new ArrayList<>();
            for (String s : e.getValue()) {
                if (s != null && !s.isBlank()) {
                    list.add(s);
                }
            }
            // A backpack whose snapshots were all null or blank is left out, so no stored list is
            // ever empty.
            if (!list.isEmpty()) {
                BY_BACKPACK.put(e.getKey(), list);
            }
        }
    }

    public static boolean isItemLocked(UUID backpackUuid, ItemStack stack) {
        if (backpackUuid == null || stack == null || stack.isEmpty() || BY_BACKPACK.isEmpty()) {
            return false;
        }
        List<String> list = BY_BACKPACK.get(backpackUuid.toString());
        if (list == null || list.isEmpty()) {
            return false;
        }
        // Without a loaded level there are no registries to decode snapshots with, so nothing
        // counts as locked.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return false;
        }
        RegistryAccess regs = mc.level.registryAccess();
        for (String snbt : list) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            // A snapshot that loads as empty is skipped. The match checks item and components but
            // not stack count.
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) {
                return true;
            }
        }
        return false;
    }

    public static Map<String, List<String>> view() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : BY_BACKPACK.entrySet()) {
            // The inner lists are wrapped, not copied. Because replace builds new lists, a view
            // taken earlier keeps showing the old data.
            out.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }
        return Collections.unmodifiableMap(out);
    }

    public static void clear() {
        BY_BACKPACK.clear();
    }
}
