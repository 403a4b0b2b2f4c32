/*
 * Server-to-client packet that replaces the client's whole set of backpack locks with a map from
 * string keys to lists of strings. The server builds it with of, which copies its input, and the
 * client hands the decoded map to ClientBackpackLocks.replace.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientBackpackLocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncBackpackLocksPayload(Map<String, List<String>> locks) implements CustomPacketPayload {

    public static final Type<SyncBackpackLocksPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "sync_backpack_locks"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncBackpackLocksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())),
            SyncBackpackLocksPayload::locks,
            SyncBackpackLocksPayload::new
    );

    /**
     * A null map gives an empty payload, and a null list for a key becomes an empty List.of();
     * other lists are copied, so later changes to the caller's map or lists do not change the
     * payload.
     */
    public static SyncBackpackLocksPayload of(Map<String, List<String>> locks) {
        Map<String, List<String>> copy = new HashMap<>();
        if (locks != null) {
            for (var e : locks.entrySet()) {
                copy.put(e.getKey(), e.getValue() == null ? List.of() : new ArrayList<>(e.getValue()));
            }
        }
        return new SyncBackpackLocksPayload(copy);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(final SyncBackpackLocksPayload payload, final IPayloadContext context) {
        // The client's lock state is replaced as a whole rather than merged.
        context.enqueueWork(() -> ClientBackpackLocks.replace(payload.locks()));
    }
}
