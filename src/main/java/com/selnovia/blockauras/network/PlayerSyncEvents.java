/*
 * Server-side reactions to the player and server lifecycle. On login the placed auras are queued
 * for the next tick, while the player's aura library and the inventory and backpack locks are sent
 * during the event itself. A dimension change resends the placed auras at once. Logout drops that
 * player's lock and place-preference caches by UUID, and stopping the server clears the aura
 * runtime.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.world.AuraRuntime;
import com.selnovia.blockauras.world.BackpackLock;
import com.selnovia.blockauras.world.InventoryLock;
import com.selnovia.blockauras.world.PlayerPlacePreferences;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends a joining player what the client caches, and drops per-player and runtime caches. */
@EventBusSubscriber(modid = "blockauras")
public final class PlayerSyncEvents {
    private PlayerSyncEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players can be sent payloads, so client-side player entities are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AuraPlacementSync.syncAllToPlayerNextTick(player);
        PacketDistributor.sendToPlayer(player,
                new SyncLibraryPayload(player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get()).save()));
        InventoryLock.syncToPlayer(player);
        BackpackLock.syncToPlayer(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Unlike login, the placed auras are sent immediately here.
        if (event.getEntity() instanceof ServerPlayer player) AuraPlacementSync.syncAllToPlayer(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keyed by UUID, so these caches are dropped for any player entity, with no ServerPlayer
        // check.
        InventoryLock.clearCache(event.getEntity().getUUID());
        BackpackLock.clearCache(event.getEntity().getUUID());
        PlayerPlacePreferences.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Runtime aura state is cleared when the server stops, so a later server in the same
        // process starts empty.
        AuraRuntime.clearAll();
    }
}
