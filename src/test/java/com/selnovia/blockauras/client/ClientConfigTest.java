/*
 * Tests the client config file and the client-side session state. A config file is written into a
 * temporary game folder before the loader starts, so client setup reads it. The tests then check
 * that values are clamped on load and on set, that setters write the file back, that the
 * show-indicator preference reaches the server, that logging in reloads the file, and that logging
 * out clears the cached library, placed auras, pick mode and both lock caches. The config is held
 * in static fields, so `stop` resets every value the tests change.
 */
package com.selnovia.blockauras.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.network.*;
import com.selnovia.blockauras.world.PlayerBoundPickMode;
import com.selnovia.blockauras.world.PlayerPlacePreferences;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientConfigTest {
    @TempDir Path gameDir;
    ModLoader loader;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(configFile().getParent());
        // The file has no showIndicatorByDefault key, and it sets guiScale to 5.0, above the range
        // the loader accepts.
        Files.writeString(configFile(), "{\"guiScale\": 5.0, \"highlightColorArgb\": 287454020,"
                + " \"zoneColorArgb\": 1432778632, \"clearGuiBackground\": true}");
        loader = ModLoader.start(gameDir);
    }

    @AfterEach
    void stop() {
        // The config lives in static fields for the whole game session; put the defaults back.
        ClientAuraState.setGuiScale(1F);
        ClientAuraState.setHighlightColorArgb(ClientAuraState.DEFAULT_HIGHLIGHT_ARGB);
        ClientAuraState.setZoneColorArgb(ClientAuraState.DEFAULT_ZONE_ARGB);
        ClientAuraState.setClearGuiBackground(false);
        ClientAuraState.setShowIndicatorByDefault(true);
        loader.stop();
    }

    private Path configFile() {
        return gameDir.resolve("config/blockauras-client.json");
    }

    private JsonObject readConfig() throws Exception {
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    @Test
    void clientSetupLoadsTheFileEvenWithoutTheShowIndicatorKey() {
        // The guiScale of 5.0 in the file is clamped to 2.0 on load.
        assertEquals(2.0F, ClientAuraState.getGuiScale());
        assertEquals(287454020, ClientAuraState.getHighlightColorArgb());
        assertEquals(1432778632, ClientAuraState.getZoneColorArgb());
        assertTrue(ClientAuraState.isClearGuiBackground());
    }

    @Test
    void settersSaveTheFileAndShowIndicatorReachesTheServer() throws Exception {
        ClientAuraState.setGuiScale(0.1F);
        // A channel value of 300 is clamped to 255.
        ClientAuraState.setZoneChannel('R', 300);
        ClientAuraState.setHighlightChannel('A', 16);
        ClientAuraState.setClearGuiBackground(false);
        ClientAuraState.setShowIndicatorByDefault(false);
        loader.tick(1);
        JsonObject json = readConfig();
        // A scale of 0.1 is raised to the lower bound of 0.5 before it is saved.
        assertEquals(0.5F, json.get("guiScale").getAsFloat());
        // Bits 16 to 23 of an ARGB int hold the red channel.
        assertEquals(0xFF, (json.get("zoneColorArgb").getAsInt() >> 16) & 0xFF);
        // The unsigned shift by 24 takes the alpha byte without sign extension.
        assertEquals(16, json.get("highlightColorArgb").getAsInt() >>> 24);
        assertFalse(json.get("showIndicatorByDefault").getAsBoolean());
        // The one tick delivers the preference to the server's per-player store.
        assertFalse(PlayerPlacePreferences.getShowIndicatorByDefault(loader.player.getUUID()));
    }

    @Test
    void loginReloadsTheFileAndSendsThePreference() throws Exception {
        // This rewrites the file after startup, so the values seen afterwards can only come from
        // the reload triggered by LoggingIn.
        Files.writeString(configFile(), "{\"showIndicatorByDefault\": false, \"guiScale\": 1.5}");
        loader.gameBus.post(new ClientPlayerNetworkEvent.LoggingIn(loader.localPlayer));
        loader.tick(1);
        assertEquals(1.5F, ClientAuraState.getGuiScale());
        assertFalse(PlayerPlacePreferences.getShowIndicatorByDefault(loader.player.getUUID()));
    }

    @Test
    void logoutClearsLibraryPlacedCachePickModeAndBothLockCaches() {
        // The first tick consumes the library sync sent when the player joins, so it can't
        // overwrite the payloads sent below.
        loader.tick(1); // the join's own sync
        PlayerAuraLibrary lib = new PlayerAuraLibrary();
        AuraDefinition aura = lib.addAura("A");
        PacketDistributor.sendToPlayer(loader.player, new SyncLibraryPayload(lib.save()));
        PacketDistributor.sendToPlayer(loader.player, new PlaceAuraPayload(WorldPlacedAura.fromDefinition(
                BlockPos.ZERO, Direction.UP, aura, loader.player.getUUID()).save()));
        PacketDistributor.sendToPlayer(loader.player, SyncInventoryLocksPayload.of(
                List.of(ItemStackSnapshot.save(new ItemStack(Items.TNT), loader.player.registryAccess()))));
        PacketDistributor.sendToPlayer(loader.player, SyncBackpackLocksPayload.of(Map.of("b", List.of("x"))));
        // This starts pick mode directly through the client state, without the editor.
        ClientAuraState.beginBoundPick(aura.getId(), 0, "dest", "EFFECTS", 0, 0, 0);
        // A single tick delivers the four payloads to the client and the pick start to the server,
        // which the next three assertions check.
        loader.tick(1);
        assertTrue(ClientInventoryLocks.isItemLocked(new ItemStack(Items.TNT)));
        assertEquals(1, ClientAuraState.getPlacedAuras().size());
        assertTrue(PlayerBoundPickMode.isActive(loader.player.getUUID()));

        loader.gameBus.post(new ClientPlayerNetworkEvent.LoggingOut(loader.localPlayer));
        loader.tick(1);
        assertTrue(ClientAuraState.getLibrary().getRootAuras().isEmpty());
        assertTrue(ClientAuraState.getPlacedAuras().isEmpty());
        assertFalse(ClientAuraState.isBoundPickActive());
        assertFalse(PlayerBoundPickMode.isActive(loader.player.getUUID()));
        assertTrue(ClientInventoryLocks.lockedFingerprints().isEmpty());
        assertTrue(ClientBackpackLocks.view().isEmpty());
    }

    @Test
    void configScreenFactoryBuildsConfigurationScreenForTheContainer() {
        ModContainer container = loader.container;
        // The screen factory is registered as a custom extension on the mod container; the parent
        // screen is null.
        var screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null);
        ConfigurationScreen config = assertInstanceOf(ConfigurationScreen.class, screen);
        assertFalse(config.getConfigs().isEmpty());
        assertTrue(config.getConfigs().stream().allMatch(c -> c.getModId().equals("blockauras")));
    }
}
