/*
 * Tests bound-position picking. Clicking Select on a teleport effect's "dest" field in the editor
 * closes the screen and turns on pick mode on both client and server. The next attack click on a
 * block writes that block and face into the effect and reopens the editor. Setup gives the player
 * a selected aura with a TELEPORT effect and an aura tool in the main hand. `startPick` opens the
 * editor either on that library aura or on a copy first placed on PLACED's top face. `attackBlock`
 * then finishes the pick through the client's attack-key event.
 */
package com.selnovia.blockauras.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.BoundPosParams;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.world.PlayerBoundPickMode;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class BoundPickTest {
    /**
     * TARGET is the block to be picked, and PLACED is the block whose top face receives the placed
     * aura in the placed-aura case.
     */
    static final BlockPos TARGET = new BlockPos(3, 70, -4), PLACED = new BlockPos(0, 64, 0);
    ModLoader loader;
    AuraDefinition aura;

    @BeforeEach
    void start() {
        loader = ModLoader.start();
        var lib = loader.player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
        aura = lib.addAura("Tp");
        // The TELEPORT entry is the only effect, so it is entry 0 and its "Select" button is the
        // one that `click` finds.
        aura.getEffects().getEntries().add(new EffectEntry(EffectType.TELEPORT));
        lib.setSelectedAuraId(aura.getId());
        loader.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
    }

    /** Opens the editor with the tool (on the aura placed at PLACED's top face, if asked) and clicks Select on its effect. */
    void startPick(boolean onPlaced) {
        ItemStack tool = loader.player.getMainHandItem();
        if (onPlaced) {
            loader.player.setShiftKeyDown(true);
            tool.useOn(new UseOnContext(loader.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(PLACED), Direction.UP, PLACED, false)));
            loader.player.setShiftKeyDown(false);
        }
        // A plain, non-sneaking use opens the editor; in the placed case the sneak-use above has
        // already applied the aura to PLACED.
        tool.use(loader.level, loader.player, InteractionHand.MAIN_HAND);
        loader.tick(1);
        AuraEditorScreen editor = (AuraEditorScreen) loader.minecraft.screen;
        if (onPlaced) {
            click(editor, Component.translatable("blockauras.gui.left.placed").getString());
            // This clicks the first row of the placed list; rows are 42 units high, scaled by the
            // GUI scale.
            editor.mouseClicked(editor.getWindowX() + 8, editor.getWindowY() + Math.round(42 * ClientAuraState.getGuiScale()) + 4, 0);
        }
        click(editor, Component.translatable("blockauras.gui.tab.effects").getString());
        click(editor, "Select");
        loader.tick(1);
    }

    void attackBlock() {
        // The hit result is set by hand because the attack-key event takes the block and face from
        // `minecraft.hitResult`; the picked face here is EAST.
        loader.minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(TARGET), Direction.EAST, TARGET, false);
        // While pick mode is on, the attack key press is cancelled, so the block isn't actually
        // attacked.
        assertTrue(post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND)));
        loader.tick(1);
    }

    @AfterEach
    void stop() {
        loader.stop();
    }

    static void click(net.minecraft.client.gui.screens.Screen screen, String text) {
        AbstractWidget w = screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().equals(text))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow();
        screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /**
     * Posts the event on the loader's game bus and reports whether it was cancelled. It casts the
     * result to ICancellableEvent, so it can only be used with events of that kind.
     */
    boolean post(net.neoforged.bus.api.Event event) {
        return ((net.neoforged.bus.api.ICancellableEvent) loader.gameBus.post(event)).isCanceled();
    }

    @Test
    void attackClickOnABlockStoresThePositionAndReopensTheEditor() {
        startPick(false);
        // Starting the pick closes the editor so that the player can aim at a block.
        assertNull(loader.minecraft.screen);
        assertTrue(PlayerBoundPickMode.isActive(loader.player.getUUID()));
        assertEquals(Component.translatable("blockauras.bound.prompt").getString(),
                loader.localPlayer.overlayMessages.get(loader.localPlayer.overlayMessages.size() - 1).getString());
        // While picking, both a left click on a block and an attack on an entity are cancelled.
        assertTrue(post(new PlayerInteractEvent.LeftClickBlock(loader.localPlayer, TARGET, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START)));
        assertTrue(post(new AttackEntityEvent(loader.localPlayer, new Zombie(EntityType.ZOMBIE, loader.clientLevel))));
        // A click into the air keeps pick mode.
        loader.minecraft.hitResult = BlockHitResult.miss(Vec3.ZERO, Direction.UP, TARGET);
        // A miss is still cancelled, but it doesn't finish the pick.
        assertTrue(post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND)));
        assertTrue(ClientAuraState.isBoundPickActive());

        attackBlock();
        // The position is checked on the server's copy of the library, which shows that the pick
        // was sent to the server and stored there.
        var serverAura = loader.player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get()).findById(aura.getId()).orElseThrow();
        assertEquals("3 70 -4 east", BoundPosParams.formatDisplay(
                serverAura.getEffects().getEntries().get(0).getParams(), "dest"));
        assertFalse(ClientAuraState.isBoundPickActive());
        assertFalse(PlayerBoundPickMode.isActive(loader.player.getUUID()));
        AuraEditorScreen editor = assertInstanceOf(AuraEditorScreen.class, loader.minecraft.screen);
        assertTrue(editor.children().stream().anyMatch(c -> c instanceof EditBox b && b.getValue().equals("3 70 -4 east")));
        // Once pick mode has ended, left-clicking a block is no longer cancelled.
        assertFalse(post(new PlayerInteractEvent.LeftClickBlock(loader.localPlayer, TARGET, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START)));
    }

    @Test
    void pickForAPlacedAuraUpdatesThatAuraAndResumesPlacedEditing() {
        startPick(true);
        attackBlock();
        // In the placed case the result goes into the placed aura's embedded definition in the
        // world's saved data, not into the library.
        var placed = PlacedAuraSavedData.get(loader.level).get(PLACED, Direction.UP);
        assertEquals("3 70 -4 east", BoundPosParams.formatDisplay(
                placed.getEmbedded().getEffects().getEntries().get(0).getParams(), "dest"));
        AuraEditorScreen editor = assertInstanceOf(AuraEditorScreen.class, loader.minecraft.screen);
        assertTrue(editor.children().stream().anyMatch(c -> c instanceof EditBox b && b.getValue().equals("3 70 -4 east")));
    }

    @Test
    void escapeCancelsPickOnlyWithNoScreenOpen() {
        startPick(false);
        loader.minecraft.setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(loader.localPlayer));
        // Escape is ignored while another screen, here the inventory, is open.
        loader.gameBus.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0));
        assertTrue(ClientAuraState.isBoundPickActive());
        loader.minecraft.setScreen(null);
        loader.gameBus.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0));
        // The tick delivers the cancel to the server side, which the following assertion checks.
        loader.tick(1);
        assertFalse(ClientAuraState.isBoundPickActive());
        assertFalse(PlayerBoundPickMode.isActive(loader.player.getUUID()));
        assertEquals(Component.translatable("blockauras.bound.cancel").getString(),
                loader.localPlayer.overlayMessages.get(loader.localPlayer.overlayMessages.size() - 1).getString());
    }
}
