/*
 * Hooks three inventory-screen events for item locks. On init it places InventoryLockButton just
 * below the inventory panel. On each render it draws a small marker on every player-inventory slot
 * (container indices 0 to 35) whose stack ClientInventoryLocks reports as locked. While edit mode
 * is on, a left click on a non-empty slot of that range sends the slot index to the server in a
 * ToggleInventoryLockSlotPayload. The class only reads the cached lock list and never edits it.
 */
package com.selnovia.blockauras.client;

import com.selnovia.blockauras.client.screen.InventoryLockButton;
import com.selnovia.blockauras.network.ToggleInventoryLockSlotPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Inventory screen hooks for item locks: adds the lock button, marks locked stacks in the
 * player's main inventory slots, and in edit mode turns left-clicks on those slots into
 * lock toggle requests to the server.
 */
@EventBusSubscriber(modid = "blockauras", value = Dist.CLIENT)
public final class InventoryLockScreenEvents {

    /**
     * ARGB fill colour for the 2×2 lock marker.
     */
    private static final int LOCK_MARKER = 0xFFE6B422;

    private InventoryLockScreenEvents() {
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;
        int x = screen.getGuiLeft();
        // x is the panel's left edge and y its bottom edge, so the button sits directly under the
        // panel.
        int y = screen.getGuiTop() + screen.getYSize();
        event.addListener(new InventoryLockButton(x, y));
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Inventory inv = mc.player.getInventory();

        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        GuiGraphics graphics = event.getGuiGraphics();

        for (Slot slot : screen.getMenu().slots) {
            // Only slots backed by the player's own Inventory count, so other containers in the
            // same menu are ignored.
            if (slot.container != inv) continue;
            int idx = slot.getContainerSlot();
            // Only the main inventory and hotbar (0..35)
            if (idx < 0 || idx > 35) continue;
            ItemStack s = slot.getItem();
            // isItemLocked parses every cached SNBT entry for each stack, so per-frame work grows
            // with slots times locked entries.
            if (s.isEmpty() || !ClientInventoryLocks.isItemLocked(s)) continue;
            // The marker is a 2×2 square inset one pixel from the slot's top-left corner.
            int sx = left + slot.x + 1;
            int sy = top + slot.y + 1;
            graphics.fill(sx, sy, sx + 2, sy + 2, LOCK_MARKER);
        }
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!ClientInventoryLocks.isEditMode()) return;
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;
        // Right clicks and other buttons pass through to normal slot handling even in edit mode.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Inventory inv = mc.player.getInventory();

        double mx = event.getMouseX();
        double my = event.getMouseY();
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();

        for (Slot slot : screen.getMenu().slots) {
            if (slot.container != inv) continue;
            int idx = slot.getContainerSlot();
            if (idx < 0 || idx > 35) continue;
            int sx = left + slot.x;
            int sy = top + slot.y;
            // Hit test covers a 16-pixel square from the slot origin; with left=100 and slot.x=8
            // it spans mouse x from 108 up to but not including 124.
            if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                if (!slot.getItem().isEmpty()) {
                    PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(idx));
                }
                // The click is cancelled even on an empty slot, so in edit mode clicking a
                // player-inventory slot never moves items.
                event.setCanceled(true);
                return;
            }
        }
    }
}
