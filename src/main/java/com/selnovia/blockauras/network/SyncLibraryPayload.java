/*
 * Carries a player's aura library as one NBT compound. On receipt it rebuilds the library with
 * PlayerAuraLibrary.load, stores it in ClientAuraState, and tells an open AuraEditorScreen to
 * refresh.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.PlayerAuraLibrary;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncLibraryPayload(CompoundTag libraryTag) implements CustomPacketPayload {
    public static final Type<SyncLibraryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "sync_library"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncLibraryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncLibraryPayload::libraryTag,
            SyncLibraryPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(SyncLibraryPayload payload, IPayloadContext context) {
        // The work is queued onto the game thread. The stored library is replaced before the
        // editor is notified, and both steps run off the network thread.
        context.enqueueWork(() -> {
            ClientAuraState.setLibrary(PlayerAuraLibrary.load(payload.libraryTag()));
            // Only an editor that is currently the open screen is notified; otherwise only the
            // stored state changes.
            if (Minecraft.getInstance().screen instanceof AuraEditorScreen editor) {
                editor.onLibrarySynced();
            }
        });
    }
}
