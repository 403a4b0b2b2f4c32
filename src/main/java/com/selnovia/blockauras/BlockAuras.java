/*
 * Mod entrypoint for both sides, run once with the mod event bus. It attaches the common-setup and
 * payload-registration listeners and hands each deferred register to the bus so its entries are
 * created during the registry events. It also registers the common config spec.
 */
package com.selnovia.blockauras;

import com.selnovia.blockauras.network.ModPayloads;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModCreativeTabs;
import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.registry.ModMenus;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/** Mod entrypoint: wires registries, networking, and the config spec. */
@Mod(BlockAuras.MODID)
public class BlockAuras {

    public static final String MODID = "blockauras";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BlockAuras(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModPayloads::register);

        // Deferred registers must be attached in the constructor; attached later, they would miss
        // the registry events.
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("BlockAuras common setup");
    }
}
