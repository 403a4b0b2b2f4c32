// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton the host creates, holding the player,
// level, screen, font, window, options and the client managers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window(854, 480, 2.0);
    private final TextureManager textureManager = new TextureManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new BlockModelShaper());
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory.toFile();
        this.options = new Options(this, this.gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * A null screen just clears the screen here, while Minecraft opens the title screen when no
     * level is loaded, or the death screen when the player is dead.
     */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && next != old) old.removed();
        this.screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    // Runs every registered reload listener against the resource manager, as a resource reload does.
    public CompletableFuture<Void> reloadResourcePacks() {
        return resourceManager.reload();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
