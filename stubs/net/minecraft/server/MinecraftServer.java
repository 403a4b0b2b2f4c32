// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the levels, players, task queue and tick counter of one world.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<TickTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private volatile boolean running = true;

    public MinecraftServer(Path worldDir) {
        Bootstrap.bootStrap();
        this.worldDir = worldDir;
        List<Registry<?>> registries = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) registries.add(r);
        registries.add(Biomes.createRegistry());
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(registries);
        this.playerList = new PlayerList(this);
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public RegistryAccess registryAccess() { return registryAccess; }

    // Host helper: called by the ServerLevel constructor.
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }

    public void tell(TickTask task) { pendingTasks.add(task); }
    /**
     * Always queues the task. Minecraft runs it at once when execute is called on the server
     * thread.
     */
    @Override public void execute(Runnable r) { tell(r instanceof TickTask t ? t : new TickTask(tickCount, r)); }

    // Runs every queued task, including ones queued while running.
    public void runAllTasks() {
        TickTask t;
        while ((t = pendingTasks.poll()) != null) t.run();
    }


    // Runs the queued tasks, advances the tick counter and ticks each level. Tick events are posted by the host.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Minecraft runs queued tasks between ticks rather than at the start of tickServer.
        runAllTasks();
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
    }

    // Host helper: one tick with time to spare.
    public void tickServer() { tickServer(() -> true); }

    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean forced) {
        // Only saves each level's data storage; Minecraft also saves chunks and level data.
        for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
        return true;
    }

    /**
     * Minecraft also saves players and closes the levels while stopping.
     */
    public void stopServer() {
        runAllTasks();
        saveAllChunks(false, true, false);
        running = false;
    }

}
