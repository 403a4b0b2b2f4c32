/*
 * Client-side NeoForge event handlers that tie login, logout and input to ClientAuraState and the
 * lock caches. On login the client config is reloaded and the indicator preference is sent to the
 * server; logout clears all three caches. While bound-position pick mode is active, block
 * breaking, block/item use and entity attacks are cancelled. An attack key press on a block
 * completes the pick, and ESC with no screen open cancels it. Sneak plus scroll while holding the
 * aura tool cycles its mode both locally and on the server.
 */
package com.selnovia.blockauras.client;

import com.selnovia.blockauras.client.screen.AuraEditorMenu;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.network.CycleToolModePayload;
import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "blockauras", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // loadConfig is called directly, not through a lazy check, so the file is reread on every
        // login before the stored preference is sent; reversing the two calls could send an
        // unloaded default.
        ClientAuraState.loadConfig();
        ClientAuraState.syncPreferenceToServer();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing ClientAuraState also ends any active pick and tells the server, but only if a
        // connection still exists.
        ClientAuraState.clear();
        ClientInventoryLocks.clear();
        ClientBackpackLocks.clear();
    }

    /**
     * In bound-position pick mode, cancel block breaking and block/item use so the
     * targeted block is not mined; the pick itself happens in {@link #onInteractionKey}.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the client-side firing is handled here.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        if (!ClientAuraState.isBoundPickActive()) {
            return;
        }
        // Cancelling and setting both TriStates to FALSE stops mining as well as block and item
        // use on the aimed block.
        event.setCanceled(true);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
    }

    /**
     * Swallows interaction keys while the editor has text input focused; in pick mode,
     * an attack click picks the targeted block.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // This check runs before the pick-mode check, so attack and use keybinds never reach the
        // world while an editor text field has focus.
        if (mc.screen instanceof AuraEditorScreen editor && editor.isTextInputActive()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (!ClientAuraState.isBoundPickActive()) {
            return;
        }
        // Only the attack key picks; use and pick-block keys pass through unchanged.
        if (!event.isAttack()) {
            return;
        }
        // Cancelled even when no block is aimed at, so a miss neither swings nor attacks, and pick
        // mode stays on until a block is hit or ESC is pressed.
        event.setCanceled(true);
        event.setSwingHand(false);

        // A miss is also a BlockHitResult, with type MISS, so the type check is needed. The hit
        // face is stored with the position.
        if (mc.hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            ClientAuraState.completeBoundPick(blockHit.getBlockPos(), blockHit.getDirection());
        }
    }

    /** Extra safety: never attack entities while picking. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!event.getEntity().level().isClientSide()) {
            return;
        }
        if (!ClientAuraState.isBoundPickActive()) {
            return;
        }

        event.setCanceled(true);
    }

    /** ESC cancels pick mode when no screen is open. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (!ClientAuraState.isBoundPickActive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With a screen open, ESC is left to that screen.
        if (mc.screen != null) {
            return;
        }
        // Key repeats and releases are ignored; only the initial press cancels.
        if (event.getKey() == GLFW.GLFW_KEY_ESCAPE && event.getAction() == GLFW.GLFW_PRESS) {
            ClientAuraState.clearBoundPick();
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable("blockauras.bound.cancel"), true);
            }
        }
    }

    /** Sneak + scroll in-world cycles tool mode. */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) {
            return;
        }
        if (!mc.player.isShiftKeyDown()) {
            return;
        }
        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        boolean mainHand;
        // The main hand wins when both hands hold the tool. The boolean sent below tells the
        // server which hand to cycle.
        if (main.is(ModItems.AURA_TOOL.get())) {
            mainHand = true;
        } else if (off.is(ModItems.AURA_TOOL.get())) {
            mainHand = false;
        } else {
            return;
        }

        ItemStack stack = mainHand ? main : off;
        AuraToolItem.cycleMode(stack);
        PacketDistributor.sendToServer(new CycleToolModePayload(mainHand));
        // Cancelling keeps the scroll from also moving the hotbar selection.
        event.setCanceled(true);
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The title supplied with the menu is ignored; the editor always uses the same
        // translatable title that completeBoundPick passes.
        event.register(ModMenus.AURA_EDITOR.get(),
                (AuraEditorMenu menu, Inventory inv, Component title) ->
                        new AuraEditorScreen(menu, inv, Component.translatable("blockauras.gui.editor")));
    }
}
