/*
 * Checks that with the backpack mod absent every backpack path does nothing: a lock toggle is
 * answered with an empty lock sync, and move_item to or from a backpack leaves the items where
 * they are. Each test starts a fresh game inside its own URLClassLoader, so the mod's classes and
 * their static state load anew there. The test body runs as InGame, created through that loader.
 * stop shuts the game down and then closes the loader.
 */
package com.selnovia.blockauras.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.ClientBackpackLocks;
import com.selnovia.blockauras.compat.backpacks.SophisticatedBackpacksCompat;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.network.SyncBackpackLocksPayload;
import com.selnovia.blockauras.network.ToggleBackpackLockSlotPayload;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Issue 8, job 5: started without the backpack mod, every backpack path is a no-op. The compat reads the mod list once
 * per game, so this game runs in a class loader of its own, apart from the runs that list the backpack mod.
 */
class BackpackAbsentTest {
    /**
     * The isolated loader for one test: built in start, closed in stop, and the only route the
     * test takes to the game's classes.
     */
    private URLClassLoader game;

    @BeforeEach
    void start() throws Exception {
        ClassLoader own = getClass().getClassLoader();
        // Takes the URLs of the test's own loader when it is a URLClassLoader. Otherwise it
        // rebuilds them from java.class.path, split on the platform path separator, and turns each
        // entry into a URL with url().
        URL[] urls = own instanceof URLClassLoader u ? u.getURLs()
                : List.of(System.getProperty("java.class.path").split(File.pathSeparator)).stream().map(BackpackAbsentTest::url).toArray(URL[]::new);
        // The parent is the platform loader rather than the test's loader, so the mod and game
        // classes are not found through delegation. They load again from these URLs, which gives
        // this game its own statics.
        game = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        // Code that looks classes up through the thread's context loader now finds the isolated
        // copies; stop sets it back.
        Thread.currentThread().setContextClassLoader(game);
        // ModLoader is reached by name through the isolated loader and invoked reflectively,
        // because a direct call would start the test loader's copy. The list passed holds only jei
        // and emi.
        game.loadClass(ModLoader.class.getName()).getMethod("start", Path.class, List.class)
                .invoke(null, Files.createTempDirectory("blockauras-nopack"), List.of("jei", "emi"));
    }

    @AfterEach
    void stop() throws Exception {
        Class<?> host = game.loadClass(ModLoader.class.getName());
        // Looks up the running game reflectively in the same loader and stops it first. The
        // context loader is restored and the loader closed only after nothing more runs in it.
        host.getMethod("stop").invoke(host.getMethod("running").invoke(null));
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        game.close();
    }

    /**
     * Turns one class path entry into a file URL. The checked MalformedURLException is rethrown
     * unchecked so the method can serve as a stream mapper.
     */
    private static URL url(String path) {
        try {
            return Path.of(path).toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * InGame is loaded by name through the isolated loader and only cast to Runnable, a platform
     * class that both loaders share. A cast to InGame would fail, because the two InGame classes
     * are different classes.
     */
    @Test
    void everyBackpackPathIsANoOpWithoutTheMod() throws Exception {
        ((Runnable) game.loadClass(InGame.class.getName()).getDeclaredConstructor().newInstance()).run();
    }

    /** Runs inside the game's class loader. */
    public static class InGame implements Runnable {
        @Override
        public void run() {
            // Every class named here resolves through the isolated loader, so running() returns
            // the game started in start.
            ModLoader loader = ModLoader.running();
            assertFalse(SophisticatedBackpacksCompat.isLoaded());
            assertFalse(BuiltInRegistries.ITEM.containsKey(ModLoader.BACKPACK));
            // A random contents id that no backpack carries.
            UUID packId = UUID.randomUUID();

            // A lock toggle finds no backpack menu; the sync back carries no locks.
            List<?> sent = NetworkRegistry.getSentToPlayer(loader.player.getUUID());
            // Counts the syncs already sent, so the check after the tick measures only what the
            // toggle added.
            long syncs = sent.stream().filter(p -> p instanceof SyncBackpackLocksPayload).count();
            PacketDistributor.sendToServer(new ToggleBackpackLockSlotPayload(0));
            loader.tick(1);
            // Earlier syncs are counted by type and the total by equality with an empty-map sync.
            // Reaching syncs + 1 needs the toggle to have produced a sync that carries no locks.
            assertEquals(syncs + 1, sent.stream().filter(new SyncBackpackLocksPayload(Map.of())::equals).count());
            assertTrue(ClientBackpackLocks.view().isEmpty());

            // move_item out of and into a backpack: nothing moves and nothing is lost.
            loader.player.getInventory().setItem(2, new ItemStack(Items.APPLE, 3));
            PlayerAuraLibrary lib = new PlayerAuraLibrary();
            AuraDefinition aura = lib.addAura("Backpack");
            aura.getTriggers().getEntries().add(new TriggerEntry(TriggerCategory.PLAYER, "exists", false, new HashMap<>()));
            // Both effects name the random packId: the first would take from that backpack, the
            // second would put the apples into it.
            aura.getEffects().getEntries().add(new EffectEntry(EffectType.MOVE_ITEM, new HashMap<>(Map.of("from", "player_backpack",
                    "to", "player_inventory", "count_mode", "all", "backpack_uuid", packId.toString()))));
            aura.getEffects().getEntries().add(new EffectEntry(EffectType.MOVE_ITEM, new HashMap<>(Map.of("from", "player_inventory",
                    "to", "player_backpack", "filter", "item_id", "filter_value", "minecraft:apple", "count_mode", "all", "backpack_uuid", packId.toString()))));
            BackpackCompatTest.placeWithTheTool(loader, lib);
            // The three apples placed in slot 2 stay there, because the second effect found no
            // backpack to take them.
            assertEquals(3, loader.player.getInventory().getItem(2).getCount());
        }
    }
}
