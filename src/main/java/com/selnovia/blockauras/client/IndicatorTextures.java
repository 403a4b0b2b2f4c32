/*
 * Keeps a folder of PNG indicator images under the game directory, copies bundled images into it
 * when they are absent, and registers each usable file as a dynamic texture. reloadFromDisk is the
 * single entry point: it creates the folder, seeds built-ins from the resource manager, then
 * scanAndRegister releases the textures it registered last time, clears the four shared static
 * collections and rebuilds them from the current files. The event wiring runs that reload once
 * after client setup and again on each client resource reload. Lookups such as isAvailable,
 * resolveAvailableId and resolveLocation read only those rebuilt collections and fall back to
 * aura_ring when an id is missing.
 */
package com.selnovia.blockauras.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.slf4j.Logger;

/**
 * Discovers and serves the player-editable indicator set.
 *
 * <ul>
 *   <li>Folder: {@code <gameDir>/config/blockauras/indicators/}</li>
 *   <li>Format: PNG.</li>
 *   <li>{@linkplain #reloadFromDisk(ResourceManager) Reload}: seeds the eight built-in names if missing, then re-scans. Runs at client setup and on every resource reload.</li>
 * </ul>
 *
 * <p>{@link #resolveLocation(String)} maps an indicator id to its registered texture.</p>
 */
public final class IndicatorTextures {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String FOLDER_REL = "config/blockauras/indicators";

    /**
     * Stable ids for seeded PNGs (must match bundled {@code assets/blockauras/textures/indicator/*.png}).
     */
    public static final String[] BUILTIN_SEED_IDS = {
            "aura_ring",
            "aura_rune",
            "aura_swirl",
            "aura_burst",
            "aura_pulse",
            "aura_hex",
            "aura_speed_chevrons",
            "aura_outline"
    };

    /**
     * Files above 8 MiB (8 * 1024 * 1024 = 8,388,608 bytes) are skipped during the scan, as are
     * zero-byte files.
     */
    public static final long MAX_FILE_BYTES = 8L * 1024L * 1024L;

    /**
     * Ids in sorted scan order; DISPLAY_NAMES maps each id to its file stem and LOCATIONS maps it
     * to its texture location.
     */
    private static final List<String> AVAILABLE_IDS = new ArrayList<>();
    private static final Map<String, String> DISPLAY_NAMES = new LinkedHashMap<>();
    private static final Map<String, ResourceLocation> LOCATIONS = new HashMap<>();
    /**
     * Locations handed to the texture manager, kept so the next scan can release them before
     * registering new ones.
     */
    private static final List<ResourceLocation> REGISTERED = new ArrayList<>();

    private IndicatorTextures() {
    }

    // ── Wiring ───────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(IndicatorTextures::onClientSetup);
        modEventBus.addListener(IndicatorTextures::onRegisterReloadListeners);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the reload on the main thread after parallel setup, where the texture
        // manager can be used.
        event.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                reloadFromDisk(mc.getResourceManager());
            }
        });
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimplePreparableReloadListener<Void>() {
            @Override
            protected Void prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
                // Nothing is prepared off-thread, so the folder scan and texture registration all
                // happen in apply.
                return null;
            }

            @Override
            protected void apply(Void prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
                IndicatorTextures.reloadFromDisk(resourceManager);
            }
        });
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public static Path getFolder() {
        return FMLPaths.GAMEDIR.get().resolve("config").resolve("blockauras").resolve("indicators");
    }

    public static List<String> getAvailableIds() {
        return Collections.unmodifiableList(AVAILABLE_IDS);
    }

    public static String getDisplayName(String id) {
        // A null id reports the built-in name, while an unknown id is shown as itself.
        if (id == null) return "aura_ring";
        return DISPLAY_NAMES.getOrDefault(id, id);
    }

    public static boolean isAvailable(String id) {
        return id != null && LOCATIONS.containsKey(id);
    }

    /** Preferred default when the saved id is missing. Prefers aura_ring, else the first available id. */
    public static String fallbackId() {
        // With ids [aura_burst, aura_ring] this returns aura_ring, with [aura_burst] it returns
        // aura_burst, and with none it returns aura_ring even though that id is not available.
        if (!AVAILABLE_IDS.isEmpty()) {
            if (AVAILABLE_IDS.contains("aura_ring")) {
                return "aura_ring";
            }
            return AVAILABLE_IDS.get(0);
        }
        return "aura_ring";
    }

    /** Map a possibly-stale stored id onto one that exists in the current scan. */
    public static String resolveAvailableId(String id) {
        if (id != null && LOCATIONS.containsKey(id)) {
            return id;
        }
        return fallbackId();
    }

    public static ResourceLocation resolveLocation(String id) {
        String resolved = resolveAvailableId(id);
        ResourceLocation loc = LOCATIONS.get(resolved);
        // When nothing was scanned, fallbackId still yields aura_ring, which has no entry, so this
        // falls through to the bundled asset path instead of a dynamic texture.
        if (loc != null) return loc;
        String jarId = "aura_ring";
        return ResourceLocation.fromNamespaceAndPath("blockauras", "textures/indicator/" + jarId + ".png");
    }

    /**
     * Re-scan the indicators folder and swap-register textures with the TextureManager.
     * Always seeds built-ins if missing first.
     */
    public static synchronized void reloadFromDisk(ResourceManager resourceManager) {
        Path folder = getFolder();
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            // A failure here is only logged; seeding and scanning still run, and the scan leaves
            // the collections empty if the folder is absent.
            LOGGER.warn("BlockAuras: could not create indicator folder {}: {}", folder, e.toString());
        }

        seedBuiltins(resourceManager, folder);
        scanAndRegister(folder);
        LOGGER.info("BlockAuras: {} indicator texture(s) from {}", AVAILABLE_IDS.size(), folder);
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private static void seedBuiltins(ResourceManager resourceManager, Path folder) {
        // Without a resource manager nothing is seeded, but the caller still scans the folder.
        if (resourceManager == null) return;
        for (String id : BUILTIN_SEED_IDS) {
            Path dest = folder.resolve(id + ".png");
            // Existing files are never overwritten, so a player's edited copy survives reloads,
            // and deleting a file brings the bundled version back on the next reload.
            if (Files.exists(dest)) continue;

            ResourceLocation asset = ResourceLocation.fromNamespaceAndPath("blockauras",
                    "textures/indicator/" + id + ".png");
            Optional<Resource> opt = resourceManager.getResource(asset);
            if (opt.isEmpty()) {
                LOGGER.warn("BlockAuras: missing built-in indicator asset {}", asset);
                continue;
            }
            try (InputStream in = opt.get().open()) {
                // Files.copy without options fails if the target already exists, and that
                // IOException is logged before moving on to the next id.
                Files.copy(in, dest);
                LOGGER.debug("BlockAuras: seeded indicator {}", dest.getFileName());
            } catch (IOException e) {
                LOGGER.warn("BlockAuras: failed to seed {}: {}", id, e.toString());
            }
        }
    }

    private static void scanAndRegister(Path folder) {
        Minecraft mc = Minecraft.getInstance();
        TextureManager textureManager = mc != null ? mc.getTextureManager() : null;

        if (textureManager != null) {
            // Released before the collections are cleared because REGISTERED is the only record of
            // what the previous scan registered.
            for (ResourceLocation old : REGISTERED) {
                textureManager.release(old);
            }
        }
        REGISTERED.clear();
        AVAILABLE_IDS.clear();
        DISPLAY_NAMES.clear();
        LOCATIONS.clear();

        // A missing folder leaves every lookup empty, so ids resolve through fallbackId.
        if (!Files.isDirectory(folder)) return;

        record FileEntry(Path path, String stem, String id) {}

        List<FileEntry> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.png")) {
            for (Path path : stream) {
                if (!Files.isRegularFile(path)) continue;
                String fileName = path.getFileName().toString();
                // The glob guarantees a four-character ".png" suffix, which is cut off; "My
                // Ring.png" gives stem "My Ring" and id "my_ring".
                String stem = fileName.substring(0, fileName.length() - 4);
                String id = sanitizeId(stem);
                if (id == null) {
                    LOGGER.warn("BlockAuras: skipping indicator with unusable name: {}", fileName);
                    continue;
                }
                try {
                    long size = Files.size(path);
                    if (size <= 0 || size > MAX_FILE_BYTES) {
                        LOGGER.warn("BlockAuras: skipping {} (size {} bytes, max {})", fileName, size, MAX_FILE_BYTES);
                        continue;
                    }
                } catch (IOException e) {
                    LOGGER.warn("BlockAuras: cannot stat {}: {}", fileName, e.toString());
                    continue;
                }
                files.add(new FileEntry(path, stem, id));
            }
        } catch (IOException e) {
            LOGGER.warn("BlockAuras: failed to scan {}: {}", folder, e.toString());
            return;
        }

        // This order fixes both the listed order and which file wins a duplicate id: "Aura
        // Ring.png" and "aura_ring.png" both give id aura_ring, and because a space sorts before
        // '_' the first is kept.
        files.sort(Comparator.comparing(FileEntry::stem, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(f -> f.path().getFileName().toString(), String.CASE_INSENSITIVE_ORDER));

        // LinkedHashMap preserves the sorted order so AVAILABLE_IDS follows it.
        Map<String, FileEntry> byId = new LinkedHashMap<>();
        for (FileEntry f : files) {
            if (byId.containsKey(f.id())) {
                LOGGER.warn("BlockAuras: duplicate indicator id '{}' from {}; keeping {}",
                        f.id(), f.path().getFileName(), byId.get(f.id()).path().getFileName());
                continue;
            }
            byId.put(f.id(), f);
        }

        for (FileEntry f : byId.values()) {
            // Dynamic textures live under indicator_dyn/ in the blockauras namespace, apart from
            // the bundled textures/indicator/ paths used by seeding and the jar fallback.
            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("blockauras",
                    "indicator_dyn/" + f.id());
            // With no texture manager the id is still listed with its location, though nothing is
            // registered there.
            if (textureManager != null) {
                try (InputStream in = Files.newInputStream(f.path())) {
                    NativeImage image = NativeImage.read(in);
                    DynamicTexture texture = new DynamicTexture(image);
                    textureManager.register(loc, texture);
                    REGISTERED.add(loc);
                } catch (Exception e) {
                    LOGGER.warn("BlockAuras: failed to load indicator {}: {}", f.path().getFileName(), e.toString());
                    // A file that fails to decode is left out of all three lookups, so stored
                    // references to it resolve to the fallback.
                    continue;
                }
            }
            AVAILABLE_IDS.add(f.id());
            // The display name keeps the file's original stem, such as "Aura Ring", while the id
            // is sanitized.
            DISPLAY_NAMES.put(f.id(), f.stem());
            LOCATIONS.put(f.id(), loc);
        }
    }

    /**
     * Lower-case, {@code _} for spaces, allow {@code [a-z0-9_.-]} only (no leading {@code .} or path chars).
     * Returns {@code null} if the result would be empty.
     */
    public static String sanitizeId(String stem) {
        if (stem == null || stem.isEmpty()) return null;
        // Trimming happens before spaces become underscores, so " Fire Ring!.v2 " becomes
        // "fire_ring!.v2" and then "fire_ring.v2" once the '!' is dropped below.
        String s = stem.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            }
        }
        String out = sb.toString();
        while (out.startsWith(".")) out = out.substring(1);
        return out.isEmpty() ? null : out;
    }
}
