/*
 * Checks that the aura library, placed auras and item locks survive saving, death, a server
 * restart and a dimension change, and what a logout clears. Library payloads replace the server
 * copy as a whole. Restarting with ModLoader.start(gameDir) reloads saved data from the same
 * directory while runtime state starts empty and placed auras reach the client one tick later. A
 * dimension change resends the placed auras of the new level, and a logout clears per-player
 * caches while the lock stays on the player.
 */
package com.selnovia.blockauras.server;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.ClientBackpackLocks;
import com.selnovia.blockauras.client.ClientInventoryLocks;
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
import com.selnovia.blockauras.world.BackpackLock;
import com.selnovia.blockauras.world.InventoryLock;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.world.PlayerPlacePreferences;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LibraryAndSavingTest {
    static final BlockPos POS = new BlockPos(0, 70, 0);
    /**
     * A fixed name-based UUID gives the same backpack id before and after the restart, so the lock
     * can be looked up again.
     */
    static final UUID PACK = UUID.nameUUIDFromBytes("pack".getBytes());
    ModLoader mc;

    @BeforeEach
    void start() {
        mc = ModLoader.start();
        mc.tick(1);
    }

    @AfterEach
    void stop() {
        // Stops the loader that is running now, since the restart test replaces the first loader
        // with a second one.
        ModLoader.running().stop();
    }

    static List<String> names(PlayerAuraLibrary lib) {
        // Only the library's root auras are listed, in library order.
        return lib.getRootAuras().stream().map(AuraDefinition::getName).toList();
    }

    PlayerAuraLibrary serverLibrary(ServerPlayer p) {
        return p.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
    }

    /**
     * The tool is put in hand and the player sneaks before useOn, as for a sneaking right-click on
     * the UP face of POS.
     */
    void sneakClick(ItemStack tool) {
        ServerPlayer p = mc.player;
        p.setItemInHand(InteractionHand.MAIN_HAND, tool);
        p.setShiftKeyDown(true);
        tool.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false)));
    }

    @Test
    void libraryPayloadsReplaceTheServerLibraryAndItSurvivesSavingAndDeath() {
        // The library is built here and not taken from ClientAuraState, so only the payloads carry
        // it to the server.
        PlayerAuraLibrary lib = new PlayerAuraLibrary();
        AuraDefinition a = lib.addAura("A");
        AuraDefinition b = lib.addAura("B");
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        // SelectAuraPayload changes the server's selected id without resending the library.
        PacketDistributor.sendToServer(new SelectAuraPayload(a.getId()));
        assertEquals(List.of("A", "B"), names(serverLibrary(mc.player)));
        assertEquals(a.getId(), serverLibrary(mc.player).getSelectedAuraId());
        // An update replaces the whole library, selection included.
        lib.removeById(a.getId());
        // The resent library no longer holds A, and its own selection replaces the one the earlier
        // SelectAuraPayload set.
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        assertEquals(List.of("B"), names(serverLibrary(mc.player)));
        assertEquals(b.getId(), serverLibrary(mc.player).getSelectedAuraId());

        ServerPlayer loaded = new ServerPlayer(mc.server, mc.level, ModLoader.PROFILE);
        // Saving the player and loading the tag into a new ServerPlayer with the same profile
        // keeps the library and the selection.
        loaded.load(mc.player.saveWithoutId(new CompoundTag()));
        assertEquals(List.of("B"), names(serverLibrary(loaded)));
        assertEquals(b.getId(), serverLibrary(loaded).getSelectedAuraId());

        mc.player.setHealth(0f);
        ServerPlayer respawned = new ServerPlayer(mc.server, mc.level, ModLoader.PROFILE);
        // After death, restoreFrom gives the new player a library with the same selection that is
        // a separate object.
        respawned.restoreFrom(mc.player, false);
        assertEquals(b.getId(), serverLibrary(respawned).getSelectedAura().orElseThrow().getId());
        assertNotSame(serverLibrary(mc.player), serverLibrary(respawned));
    }

    @Test
    void placedAurasLibraryAndLocksComeBackAfterARestart() {
        ServerPlayer p = mc.player;
        PlayerAuraLibrary lib = ClientAuraState.getLibrary();
        lib.addAura("Jump").getEffects().getEntries().add(new EffectEntry(EffectType.LAUNCH));
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        ItemStack tool = new ItemStack(ModItems.AURA_TOOL.get());
        // The first sneak-click places Jump; after the switch to indicator mode the second click
        // hides its indicator.
        sneakClick(tool);
        AuraToolItem.setMode(tool, AuraToolMode.INDICATOR);
        sneakClick(tool);
        WorldPlacedAura placed = PlacedAuraSavedData.get(mc.level).get(POS, Direction.UP);
        AuraDefinition edit = placed.getEmbedded().deepCopy(false);
        edit.setName("Jump higher");
        // The edit renames only the placed copy; the library still holds Jump.
        PacketDistributor.sendToServer(new UpdatePlacedAuraPayload(POS, Direction.UP, edit.save()));
        // The aura fired once and is still held active when the server stops.
        AuraRuntime.updateCondition(mc.level, placed, placed.getEmbedded(), true, new AuraTriggerContext(p, "test"));

        // Slot 9 holds a diamond that the payload locks, while the TNT backpack lock is toggled
        // directly on the attachment.
        p.getInventory().setItem(9, new ItemStack(Items.DIAMOND));
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(9));
        p.getData(ModAttachments.PLAYER_BACKPACK_LOCKS.get()).toggleItem(PACK, new ItemStack(Items.TNT), p.registryAccess());

        mc.stop();
        // Starting again with the same game directory reloads the saved world and player.
        mc = ModLoader.start(mc.gameDir);
        p = mc.player;
        WorldPlacedAura back = PlacedAuraSavedData.get(mc.level).get(POS, Direction.UP);
        // The runtime was cleared when the server stopped: the first sample after the restart fires.
        p.setDeltaMovement(Vec3.ZERO);
        // The velocity was zeroed just before, so the 1.0 that follows comes from this launch
        // alone.
        AuraRuntime.updateCondition(mc.level, back, back.getEmbedded(), true, new AuraTriggerContext(p, "test"));
        assertEquals(1.0, p.getDeltaMovement().y, 1e-9);
        assertTrue(ClientAuraState.getPlacedAuras().isEmpty(), "placed auras are sent on the next tick");
        mc.tick(1);

        // The indicator setting, the edited name and the owner all come back from the saved data.
        assertFalse(back.isIndicatorEnabled());
        assertEquals("Jump higher", back.getEmbedded().getName());
        assertEquals(p.getUUID(), back.getOwnerUuid());
        WorldPlacedAura onClient = ClientAuraState.getPlaced(POS, Direction.UP);
        assertEquals("Jump higher", onClient.getEmbedded().getName());
        assertFalse(onClient.isIndicatorEnabled());
        assertEquals(List.of("Jump"), names(serverLibrary(p)));
        // The library is restored on the server and sent to the client.
        assertEquals(List.of("Jump"), names(ClientAuraState.getLibrary()));

        ItemStack diamond = new ItemStack(Items.DIAMOND), tnt = new ItemStack(Items.TNT);
        assertTrue(InventoryLock.isItemLocked(p.getUUID(), diamond, p.registryAccess()));
        assertTrue(BackpackLock.isItemLocked(p.getUUID(), PACK, tnt, p.registryAccess()));
        assertTrue(ClientInventoryLocks.isItemLocked(diamond));
        assertTrue(ClientBackpackLocks.isItemLocked(PACK, tnt));
        // Locks are kept per item and per store: TNT is locked in the backpack but not in the
        // inventory.
        assertFalse(InventoryLock.isItemLocked(p.getUUID(), tnt, p.registryAccess()));
    }

    @Test
    void dimensionChangeResyncsPlacedAurasAndLogoutDropsPlayerCaches() {
        ServerPlayer p = mc.player;
        // The new nether level has its own placed-aura data, apart from the overworld's.
        ServerLevel nether = new ServerLevel(mc.server, Level.NETHER);
        PlacedAuraSavedData.get(nether).put(WorldPlacedAura.fromDefinition(POS, Direction.DOWN,
                AuraDefinition.createAura("Hot"), p.getUUID(), true));
        PlacedAuraSavedData.get(mc.level).put(WorldPlacedAura.fromDefinition(POS, Direction.UP,
                AuraDefinition.createAura("Cold"), p.getUUID(), true));
        // The player and the client level are both moved to the nether before the event is posted,
        // so the client ends up holding only the nether's aura.
        p.setServerLevel(nether);
        mc.minecraft.level = new ClientLevel(Level.NETHER);
        mc.gameBus.post(new PlayerEvent.PlayerChangedDimensionEvent(p, Level.OVERWORLD, Level.NETHER));
        assertEquals(List.of("Hot"), ClientAuraState.getPlacedAuras().stream().map(a -> a.getEmbedded().getName()).toList());

        p.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(0));
        // The place preference is set to false here, so after the logout the check below shows it
        // reading true again.
        PacketDistributor.sendToServer(new SyncPlacePreferencePayload(false));
        assertTrue(InventoryLock.isItemLocked(p.getUUID(), new ItemStack(Items.DIAMOND), p.registryAccess()));
        mc.gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        // The logout clears the cached fingerprints and the backpack view for this player.
        assertTrue(InventoryLock.lockedFingerprints(p.getUUID()).isEmpty());
        assertFalse(BackpackLock.view().containsKey(p.getUUID()));
        assertTrue(PlayerPlacePreferences.getShowIndicatorByDefault(p.getUUID()));
        // The lock itself stays with the player.
        assertTrue(InventoryLock.isItemLocked(p, new ItemStack(Items.DIAMOND)));
    }
}
