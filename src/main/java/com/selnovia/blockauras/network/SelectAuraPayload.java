/*
 * Client-to-server packet that sets which aura is selected in the sender's aura library. The
 * library is the player's data attachment on the server, and the id is written to it as received.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.registry.ModAttachments;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectAuraPayload(UUID auraId) implements CustomPacketPayload {

    public static final Type<SelectAuraPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "select_aura"));

    /**
     * The payload is a single UUID, encoded with the vanilla UUIDUtil codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectAuraPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            SelectAuraPayload::auraId,
            SelectAuraPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(final SelectAuraPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            // getData returns the sender's PlayerAuraLibrary attachment on the server.
            PlayerAuraLibrary lib = serverPlayer.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
            lib.setSelectedAuraId(payload.auraId());
        });
    }
}
