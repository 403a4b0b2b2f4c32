// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads through their stream codec to the registered handler on the other side (one JVM).
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer(payload);
        for (CustomPacketPayload p : payloads) toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload p : payloads) toClient(player, p);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    private static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        NetworkRegistry.logSentToPlayer(target, payload);
        Minecraft mc = Minecraft.getInstance();
        // Only the player set as connected in NetworkRegistry receives the payload here, and only
        // while a client player exists; other targets are logged but never handled, whereas
        // NeoForge sends to each target's own connection.
        if (target != NetworkRegistry.getConnectedPlayer() || mc == null || mc.player == null) return;
        deliver(true, payload, target.registryAccess(), mc.player);
    }

    private static void toServer(CustomPacketPayload payload) {
        NetworkRegistry.logSentToServer(payload);
        ServerPlayer sender = NetworkRegistry.getConnectedPlayer();
        Minecraft mc = Minecraft.getInstance();
        if (sender == null || mc == null || mc.player == null) return;
        deliver(false, payload, mc.player.registryAccess(), sender);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(boolean toClient, CustomPacketPayload payload, RegistryAccess access, Player receiver) {
        NetworkRegistry.Registration<T> reg = (NetworkRegistry.Registration<T>) NetworkRegistry.getRegistration(toClient, payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toClient ? "client" : "server"));
        }
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = reg.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        T decoded;
        try {
            codec.encode(buf, (T) payload);
            decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
        } finally {
            buf.release();
        }
        IPayloadHandler<T> handler = reg.handler();
        handler.handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the caller's thread, unlike NeoForge, which schedules it on
            // the receiving side's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }
    }
}
