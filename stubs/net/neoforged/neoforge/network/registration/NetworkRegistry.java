// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: registered payload codecs/handlers, the local connection and a per-player payload log.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new HashMap<>();
    /**
     * Payloads sent through this stub are only appended to these logs, per player UUID or toward
     * the server; nothing is encoded or transmitted.
     */
    private static final Map<UUID, List<CustomPacketPayload>> SENT_TO_PLAYERS = new HashMap<>();
    private static final List<CustomPacketPayload> SENT_TO_SERVER = new ArrayList<>();
    private static ServerPlayer connectedPlayer;

    private NetworkRegistry() {}

    static void register(boolean toClient, ResourceLocation id, Registration<?> registration) {
        Map<ResourceLocation, Registration<?>> map = toClient ? CLIENTBOUND : SERVERBOUND;
        if (map.putIfAbsent(id, registration) != null) throw new IllegalArgumentException("Duplicate payload registration " + id);
    }

    public static Registration<?> getRegistration(boolean toClient, ResourceLocation id) {
        return (toClient ? CLIENTBOUND : SERVERBOUND).get(id);
    }

    public static java.util.Set<ResourceLocation> registeredIds(boolean toClient) {
        return (toClient ? CLIENTBOUND : SERVERBOUND).keySet();
    }

    public static void setConnectedPlayer(ServerPlayer player) {
        connectedPlayer = player;
    }

    public static ServerPlayer getConnectedPlayer() {
        return connectedPlayer;
    }

    public static void logSentToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        SENT_TO_PLAYERS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(payload);
    }

    public static void logSentToServer(CustomPacketPayload payload) {
        SENT_TO_SERVER.add(payload);
    }

    public static List<CustomPacketPayload> getSentToPlayer(UUID player) {
        // A player with no logged payloads gets an immutable empty list; otherwise the live list
        // itself is returned.
        return SENT_TO_PLAYERS.getOrDefault(player, List.of());
    }

    public static List<CustomPacketPayload> getSentToServer() {
        return SENT_TO_SERVER;
    }

    public static void reset() {
        CLIENTBOUND.clear();
        SERVERBOUND.clear();
        SENT_TO_PLAYERS.clear();
        SENT_TO_SERVER.clear();
        connectedPlayer = null;
    }
}
