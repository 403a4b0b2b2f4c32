// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a level run by a MinecraftServer, with saved data and particle sending.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        File folder = server.getWorldPath(LevelResource.ROOT).resolve(dimension.location().getPath()).resolve("data").toFile();
        this.dataStorage = new DimensionDataStorage(folder, registryAccess());
        server.addLevel(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    // A ServerPlayer added here is also listed in the server's PlayerList (as a login would do).
    @Override public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (entity instanceof ServerPlayer p && !server.getPlayerList().getPlayers().contains(p)) server.getPlayerList().getPlayers().add(p);
        return added;
    }

    // Advances game and day time by one tick, then ticks each entity still in the level.
    public void tick(BooleanSupplier hasTimeLeft) {
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
        for (Entity e : getAllEntities()) if (!e.isRemoved()) e.tick();
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setRainLevel(raining ? 1f : 0f);
        setThunderLevel(thundering ? 1f : 0f);
    }

    // Records the particles and returns how many players within 32 blocks would receive them.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xd, double yd, double zd, double speed) {
        particles.add(new ParticleRecord(type, x, y, z, count, xd, yd, zd, speed));
        int n = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32 * 32) n++;
        return n;
    }

    public void save() { dataStorage.save(); }
}
