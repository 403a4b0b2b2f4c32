/*
 * Tests indicator textures loaded from a config folder. On startup the built-in PNGs are copied
 * into config/blockauras/indicators, and each is registered as a dynamic texture under
 * "indicator_dyn/<id>". A resource reload scans the folder again: built-ins that were deleted are
 * copied back, valid user PNGs are added, and the textures from the previous scan are released.
 */
package com.selnovia.blockauras.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.example.ModLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IndicatorTexturesTest {
    ModLoader loader;
    Path folder;

    @BeforeEach
    void start() {
        loader = ModLoader.start();
        folder = loader.gameDir.resolve("config/blockauras/indicators");
    }

    @AfterEach
    void stop() {
        loader.stop();
    }

    /**
     * Returns the registered dynamic texture for `id`, or null when nothing is registered under
     * that location, since null is passed as the default.
     */
    DynamicTexture texture(String id) {
        return (DynamicTexture) loader.minecraft.getTextureManager().getTexture(
                ResourceLocation.fromNamespaceAndPath("blockauras", "indicator_dyn/" + id), null);
    }

    @Test
    void builtinsAreCopiedToTheConfigFolderAndRegistered() throws Exception {
        for (String id : IndicatorTextures.BUILTIN_SEED_IDS) {
            assertTrue(Files.isRegularFile(folder.resolve(id + ".png")), id);
            assertNotNull(texture(id).getPixels(), id);
        }
        assertEquals(8, IndicatorTextures.getAvailableIds().size());
        assertEquals(ResourceLocation.fromNamespaceAndPath("blockauras", "indicator_dyn/aura_hex"),
                IndicatorTextures.resolveLocation("aura_hex"));
        // An unknown id resolves to the aura_ring texture.
        assertEquals(IndicatorTextures.resolveLocation("aura_ring"), IndicatorTextures.resolveLocation("gone"));
    }

    @Test
    void reloadRescansUserPngsAndReleasesTheOldTextures() throws Exception {
        // The reference to the old texture is kept so the test can check after the reload that its
        // pixels were freed.
        DynamicTexture oldRing = texture("aura_ring");
        byte[] png = Files.readAllBytes(folder.resolve("aura_ring.png"));
        // "My Ring.png" and "my_ring.png" both give the id my_ring, and only one entry is counted.
        Files.write(folder.resolve("My Ring.png"), png);
        Files.write(folder.resolve("my_ring.png"), png);
        Files.writeString(folder.resolve("notes.png"), "not an image");
        Files.write(folder.resolve("empty.png"), new byte[0]);
        // This name has nothing before the extension except dots, so it must not add an id.
        Files.write(folder.resolve("....png"), png);
        Files.delete(folder.resolve("aura_hex.png"));
        loader.minecraft.reloadResourcePacks().join();

        assertNull(oldRing.getPixels());
        assertNotNull(texture("aura_ring").getPixels());
        assertTrue(Files.isRegularFile(folder.resolve("aura_hex.png")));
        // 8 built-ins plus my_ring gives 9; the non-image file, the empty file and the dots-only
        // name are all left out.
        assertEquals(9, IndicatorTextures.getAvailableIds().size());
        assertTrue(IndicatorTextures.isAvailable("my_ring"));
        // The display name keeps the spaces and case of the file name.
        assertEquals("My Ring", IndicatorTextures.getDisplayName("my_ring"));
        assertFalse(IndicatorTextures.isAvailable("notes"));
        assertNull(texture("notes"));
        assertFalse(IndicatorTextures.isAvailable("empty"));
    }
}
