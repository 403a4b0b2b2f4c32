/*
 * Tests the aura tool item and the network payloads around it, with one server player holding the
 * tool. click reproduces a right-click on a block face the way the game does, posting
 * RightClickBlock and then calling the item's useOn. Results are read from the server's
 * PlacedAuraSavedData, from ClientAuraState and from the newest action-bar message. Payloads sent
 * with sendToServer are handled before the call returns, as the assertions right after them show.
 * Covers opening the editor, placing and removing auras, the indicator and highlight modes, mode
 * cycling, edits to placed auras, ownership of other players' auras and the bound-pick flag.
 */
package com.selnovia.blockauras.server;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.screen.AuraEditorMenu;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.item.AuraToolMode;
import com.selnovia.blockauras.network.*;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.world.AuraRuntime;
import com.selnovia.blockauras.world.AuraTriggerContext;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.world.PlayerBoundPickMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuraToolTest {
    /**
     * Every click in this class targets this block; only its face changes.
     */
    static final BlockPos POS = new BlockPos(3, 64, -2);
    ModLoader mc;
    ServerPlayer player;
    ItemStack tool;

    @BeforeEach
    void start() {
        mc = ModLoader.start();
        player = mc.player;
        // The tool stack is kept in a field and is the same object that sits in the main hand, so
        // changes made through either one are seen by both.
        tool = new ItemStack(ModItems.AURA_TOOL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        mc.tick(1);
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    /** A right-click on a block face as the game does it: the event, then the item's useOn. */
    InteractionResult click(boolean sneak, Direction face) {
        // Sneaking is set before the event is posted, so both the event handler and useOn see the
        // same state.
        player.setShiftKeyDown(sneak);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(POS), face, POS, false);
        mc.gameBus.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, POS, hit));
        // The item's useOn result is returned; the event's own outcome is not checked.
        return player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    String lastActionBar() {
        // overlayMessages collects action-bar text on the client player; the last entry is the
        // newest, and the lookup throws if nothing was shown.
        List<Component> bar = mc.localPlayer.overlayMessages;
        return bar.get(bar.size() - 1).getString();
    }

    /** The client makes an aura in its library and sends it, as the editor does. */
    AuraDefinition selectNewAura(String name) {
        PlayerAuraLibrary lib = ClientAuraState.getLibrary();
        // The aura added here ends up as the selected one, which the sneak-click placement reads
        // once the library payload reaches the server.
        AuraDefinition aura = lib.addAura(name);
        // The whole saved library is sent, which is how the server learns of the new aura.
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        return aura;
    }

    PlacedAuraSavedData placed() {
        return PlacedAuraSavedData.get(mc.level);
    }

    @Test
    void plainRightClickOpensTheEditorWithTheLibrary() {
        // The aura is added straight into the server attachment; opening the editor copies it to
        // the client, where it shows as selected.
        player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get()).addAura("Trap");
        assertTrue(tool.use(mc.level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertInstanceOf(AuraEditorScreen.class, mc.minecraft.screen);
        assertInstanceOf(AuraEditorMenu.class, mc.localPlayer.containerMenu);
        assertEquals("Trap", ClientAuraState.getLibrary().getSelectedAura().orElseThrow().getName());

        mc.minecraft.setScreen(null);
        // A plain click on a block also opens the editor and places nothing on the face.
        assertTrue(click(false, Direction.UP).consumesAction());
        assertInstanceOf(AuraEditorScreen.class, mc.minecraft.screen);
        assertNull(placed().get(POS, Direction.UP));
        // Sneaking in the air passes and opens nothing.
        mc.minecraft.setScreen(null);
        player.setShiftKeyDown(true);
        // A sneaking use in the air returns PASS and leaves no screen open.
        assertEquals(InteractionResult.PASS, tool.use(mc.level, player, InteractionHand.MAIN_HAND).getResult());
        assertNull(mc.minecraft.screen);
    }

    @Test
    void sneakClickPlacesTheSelectedAuraOrFailsWithoutOne() {
        // Sneak-clicking with an empty library fails, names the problem on the action bar and
        // leaves the saved data empty.
        assertEquals(InteractionResult.FAIL, click(true, Direction.UP));
        assertEquals("No aura selected. Select one in the Aura Editor first.", lastActionBar());
        assertTrue(placed().all().isEmpty());

        AuraDefinition aura = selectNewAura("Spikes");
        // false turns the indicator off for new placements, which the stored aura then reflects.
        PacketDistributor.sendToServer(new SyncPlacePreferencePayload(false));
        assertEquals(InteractionResult.SUCCESS, click(true, Direction.UP));
        WorldPlacedAura stored = placed().get(POS, Direction.UP);
        assertEquals(aura.getId(), stored.getAuraDefinitionId());
        assertEquals("Spikes", stored.getEmbedded().getName());
        // The stored aura keeps the definition id, an embedded copy named Spikes and the clicking
        // player as owner.
        assertEquals(player.getUUID(), stored.getOwnerUuid());
        assertFalse(stored.isIndicatorEnabled());
        // The saved data is marked dirty, so the placement is written when the world saves.
        assertTrue(placed().isDirty());
        assertEquals("Placed aura: Spikes", lastActionBar());
        assertEquals("Spikes", ClientAuraState.getPlaced(POS, Direction.UP).getEmbedded().getName());
        // Another face of the same block is a separate place.
        assertNull(placed().get(POS, Direction.NORTH));
    }

    @Test
    void sneakClickOnAnAuraRemovesItAndTheEditorCanRemoveToo() {
        // The LAUNCH effect is added after the first library send, so the library is sent again to
        // carry it.
        selectNewAura("Jump").getEffects().getEntries().add(new EffectEntry(EffectType.LAUNCH));
        PacketDistributor.sendToServer(new UpdateLibraryPayload(ClientAuraState.getLibrary().save()));
        click(true, Direction.UP);
        // Two faces of the same block hold two separate auras.
        click(true, Direction.EAST);
        WorldPlacedAura up = placed().get(POS, Direction.UP);
        // A pulse fires on the rising edge only, so a second active sample does not launch again.
        Runnable active = () -> AuraRuntime.updateCondition(mc.level, up, up.getEmbedded(), true,
                new AuraTriggerContext(player, "test"));
        active.run();
        active.run();
        // One launch leaves a vertical velocity of 1.0 even though the active sample ran twice.
        assertEquals(1.0, player.getDeltaMovement().y, 1e-9);

        // In the default mode a sneak-click on an occupied face removes the aura rather than
        // placing another.
        assertEquals(InteractionResult.SUCCESS, click(true, Direction.UP));
        assertNull(placed().get(POS, Direction.UP));
        assertEquals("Aura removed", lastActionBar());
        assertNull(ClientAuraState.getPlaced(POS, Direction.UP));
        // Its runtime state is gone: the next sample is a fresh rising edge.
        active.run();
        // The new launch adds to the velocity still left from the first, giving 2.0.
        assertEquals(2.0, player.getDeltaMovement().y, 1e-9);

        // The editor's path removes by position and face with a payload, and the client copy goes
        // too.
        PacketDistributor.sendToServer(new RequestRemoveAuraPayload(POS, Direction.EAST));
        assertTrue(placed().all().isEmpty());
        assertNull(ClientAuraState.getPlaced(POS, Direction.EAST));
    }

    @Test
    void indicatorAndHighlightModesActOnThePlacedAura() {
        selectNewAura("Spikes");
        click(true, Direction.UP);
        // The mode is set on the stack in hand, so the next clicks act in indicator mode.
        AuraToolItem.setMode(tool, AuraToolMode.INDICATOR);
        // Clearing dirty first shows that the toggle itself marks the data for saving.
        placed().setDirty(false);
        click(true, Direction.UP);
        // Placement turned the indicator on, so the first toggle hides it.
        assertFalse(placed().get(POS, Direction.UP).isIndicatorEnabled());
        assertTrue(placed().isDirty());
        assertFalse(ClientAuraState.getPlaced(POS, Direction.UP).isIndicatorEnabled());
        assertEquals("Indicator hidden", lastActionBar());
        click(true, Direction.UP);
        assertTrue(ClientAuraState.getPlaced(POS, Direction.UP).isIndicatorEnabled());
        assertEquals("Indicator shown", lastActionBar());
        // The DOWN face holds no aura, so the toggle only reports that.
        click(true, Direction.DOWN);
        assertEquals("No aura on this face", lastActionBar());

        // Highlight only names the aura; the count of placed auras stays at one.
        AuraToolItem.setMode(tool, AuraToolMode.HIGHLIGHT);
        assertEquals(InteractionResult.SUCCESS, click(true, Direction.UP));
        assertEquals("Aura: Spikes", lastActionBar());
        click(true, Direction.DOWN);
        assertEquals("No aura on this face", lastActionBar());
        assertEquals(1, placed().all().size());
    }

    @Test
    void cycleModePayloadCyclesTheHeldToolAndNamesIt() {
        List<String> seen = new ArrayList<>();
        // Each forward cycle moves the main-hand tool to the next mode and shows its name on the
        // action bar; starting from apply_delete, three steps come back to apply_delete.
        for (int i = 0; i < 3; i++) {
            PacketDistributor.sendToServer(new CycleToolModePayload(true));
            seen.add(AuraToolItem.getMode(player.getMainHandItem()).getSerializedName() + "=" + lastActionBar());
        }
        assertEquals(List.of("indicator=Indicator", "highlight=Highlight", "apply_delete=Apply / Delete"), seen);
        // A fourth step lands on indicator, which the hover name shows in brackets.
        PacketDistributor.sendToServer(new CycleToolModePayload(true));
        assertEquals("Aura Tool [Indicator]", player.getMainHandItem().getHoverName().getString());
        List<Component> lines = new ArrayList<>();
        tool.getItem().appendHoverText(tool, Item.TooltipContext.of(mc.level), lines, TooltipFlag.Default.NORMAL);
        // The tooltip has five lines, and the first one names the mode.
        assertEquals(5, lines.size());
        assertEquals("Mode: Indicator", lines.get(0).getString());
        // The off hand holds nothing: the mode of the tool stays.
        PacketDistributor.sendToServer(new CycleToolModePayload(false));
        assertEquals(AuraToolMode.INDICATOR, AuraToolItem.getMode(tool));
        // A stack with an unknown stored name reads as apply_delete.
        net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                tool, t -> t.putString(AuraToolItem.TAG_MODE, "bogus"));
        assertEquals(AuraToolMode.APPLY_DELETE, AuraToolItem.getMode(tool));
    }

    @Test
    void editingAPlacedAuraReachesTheOtherPlayersOnly() {
        ServerPlayer other = new ServerPlayer(mc.server, mc.level, new GameProfile(UUID.randomUUID(), "Other"));
        // Placing the second player in the player list makes it a receiver of the aura broadcasts.
        mc.server.getPlayerList().placeNewPlayer(other);
        selectNewAura("Spikes");
        click(true, Direction.UP);
        List<?> toOther = NetworkRegistry.getSentToPlayer(other.getUUID());
        // Placing an aura is sent to the other player in the same dimension.
        assertInstanceOf(PlaceAuraPayload.class, toOther.get(toOther.size() - 1), "placing reaches the dimension");
        placed().setDirty(false);
        // before counts the packets already sent to the editing player, so the edit can be shown
        // to send none back to it.
        int before = NetworkRegistry.getSentToPlayer(player.getUUID()).size();

        // deepCopy(false) edits a copy and not the stored aura, so any change to the stored one
        // can only come from the payload.
        AuraDefinition edit = placed().get(POS, Direction.UP).getEmbedded().deepCopy(false);
        edit.setName("Bigger spikes");
        PacketDistributor.sendToServer(new UpdatePlacedAuraPayload(POS, Direction.UP, edit.save()));
        assertEquals("Bigger spikes", placed().get(POS, Direction.UP).getEmbedded().getName());
        assertTrue(placed().isDirty());
        // The other player's list, fetched earlier, now ends with a PlaceAuraPayload carrying the
        // edited name.
        PlaceAuraPayload sent = (PlaceAuraPayload) toOther.get(toOther.size() - 1);
        assertEquals("Bigger spikes", WorldPlacedAura.load(sent.auraTag()).getEmbedded().getName());
        assertEquals(before, NetworkRegistry.getSentToPlayer(player.getUUID()).size());
        // An edit for an empty face changes nothing.
        PacketDistributor.sendToServer(new UpdatePlacedAuraPayload(POS, Direction.DOWN, edit.save()));
        // An edit aimed at an empty face does not create an aura there.
        assertNull(placed().get(POS, Direction.DOWN));
        // The other player's aura is neither changed nor removed by this player's payloads.
        placed().put(WorldPlacedAura.fromDefinition(POS, Direction.DOWN, AuraDefinition.createAura("Theirs"), other.getUUID()));
        // The aura on the DOWN face is owned by the other player, so neither this edit nor the
        // removal request touches it.
        PacketDistributor.sendToServer(new UpdatePlacedAuraPayload(POS, Direction.DOWN, edit.save()));
        PacketDistributor.sendToServer(new RequestRemoveAuraPayload(POS, Direction.DOWN));
        assertEquals("Theirs", placed().get(POS, Direction.DOWN).getEmbedded().getName());
    }

    @Test
    void boundPickModePayloadSetsTheSendersFlag() {
        // The flag is kept per sender UUID and follows each payload, true and then false.
        PacketDistributor.sendToServer(new BoundPickModePayload(true));
        assertTrue(PlayerBoundPickMode.isActive(player.getUUID()));
        PacketDistributor.sendToServer(new BoundPickModePayload(false));
        assertFalse(PlayerBoundPickMode.isActive(player.getUUID()));
    }
}
