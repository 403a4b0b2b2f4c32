/*
 * Carries a whole aura library as NBT and, on the server, loads it into the sending player's
 * PLAYER_AURA_LIBRARY attachment.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.registry.ModAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateLibraryPayload(CompoundTag libraryTag) implements CustomPacketPayload {
    public static final Type<UpdateLibraryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "update_library"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateLibraryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, UpdateLibraryPayload::libraryTag,
            UpdateLibraryPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(UpdateLibraryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The tag is applied to the attachment instance returned here, and nothing is set
                // back on the player afterwards. The change therefore depends on loadInto
                // modifying that instance.
                PlayerAuraLibrary library = player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
                // No reply is sent, so the client is not told what library the server ends up
                // holding.
                library.loadInto(payload.libraryTag());
            }
        });
    }
}
