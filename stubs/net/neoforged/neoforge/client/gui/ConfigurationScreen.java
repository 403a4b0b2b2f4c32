// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen: the generated screen over a mod's registered configs.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

/**
 * Adds no widgets here, unlike NeoForge's screen, which builds buttons for the mod's configs.
 */
public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;
    protected final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }

    public List<ModConfig> getConfigs() {
        return ConfigTracker.INSTANCE.configSets().values().stream().flatMap(List::stream)
                .filter(c -> c.getModId().equals(mod.getModId())).toList();
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
