// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a server player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    @Nullable
    public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = type;
        // Sets the same abilities as the game, but neither sends the ability update to the player
        // nor broadcasts the new game mode to the player list.
        var ab = player.getAbilities();
        ab.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        ab.instabuild = type == GameType.CREATIVE;
        ab.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        ab.flying = type == GameType.SPECTATOR || (ab.flying && ab.mayfly);
        ab.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        return true;
    }

    public boolean isSurvival() { return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE; }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
}
