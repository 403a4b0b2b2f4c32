/*
 * Server-to-client packet that adds or replaces one placed aura in the client's copy, sent as the
 * aura's saved tag.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.data.WorldPlacedAura;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlaceAuraPayload(CompoundTag auraTag) implements CustomPacketPayload {

    public static final Type<PlaceAuraPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "place_aura"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceAuraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG,
            PlaceAuraPayload::auraTag,
            PlaceAuraPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(final PlaceAuraPayload payload, final IPayloadContext context) {
        // The tag is decoded with WorldPlacedAura.load on the client thread, and the rebuilt aura
        // is passed to ClientAuraState.putPlaced.
        context.enqueueWork(() -> ClientAuraState.putPlaced(WorldPlacedAura.load(payload.auraTag())));
    }
}
