/*
 * Client-to-server packet carrying one boolean, which the server stores per player, keyed by UUID,
 * through PlayerBoundPickMode.set.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.world.PlayerBoundPickMode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BoundPickModePayload(boolean active) implements CustomPacketPayload {

    public static final Type<BoundPickModePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "bound_pick_mode"));

    /**
     * The whole payload is a single boolean, encoded with the vanilla BOOL codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoundPickModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            BoundPickModePayload::active,
            BoundPickModePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(final BoundPickModePayload payload, final IPayloadContext context) {
        // enqueueWork moves the update onto the main server thread, and a sender that is not a
        // ServerPlayer is ignored.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            PlayerBoundPickMode.set(serverPlayer.getUUID(), payload.active());
        });
    }
}
