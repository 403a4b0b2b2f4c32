/*
 * Starts the mod through ModLoader and checks the load end to end: the setup log lines, the
 * registered item and creative tab, the payload counts, the COMMON config defaults and the
 * discovered subscribers. It also checks that a task scheduled on the level runs through the tick
 * loop and that client login sends a preference payload.
 */
package com.selnovia.blockauras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnovia.blockauras.client.ClientEvents;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.network.SyncPlacePreferencePayload;
import com.selnovia.blockauras.trigger.TriggerEvents;
import com.selnovia.blockauras.world.AuraRuntimeTicker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import com.selnovia.blockauras.effect.TickScheduler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

    @AfterEach
    void stop() {
        if (ModLoader.running() != null) ModLoader.running().stop();
    }

    @Test
    void startRegistersTheModAndRunsItsSetup() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ModLoader loader;
        try {
            // slf4j-simple writes to stderr by default and this test does not redirect it, so both
            // streams go into the same buffer. They are restored in finally even if start throws.
            System.setOut(new PrintStream(log, true));
            System.setErr(new PrintStream(log, true));
            loader = ModLoader.start();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The log::toString supplier builds the message only on failure, showing everything
        // captured.
        assertTrue(log.toString().contains("BlockAuras common setup"), log::toString);
        assertTrue(log.toString().contains("BlockAuras client setup"), log::toString);

        assertInstanceOf(AuraToolItem.class,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("blockauras", "aura_tool")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(
                ResourceLocation.fromNamespaceAndPath("blockauras", "main")));
        // These are exact counts, so adding or removing a payload registration in the mod requires
        // changing one or both of them.
        assertEquals(8, NetworkRegistry.registeredIds(true).size());
        assertEquals(9, NetworkRegistry.registeredIds(false).size());
        // The temporary folder holds no config file, so these assert the spec defaults.
        assertFalse(Config.DEBUG_RUNTIME.get());
        assertTrue(Config.EXPLODE_CONSUME_TNT.get());

        assertTrue(loader.subscribers.containsAll(
                java.util.List.of(AuraRuntimeTicker.class, TriggerEvents.class, ClientEvents.class)));
        // AuraRuntimeTicker runs the scheduler on each level tick.
        AtomicBoolean ran = new AtomicBoolean();
        TickScheduler.scheduleDelayed(loader.level, 1, () -> ran.set(true));
        // Two full server-and-client ticks pass for a one-tick delay, each posting the overworld's
        // level tick events that AuraRuntimeTicker listens to.
        loader.tick(2);
        assertTrue(ran.get());
        // ClientEvents sends the indicator preference on login.
        loader.gameBus.post(new ClientPlayerNetworkEvent.LoggingIn(loader.localPlayer));
        assertTrue(NetworkRegistry.getSentToServer().stream().anyMatch(p -> p instanceof SyncPlacePreferencePayload));
    }
}
