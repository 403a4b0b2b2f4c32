/*
 * Tracks which item stacks a player has locked inside each backpack, keyed by backpack UUID. The
 * player attachment holds the real state, and a static per-player cache mirrors it for checks that
 * have only a player UUID and registries. The cache is filled only by refreshCache, which runs
 * after a toggle or a sync. Until then, the UUID-based check returns false for that player even if
 * the attachment holds locks. toggleOpenMenuSlot resolves a slot in the player's open backpack
 * menu to the backpack UUID and the stack, flips the lock in the attachment and rebuilds the
 * cache. syncToPlayer rebuilds the cache and sends the attachment's map to the client.
 */
package com.selnovia.blockauras.world;

import com.selnovia.blockauras.compat.backpacks.SophisticatedBackpacksCompat;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.PlayerBackpackLocks;
import com.selnovia.blockauras.network.SyncBackpackLocksPayload;
import com.selnovia.blockauras.registry.ModAttachments;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Runtime cache: per-player map of {@code backpackUuid -> Set<fingerprint>}. Authoritative
 * state lives in {@link PlayerBackpackLocks} attached to the player. The cache is rebuilt
 * whenever a lock is toggled or the locks are synced to the client.
 */
public final class BackpackLock {
    /**
     * Player UUID maps to backpack UUID as a string, which maps to the set of saved stack strings
     * that the snapshot loader reads back.
     */
    private static final Map<UUID, Map<String, Set<String>>> CACHE = new ConcurrentHashMap<>();

    private BackpackLock() {}

    /** Cache-based check. */
    public static boolean isItemLocked(UUID playerId, UUID backpackUuid, ItemStack stack, HolderLookup.Provider regs) {
        if (playerId == null || backpackUuid == null || stack == null || stack.isEmpty() || regs == null) return false;
        Map<String, Set<String>> byPack = CACHE.get(playerId);
        if (byPack == null || byPack.isEmpty()) return false;
        Set<String> set = byPack.get(backpackUuid.toString());
        if (set == null || set.isEmpty()) return false;
        // Each stored string is parsed back into a stack on every call, so the cost grows with the
        // number of locks in that backpack.
        for (String snbt : set) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            // The match ignores the stack count and compares only item and components, and entries
            // that load as empty never match.
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) return true;
        }
        return false;
    }

    /** Authoritative server-side check, read directly from the player attachment. */
    public static boolean isItemLocked(ServerPlayer player, UUID backpackUuid, ItemStack stack) {
        if (player == null) return false;
        PlayerBackpackLocks locks = player.getData(ModAttachments.PLAYER_BACKPACK_LOCKS.get());
        return locks.isItemLocked(backpackUuid, stack, player.registryAccess());
    }

    /**
     * Toggle the lock state of a slot in the player's currently-open Sophisticated Backpacks
     * contents menu. Returns the resulting locked state, or {@code false} if the slot doesn't
     * resolve to a backpack item.
     */
    public static boolean toggleOpenMenuSlot(ServerPlayer player, int menuSlotIndex) {
        if (player == null) return false;
        if (!SophisticatedBackpacksCompat.isLoaded()) return false;
        AbstractContainerMenu menu = player.containerMenu;
        if (!SophisticatedBackpacksCompat.isStorageInventorySlot(menu, menuSlotIndex)) return false;
        Optional<UUID> uuidOpt = SophisticatedBackpacksCompat.getOpenBackpackContentsUuid(menu);
        if (uuidOpt.isEmpty()) return false;
        // The bounds check runs after the compat checks and before getSlot, so a stale or
        // out-of-range index returns false instead of throwing.
        if (menuSlotIndex < 0 || menuSlotIndex >= menu.slots.size()) return false;
        Slot slot = menu.getSlot(menuSlotIndex);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return false;

        PlayerBackpackLocks locks = player.getData(ModAttachments.PLAYER_BACKPACK_LOCKS.get());
        // toggleItem returns the new state, true when the item is now locked, and that value is
        // passed straight back to the caller.
        boolean now = locks.toggleItem(uuidOpt.get(), stack, player.registryAccess());
        // The cache is refreshed after the attachment changes, so cached checks agree with it from
        // this point on.
        refreshCache(player.getUUID(), locks);
        return now;
    }

    public static void syncToPlayer(ServerPlayer player) {
        PlayerBackpackLocks locks = player.getData(ModAttachments.PLAYER_BACKPACK_LOCKS.get());
        refreshCache(player.getUUID(), locks);
        PacketDistributor.sendToPlayer(player, SyncBackpackLocksPayload.of(locks.asMap()));
    }

    public static void clearCache(UUID playerId) {
        if (playerId != null) CACHE.remove(playerId);
    }

    public static Map<UUID, Map<String, Set<String>>> view() {
        // The wrapper blocks changes to the outer map only, and the inner maps and sets it returns
        // are the live cached ones.
        return Collections.unmodifiableMap(CACHE);
    }

    private static void refreshCache(UUID uuid, PlayerBackpackLocks locks) {
        // A fresh map replaces the player's whole entry in one put, so readers see either the old
        // snapshot or the new one. Duplicate strings in a backpack's list collapse into one set
        // entry.
        Map<String, Set<String>> map = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<String>> e : locks.asMap().entrySet()) {
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(e.getValue());
            map.put(e.getKey(), set);
        }
        CACHE.put(uuid, map);
    }
}
