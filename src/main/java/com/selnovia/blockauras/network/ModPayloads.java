/*
 * Registers every packet type this mod sends, pairing each type id with its stream codec and
 * handler. Eight are registered as play-phase server-to-client packets and nine as play-phase
 * client-to-server packets. Each lambda only forwards to the payload's static handler, so the
 * direction given here must match the handler the payload defines: handleClient for clients,
 * handleServer for the server.
 */
package com.selnovia.blockauras.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {

    private ModPayloads() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar's version string is compared between the two sides, so changing "1"
        // changes which peers count as compatible with this network setup.
        PayloadRegistrar registrar = event.registrar("1");

        // Server-to-client packets start here; each of these handlers runs on the receiving
        // client.
        registrar.playToClient(
                OpenEditorPayload.TYPE,
                OpenEditorPayload.STREAM_CODEC,
                (p, c) -> OpenEditorPayload.handleClient(p, c));

        registrar.playToClient(
                SyncLibraryPayload.TYPE,
                SyncLibraryPayload.STREAM_CODEC,
                (p, c) -> SyncLibraryPayload.handleClient(p, c));

        registrar.playToClient(
                PlaceAuraPayload.TYPE,
                PlaceAuraPayload.STREAM_CODEC,
                (p, c) -> PlaceAuraPayload.handleClient(p, c));

        registrar.playToClient(
                RemoveAuraPayload.TYPE,
                RemoveAuraPayload.STREAM_CODEC,
                (p, c) -> RemoveAuraPayload.handleClient(p, c));

        registrar.playToClient(
                ToggleIndicatorPayload.TYPE,
                ToggleIndicatorPayload.STREAM_CODEC,
                (p, c) -> ToggleIndicatorPayload.handleClient(p, c));

        registrar.playToClient(
                SyncPlacedAurasPayload.TYPE,
                SyncPlacedAurasPayload.STREAM_CODEC,
                (p, c) -> SyncPlacedAurasPayload.handleClient(p, c));

        registrar.playToClient(
                SyncInventoryLocksPayload.TYPE,
                SyncInventoryLocksPayload.STREAM_CODEC,
                (p, c) -> SyncInventoryLocksPayload.handleClient(p, c));

        registrar.playToClient(
                SyncBackpackLocksPayload.TYPE,
                SyncBackpackLocksPayload.STREAM_CODEC,
                (p, c) -> SyncBackpackLocksPayload.handleClient(p, c));

        // Client-to-server packets start here; each of these handlers acts for the sending player
        // on the server.
        registrar.playToServer(
                UpdateLibraryPayload.TYPE,
                UpdateLibraryPayload.STREAM_CODEC,
                (p, c) -> UpdateLibraryPayload.handleServer(p, c));

        registrar.playToServer(
                SelectAuraPayload.TYPE,
                SelectAuraPayload.STREAM_CODEC,
                (p, c) -> SelectAuraPayload.handleServer(p, c));

        registrar.playToServer(
                CycleToolModePayload.TYPE,
                CycleToolModePayload.STREAM_CODEC,
                (p, c) -> CycleToolModePayload.handleServer(p, c));

        registrar.playToServer(
                SyncPlacePreferencePayload.TYPE,
                SyncPlacePreferencePayload.STREAM_CODEC,
                (p, c) -> SyncPlacePreferencePayload.handleServer(p, c));

        registrar.playToServer(
                BoundPickModePayload.TYPE,
                BoundPickModePayload.STREAM_CODEC,
                (p, c) -> BoundPickModePayload.handleServer(p, c));

        registrar.playToServer(
                ToggleInventoryLockSlotPayload.TYPE,
                ToggleInventoryLockSlotPayload.STREAM_CODEC,
                (p, c) -> ToggleInventoryLockSlotPayload.handleServer(p, c));

        registrar.playToServer(
                ToggleBackpackLockSlotPayload.TYPE,
                ToggleBackpackLockSlotPayload.STREAM_CODEC,
                (p, c) -> ToggleBackpackLockSlotPayload.handleServer(p, c));

        registrar.playToServer(
                RequestRemoveAuraPayload.TYPE,
                RequestRemoveAuraPayload.STREAM_CODEC,
                (p, c) -> RequestRemoveAuraPayload.handleServer(p, c));

        registrar.playToServer(
                UpdatePlacedAuraPayload.TYPE,
                UpdatePlacedAuraPayload.STREAM_CODEC,
                (p, c) -> UpdatePlacedAuraPayload.handleServer(p, c));
    }
}
