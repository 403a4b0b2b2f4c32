/*
 * Adds inventory-lock behaviour to backpack screens, active only when the compat reports the
 * backpack mod loaded and the screen class matches. After such a screen initialises, a lock button
 * is placed just below its panel. After each frame, locked items in storage slots get a small
 * marker. While lock edit mode is on, a left click on a storage slot sends that slot's index to
 * the server to toggle its lock. Lock lookups go through ClientBackpackLocks, keyed by the open
 * backpack's contents UUID, and edit mode comes from ClientInventoryLocks.
 */
package com.selnovia.blockauras.client;

import com.selnovia.blockauras.BlockAuras;
import com.selnovia.blockauras.client.screen.InventoryLockButton;
import com.selnovia.blockauras.compat.backpacks.SophisticatedBackpacksCompat;
import com.selnovia.blockauras.network.ToggleBackpackLockSlotPayload;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = BlockAuras.MODID, value = Dist.CLIENT)
public final class BackpackLockScreenEvents {

    private BackpackLockScreenEvents() {
    }

    /**
     * isLoaded is checked first, so the screen-class check never runs when the backpack mod is
     * absent.
     */
    private static boolean isBackpackScreen(Screen screen) {
        return SophisticatedBackpacksCompat.isLoaded() && SophisticatedBackpacksCompat.isBackpackScreenClass(screen);
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!isBackpackScreen(event.getScreen())) {
            return;
        }
        if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
            int x = screen.getGuiLeft();
            // The button sits at the panel's left edge, directly under its bottom: guiTop 40 with
            // ySize 166 gives y 206.
            int y = screen.getGuiTop() + screen.getYSize();
            event.addListener(new InventoryLockButton(x, y));
        }
    }

    /** Opaque marker colour drawn on locked slots. */
    private static final int LOCK_MARKER = 0xFFE6B422;

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!isBackpackScreen(event.getScreen())) {
            return;
        }
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        AbstractContainerMenu menu = screen.getMenu();
        // With no contents UUID there is no key for the lock lookup, so no markers are drawn.
        Optional<UUID> uuidOpt = SophisticatedBackpacksCompat.getOpenBackpackContentsUuid(menu);
        if (uuidOpt.isEmpty()) {
            return;
        }
        UUID backpackUuid = uuidOpt.get();
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        GuiGraphics graphics = event.getGuiGraphics();
        // i is the menu slot index; slots the compat does not count as storage get no marker.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (!SophisticatedBackpacksCompat.isStorageInventorySlot(menu, i)) {
                continue;
            }
            Slot slot = menu.getSlot(i);
            ItemStack stack = slot.getItem();
            // The lock lookup takes the stack itself, so an empty slot has nothing to match.
            if (stack.isEmpty()) {
                continue;
            }
            if (ClientBackpackLocks.isItemLocked(backpackUuid, stack)) {
                // The marker is a 2x2 square one pixel in from the slot's top-left: a slot at
                // (8,18) with left 100 and top 40 fills x 109–111, y 59–61.
                int sx = left + slot.x + 1;
                int sy = top + slot.y + 1;
                graphics.fill(sx, sy, sx + 2, sy + 2, LOCK_MARKER);
            }
        }
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Outside edit mode, clicks reach the screen untouched.
        if (!ClientInventoryLocks.isEditMode()) {
            return;
        }
        if (!isBackpackScreen(event.getScreen())) {
            return;
        }
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        AbstractContainerMenu menu = screen.getMenu();
        double mx = event.getMouseX();
        double my = event.getMouseY();
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // The first storage slot whose area holds the cursor decides the click, and the method
        // returns after it.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (!SophisticatedBackpacksCompat.isStorageInventorySlot(menu, i)) {
                continue;
            }
            Slot slot = menu.getSlot(i);
            // Hit-test against the slot's 16x16 area on screen.
            int sx = left + slot.x;
            int sy = top + slot.y;
            if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                if (!slot.getItem().isEmpty()) {
                    // The payload carries the menu slot index i, and a toggle is sent only for a
                    // slot with an item.
                    PacketDistributor.sendToServer(new ToggleBackpackLockSlotPayload(i));
                }
                // In edit mode the click is consumed even on an empty slot.
                event.setCanceled(true);
                return;
            }
        }
    }
}
