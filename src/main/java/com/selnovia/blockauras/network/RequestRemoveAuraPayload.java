/*
 * Client-to-server request to remove the placed aura at a block position and face in the sender's
 * level. It looks the aura up in the level's saved data, refuses the request when another player
 * owns it, and on a real removal clears the aura's runtime state and broadcasts the removal to the
 * dimension.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.world.AuraRuntime;
import com.selnovia.blockauras.world.PlacedAuraSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestRemoveAuraPayload(BlockPos pos, Direction face) implements CustomPacketPayload {

    public static final Type<RequestRemoveAuraPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "request_remove_aura"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestRemoveAuraPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            RequestRemoveAuraPayload::pos,
            Direction.STREAM_CODEC,
            RequestRemoveAuraPayload::face,
            RequestRemoveAuraPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(final RequestRemoveAuraPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            // Saved placements come from a ServerLevel; for any other level the request is
            // dropped.
            if (!(serverPlayer.level() instanceof ServerLevel level)) return;

            PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
            // As in the editor's list, an aura another player owns is not theirs to remove.
            WorldPlacedAura existing = data.get(payload.pos(), payload.face());
            // The request passes when no aura is found or when the aura has no owner UUID; for
            // example, an aura saved without an owner can be removed by anyone.
            if (existing != null && existing.getOwnerUuid() != null && !existing.getOwnerUuid().equals(serverPlayer.getUUID())) return;
            // Runtime state is cleared and clients are told only when remove returns true, so a
            // request for an empty spot sends nothing.
            if (data.remove(payload.pos(), payload.face())) {
                // Runtime state is keyed by the same position-and-face key that
                // WorldPlacedAura.key builds.
                AuraRuntime.clearState(WorldPlacedAura.key(payload.pos(), payload.face()));
                AuraPlacementSync.broadcastRemove(level, payload.pos(), payload.face());
            }
        });
    }
}
