/*
 * Client-only entrypoint that runs alongside the common one on the physical client. It registers
 * the built-in config screen factory, the screen-registration listener and the indicator textures
 * on the mod bus. On client setup it schedules loading of the client aura state's config.
 */
package com.selnovia.blockauras;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.ClientEvents;
import com.selnovia.blockauras.client.IndicatorTextures;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = BlockAuras.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = BlockAuras.MODID, value = Dist.CLIENT)
public class BlockAurasClient {

    public BlockAurasClient(IEventBus modEventBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(ClientEvents::registerScreens);
        IndicatorTextures.register(modEventBus);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        BlockAuras.LOGGER.info("BlockAuras client setup");
        // enqueueWork defers the load to the main thread, because setup events may run in parallel
        // with other mods.
        event.enqueueWork(ClientAuraState::loadConfig);
    }
}
