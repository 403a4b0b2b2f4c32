/*
 * Tracks which item stacks each player has locked in their own inventory. The player attachment
 * holds the real state, and a static per-player set of saved stack strings mirrors it for checks
 * that have only a UUID and registries. That set is written only by refreshCache, which runs after
 * a toggle or a sync. Before then, the UUID-based check and lockedFingerprints see no locks for
 * that player.
 */
package com.selnovia.blockauras.world;

import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.PlayerInventoryLocks;
import com.selnovia.blockauras.network.SyncInventoryLocksPayload;
import com.selnovia.blockauras.registry.ModAttachments;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Runtime cache for player-inventory locks. The {@code PlayerInventoryLocks} attachment on the
 * player is authoritative; the per-player {@code Set<String>} cache mirrors it and is refreshed
 * whenever a lock is toggled or the locks are synced to the client.
 */
public final class InventoryLock {
    /**
     * Player UUID maps to the set of saved stack strings that ItemStackSnapshot reads back.
     */
    private static final Map<UUID, Set<String>> CACHE = new ConcurrentHashMap<>();

    private InventoryLock() {}

    /** Live-attachment check — authoritative on the server. */
    public static boolean isItemLocked(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return false;
        PlayerInventoryLocks locks = player.getData(ModAttachments.PLAYER_INVENTORY_LOCKS.get());
        return locks.isItemLocked(stack, player.registryAccess());
    }

    /** Check using the cached set. */
    public static boolean isItemLocked(UUID playerId, ItemStack stack, HolderLookup.Provider regs) {
        if (playerId == null || stack == null || stack.isEmpty() || regs == null) return false;
        Set<String> set = CACHE.get(playerId);
        if (set == null || set.isEmpty()) return false;
        // Each string is parsed again on every call. Matching ignores count, and an entry that
        // loads as empty never matches.
        for (String snbt : set) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) return true;
        }
        return false;
    }

    /** Toggle the locked state of the item currently in {@code slot} (0..35). */
    public static boolean toggleSlotItem(ServerPlayer player, int slot) {
        // Slots 0 to 35 inclusive cover the 36 hotbar and main inventory slots, so armor and
        // offhand slots are rejected.
        if (player == null || slot < 0 || slot > 35) return false;
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack.isEmpty()) return false;
        PlayerInventoryLocks locks = player.getData(ModAttachments.PLAYER_INVENTORY_LOCKS.get());
        // The return value is the new state, true when the item is now locked.
        boolean nowLocked = locks.toggleItem(stack, player.registryAccess());
        refreshCache(player.getUUID(), locks);
        return nowLocked;
    }

    public static void syncToPlayer(ServerPlayer player) {
        PlayerInventoryLocks locks = player.getData(ModAttachments.PLAYER_INVENTORY_LOCKS.get());
        refreshCache(player.getUUID(), locks);
        PacketDistributor.sendToPlayer(player, SyncInventoryLocksPayload.of(locks.asList()));
    }

    public static void clearCache(UUID playerId) {
        if (playerId != null) CACHE.remove(playerId);
    }

    public static List<String> lockedFingerprints(UUID playerId) {
        Set<String> set = playerId == null ? null : CACHE.get(playerId);
        // Returns an immutable snapshot with no defined order, and an empty list when there is no
        // UUID or cache entry.
        return set == null ? List.of() : List.copyOf(set);
    }

    public static Map<UUID, Set<String>> view() {
        return Collections.unmodifiableMap(CACHE);
    }

    private static void refreshCache(UUID uuid, PlayerInventoryLocks locks) {
        // A whole new set replaces the old one in one put, so readers never see a half-built set.
        Set<String> set = ConcurrentHashMap.newKeySet();
        set.addAll(locks.asSet());
        CACHE.put(uuid, set);
    }
}
