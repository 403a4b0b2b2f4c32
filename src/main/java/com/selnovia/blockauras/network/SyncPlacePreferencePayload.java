/*
 * Sends one boolean, whether the placement indicator is shown by default. On receipt the flag is
 * stored in PlayerPlacePreferences under the sending player's UUID.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.world.PlayerPlacePreferences;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPlacePreferencePayload(boolean showIndicatorByDefault) implements CustomPacketPayload {
    public static final Type<SyncPlacePreferencePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "sync_place_preference"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlacePreferencePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncPlacePreferencePayload::showIndicatorByDefault,
            SyncPlacePreferencePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The preference store is only updated from the queued task on the game thread, never directly
     * from the network thread.
     */
    public static void handleServer(SyncPlacePreferencePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // When the context has no ServerPlayer, the queued task does nothing and the packet is
            // ignored.
            if (context.player() instanceof ServerPlayer player) {
                PlayerPlacePreferences.setShowIndicatorByDefault(player.getUUID(), payload.showIndicatorByDefault());
            }
        });
    }
}
