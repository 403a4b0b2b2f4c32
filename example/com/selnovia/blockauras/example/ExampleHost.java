// The start: loads the mod through ModLoader, runs a few ticks without placing anything, prints what happened and exits.
package com.selnovia.blockauras.example;

import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.registry.ModMenus;
import java.util.List;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ExampleHost {
    private ExampleHost() {}

    public static void main(String[] args) {
        // The mod's log lines (slf4j-simple) go to stdout, in order with what the host prints.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // The no-argument start makes a fresh temporary game folder on each run, so no earlier
        // world, player data or config is read. It also stops any loader that is already running.
        ModLoader game = ModLoader.start();
        System.out.println("Game folder: " + game.gameDir);
        // The containers come from the list ModLoader hands to ModList.of: minecraft, neoforge,
        // this mod and, by default, jei, emi and sophisticatedbackpacks.
        System.out.println("Loaded mods: " + ModList.get().getSortedMods().stream().map(ModContainer::getModId).toList());
        // Only classes found by the package scan whose @EventBusSubscriber dist includes CLIENT
        // and whose modid is empty or matches appear here.
        System.out.println("Event subscribers: " + game.subscribers.stream().map(Class::getSimpleName).toList());
        System.out.println("Registered item: " + ModItems.AURA_TOOL.getId() + " -> " + ModItems.AURA_TOOL.get().getClass().getSimpleName());
        System.out.println("Registered menu: " + ModMenus.AURA_EDITOR.getId());
        System.out.println("Attachment types: " + NeoForgeRegistries.ATTACHMENT_TYPES.keySet());
        System.out.println("Menu screens: " + game.menuScreens.size());
        // The empty-list default keeps the loop from failing when no COMMON config was registered.
        for (ModConfig config : ConfigTracker.INSTANCE.configSets().getOrDefault(ModConfig.Type.COMMON, List.of())) {
            System.out.println("COMMON config " + config.getFullPath());
            if (config.getSpec() instanceof ModConfigSpec spec) {
                // Each value's path segments are joined with dots, so a value at section then key
                // prints as section.key.
                spec.getValues().forEach(v -> System.out.println("  " + String.join(".", v.getPath()) + " = " + v.get()));
            }
        }
        System.out.println("Player " + game.player.getGameProfile().getName() + " joined " + game.level.dimension().location());
        // Each of the 20 iterations is one server tick followed by one client tick, and the client
        // copies the server level's game time.
        game.tick(20);
        System.out.println("Ran 20 ticks; server tick count " + game.server.getTickCount() + ", game time " + game.level.getGameTime());
        // stop writes the player's data into the temporary folder, then resets the static bus, mod
        // list, config and network state.
        game.stop();
        System.out.println("Stopped.");
        System.exit(0);
    }
}
