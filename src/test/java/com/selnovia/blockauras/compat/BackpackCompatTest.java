/*
 * Exercises move_item through a backpack's item handler, and the per-backpack slot locks, with the
 * backpack mod loaded. Each test makes one backpack stack holding 5 diamonds in storage slot 0 and
 * 7 stone in slot 1. openBackpack gives the server and the client each a menu on it. Presses go
 * first to the game bus Pre event and only then to the screen, as in the game. Outcomes are read
 * from the server's lock attachment, the client lock view, the backpack's handler and the fills
 * drawn on the screen.
 */
package com.selnovia.blockauras.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.ClientBackpackLocks;
import com.selnovia.blockauras.client.screen.InventoryLockButton;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.network.ToggleBackpackLockSlotPayload;
import com.selnovia.blockauras.network.UpdateLibraryPayload;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8, jobs 3 and 4: the backpack compat (move_item through the backpack's handler) and backpack slot locks. */
class BackpackCompatTest {
    /**
     * Inventory slot that holds the backpack while it is open; the tests use slots 2 and 3 for
     * apples and bread.
     */
    private static final int PACK_SLOT = 5;
    /**
     * The lock test restarts on this same directory to reopen the saved game.
     */
    @TempDir
    Path gameDir;
    private ModLoader loader;
    private ItemStack pack;
    private UUID packId;
    /**
     * The backpack's own handler, taken from the stack; the asserts read its contents through it
     * after the effects run.
     */
    private InventoryHandler contents;

    @BeforeEach
    void start() {
        loader = ModLoader.start(gameDir);
        pack = new ItemStack(BuiltInRegistries.ITEM.get(ModLoader.BACKPACK));
        contents = BackpackWrapper.fromStack(pack).getInventoryHandler();
        // The contents id that locks are stored under and that move_item's backpack_uuid param
        // names.
        packId = BackpackWrapper.fromStack(pack).getContentsUuid().orElseThrow();
        contents.setStackInSlot(0, new ItemStack(Items.DIAMOND, 5));
        contents.setStackInSlot(1, new ItemStack(Items.STONE, 7));
    }

    @AfterEach
    void stop() {
        ModLoader.running().stop();
    }

    /** Opens the backpack as the backpack mod does: its menu on the server, its screen on the client. */
    private BackpackScreen openBackpack() {
        loader.player.getInventory().setItem(PACK_SLOT, pack);
        // The client gets a copy, so the two sides never share one stack object.
        loader.localPlayer.getInventory().setItem(PACK_SLOT, pack.copy());
        // The server menu becomes the player's open container, which is where a lock toggle looks
        // for the backpack. Both menus use container id 1.
        loader.player.containerMenu = new BackpackContainer(1, loader.player, BackpackWrapper.fromStack(pack));
        BackpackContainer menu = new BackpackContainer(1, loader.localPlayer, BackpackWrapper.fromStack(loader.localPlayer.getInventory().getItem(PACK_SLOT)));
        BackpackScreen screen = new BackpackScreen(menu, loader.localPlayer.getInventory(), Component.literal("Backpack"));
        loader.minecraft.setScreen(screen);
        return screen;
    }

    /** A mouse press as Minecraft hands it on: the Pre event, then the screen unless cancelled. True when cancelled. */
    private boolean press(BackpackScreen screen, double x, double y, int button) {
        // The event's cancelled flag decides whether the screen sees the click at all.
        boolean cancelled = loader.gameBus.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled();
        if (!cancelled) screen.mouseClicked(x, y, button);
        // A tick lets any payload the handler sent reach the server, and its answer come back,
        // before the caller checks.
        loader.tick(1);
        return cancelled;
    }

    private boolean pressSlot(BackpackScreen screen, int menuSlot, int button) {
        Slot slot = screen.getMenu().getSlot(menuSlot);
        // Presses 4 px inside the slot's top-left corner. Slot x and y are relative to the
        // screen's gui origin, so with gui left 100 and slot x 8 the press lands at x 112.
        return press(screen, screen.getGuiLeft() + slot.x + 4, screen.getGuiTop() + slot.y + 4, button);
    }

    private void enterLockMode(BackpackScreen screen) {
        InventoryLockButton button = (InventoryLockButton) screen.children().stream()
                .filter(w -> w instanceof InventoryLockButton).findFirst().orElseThrow();
        // The lock button sits at the screen's bottom-left corner: x at gui left, y at gui top
        // plus the screen height.
        assertEquals(screen.getGuiLeft(), button.getX());
        assertEquals(screen.getGuiTop() + screen.getYSize(), button.getY());
        // The button press is not cancelled: it reaches the screen, and through it the button.
        assertFalse(press(screen, button.getX() + 2, button.getY() + 2, 0));
    }

    private boolean serverLocked(ItemStack stack) {
        // Server-side check: asks the player's lock attachment whether this item is locked in
        // packId's backpack.
        return loader.player.getData(ModAttachments.PLAYER_BACKPACK_LOCKS.get()).isItemLocked(packId, stack, loader.player.registryAccess());
    }

    private int carried(Item item) {
        // Sums counts over the main inventory list only, so the backpack worn in the chest slot is
        // never counted.
        return loader.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private int markers(BackpackScreen screen) {
        // Uses a fresh recording graphics on each call, so only this Post render's fills are
        // counted. The tests expect one fill of this colour per locked, filled slot.
        GuiGraphics graphics = new GuiGraphics(loader.minecraft, null);
        loader.gameBus.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0));
        return (int) graphics.fills.stream().filter(f -> f.color() == 0xFFE6B422).count();
    }

    @Test
    void moveItemTakesUnlockedItemsFromTheWornBackpackAndFillsIt() {
        // The diamonds get locked while the backpack is open; then it is worn.
        openBackpack();
        PacketDistributor.sendToServer(new ToggleBackpackLockSlotPayload(0));
        loader.tick(1);
        loader.minecraft.setScreen(null);
        loader.player.getInventory().setItem(PACK_SLOT, ItemStack.EMPTY);
        // The backpack moves from slot 5 to the chest slot, so the effects reach it as a worn
        // backpack.
        loader.player.setItemSlot(EquipmentSlot.CHEST, pack);
        loader.player.getInventory().setItem(2, new ItemStack(Items.APPLE, 3));

        PlayerAuraLibrary lib = new PlayerAuraLibrary();
        AuraDefinition aura = lib.addAura("Swap");
        aura.getTriggers().getEntries().add(new TriggerEntry(TriggerCategory.PLAYER, "exists", false, new HashMap<>()));
        // unlocked_backpack takes every stack that is not locked: the stone leaves and the locked
        // diamonds stay.
        aura.getEffects().getEntries().add(new EffectEntry(EffectType.MOVE_ITEM, new HashMap<>(Map.of("from", "player_backpack",
                "to", "player_inventory", "filter", "unlocked_backpack", "count_mode", "all", "backpack_uuid", packId.toString()))));
        // The apples go in next. Slot 1 was emptied by the first effect, so they land there: 3
        // apples in slot 1, and the diamonds still 5 in slot 0.
        aura.getEffects().getEntries().add(new EffectEntry(EffectType.MOVE_ITEM, new HashMap<>(Map.of("from", "player_inventory",
                "to", "player_backpack", "filter", "item_id", "filter_value", "minecraft:apple", "count_mode", "all", "backpack_uuid", packId.toString()))));
        // A backpack the player does not carry takes nothing: the bread stays.
        aura.getEffects().getEntries().add(new EffectEntry(EffectType.MOVE_ITEM, new HashMap<>(Map.of("from", "player_inventory",
                "to", "player_backpack", "filter", "item_id", "filter_value", "minecraft:bread", "backpack_uuid", UUID.randomUUID().toString()))));
        loader.player.getInventory().setItem(3, new ItemStack(Items.BREAD, 2));
        placeWithTheTool(loader, lib);

        assertEquals(5, contents.getStackInSlot(0).getCount());
        assertTrue(contents.getStackInSlot(1).is(Items.APPLE));
        assertEquals(3, contents.getStackInSlot(1).getCount());
        assertEquals(7, carried(Items.STONE));
        assertEquals(0, carried(Items.APPLE));
        assertEquals(2, carried(Items.BREAD));
    }

    @Test
    void lockModeClickOnBackpackSlotLocksItSyncsItAndSavesIt() {
        BackpackScreen screen = openBackpack();
        enterLockMode(screen);
        // True means the Pre event was cancelled and the screen never saw the click.
        assertTrue(pressSlot(screen, 0, 0));
        assertTrue(NetworkRegistry.getSentToServer().contains(new ToggleBackpackLockSlotPayload(0)));
        assertTrue(serverLocked(new ItemStack(Items.DIAMOND)));
        // The client view matches by item, not by count, so a 64-stack of diamonds counts as
        // locked.
        assertTrue(ClientBackpackLocks.isItemLocked(packId, new ItemStack(Items.DIAMOND, 64)));
        assertEquals(1, markers(screen));

        // A stop and start on the same gameDir: the server lock survives saving, and the client
        // view is filled again.
        loader.stop();
        loader = ModLoader.start(gameDir);
        assertTrue(serverLocked(new ItemStack(Items.DIAMOND)));
        assertTrue(ClientBackpackLocks.isItemLocked(packId, new ItemStack(Items.DIAMOND)));
    }

    @Test
    void onlyLeftClicksInLockModeOnFilledStorageSlotsToggleLocks() {
        BackpackScreen screen = openBackpack();
        assertEquals(1, screen.children().size());
        // Outside lock mode, a left click on a filled slot is not cancelled.
        assertFalse(pressSlot(screen, 0, 0));
        enterLockMode(screen);
        // In lock mode, a right click (button 1) still passes.
        assertFalse(pressSlot(screen, 0, 1));
        // A player inventory slot below the storage passes; an empty storage slot is taken but sends nothing.
        assertFalse(pressSlot(screen, contents.getSlots(), 0));
        // Storage slot 5 is empty, since only slots 0 and 1 hold items.
        assertTrue(pressSlot(screen, 5, 0));
        assertTrue(NetworkRegistry.getSentToServer().stream().noneMatch(p -> p instanceof ToggleBackpackLockSlotPayload));
        assertEquals(0, markers(screen));

        // A second click unlocks.
        pressSlot(screen, 1, 0);
        assertTrue(serverLocked(new ItemStack(Items.STONE)));
        pressSlot(screen, 1, 0);
        assertFalse(serverLocked(new ItemStack(Items.STONE)));
        assertFalse(ClientBackpackLocks.isItemLocked(packId, new ItemStack(Items.STONE)));
    }

    /** Sends the library, then places its selected aura on a stone floor under the player with the aura tool, and ticks twice. */
    static void placeWithTheTool(ModLoader loader, PlayerAuraLibrary lib) {
        // The library reaches the server first, so the tool places the updated selected aura.
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        BlockPos floor = new BlockPos(0, 64, 0);
        // Flag 3 sets the block and sends the change to clients and neighbours.
        loader.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        // The player stands on the floor's top face, at the hit point the tool is used on.
        loader.player.setPos(0.5, 65, 0.5);
        loader.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
        // Sneaking is held only around useOn and cleared after it, so it does not carry into the
        // ticks.
        loader.player.setShiftKeyDown(true);
        ModItems.AURA_TOOL.get().useOn(new UseOnContext(loader.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 65, 0.5), Direction.UP, floor, false)));
        loader.player.setShiftKeyDown(false);
        loader.tick(2);
    }
}
