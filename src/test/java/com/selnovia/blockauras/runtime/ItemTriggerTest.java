/*
 * Checks the ITEM trigger subtypes against item entities dropped at (0.5, 65, 0.5), using
 * Auras.holds for each check. The player waits at (20, 65, 20), so is_alone holds until the player
 * is moved to (3, 65, 0). Each test changes the stack, thrower, pickup delay, tick age or motion
 * of one entity and reads each condition on the next tick.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;

class ItemTriggerTest {
    ModLoader l;

    @BeforeEach void start() { l = ModLoader.start(); l.player.setPos(20, 65, 20); }
    @AfterEach void stop() { l.stop(); }

    boolean h(String sub, String... kv) { return holds(l, t(TriggerCategory.ITEM, sub, kv)); }

    /**
     * Spawns the item just above the face centre and returns it so tests can change it.
     */
    ItemEntity drop(ItemStack s) { ItemEntity e = new ItemEntity(l.level, 0.5, 65, 0.5, s); l.level.addFreshEntity(e); return e; }

    @Test void stackAndDurability() {
        assertFalse(h("exists"));
        ItemEntity far = new ItemEntity(l.level, 0.5, 68, 0.5, new ItemStack(Items.DIAMOND));
        l.level.addFreshEntity(far);
        // An item at y 68 does not make "exists" hold.
        assertFalse(h("exists"));
        ItemEntity e = drop(new ItemStack(Items.DIAMOND, 3));
        assertTrue(h("is_specific_item"));
        assertFalse(h("is_specific_item", "value", "minecraft:stone"));
        assertTrue(h("count_below_above_equals", "value", "3"));
        assertFalse(h("is_full_stack"));
        // Three diamonds match the count value 3 but are not a full stack.
        assertFalse(h("is_type"));
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        e.setItem(pick);
        // Swapping in an iron pickaxe makes is_type hold.
        assertTrue(h("is_type"));
        assertTrue(h("fully_repaired"));
        pick.setDamageValue(pick.getMaxDamage() - 1);
        // Damage set to the maximum minus one leaves one use, so about_to_break holds.
        assertTrue(h("about_to_break"));
        // durability_percent_below_above holds as well.
        assertTrue(h("durability_percent_below_above"));
    }

    @Test void throwerPickupAgeAndMotion() {
        ItemEntity e = drop(new ItemStack(Items.STICK));
        assertTrue(h("age_below_above"));
        assertTrue(h("has_no_thrower"));
        e.setThrower(l.player);
        assertTrue(h("thrown_by_player"));
        // The thrower is the player who owns the aura, so both thrower checks hold.
        assertTrue(h("thrown_by_aura_owner"));
        assertFalse(h("has_no_thrower"));
        e.setDefaultPickUpDelay();
        assertFalse(h("can_be_picked_up"));
        l.tick(9); // the item's own ticks count its pickup delay down
        // Vanilla's default pickup delay is 10 ticks; nine ticks plus the tick inside holds use it
        // up.
        assertTrue(h("can_be_picked_up"));
        e.tickCount = 5950;
        // Tick age 5950 is close to vanilla's 6000-tick item lifetime, so about_to_despawn holds
        // and age_below_above fails.
        assertTrue(h("about_to_despawn"));
        assertFalse(h("age_below_above"));
        assertTrue(h("standing_still"));
        e.setDeltaMovement(0, -0.5, 0);
        assertTrue(h("falling"));
        // Motion of -0.5 on y makes falling hold and standing_still fail.
        assertFalse(h("standing_still"));
    }

    @Test void nearbyPlayersAndMobs() {
        drop(new ItemStack(Items.STICK));
        assertTrue(h("is_alone"));
        l.player.setPos(3, 65, 0);
        // At (3, 65, 0) the player counts as within range.
        assertTrue(h("player_within"));
        assertFalse(h("mob_within"));
        Zombie z = new Zombie(EntityType.ZOMBIE, l.level);
        z.setPos(0, 65, 4);
        l.level.addFreshEntity(z);
        assertTrue(h("specific_mob_within"));
        // A zombie four blocks away makes specific_mob_within hold and ends is_alone.
        assertFalse(h("is_alone"));
    }

    @Test void withinXBlocksReadsItsDistance() {
        AuraDefinition d = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.ITEM, "within_x_blocks_of_this_face"));
        // Radius 10 is set so both test heights lie inside the aura's zone.
        d.getLimits().setRadius(10);
        place(l, d);
        ItemEntity e = drop(new ItemStack(Items.STICK));
        e.setPos(0.5, 73, 0.5);
        assertFalse(fires(l));
        e.setPos(0.5, 68, 0.5);
        // The trigger's own distance decides the result: 8 blocks above the face fails and 3
        // blocks above holds.
        assertTrue(fires(l));
    }
}
