/*
 * Server-side helpers that turn placed-aura changes into packets for clients. Place, remove and
 * toggle events go to every player in the level's dimension, each carrying just enough to update
 * one aura on a block face. A full snapshot of the level's saved placements goes to one player,
 * either at once or through a task queued on the server for the next tick.
 */
package com.selnovia.blockauras.network;

import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.world.PlacedAuraSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server helpers that push placed-aura state to clients. */
public final class AuraPlacementSync {

    private AuraPlacementSync() {}

    public static void broadcastPlace(ServerLevel level, WorldPlacedAura placed) {
        // The aura travels as its saved tag, which PlaceAuraPayload turns back into a
        // WorldPlacedAura on the client.
        PacketDistributor.sendToPlayersInDimension(level, new PlaceAuraPayload(placed.save()));
    }

    public static void broadcastRemove(ServerLevel level, BlockPos pos, Direction face) {
        PacketDistributor.sendToPlayersInDimension(level,
                new RemoveAuraPayload(pos, face));
    }

    public static void broadcastToggle(ServerLevel level, BlockPos pos, Direction face, boolean enabled) {
        PacketDistributor.sendToPlayersInDimension(level,
                new ToggleIndicatorPayload(pos, face, enabled));
    }

    public static void syncAllToPlayer(ServerPlayer player) {
        // Saved placements come only from a ServerLevel; for any other level nothing is sent.
        if (!(player.level() instanceof ServerLevel level)) return;
        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        PacketDistributor.sendToPlayer(player,
                SyncPlacedAurasPayload.of(level, data.all()));
    }

    /** Defers the sync by one server tick. */
    public static void syncAllToPlayerNextTick(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // The task's tick is the current tick count plus one, so the snapshot is built on a later
        // pass of the server's task queue rather than inside the current call.
        server.tell(new TickTask(server.getTickCount() + 1, () -> {
            // The player may have disconnected during the delay; a removed player gets no sync.
            if (!player.isRemoved()) {
                syncAllToPlayer(player);
            }
        }));
    }
}
