/*
 * Lets a player replace the embedded aura definition of an aura already placed on a block face.
 * The server looks the aura up by position and face in the level's PlacedAuraSavedData and checks
 * ownership. It then stores the new definition, marks the data dirty, and sends the saved aura to
 * the other players in that level as a PlaceAuraPayload.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.world.PlacedAuraSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdatePlacedAuraPayload(BlockPos pos, Direction face, CompoundTag embeddedTag) implements CustomPacketPayload {
    public static final Type<UpdatePlacedAuraPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blockauras", "update_placed_aura"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePlacedAuraPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UpdatePlacedAuraPayload::pos,
            Direction.STREAM_CODEC, UpdatePlacedAuraPayload::face,
            ByteBufCodecs.COMPOUND_TAG, UpdatePlacedAuraPayload::embeddedTag,
            UpdatePlacedAuraPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(UpdatePlacedAuraPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel level)) return;

            PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
            WorldPlacedAura existing = data.get(payload.pos(), payload.face());
            // Nothing is created here: a position and face with no placed aura, or a null tag,
            // ends the work silently.
            if (existing == null || payload.embeddedTag() == null) return;
            // As in the editor's list, an aura another player owns is not theirs to change.
            if (existing.getOwnerUuid() != null && !existing.getOwnerUuid().equals(player.getUUID())) return;

            // An aura with no owner UUID passes the owner check above, so any player may edit it.
            existing.setEmbedded(AuraDefinition.load(payload.embeddedTag()));
            // Marking the data dirty makes the changed entry get written when the level's saved
            // data is next saved.
            data.setDirty();

            PlaceAuraPayload sync = new PlaceAuraPayload(existing.save());
            // The sender is skipped, and only players in the same level receive the update.
            for (ServerPlayer other : level.players()) {
                if (other != player) {
                    PacketDistributor.sendToPlayer(other, sync);
                }
            }
        });
    }
}
