/*
 * Tests inventory item locks. In lock edit mode, toggled by a button on the inventory screen,
 * clicking a slot sends the slot to the server, which locks or unlocks the item's fingerprint.
 * That lock then keeps aura effects from taking the item. Setup puts the same TNT stack in slot 5
 * of both the server inventory and the client inventory and opens the inventory screen.
 * `clickSlot` sends clicks through the Pre mouse event, so a cancel by lock mode keeps the click
 * from reaching the screen.
 */
package com.selnovia.blockauras.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.screen.InventoryLockButton;
import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.network.ToggleInventoryLockSlotPayload;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.world.InventoryLock;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InventoryLockTest {
    ModLoader loader;
    InventoryScreen screen;

    @BeforeEach
    void start() {
        loader = ModLoader.start();
        // The server's inventory and its client copy hold the same stacks.
        loader.player.getInventory().setItem(5, new ItemStack(Items.TNT, 3));
        loader.localPlayer.getInventory().setItem(5, new ItemStack(Items.TNT, 3));
        screen = new InventoryScreen(loader.localPlayer);
        loader.minecraft.setScreen(screen);
    }

    @AfterEach
    void stop() {
        loader.stop();
    }

    /** A left click as the mouse handler delivers it: the Pre event, then the screen unless cancelled. */
    boolean clickSlot(int containerSlot) {
        // Only slots backed by the player's own inventory are searched, matching on the inventory
        // index rather than the menu index.
        Slot slot = screen.getMenu().slots.stream()
                .filter(s -> s.container == loader.localPlayer.getInventory() && s.getContainerSlot() == containerSlot)
                .findFirst().orElseThrow();
        // Slots are 16 pixels square, so adding 8 to the slot's top-left corner gives its centre.
        double x = screen.getGuiLeft() + slot.x + 8, y = screen.getGuiTop() + slot.y + 8;
        boolean cancelled = loader.gameBus.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled();
        if (!cancelled) screen.mouseClicked(x, y, 0);
        loader.tick(1);
        return cancelled;
    }

    @Test
    void lockModeClickTogglesTheItemsLockOnTheServerAndMarksTheSlot() {
        InventoryLockButton button = (InventoryLockButton) screen.children().stream()
                .filter(c -> c instanceof InventoryLockButton).findFirst().orElseThrow();
        // With edit mode off, a slot click is not cancelled and goes through as a normal inventory
        // click.
        assertFalse(clickSlot(5));
        screen.mouseClicked(button.getX() + 2, button.getY() + 2, 0);
        assertTrue(ClientInventoryLocks.isEditMode());

        assertTrue(clickSlot(5));
        assertEquals(1, InventoryLock.lockedFingerprints(loader.player.getUUID()).size());
        // A fresh single TNT counts as locked even though the stored stack holds 3, so the
        // fingerprint does not depend on count.
        assertTrue(InventoryLock.isItemLocked(loader.player, new ItemStack(Items.TNT)));
        assertTrue(ClientInventoryLocks.isItemLocked(loader.localPlayer.getInventory().getItem(5)));
        GuiGraphics graphics = new GuiGraphics(loader.minecraft, MultiBufferSource.immediate(null));
        // Rendering the screen after the click draws a fill in this colour over the locked slot.
        loader.gameBus.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0F));
        assertTrue(graphics.fills.stream().anyMatch(f -> f.color() == 0xFFE6B422));

        // An empty slot is cancelled but sends nothing; a second click on the item unlocks it.
        assertTrue(clickSlot(6));
        assertTrue(ClientInventoryLocks.isItemLocked(new ItemStack(Items.TNT)));
        // A second click on the same item unlocks it on both the client and the server.
        assertTrue(clickSlot(5));
        assertFalse(ClientInventoryLocks.isItemLocked(new ItemStack(Items.TNT)));
        assertFalse(InventoryLock.isItemLocked(loader.player, new ItemStack(Items.TNT)));
    }

    @Test
    void lockedItemsAreNotTakenAsExplodeTntOrByUseItem() {
        // The snowball is added only on the server inventory, and the lock requests below are sent
        // by slot index for the server to resolve.
        loader.player.getInventory().setItem(6, new ItemStack(Items.SNOWBALL, 2));
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(5));
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(6));
        loader.tick(1);
        // An aura on top of (0, 64, 0) that fires while the player in its zone has the tag "go".
        AuraDefinition def = AuraDefinition.createAura("locks");
        def.getTriggers().getEntries().add(new TriggerEntry(TriggerCategory.PLAYER, "has_scoreboard_tag", false,
                java.util.Map.of("value", "go")));
        for (EffectType type : new EffectType[] {EffectType.EXPLODE, EffectType.USE_ITEM}) {
            def.getEffects().getEntries().add(new EffectEntry(type, EffectParamSchema.defaultParams(type)));
        }
        // Entry 1 is the USE_ITEM effect; the throw mode makes it use up a held item such as the
        // snowball.
        def.getEffects().getEntries().get(1).getParams().put("mode", "throw");
        PlacedAuraSavedData.get(loader.level).put(
                WorldPlacedAura.fromDefinition(BlockPos.ZERO.above(64), Direction.UP, def, loader.player.getUUID()));
        // The player stands in the zone above the top face of (0, 64, 0).
        loader.player.setPos(0.5, 65, 0.5);
        loader.player.addTag("go");
        loader.tick(2);
        // Two ticks with the trigger met leave both locked stacks untouched.
        assertEquals(3, loader.player.getInventory().getItem(5).getCount());
        assertEquals(2, loader.player.getInventory().getItem(6).getCount());
        // Unlocked, the next firing takes one of each.
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(5));
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(6));
        // The tag is dropped for one tick and then added back before the next firing is checked
        // with both items unlocked.
        loader.player.removeTag("go");
        loader.tick(1);
        loader.player.addTag("go");
        loader.tick(2);
        assertEquals(2, loader.player.getInventory().getItem(5).getCount());
        assertEquals(1, loader.player.getInventory().getItem(6).getCount());
    }
}
