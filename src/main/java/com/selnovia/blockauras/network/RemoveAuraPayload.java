/*
 * Server-to-client packet telling clients to drop the placed aura at one block position and face.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RemoveAuraPayload(BlockPos pos, Direction face) implements CustomPacketPayload {

    public static final Type<RemoveAuraPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "remove_aura"));

    /**
     * Fields are written in the order position then face, and decoded into the record's
     * constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveAuraPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            RemoveAuraPayload::pos,
            Direction.STREAM_CODEC,
            RemoveAuraPayload::face,
            RemoveAuraPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(final RemoveAuraPayload payload, final IPayloadContext context) {
        // The position and face pass straight to ClientAuraState.removePlaced on the client
        // thread.
        context.enqueueWork(() -> ClientAuraState.removePlaced(payload.pos(), payload.face()));
    }
}
