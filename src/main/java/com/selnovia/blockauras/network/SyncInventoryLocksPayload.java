/*
 * Server-to-client packet that replaces the client's inventory locks with a list of fingerprint
 * strings. The server builds it through of, and the client passes the list to
 * ClientInventoryLocks.replace on its own thread.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientInventoryLocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncInventoryLocksPayload(List<String> fingerprints) implements CustomPacketPayload {

    public static final Type<SyncInventoryLocksPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "sync_inventory_locks"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncInventoryLocksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            SyncInventoryLocksPayload::fingerprints,
            SyncInventoryLocksPayload::new
    );

    /**
     * A null input gives an empty list, and any other list is copied, so the payload does not
     * follow later changes to the caller's list.
     */
    public static SyncInventoryLocksPayload of(List<String> fingerprints) {
        return new SyncInventoryLocksPayload(fingerprints == null ? List.of() : new ArrayList<>(fingerprints));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(final SyncInventoryLocksPayload payload, final IPayloadContext context) {
        // The whole set is replaced, so an empty list leaves the client with no inventory locks.
        context.enqueueWork(() -> ClientInventoryLocks.replace(payload.fingerprints()));
    }
}
