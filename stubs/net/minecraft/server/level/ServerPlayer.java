// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player (game mode, connection, advancements).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.attachment.AttachmentInternals;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0f, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void setServerLevel(ServerLevel level) { setLevel(level); }

    @Override
    public MinecraftServer getServer() { return server; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    /** Keeps the line for this player and, when the local client is logged in as this player, shows it there too. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // No packet goes through connection here, so sentPackets stays empty; the game's
        // ServerPlayer sends this text to the player's client as a system chat packet.
        super.displayClientMessage(message, actionBar);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(getUUID())) mc.player.displayClientMessage(message, actionBar);
    }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { displayClientMessage(message, overlay); }

    /** Copies what survives a respawn (or a return from the End) from the old player object. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Without keepEverything, inventory and experience are dropped even when the keepInventory
        // game rule is on, unlike the game, which keeps them then.
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i).copy());
            getInventory().selected = that.getInventory().selected;
            setHealth(that.getHealth());
            foodData = that.getFoodData();
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        getTags().addAll(that.getTags());
        AttachmentInternals.copyEntityAttachments(that, this, !keepEverything);
    }
}
