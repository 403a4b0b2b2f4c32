/*
 * Client-to-server request to advance the aura tool's mode in one of the sender's hands. The
 * server reads the stack in that hand, checks that it is the registered aura tool, advances its
 * mode through AuraToolItem.cycleMode, and shows the new mode's name to the player.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.item.AuraToolMode;
import com.selnovia.blockauras.registry.ModItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CycleToolModePayload(boolean mainHand) implements CustomPacketPayload {

    public static final Type<CycleToolModePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "cycle_tool_mode"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CycleToolModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            CycleToolModePayload::mainHand,
            CycleToolModePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(final CycleToolModePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            // The boolean picks the hand: true means the main hand, false the off hand.
            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = serverPlayer.getItemInHand(hand);
            // If that hand holds anything other than the aura tool, including an empty hand, the
            // request does nothing and no message is shown.
            if (!stack.is(ModItems.AURA_TOOL.get())) return;

            AuraToolMode mode = AuraToolItem.cycleMode(stack);
            // Passing true shows the mode name on the action bar instead of in chat.
            serverPlayer.displayClientMessage(mode.displayName(), true);
        });
    }
}
