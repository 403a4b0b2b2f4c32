/*
 * Registers one creative-mode tab, shown after the Combat tab. Its title comes from the
 * itemGroup.blockauras translation key, and it lists only the aura tool, which is also its icon.
 */
package com.selnovia.blockauras.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "blockauras");

    /**
     * The icon is a supplier, so the aura tool is looked up only when the tab needs it, after
     * items are registered. The display list accepts just that one item, so any new item must be
     * added there to appear in this tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_MODE_TABS.register("main", () ->
                    CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.blockauras"))
                            // Placed right after the Combat tab.
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> ModItems.AURA_TOOL.get().getDefaultInstance())
                            .displayItems((parameters, output) ->
                                    output.accept(ModItems.AURA_TOOL.get()))
                            .build());
}
