/*
 * Server-to-client packet that hands over the player's aura library as a tag and opens the aura
 * editor. On the client thread it loads the tag into a PlayerAuraLibrary, stores it in
 * ClientAuraState, and then, when a local player exists, builds the editor menu and screen
 * locally.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.screen.AuraEditorMenu;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.PlayerAuraLibrary;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenEditorPayload(CompoundTag libraryTag) implements CustomPacketPayload {

    public static final Type<OpenEditorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("blockauras", "open_editor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG,
            OpenEditorPayload::libraryTag,
            OpenEditorPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(final OpenEditorPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The library is stored in ClientAuraState before the screen is created, so it is
            // already in place once the screen exists.
            PlayerAuraLibrary lib = PlayerAuraLibrary.load(payload.libraryTag());
            ClientAuraState.setLibrary(lib);

            Minecraft mc = Minecraft.getInstance();
            // With no local player the library is still stored, but no screen opens.
            if (mc.player != null) {
                // The menu is built on the client with id 0 and set as the player's containerMenu,
                // so the screen and the player's open container are the same object.
                AuraEditorMenu menu = new AuraEditorMenu(0, mc.player.getInventory());
                mc.player.containerMenu = menu;
                mc.setScreen(new AuraEditorScreen(menu, mc.player.getInventory(),
                        Component.translatable("blockauras.gui.editor")));
            }
        });
    }
}
