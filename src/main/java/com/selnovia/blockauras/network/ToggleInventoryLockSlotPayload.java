/*
 * Sends an inventory slot index as a variable-length int. The server toggles the lock for that
 * slot through InventoryLock and then resends the lock state to the player.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.world.InventoryLock;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the server to toggle the lock on a player inventory slot. */
public record ToggleInventoryLockSlotPayload(int slotIndex) implements CustomPacketPayload {
    public static final Type<ToggleInventoryLockSlotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "toggle_inventory_lock_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleInventoryLockSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ToggleInventoryLockSlotPayload::slotIndex,
            ToggleInventoryLockSlotPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ToggleInventoryLockSlotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // For example, slot 8 is toggled and synced, while 36 or -1 is dropped with no
                // reply, so a rejected index never triggers a resync.
                int slot = payload.slotIndex();
                // Only slots 0..35 are accepted.
                if (slot >= 0 && slot <= 35) {
                    InventoryLock.toggleSlotItem(player, slot);
                    // Syncing after the toggle means the reply already reflects the new lock
                    // state.
                    InventoryLock.syncToPlayer(player);
                }
            }
        });
    }
}
