package com.selnovia.blockauras.client;

import com.selnovia.blockauras.client.screen.AuraEditorMenu;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.BoundPosParams;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.network.BoundPickModePayload;
import com.selnovia.blockauras.network.SelectAuraPayload;
import com.selnovia.blockauras.network.SyncPlacePreferencePayload;
import com.selnovia.blockauras.network.UpdateLibraryPayload;
import com.selnovia.blockauras.network.UpdatePlacedAuraPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-only cache of synced aura library and world-placed indicators. */
public final class ClientAuraState {
    /**
     * Pretty printing keeps the config file hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "blockauras-client.json";

    /**
     * Never null: setLibrary and clear always install an empty library instead.
     */
    private static PlayerAuraLibrary library = new PlayerAuraLibrary();

    /**
     * Keyed by WorldPlacedAura face key ("pos|face"), so one aura per block face; a second put on
     * the same face replaces the first.
     */
    private static final Map<String, WorldPlacedAura> placed = new HashMap<>();
    /** Dimension for which {@link #placed} was synced (client-side guard). */
    private static ResourceKey<Level> placedDimension;

    /**
     * Kept within 0.5 to 2.0 on both load and set.
     */
    private static float guiScale = 1.0F;
    /** Default placement preferences (persisted client-side + copied to server on join). */
    private static boolean showIndicatorByDefault = true;
    /** ARGB highlight (outline) color: bit24-31 = opacity, bit16-23 = R, bit8-15 = G, bit0-7 = B. */
    public static final int DEFAULT_HIGHLIGHT_ARGB = 0x8000E5FF;
    /** ARGB zone cube color: bit24-31 = opacity, bit16-23 = R, bit8-15 = G, bit0-7 = B. */
    public static final int DEFAULT_ZONE_ARGB = 0x80FFD700;

    private static int highlightColorArgb = DEFAULT_HIGHLIGHT_ARGB;
    private static int zoneColorArgb = DEFAULT_ZONE_ARGB;
    /**
     * When true, the aura editor screen uses a fully transparent background (no dim overlay,
     * no blur). The world is fully visible behind the GUI. Default: false (vanilla blur style).
     */
    private static boolean clearGuiBackground = false;
    /**
     * Set at the start of loadConfig, so a missing or unreadable file is not retried by every
     * getter.
     */
    private static boolean configLoaded;

    // ---- "bound position pick" mode ------------------------------------
    /** Active between {@link #beginBoundPick} and {@link #completeBoundPick}. */
    private static boolean boundPickActive;
    /** Aura whose BOUND effect is being edited (only used when boundPickPlacedKey is null). */
    private static UUID boundPickAuraId;
    /** Effect entry index inside that aura. */
    private static int boundPickEffectIndex = -1;
    /** Effect-specific param key the picked position is stored under. */
    private static String boundPickParamKey;

    /**
     * When editing a placed (world-bound) aura, the target face key
     * ({@code pos|face}). Null means we are editing a library/open-menu aura by id.
     */
    private static String boundPickPlacedKey;

    /** Editor section to restore once the position is picked. */
    private static String resumeTab;
    /** Scroll position to restore once the position is picked. */
    private static int resumeListScroll;
    /**
     * Restored together with resumeListScroll when the editor reopens after a pick.
     */
    private static int resumeTriggerScroll;
    private static int resumeEffectScroll;

    private ClientAuraState() {
    }

    public static PlayerAuraLibrary getLibrary() {
        return library;
    }

    /**
     * A null library becomes an empty one, so callers never need a null check.
     */
    public static void setLibrary(PlayerAuraLibrary lib) {
        library = lib == null ? new PlayerAuraLibrary() : lib;
    }

    /**
     * Does not change placedDimension; the aura is shown only while that dimension matches the
     * client.
     */
    public static void putPlaced(WorldPlacedAura aura) {
        placed.put(aura.faceKey(), aura);
    }

    public static void removePlaced(BlockPos pos, Direction face) {
        placed.remove(WorldPlacedAura.key(pos, face));
    }

    public static WorldPlacedAura getPlaced(BlockPos pos, Direction face) {
        if (pos == null || face == null) {
            return null;
        }
        // Goes through getPlacedByKey, so this returns null while the cache belongs to another
        // dimension.
        return getPlacedByKey(WorldPlacedAura.key(pos, face));
    }

    /** Looks up a placed aura by its {@code pos|face} key, or null. */
    public static WorldPlacedAura getPlacedByKey(String faceKey) {
        if (faceKey == null || faceKey.isEmpty()) {
            return null;
        }
        // Scans getPlacedAuras rather than the map, so an aura from a dimension other than the
        // client's is not found.
        for (WorldPlacedAura aura : getPlacedAuras()) {
            if (faceKey.equals(aura.faceKey())) {
                return aura;
            }
        }
        return null;
    }

    public static void setIndicator(BlockPos pos, Direction face, boolean enabled) {
        // Reads the map directly, so this also updates an aura cached for another dimension.
        WorldPlacedAura aura = placed.get(WorldPlacedAura.key(pos, face));
        if (aura != null) {
            aura.setIndicatorEnabled(enabled);
        }
    }

    /**
     * Replaces the placed-auras cache, tracking which dimension it belongs to.
     * When the current client dimension differs from the one last synced, stale data
     * from other dimensions is not rendered (see {@link #getPlacedAuras}).
     */
    public static void replacePlaced(Collection<WorldPlacedAura> auras) {
        replacePlaced(auras, null);
    }

    /**
     * Replaces the placed-auras cache for the given {@code dimension}, or the client's
     * current dimension if omitted.
     */
    public static void replacePlaced(Collection<WorldPlacedAura> auras,
            ResourceKey<Level> dimension) {
        // Clears the map first, so a null auras collection leaves the cache empty.
        placed.clear();
        placedDimension = dimension;
        // With no explicit dimension and no loaded level, placedDimension stays null and
        // getPlacedAuras then returns every entry.
        if (placedDimension == null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                placedDimension = mc.level.dimension();
            }
        }
        if (auras != null) {
            for (WorldPlacedAura aura : auras) {
                // Null elements are skipped.
                if (aura != null) {
                    placed.put(aura.faceKey(), aura);
                }
            }
        }
    }

    /** All world-placed aura indicators for the current dimension. */
    public static Collection<WorldPlacedAura> getPlacedAuras() {
        Minecraft mc = Minecraft.getInstance();
        // A cache synced for another dimension reads as empty. With no level or no recorded
        // dimension, the cache is returned as is.
        if (mc.level != null && placedDimension != null && !placedDimension.equals(mc.level.dimension())) {
            return List.of();
        }
        // A read-only live view of the map values; later puts and removals show through.
        return Collections.unmodifiableCollection(placed.values());
    }

    public static float getGuiScale() {
        ensureConfigLoaded();
        return guiScale;
    }

    public static void setGuiScale(float guiScale) {
        ensureConfigLoaded();
        // Example: 3.0 is stored as 2.0 and 0.2 as 0.5.
        ClientAuraState.guiScale = Math.max(0.5F, Math.min(2.0F, guiScale));
        saveConfig();
    }

    public static boolean getShowIndicatorByDefault() {
        ensureConfigLoaded();
        return showIndicatorByDefault;
    }

    public static void setShowIndicatorByDefault(boolean showIndicatorByDefault) {
        ensureConfigLoaded();
        ClientAuraState.showIndicatorByDefault = showIndicatorByDefault;
        saveConfig();
        // The server keeps its own copy of this preference, so each change is sent at once as well
        // as saved.
        syncPreferenceToServer();
    }

    /** When true, the aura editor draws no dark overlay or blur (world stays fully visible). */
    public static boolean isClearGuiBackground() {
        ensureConfigLoaded();
        return clearGuiBackground;
    }

    public static void setClearGuiBackground(boolean clear) {
        ensureConfigLoaded();
        clearGuiBackground = clear;
        saveConfig();
    }

    public static void syncPreferenceToServer() {
        ensureConfigLoaded();
        Minecraft mc = Minecraft.getInstance();
        // Without a connection, such as on the title screen, only the local value changes; onLogin
        // sends it later.
        if (mc.getConnection() != null) {
            PacketDistributor.sendToServer(new SyncPlacePreferencePayload(showIndicatorByDefault));
        }
    }

    // ---- bound-position pick mode --------------------------------------

    /** Enters pick mode for the given bound-position param and stores the resume info. */
    public static void beginBoundPick(UUID auraId, int effectIndex, String paramKey,
            String tab, int listScroll, int triggerScroll, int effectScroll) {
        beginBoundPick(auraId, effectIndex, paramKey, tab, listScroll, triggerScroll,
                effectScroll, null);
    }

    /**
     * Enters pick mode. Pass a non-null {@code placedFaceKey} when editing a
     * world-placed aura's BOUND effect.
     */
    public static void beginBoundPick(UUID auraId, int effectIndex, String paramKey,
            String tab, int listScroll, int triggerScroll, int effectScroll,
            String placedFaceKey) {
        // The overload without placedFaceKey passes null, which selects the library path in
        // completeBoundPick.
        boundPickActive = true;
        boundPickAuraId = auraId;
        boundPickEffectIndex = effectIndex;
        boundPickParamKey = paramKey;
        boundPickPlacedKey = placedFaceKey;
        resumeTab = tab;
        resumeListScroll = listScroll;
        resumeTriggerScroll = triggerScroll;
        resumeEffectScroll = effectScroll;
        Minecraft mc = Minecraft.getInstance();
        // Tells the server that pick mode started; clearBoundPick reports the end.
        if (mc.getConnection() != null) {
            PacketDistributor.sendToServer(new BoundPickModePayload(true));
        }
    }

    public static boolean isBoundPickActive() {
        return boundPickActive;
    }

    public static UUID getBoundPickAuraId() {
        return boundPickAuraId;
    }

    /** Leaves pick mode and resets the stored pick and resume info. */
    public static void clearBoundPick() {
        // The end-of-pick packet is sent only if pick mode was active, so repeated clears send
        // nothing.
        boolean wasActive = boundPickActive;
        boundPickActive = false;
        boundPickAuraId = null;
        boundPickEffectIndex = -1;
        boundPickParamKey = null;
        boundPickPlacedKey = null;
        resumeTab = null;
        resumeListScroll = 0;
        resumeTriggerScroll = 0;
        resumeEffectScroll = 0;
        if (wasActive) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getConnection() != null) {
                PacketDistributor.sendToServer(new BoundPickModePayload(false));
            }
        }
    }

    /**
     * Applies the picked block position to the bound-position param, syncs the
     * aura, reopens the editor on the saved tab and clears the picking mode.
     */
    public static void completeBoundPick(BlockPos pos, Direction face) {
        // Any call without a valid pick state or target just leaves pick mode. A non-null aura id
        // is needed even on the placed-aura path.
        if (!boundPickActive || boundPickAuraId == null
                || pos == null || face == null) {
            clearBoundPick();
            return;
        }
        // Copied into locals because clearBoundPick resets every field before the editor is
        // reopened.
        UUID auraId = boundPickAuraId;
        int effectIndex = boundPickEffectIndex;
        String paramKey = boundPickParamKey;
        String tab = resumeTab;
        int listScroll = resumeListScroll;
        int triggerScroll = resumeTriggerScroll;
        int effectScroll = resumeEffectScroll;
        String placedKey = boundPickPlacedKey;

        // Resolve the target aura + optional placed anchor.
        WorldPlacedAura placedTarget = null;
        AuraDefinition aura;
        // A placed target edits the aura embedded in that placed aura; without one, the aura comes
        // from the library by id.
        if (placedKey != null && !placedKey.isEmpty()) {
            placedTarget = getPlacedByKey(placedKey);
            aura = placedTarget != null ? placedTarget.getEmbedded() : null;
        } else {
            aura = library.findById(auraId).orElse(null);
        }
        if (aura == null || paramKey == null || paramKey.isEmpty()) {
            clearBoundPick();
            return;
        }
        List<EffectEntry> entries = aura.getEffects().getEntries();
        // The index was captured when pick mode began; if the effect list has since shrunk, the
        // pick is dropped.
        if (effectIndex < 0 || effectIndex >= entries.size()) {
            clearBoundPick();
            return;
        }
        EffectEntry entry = entries.get(effectIndex);
        // Writes into the entry's own params map, so the save calls below carry the new position.
        BoundPosParams.set(entry.getParams(), paramKey, pos.getX(), pos.getY(), pos.getZ(),
                face.getSerializedName());
        // The aura keeps the last picked position too; its bound-location triggers read it.
        aura.setBound(pos.getX(), pos.getY(), pos.getZ(), face.getSerializedName());

        // Persist through the network.
        if (placedTarget != null) {
            // Sends only this placed aura, addressed by its pos and face.
            PacketDistributor.sendToServer(new UpdatePlacedAuraPayload(
                    placedTarget.getPos(), placedTarget.getFace(), aura.save()));
        } else {
            // Make sure the aura is the selected one, then update the library.
            library.setSelectedAuraId(auraId);
            // The whole library is sent, and the local selection is updated first so it is part of
            // that save.
            PacketDistributor.sendToServer(new UpdateLibraryPayload(library.save()));
            PacketDistributor.sendToServer(new SelectAuraPayload(auraId));
        }

        // Readable form of the picked position for the status message.
        String display = BoundPosParams.formatDisplay(entry.getParams(), paramKey);

        // Must run before the editor opens, because the editor may check isBoundPickActive.
        clearBoundPick();

        // Resume editing on the saved tab.
        String resume = tab != null && !tab.isEmpty() ? tab : "EFFECTS";
        // Scheduled before setScreen so the new screen can pick up the saved tab and scroll
        // offsets.
        AuraEditorScreen.scheduleResume(resume, listScroll, triggerScroll, effectScroll);

        // For a placed aura, also restore placed-aura editing on the same target.
        if (placedKey != null && !placedKey.isEmpty()) {
            AuraEditorScreen.schedulePlacedResume(placedKey);
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Opens the editor on the client alone, with container id 0, and sets it as the
            // player's open menu.
            AuraEditorMenu menu = new AuraEditorMenu(0, mc.player.getInventory());
            mc.player.containerMenu = menu;
            mc.setScreen(new AuraEditorScreen(menu, mc.player.getInventory(),
                    Component.translatable("blockauras.gui.editor")));
            mc.player.displayClientMessage(Component
                    .translatable("blockauras.bound.set", display), true);
        }
    }

    private static void ensurePlacedDimensionMatchesClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        ResourceKey<Level> current = mc.level.dimension();
        if (placedDimension == null) {
            placedDimension = current;
        } else if (!placedDimension.equals(current)) {
            placed.clear();
            placedDimension = current;
        }
    }

    /**
     * Resets session data on logout. The config fields (scale, colors, preferences) are kept.
     */
    public static void clear() {
        library = new PlayerAuraLibrary();
        placed.clear();
        placedDimension = null;
        // If pick mode was active and the connection is still up, this also sends the end-of-pick
        // packet.
        clearBoundPick();
    }

    /** Packed ARGB: bit24-31 = opacity, bit16-23 = R, bit8-15 = G, bit0-7 = B. */
    public static int getHighlightColorArgb() {
        ensureConfigLoaded();
        return highlightColorArgb;
    }

    public static void setHighlightColorArgb(int argb) {
        ensureConfigLoaded();
        highlightColorArgb = argb;
        saveConfig();
    }

    /** Packed ARGB: bit24-31 = opacity, bit16-23 = R, bit8-15 = G, bit0-7 = B. */
    public static int getZoneColorArgb() {
        ensureConfigLoaded();
        return zoneColorArgb;
    }

    public static void setZoneColorArgb(int argb) {
        ensureConfigLoaded();
        zoneColorArgb = argb;
        saveConfig();
    }

    public static int getHighlightR() {
        // Example: for 0x8000E5FF, R = 0x00, G = 0xE5 (229) and B = 0xFF (255).
        return (getHighlightColorArgb() >> 16) & 0xFF;
    }

    public static int getHighlightG() {
        return (getHighlightColorArgb() >> 8) & 0xFF;
    }

    public static int getHighlightB() {
        return getHighlightColorArgb() & 0xFF;
    }

    /** Opacity 0-255 for the wireframe highlight. */
    public static int getHighlightA() {
        // Unsigned shift, because alpha at or above 0x80 makes the int negative. Example:
        // 0x8000E5FF gives A = 128.
        return (getHighlightColorArgb() >>> 24) & 0xFF;
    }

    public static int getZoneR() {
        return (getZoneColorArgb() >> 16) & 0xFF;
    }

    public static int getZoneG() {
        return (getZoneColorArgb() >> 8) & 0xFF;
    }

    public static int getZoneB() {
        return getZoneColorArgb() & 0xFF;
    }

    /** Opacity 0-255 for the wireframe zone cube. */
    public static int getZoneA() {
        return (getZoneColorArgb() >>> 24) & 0xFF;
    }

    /**
     * Set a single channel of the highlight color.
     * @param channel one of 'R','G','B','A'
     */
    public static void setHighlightChannel(char channel, int value) {
        // Values are clamped, so 300 becomes 255 and -5 becomes 0. An unknown channel character
        // returns without saving.
        value = Math.max(0, Math.min(255, value));
        int a = getHighlightA(), r = getHighlightR(), g = getHighlightG(), b = getHighlightB();
        switch (channel) {
            case 'R' -> r = value;
            case 'G' -> g = value;
            case 'B' -> b = value;
            case 'A' -> a = value;
            default -> { return; }
        }
        // With alpha of 0x80 or more the packed int is negative, which is how the default colors
        // are stored too.
        setHighlightColorArgb((a << 24) | (r << 16) | (g << 8) | b);
    }

    /**
     * Set a single channel of the zone color.
     * @param channel one of 'R','G','B','A'
     */
    public static void setZoneChannel(char channel, int value) {
        value = Math.max(0, Math.min(255, value));
        int a = getZoneA(), r = getZoneR(), g = getZoneG(), b = getZoneB();
        switch (channel) {
            case 'R' -> r = value;
            case 'G' -> g = value;
            case 'B' -> b = value;
            case 'A' -> a = value;
            default -> { return; }
        }
        setZoneColorArgb((a << 24) | (r << 16) | (g << 8) | b);
    }

    public static void loadConfig() {
        // Set before reading, so a missing or broken file leaves the defaults and is not read
        // again until the next explicit call, as on login.
        configLoaded = true;
        Path path = configPath();
        if (path == null || !Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            if (json == null) {
                return;
            }
            if (json.has("guiScale")) {
                // A hand-edited value outside 0.5 to 2.0 is clamped the same way as in
                // setGuiScale.
                guiScale = Math.max(0.5F, Math.min(2.0F, json.get("guiScale").getAsFloat()));
            }
            if (json.has("showIndicatorByDefault")) {
                showIndicatorByDefault = json.get("showIndicatorByDefault").getAsBoolean();
            }
            if (json.has("highlightColorArgb")) {
                highlightColorArgb = json.get("highlightColorArgb").getAsInt();
            }
            if (json.has("zoneColorArgb")) {
                zoneColorArgb = json.get("zoneColorArgb").getAsInt();
            }
            if (json.has("clearGuiBackground")) {
                clearGuiBackground = json.get("clearGuiBackground").getAsBoolean();
            }
        } catch (Exception ignored) {
        }
    }

    private static void ensureConfigLoaded() {
        if (!configLoaded) {
            loadConfig();
        }
    }

    private static void saveConfig() {
        // With no game directory, settings still change in memory but are not saved.
        Path path = configPath();
        if (path == null) {
            return;
        }
        try {
            // Creates the "config" folder on first save.
            Files.createDirectories(path.getParent());
            JsonObject json = new JsonObject();
            // All five fields are written each time, so the file always holds the full current
            // state.
            json.addProperty("guiScale", guiScale);
            json.addProperty("showIndicatorByDefault", showIndicatorByDefault);
            json.addProperty("highlightColorArgb", highlightColorArgb);
            json.addProperty("zoneColorArgb", zoneColorArgb);
            json.addProperty("clearGuiBackground", clearGuiBackground);
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path configPath() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gameDirectory == null) {
            return null;
        }
        return mc.gameDirectory.toPath().resolve("config").resolve(CONFIG_FILE);
    }
}
