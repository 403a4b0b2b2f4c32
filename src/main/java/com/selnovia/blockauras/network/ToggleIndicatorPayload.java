/*
 * Carries a block position, a face and an enabled flag. On the client these are passed to
 * ClientAuraState.setIndicator to turn that position and face's indicator on or off.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleIndicatorPayload(BlockPos pos, Direction face, boolean enabled) implements CustomPacketPayload {
    public static final Type<ToggleIndicatorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "toggle_indicator"));

    /**
     * Fields are encoded in the order position, face, flag, and the constructor receives them in
     * that same order. Reordering one list without the other would break decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleIndicatorPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ToggleIndicatorPayload::pos,
            Direction.STREAM_CODEC, ToggleIndicatorPayload::face,
            ByteBufCodecs.BOOL, ToggleIndicatorPayload::enabled,
            ToggleIndicatorPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The update is queued onto the client game thread rather than run on the network thread that
     * received the packet.
     */
    public static void handleClient(ToggleIndicatorPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                ClientAuraState.setIndicator(payload.pos(), payload.face(), payload.enabled()));
    }
}
