// The host's part of loading, like FML and the game: builds the buses, constructs the @Mod classes, registers the
// @EventBusSubscriber methods, posts the registration and setup events, loads the COMMON config, then starts a
// server with an overworld, a client and one player who joins, and ticks them. Tests use it the same way.
package com.selnovia.blockauras.example;

import com.mojang.authlib.GameProfile;
import com.selnovia.blockauras.BlockAuras;
import com.selnovia.blockauras.BlockAurasClient;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.runtime.EmiRegistryImpl;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.registration.GuiHandlerRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.DeferredWorkQueue;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

/**
 * One loader runs at a time. The constructor performs the whole load in a fixed order, from buses
 * through mod construction, registration and setup to the player joining, and stop tears it down.
 * Statics such as NeoForge.EVENT_BUS, ModList and NetworkRegistry are shared, so only the tracked
 * running instance may own them.
 */
public final class ModLoader {
    public static final Dist DIST = Dist.CLIENT;
    /**
     * A name-based UUID is the same on every run, so playerFile resolves to the same .dat file and
     * a reused game folder restores the player.
     */
    public static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
    /**
     * Always true, so every tick runs in full; it is passed to the tick events and to tickServer
     * alike.
     */
    private static final BooleanSupplier HAVE_TIME = () -> true;
    /**
     * The only live loader. start stops it before replacing it, and stop clears it only when
     * called on this same instance.
     */
    private static ModLoader running;

    static {
        // The event bus logs through log4j-api; without log4j-core it would complain on stderr.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            // This is set only when absent, so a factory chosen by the caller's JVM settings takes
            // precedence.
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    public final Path gameDir;
    /**
     * The server and the player data file are resolved under this folder, so reusing gameDir
     * reloads that world.
     */
    public final Path worldDir;
    public final IEventBus modBus;
    public final IEventBus gameBus;
    /**
     * The only container given a bus. The minecraft, neoforge and other-mod containers are created
     * with a null bus.
     */
    public final LoadedMod container;
    /**
     * Filled by registerSubscribers in sorted class-name order.
     */
    public final List<Class<?>> subscribers = new ArrayList<>();
    /**
     * Filled by the listeners of RegisterMenuScreensEvent; the constructor posts that event with
     * this map.
     */
    public final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final LocalPlayer localPlayer;
    public final ServerPlayer player;
    /** The other mods listed as loaded by default: JEI, EMI and Sophisticated Backpacks (whose backpack item the start registers). */
    public static final List<String> OTHER_MODS = List.of("jei", "emi", "sophisticatedbackpacks");
    public static final ResourceLocation BACKPACK = ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "backpack");
    /**
     * A copy of the ids given to start. It decides which extra containers are listed, whether the
     * backpack item is registered and which recipe-viewer registrations are created.
     */
    public final List<String> otherMods;
    /** What the @JeiPlugin / @EmiEntrypoint classes registered (null when that mod is not loaded). */
    public RecipeRegistration jeiRecipes;
    /**
     * Null when jei is not among otherMods, the same as jeiRecipes.
     */
    public GuiHandlerRegistration jeiGuiHandlers;
    public EmiRegistryImpl emiRegistry;

    /** Starts everything in a fresh temporary game folder. */
    public static ModLoader start() {
        try {
            // An IOException from creating the folder is rethrown unchecked, so callers need no
            // throws clause.
            return start(Files.createTempDirectory("blockauras-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts everything in the given game folder (an earlier run's world and configs are loaded from it). */
    public static synchronized ModLoader start(Path gameDir) {
        // Stopping first resets the static buses, mod list and configs before the new constructor
        // replaces them. synchronized keeps two starts from interleaving.
        if (running != null) running.stop();
        // An absolute path is needed because FMLPaths and the world folder are derived from it.
        running = new ModLoader(gameDir.toAbsolutePath());
        return running;
    }

    /** Starts with only the given other mods loaded, e.g. List.of() for none of JEI, EMI and the backpack mod. */
    public static synchronized ModLoader start(Path gameDir, List<String> otherMods) {
        if (running != null) running.stop();
        running = new ModLoader(gameDir.toAbsolutePath(), otherMods);
        return running;
    }

    /**
     * Null before any start, after stop, or when a constructor failed. Tests use it to stop
     * whatever is left.
     */
    public static ModLoader running() {
        return running;
    }

    private ModLoader(Path gameDir) {
        this(gameDir, OTHER_MODS);
    }

    private ModLoader(Path gameDir, List<String> otherMods) {
        this.otherMods = List.copyOf(otherMods);
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("saves").resolve("world");
        // The FML paths must be set before CONFIGDIR is read on the next line.
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Reset before RegisterPayloadHandlersEvent is posted, so the registered payload ids hold
        // only this run's.
        NetworkRegistry.reset();
        // The new bus is installed as NeoForge.EVENT_BUS before any mod class is constructed, so
        // listeners the constructors add there go to this run's bus. The checker rejects mod-bus
        // events.
        NeoForge.EVENT_BUS = newGameBus();
        gameBus = NeoForge.EVENT_BUS;
        // The marker type makes this bus accept only IModBusEvent events; registerSubscribers
        // routes by the same interface.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new LoadedMod(BlockAuras.MODID, modBus);
        // The mod list is set before the mod classes are constructed, so their ModList lookups
        // already see every listed container.
        ModList.of(Stream.concat(Stream.of(new LoadedMod("minecraft", null), new LoadedMod("neoforge", null), container),
                this.otherMods.stream().map(id -> new LoadedMod(id, null))).toList());
        // The game object exists before mods load, as in the real client.
        minecraft = new Minecraft(gameDir);

        // Both classes go through constructMod, which skips a class whose @Mod id is not this
        // mod's or whose dist lacks CLIENT.
        constructMod(BlockAuras.class);
        constructMod(BlockAurasClient.class);
        registerSubscribers(BlockAuras.class);
        // Configs load only after the constructors have registered their specs. With a fresh
        // folder the defaults are used.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());

        // The backpack mod's part of registration: its backpack item (27 slots).
        if (this.otherMods.contains(BACKPACK.getNamespace())) {
            // Added after the mod's own constructors, so on the ITEM RegisterEvent the backpack
            // item is registered after the mod's listeners run.
            modBus.addListener(RegisterEvent.class, e -> e.register(Registries.ITEM, BACKPACK, () -> new BackpackItem(() -> 27)));
        }
        // One RegisterEvent per built-in registry. Attachment types are posted separately because
        // that registry is NeoForge's.
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterPayloadHandlersEvent());

        DeferredWorkQueue common = new DeferredWorkQueue("common setup");
        modBus.post(new FMLCommonSetupEvent(container, common));
        // Work queued during the event runs only after every listener has returned. The client
        // queue below follows the same pattern.
        common.runTasks();
        DeferredWorkQueue client = new DeferredWorkQueue("client setup");
        modBus.post(new FMLClientSetupEvent(container, client));
        client.runTasks();
        modBus.post(new RegisterMenuScreensEvent(menuScreens));
        // Reload listeners must be registered before reloadResourcePacks runs them. join waits for
        // the reload to finish before the server starts.
        modBus.post(new RegisterClientReloadListenersEvent((ReloadableResourceManager) minecraft.getResourceManager()));
        minecraft.reloadResourcePacks().join();

        server = new MinecraftServer(worldDir);
        // The about-to-start hook runs before the overworld is created, as the game's server start
        // does it.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        level = new ServerLevel(server, Level.OVERWORLD);

        clientLevel = new ClientLevel(Level.OVERWORLD);
        // The client level and player are set on Minecraft before the login events are posted, so
        // client listeners find them.
        minecraft.level = clientLevel;
        localPlayer = new LocalPlayer(clientLevel, PROFILE);
        minecraft.player = localPlayer;

        player = new ServerPlayer(server, level, PROFILE);
        // Saved data, if any, is loaded before the player is placed, so login listeners see the
        // restored state.
        CompoundTag saved = readPlayer();
        if (saved != null) player.load(saved);
        server.getPlayerList().placeNewPlayer(player);
        // The connected player is set before PlayerLoggedInEvent, so payloads sent by login
        // listeners reach this player.
        NetworkRegistry.setConnectedPlayer(player);
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        gameBus.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        // Runs last, after the client's LoggingIn event, matching when the recipe viewers load
        // their plugins.
        loadRecipeViewerPlugins();
    }

    /** Like JEI and EMI once the client has joined: finds the @JeiPlugin / @EmiEntrypoint classes and calls them. */
    private void loadRecipeViewerPlugins() {
        // Registrations are created only for listed mods. The loop below tests them for null, so
        // unlisted viewers' plugins are never constructed.
        if (otherMods.contains("jei")) {
            jeiRecipes = new RecipeRegistration();
            jeiGuiHandlers = new GuiHandlerRegistration();
        }
        if (otherMods.contains("emi")) emiRegistry = new EmiRegistryImpl();
        for (String name : classNames(BlockAuras.class, BlockAuras.class.getPackageName())) {
            Class<?> cls;
            try {
                // initialize=false avoids running static initialisers just to read annotations.
                // Classes that fail to load are skipped.
                cls = Class.forName(name, false, BlockAuras.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (jeiRecipes != null && cls.isAnnotationPresent(JeiPlugin.class)) {
                IModPlugin plugin = (IModPlugin) newPlugin(cls);
                // Recipes are registered before GUI handlers, on the same plugin instance.
                plugin.registerRecipes(jeiRecipes);
                plugin.registerGuiHandlers(jeiGuiHandlers);
            }
            if (emiRegistry != null && cls.isAnnotationPresent(EmiEntrypoint.class)) ((EmiPlugin) newPlugin(cls)).register(emiRegistry);
        }
    }

    private static Object newPlugin(Class<?> cls) {
        try {
            // Plugins need a no-argument constructor. An exception thrown inside it is passed on
            // through rethrow instead of wrapped.
            return cls.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct plugin " + cls.getName(), e);
        }
    }

    private static IEventBus newGameBus() {
        // A mod-bus event type used on the game bus fails with IllegalArgumentException instead of
        // being silently accepted.
        return BusBuilder.builder().classChecker(eventType -> {
            if (IModBusEvent.class.isAssignableFrom(eventType)) {
                throw new IllegalArgumentException(eventType + " is a mod bus event and cannot be used on the game bus");
            }
        }).build();
    }

    private void constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        // A missing annotation, another mod's id or a dist list without CLIENT leaves the class
        // unconstructed, with no error.
        if (mod == null || !mod.value().equals(container.getModId()) || !Arrays.asList(mod.dist()).contains(DIST)) return;
        try {
            // The class must declare a constructor taking the mod bus and the container. Without
            // one, construction fails with IllegalStateException.
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + modClass.getName(), e);
        }
    }

    /** Finds the @EventBusSubscriber classes in the mod's package and registers their static @SubscribeEvent methods. */
    private void registerSubscribers(Class<?> modClass) {
        String pkg = modClass.getPackageName();
        for (String name : classNames(modClass, pkg)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            // A class is skipped when it has no annotation or its dist list lacks CLIENT.
            if (sub == null || !Arrays.asList(sub.value()).contains(DIST)) continue;
            // An empty modid counts as this mod's; only a different non-empty id is skipped.
            if (!sub.modid().isEmpty() && !sub.modid().equals(container.getModId())) continue;
            subscribers.add(cls);
            for (Method m : cls.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null) continue;
                // A non-static method, a wrong parameter count or a non-Event parameter stops the
                // load. It is not skipped, so a mistake cannot leave a listener quietly
                // unregistered.
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalStateException("@SubscribeEvent method " + m + " must be static with one Event parameter");
                }
                // This allows non-public listener methods to be invoked.
                m.setAccessible(true);
                @SuppressWarnings("unchecked")
                Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
                // Mod-bus event types go to modBus and everything else to gameBus, so one
                // subscriber class can serve both.
                addListener(IModBusEvent.class.isAssignableFrom(type) ? modBus : gameBus, se, type, m);
            }
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent se, Class<T> type, Method m) {
        // The annotation's priority and receiveCanceled carry over. The listener unwraps the
        // reflective wrapper so the method's own exception reaches the poster.
        bus.addListener(se.priority(), se.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Callers write throw rethrow(t). A RuntimeException is returned unchanged, an Error is thrown
     * directly, and a checked exception comes back wrapped in IllegalStateException.
     */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error e) throw e;
        return new IllegalStateException(t);
    }

    private static List<String> classNames(Class<?> anchor, String pkg) {
        String dir = pkg.replace('.', '/');
        try {
            // The anchor's code source is either a class folder or a jar. A jar is opened as a zip
            // file system so both can be walked the same way.
            Path root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) return classNames(root, root.resolve(dir));
            try (FileSystem jar = FileSystems.newFileSystem(root)) {
                return classNames(jar.getPath("/"), jar.getPath("/" + dir));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }

    private static List<String> classNames(Path root, Path start) throws IOException {
        // A package folder that does not exist yields no classes rather than an error.
        if (!Files.isDirectory(start)) return List.of();
        try (Stream<Path> files = Files.walk(start)) {
            // Backslashes become slashes so Windows paths map to names, and names containing $
            // (nested classes) are dropped. For example, com/selnovia/blockauras/BlockAuras.class
            // loses its 6-character .class ending and becomes com.selnovia.blockauras.BlockAuras.
            // Sorting keeps the scan order stable.
            return files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(s -> s.endsWith(".class") && !s.contains("$"))
                    .map(s -> s.substring(0, s.length() - 6).replace('/', '.'))
                    .sorted().toList();
        }
    }

    /** One server tick then one client tick, n times. */
    public void tick(int n) {
        // For n of zero or less, nothing runs.
        for (int i = 0; i < n; i++) {
            tickServer();
            tickClient();
        }
    }

    /** Runs the server's queued tasks, then one tick with the level and server tick events around it. */
    public void tickServer() {
        // Queued tasks run before the Pre events, so work scheduled during the previous tick is
        // done before listeners see the new one.
        server.runAllTasks();
        gameBus.post(new ServerTickEvent.Pre(HAVE_TIME, server));
        // Level Pre and Post events wrap tickServer for every level, inside the server Pre and
        // Post events.
        for (ServerLevel l : server.getAllLevels()) gameBus.post(new LevelTickEvent.Pre(HAVE_TIME, l));
        server.tickServer(HAVE_TIME);
        for (ServerLevel l : server.getAllLevels()) gameBus.post(new LevelTickEvent.Post(HAVE_TIME, l));
        gameBus.post(new ServerTickEvent.Post(HAVE_TIME, server));
    }

    /** One client tick; the client level's time follows the server's, as the time packets make it. */
    public void tickClient() {
        gameBus.post(new ClientTickEvent.Pre());
        // The time is copied between the client Pre and Post events, so Post listeners see the
        // server's current time.
        clientLevel.setGameTime(level.getGameTime());
        gameBus.post(new ClientTickEvent.Post());
    }

    private Path playerFile() {
        // The file is named by the profile's fixed UUID, so each run reads and writes the same
        // file.
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(PROFILE.getId() + ".dat");
    }

    private CompoundTag readPlayer() {
        Path file = playerFile();
        try {
            // Null means no saved player, and the constructor then skips load.
            return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Leaves like the game: client logout, server stopping, player logout and save, world save, stopped; then resets the static state. */
    public synchronized void stop() {
        // A loader that is no longer the running one does nothing, so stopping a stale instance
        // cannot tear down a newer run.
        if (running != this) return;
        try {
            gameBus.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
            minecraft.setScreen(null);
            minecraft.player = null;
            minecraft.level = null;
            ServerLifecycleHooks.handleServerStopping(server);
            gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            NetworkRegistry.setConnectedPlayer(null);
            Path file = playerFile();
            Files.createDirectories(file.getParent());
            // The player is saved after the logout event, so changes made by logout listeners are
            // written, and before being removed from the player list.
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
            server.getPlayerList().remove(player);
            server.stopServer();
            ServerLifecycleHooks.handleServerStopped(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.COMMON);
            ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.CLIENT);
            NetworkRegistry.reset();
            NeoForge.EVENT_BUS = newGameBus();
            // The global mod list is emptied, so ModList lookups between runs find no mods.
            ModList.of(List.of());
            running = null;
        }
    }

    /** The host's mod container (FML's FMLModContainer). */
    public static final class LoadedMod extends ModContainer {
        /**
         * Null for every container except this mod's.
         */
        private final IEventBus bus;

        LoadedMod(String modId, IEventBus bus) {
            super(modId);
            this.bus = bus;
        }

        @Override
        public IEventBus getEventBus() {
            return bus;
        }
    }
}
