/*
 * Checks the MOVE_ITEM, USE_ITEM, PLACE_BLOCK and BREAK_BLOCK effects. Items are set in player
 * slots, chests or dropped entities, and a one-tick PULSE aura is fired. Stack counts, blocks and
 * entities are then compared with the numbers expected. The filter, count and source/target
 * parameters are varied across the tests. The trigger field is overwritten in some tests before
 * firing, which changes what counts as the triggering item.
 */
package com.selnovia.blockauras.effect;

import static com.selnovia.blockauras.data.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.network.ToggleInventoryLockSlotPayload;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import java.util.Map;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ItemEffectsTest extends AuraHarness {
    Inventory inv() {
        return player.getInventory();
    }

    void give(int slot, Item item, int n) {
        inv().setItem(slot, new ItemStack(item, n));
    }

    /**
     * Sums the item's stack sizes over every slot, so a move into or out of any slot shows up in
     * one number.
     */
    int count(Item item) {
        int n = 0;
        for (int i = 0; i < inv().getContainerSize(); i++) if (inv().getItem(i).is(item)) n += inv().getItem(i).getCount();
        return n;
    }

    /**
     * At x and z 0.5 a drop lies in the zone above AT; at x 3.5 it lies outside, as the zone tests
     * rely on.
     */
    ItemEntity drop(double x, double z, Item item, int n) {
        ItemEntity e = new ItemEntity(level, x, 65, z, new ItemStack(item, n));
        level.addFreshEntity(e);
        return e;
    }

    String snapshot(Item item) {
        return ItemStackSnapshot.save(new ItemStack(item), level.registryAccess());
    }

    @Test
    void moveItemFromThePlayerIntoABoundContainerByIdAndAmount() {
        give(0, Items.STONE, 10);
        give(1, Items.DIRT, 3);
        Container c = chest();
        // Only the stone filter matches: 4 of the 10 stone go to chest slot 0, leaving 6, and the
        // dirt stays.
        fire(bind(fx(MOVE_ITEM, "filter", "item_id", "filter_value", "stone", "count_value", "4"), "to", CHEST, "up"));
        assertEquals(4, c.getItem(0).getCount());
        assertTrue(c.getItem(0).is(Items.STONE) && c.getItem(1).isEmpty());
        assertEquals(6, count(Items.STONE));
    }

    @Test
    void moveItemFromABoundContainerToThePlayerLeavingAnAmount() {
        Container c = chest(new ItemStack(Items.STONE, 40), new ItemStack(Items.DIRT, 5));
        // leave_amount counts all that stays in the chest: 45 items less 16 means 29 stone move,
        // leaving 11 stone and 5 dirt, 16 in all.
        fire(bind(fx(MOVE_ITEM, "from", "bound_container", "to", "player_inventory", "filter", "from_mod", "filter_value", "minecraft",
                "count_mode", "leave_amount", "count_value", "16"), "from", CHEST, "up"));
        assertEquals(29, count(Items.STONE));
        assertEquals(11, c.getItem(0).getCount());
        assertEquals(5, c.getItem(1).getCount());
    }

    @Test
    void moveItemTakesItemEntitiesInTheZoneToThePlayerOrDeletesThem() {
        ItemEntity in = drop(0.5, 0.5, Items.DIAMOND, 5), out = drop(3.5, 0.5, Items.DIAMOND, 5);
        // count_value 3 takes 3 of the 5 diamonds lying on the face; the drop at x 3.5 is outside
        // the zone and never touched.
        fire(fx(MOVE_ITEM, "from", "face", "to", "player_inventory", "count_value", "3"));
        assertEquals(3, count(Items.DIAMOND));
        assertEquals(2, in.getItem().getCount());
        // Deleting with count_mode all removes the rest of the in-zone stack and adds nothing to
        // the player's 3 diamonds.
        fire(fx(MOVE_ITEM, "from", "face", "to", "delete", "count_mode", "all"));
        assertFalse(in.isAlive());
        assertEquals(5, out.getItem().getCount());
        assertEquals(3, count(Items.DIAMOND));
    }

    @Test
    void moveItemToThePlayerTakesNothingWhenADroppedItemFiredIt() {
        // The ITEM trigger makes the dropped apples the trigger, and the test expects them to stay
        // whole and alive instead of entering the inventory.
        trigger = new TriggerEntry(TriggerCategory.ITEM, "exists", false, Map.of());
        ItemEntity apples = drop(0.5, 0.5, Items.APPLE, 3);
        fire(fx(MOVE_ITEM, "from", "face", "filter", "triggering_item", "to", "player_inventory"));
        assertEquals(3, apples.getItem().getCount());
        assertTrue(apples.isAlive());
    }

    @Test
    void moveItemSkipsLockedItemsWithTheUnlockedFilter() {
        give(0, Items.STONE, 5);
        give(1, Items.DIRT, 5);
        // Locks slot 0 through the lock payload, so the unlocked_inventory filter keeps its 5
        // stone while all 5 dirt are deleted.
        PacketDistributor.sendToServer(new ToggleInventoryLockSlotPayload(0));
        fire(fx(MOVE_ITEM, "to", "delete", "filter", "unlocked_inventory", "count_mode", "all"));
        assertEquals(5, count(Items.STONE));
        assertEquals(0, count(Items.DIRT));
    }

    @Test
    void moveItemOfTheTriggeringItemIntoAContainerTakesOnlyTheHeldKind() {
        give(0, Items.DIRT, 5);
        give(2, Items.DIAMOND, 4);
        // Selecting slot 2 makes the diamonds the held item, which triggering_item then picks; the
        // dirt in slot 0 stays.
        inv().selected = 2;
        Container c = chest();
        fire(bind(fx(MOVE_ITEM, "filter", "triggering_item"), "to", CHEST, "up")); // the editor's count fields
        assertEquals(4, c.getItem(0).getCount());
        assertTrue(c.getItem(0).is(Items.DIAMOND) && c.getItem(1).isEmpty());
        assertEquals(5, count(Items.DIRT));
        // A dropped triggering item goes in; the other items in the zone stay.
        trigger = new TriggerEntry(TriggerCategory.ITEM, "is_specific_item", false, Map.of("value", "minecraft:apple"));
        // Both drops lie in the zone, but only the apples match the trigger; they land in chest
        // slot 1 because slot 0 already holds diamonds.
        ItemEntity apples = drop(0.5, 0.5, Items.APPLE, 3), sticks = drop(0.5, 0.5, Items.STICK, 2);
        fire(bind(fx(MOVE_ITEM, "from", "face", "filter", "triggering_item"), "to", CHEST, "up"));
        assertFalse(apples.isAlive());
        assertEquals(3, c.getItem(1).getCount());
        assertEquals(2, sticks.getItem().getCount());
        assertTrue(sticks.isAlive());
    }

    @Test
    void useItemEatsOneAndKeepsTheHeldItem() {
        give(0, Items.DIAMOND_SWORD, 1);
        give(5, Items.APPLE, 3);
        // Food 10 becomes 14 after one apple; the sword in selected slot 0 stays in hand, so the
        // apple is taken from slot 5.
        player.getFoodData().setFoodLevel(10);
        fire(fx(USE_ITEM, "item_id", "apple"));
        assertEquals(14, player.getFoodData().getFoodLevel());
        assertTrue(player.getMainHandItem().is(Items.DIAMOND_SWORD));
        assertEquals(2, count(Items.APPLE));
        // When the named item is the held one, one bread is eaten and the held stack falls from 2
        // to 1.
        give(0, Items.BREAD, 2);
        fire(fx(USE_ITEM, "item_id", "bread"));
        assertEquals(1, count(Items.BREAD));
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void useItemThrowsOneFromThePlayerOrFromBoundStorage() {
        give(3, Items.SNOWBALL, 4);
        fire(fx(USE_ITEM, "mode", "throw"));
        assertEquals(3, count(Items.SNOWBALL));
        Snowball s = (Snowball) level.getAllEntities().stream().filter(e -> e instanceof Snowball).findFirst().orElseThrow();
        // The thrown snowball's z velocity must be 1.5 within 0.2.
        assertEquals(1.5, s.getDeltaMovement().z, 0.2);
        Container c = chest(new ItemStack(Items.SNOWBALL, 2));
        // Thrown from the chest and aimed at it: the chest drops from 2 to 1, the player's 3 stay,
        // and two snowballs now exist.
        fire(bind(bind(fx(USE_ITEM, "mode", "throw", "from", "bound_storage", "throw_aim", "bound_pos"), "from", CHEST, "up"), "throw_aim", CHEST, "up"));
        assertEquals(1, c.getItem(0).getCount());
        assertEquals(3, count(Items.SNOWBALL));
        assertEquals(2, level.getAllEntities().stream().filter(e -> e instanceof Snowball).count());
    }

    @Test
    void placeBlockConsumesOneFromThePlayerAndKeepsToReplaceRule() {
        give(0, Items.STONE, 2);
        fire(fx(PLACE_BLOCK));
        assertEquals(Blocks.STONE, level.getBlockState(ABOVE).getBlock());
        assertEquals(1, count(Items.STONE));
        // Dirt above the block stops a default placement; with replace true, stone from the bound
        // chest takes its place and the player's last stone is kept.
        level.setBlock(ABOVE, Blocks.DIRT.defaultBlockState(), 3);
        fire(fx(PLACE_BLOCK));
        assertEquals(Blocks.DIRT, level.getBlockState(ABOVE).getBlock());
        Container c = chest(new ItemStack(Items.STONE, 1));
        fire(bind(fx(PLACE_BLOCK, "replace", "true", "consume_from", "bound_storage"), "consume_from", CHEST, "up"));
        assertEquals(Blocks.STONE, level.getBlockState(ABOVE).getBlock());
        assertTrue(c.getItem(0).isEmpty());
        assertEquals(1, count(Items.STONE));
    }

    @Test
    void breakBlockNeedsTheRightToolAndDropsTheBlock() {
        // A stick cannot break the stone; an iron pickaxe can, leaving one item entity within a
        // block of AT.
        fire(fx(BREAK_BLOCK, "inv_item", snapshot(Items.STICK)));
        assertEquals(Blocks.STONE, level.getBlockState(AT).getBlock());
        fire(fx(BREAK_BLOCK, "inv_item", snapshot(Items.IRON_PICKAXE)));
        assertTrue(level.getBlockState(AT).isAir());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(1)).size());
        level.setBlock(CHEST.above(), Blocks.DIRT.defaultBlockState(), 3);
        // With drops false, the bound dirt above the chest breaks and no item entity appears near
        // it.
        fire(bind(fx(BREAK_BLOCK, "at", "bound_pos", "drops", "false"), "at", CHEST.above(), "up"));
        assertTrue(level.getBlockState(CHEST.above()).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(CHEST.above()).inflate(1)).isEmpty());
    }
}
