/*
 * Bundles the placed auras of one server level into an NBT compound holding the dimension id and a
 * list of saved auras. On the client it rebuilds that list and hands it, with the parsed dimension
 * key, to ClientAuraState.replacePlaced. The "dimension" and "auras" keys written by of are the
 * same two that handleClient reads back.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.data.WorldPlacedAura;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPlacedAurasPayload(CompoundTag placedTag) implements CustomPacketPayload {
    public static final Type<SyncPlacedAurasPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "sync_placed_auras"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlacedAurasPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncPlacedAurasPayload::placedTag,
            SyncPlacedAurasPayload::new
    );

    /**
     * Each aura is written with its own save method, in iteration order. An empty iterable still
     * produces an "auras" key holding an empty list.
     */
    public static SyncPlacedAurasPayload of(ServerLevel level, Iterable<WorldPlacedAura> auras) {
        CompoundTag root = new CompoundTag();
        root.putString("dimension", level.dimension().location().toString());
        ListTag list = new ListTag();
        for (WorldPlacedAura aura : auras) {
            list.add(aura.save());
        }
        root.put("auras", list);
        return new SyncPlacedAurasPayload(root);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(SyncPlacedAurasPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            List<WorldPlacedAura> loaded = new ArrayList<>();
            CompoundTag root = payload.placedTag();
            // Asking for compound entries means a missing key, or a list of another element type,
            // reads as an empty list, so nothing is loaded.
            ListTag list = root.getList("auras", net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                loaded.add(WorldPlacedAura.load(list.getCompound(i)));
            }
            // Dimension stays null when it is missing or cannot be parsed.
            ResourceKey<Level> dim = null;
            // For example, a tag built by of for the overworld holds "minecraft:overworld", which
            // parses into a dimension key. A string that fails tryParse leaves the key null.
            if (root.contains("dimension")) {
                ResourceLocation id = ResourceLocation.tryParse(root.getString("dimension"));
                if (id != null) {
                    dim = ResourceKey.create(Registries.DIMENSION, id);
                }
            }
            ClientAuraState.replacePlaced(loaded, dim);
        });
    }
}
