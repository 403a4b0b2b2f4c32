// Stand-in for FML's net.neoforged.fml.config.ConfigTracker: registered configs by type, loaded from and unloaded by the host.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.ModContainer;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final Map<ModConfig.Type, List<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        ModConfig config = new ModConfig(type, spec, container, fileName);
        List<ModConfig> set = configSets.computeIfAbsent(type, t -> new ArrayList<>());
        // A file name registered again silently replaces the earlier config here, while FML's
        // tracker stops on a config file name conflict with an exception.
        set.removeIf(c -> c.getFileName().equals(fileName));
        set.add(config);
        return config;
    }

    public Map<ModConfig.Type, List<ModConfig>> configSets() {
        return configSets;
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configSets.getOrDefault(type, List.of())) {
            config.fullPath = configBasePath.resolve(config.getFileName());
            config.getSpec().acceptConfig(config.fullPath);
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configSets.getOrDefault(type, List.of())) {
            config.getSpec().acceptConfig(null);
            config.fullPath = null;
        }
    }
}
