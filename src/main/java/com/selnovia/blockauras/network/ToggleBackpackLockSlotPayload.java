/*
 * Sends a menu slot index as a variable-length int. On the server the index goes to
 * BackpackLock.toggleOpenMenuSlot for the sending player, and the lock state is then sent back to
 * that player.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.world.BackpackLock;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleBackpackLockSlotPayload(int menuSlotIndex) implements CustomPacketPayload {
    public static final Type<ToggleBackpackLockSlotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "toggle_backpack_lock_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleBackpackLockSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ToggleBackpackLockSlotPayload::menuSlotIndex,
            ToggleBackpackLockSlotPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Packets whose context player is not a ServerPlayer are ignored once the queued task runs.
     */
    public static void handleServer(ToggleBackpackLockSlotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The toggle happens before the sync, so the state sent back already includes this
                // change.
                BackpackLock.toggleOpenMenuSlot(player, payload.menuSlotIndex());
                BackpackLock.syncToPlayer(player);
            }
        });
    }
}
