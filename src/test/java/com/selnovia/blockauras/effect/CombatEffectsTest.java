/*
 * Checks the DAMAGE and EXPLODE effects. Each step places a PULSE aura through the inherited
 * harness and holds its trigger for one tick. The test then reads health, inventory slots, chest
 * slots and the level's recorded explosions. Each test fires several auras in turn within one
 * started mod, so later asserts build on the state that earlier fires left behind.
 */
package com.selnovia.blockauras.effect;

import static com.selnovia.blockauras.data.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.Config;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class CombatEffectsTest extends AuraHarness {
    /**
     * Spawns at height 65, the player's height, so x and z alone decide whether the zombie falls
     * in the zone above AT.
     */
    Zombie zombie(double x, double z) {
        Zombie e = new Zombie(EntityType.ZOMBIE, level);
        e.setPos(x, 65, z);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * Serializes the stack with the level's registries into the string that the inv_item parameter
     * takes.
     */
    String snapshot(ItemStack s) {
        return ItemStackSnapshot.save(s, level.registryAccess());
    }

    @Test
    void damageHurtsTheTriggerEntityByTheChosenItemsKind() {
        // Health goes 20 to 13 to 7 to 6, so the sword entry costs 7 points, the axe entry 6 and
        // the default entry 1; this zombie at x 1.5 stays full, so only the trigger entity is hit.
        Zombie near = zombie(1.5, 0.5);
        fire(fx(DAMAGE, "inv_item", snapshot(new ItemStack(Items.DIAMOND_SWORD))));
        assertEquals(13f, player.getHealth());
        assertEquals(near.getMaxHealth(), near.getHealth());
        fire(fx(DAMAGE, "inv_item", snapshot(new ItemStack(Items.IRON_AXE))));
        assertEquals(7f, player.getHealth());
        fire(fx(DAMAGE));
        assertEquals(6f, player.getHealth());
    }

    @Test
    void damageHitsEverythingAtTheFaceOrAtTheBoundBlock() {
        // The face zone reaches the zombie at x 1.5 but not the one at 4.5; with bound_pos only
        // the zombie at (10.5, 10.5) loses a point, and the player stays at 19.
        Zombie near = zombie(1.5, 0.5), far = zombie(4.5, 0.5), bound = zombie(10.5, 10.5);
        fire(fx(DAMAGE, "target", "aura_face"));
        assertEquals(19f, player.getHealth());
        assertEquals(near.getMaxHealth() - 1, near.getHealth());
        assertEquals(far.getMaxHealth(), far.getHealth());
        fire(bind(fx(DAMAGE, "target", "bound_pos"), "target", new BlockPos(10, 65, 10), "up"));
        assertEquals(bound.getMaxHealth() - 1, bound.getHealth());
        assertEquals(19f, player.getHealth());
    }

    @Test
    void explodeTakesOneTntFromThePlayerAndNothingHappensWithoutIt() {
        // With no TNT anywhere, the first fire records no explosion; with two in slot 4, exactly
        // one is spent.
        fire(fx(EXPLODE, "power", "3"));
        assertTrue(level.explosions.isEmpty());
        player.getInventory().setItem(4, new ItemStack(Items.TNT, 2));
        fire(fx(EXPLODE, "power", "3"));
        assertEquals(1, player.getInventory().getItem(4).getCount());
        assertEquals(1, level.explosions.size());
        assertTrue(level.getBlockState(AT).isAir());
    }

    @Test
    void explodeTakesTntFromABoundContainerOrIsFreeWhenTheGateIsOff() {
        Container c = chest(new ItemStack(Items.TNT, 1));
        fire(bind(bind(fx(EXPLODE, "tnt_from", "bound_container", "at", "bound_pos"), "tnt_from", CHEST, "up"), "at", AT, "up"));
        assertTrue(c.getItem(0).isEmpty());
        assertEquals(1, level.explosions.size());
        assertEquals(AT.getCenter(), level.explosions.get(0).center());
        // With the consume gate off, a plain EXPLODE still goes off although the chest is now
        // empty and the player holds no TNT.
        Config.EXPLODE_CONSUME_TNT.set(false);
        fire(fx(EXPLODE));
        assertEquals(2, level.explosions.size());
    }
}
