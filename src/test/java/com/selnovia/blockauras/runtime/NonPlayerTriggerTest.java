/*
 * Spawns mobs on the aura face and checks each NON_PLAYER trigger subtype, either directly through
 * holds or by placing an aura and asking whether it fires. Each test gets a fresh ModLoader from
 * start and stops it afterwards, so mobs, placed auras and player state never carry over between
 * tests. Mobs are spawned at 0.5, 65, 0.5 and are moved or discarded to switch a check on or off.
 * The player is parked far away, so only the mobs a test spawns are near the face unless the test
 * moves the player back.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.*;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;

class NonPlayerTriggerTest {
    ModLoader l;

    /**
     * Parking the player at 20, 65, 20 keeps player_within false until nearbyPlayersAndMobs brings
     * it to 4, 65, 0.
     */
    @BeforeEach void start() { l = ModLoader.start(); l.player.setPos(20, 65, 20); }
    @AfterEach void stop() { l.stop(); }

    /**
     * Builds a NON_PLAYER trigger from the subtype and the key and value strings, given in pairs
     * such as "enum", "monster", and asks whether it holds at this moment; with no pairs the
     * trigger keeps its default parameters.
     */
    boolean h(String sub, String... kv) { return holds(l, t(TriggerCategory.NON_PLAYER, sub, kv)); }

    <T extends Entity> T spawn(T e) { e.setPos(0.5, 65, 0.5); l.level.addFreshEntity(e); return e; }

    @Test void typeStatsMovementAndEquipment() {
        assertFalse(h("exists"));
        // spawn sets the mob at 0.5, 65, 0.5 before adding it to the level, and returns it so the
        // test can keep changing it.
        Zombie z = spawn(new Zombie(EntityType.ZOMBIE, l.level));
        assertTrue(h("exists"));
        assertTrue(h("is_specific_entity_type"));
        assertTrue(h("is_type", "enum", "monster"));
        assertFalse(h("is_type", "enum", "animal"));
        // With default parameters the check is false for a freshly spawned zombie and true once
        // its health is 5.
        assertFalse(h("health_below_above"));
        z.setHealth(5);
        assertTrue(h("health_below_above"));
        assertTrue(h("standing_still"));
        // A velocity of 0.3 on x is enough to count as moving, and a positive x reads as east.
        z.setDeltaMovement(0.3, 0, 0);
        assertTrue(h("moving"));
        assertTrue(h("moving_in_direction", "enum", "east"));
        assertFalse(h("holding_specific_item"));
        z.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        assertTrue(h("holding_specific_item"));
        // At y 68 the zombie is still alive but out of range, so exists turns false.
        z.setPos(0.5, 68, 0.5);
        assertFalse(h("exists"));
    }

    @Test void mobSpecificState() {
        Villager v = spawn(new Villager(EntityType.VILLAGER, l.level));
        v.setVillagerData(v.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
        assertFalse(h("villager_profession"));
        v.setVillagerData(v.getVillagerData().setProfession(VillagerProfession.FARMER));
        assertTrue(h("villager_profession"));
        // Each mob is discarded before the next spawns, so the mob-specific checks see only the
        // newest mob.
        v.discard();
        Horse horse = spawn(new Horse(EntityType.HORSE, l.level));
        horse.setBodyArmorItem(new ItemStack(Items.DIAMOND));
        // With no parameters the horse check is not met by body armor alone; the "armor" value
        // asks for armor only, and a saddle later satisfies the default.
        assertFalse(h("chest_saddle_horse_armor"));
        assertTrue(h("chest_saddle_horse_armor", "value", "armor"));
        horse.equipSaddle(new ItemStack(Items.SADDLE), null);
        assertTrue(h("chest_saddle_horse_armor"));
        horse.discard();
        Wolf w = spawn(new Wolf(EntityType.WOLF, l.level));
        assertFalse(h("wolf_cat_sitting"));
        w.setOrderedToSit(true);
        assertTrue(h("wolf_cat_sitting"));
        assertFalse(h("tamed_by_aura_owner"));
        // Taming by the player who placed the aura makes tamed_by_aura_owner hold.
        w.tame(l.player);
        assertTrue(h("tamed_by_aura_owner"));
        w.discard();
        spawn(new Cat(EntityType.CAT, l.level));
        assertFalse(h("wolf_cat_angry"));
    }

    @Test void damagedAndDiedOnThisFace() {
        Zombie z = spawn(new Zombie(EntityType.ZOMBIE, l.level));
        // The aura is placed before any hurt call, so the damage and the death are recorded
        // against this face.
        place(l, aura(FireMode.PULSE, 0));
        assertFalse(h("damaged_on_this_face"));
        z.hurt(l.level.damageSources().generic(), 2);
        assertTrue(h("damaged_on_this_face"));
        assertFalse(h("died_on_this_face"));
        // A 100-point hit kills the zombie, which turns died_on_this_face true.
        z.hurt(l.level.damageSources().generic(), 100);
        assertTrue(h("died_on_this_face"));
    }

    @Test void nearbyPlayersAndMobs() {
        Zombie z = spawn(new Zombie(EntityType.ZOMBIE, l.level));
        assertTrue(h("is_alone"));
        assertFalse(h("player_within"));
        l.player.setPos(4, 65, 0);
        assertTrue(h("player_within"));
        // Dev is the name of the loader's player, so the named-player check matches it.
        assertTrue(h("specific_player_within", "value", "Dev"));
        assertFalse(h("another_mob_within"));
        // The second zombie is added directly instead of through spawn, so it keeps its position 4
        // blocks off on z rather than sharing the first one's spot.
        Zombie other = new Zombie(EntityType.ZOMBIE, l.level);
        other.setPos(0, 65, 4);
        l.level.addFreshEntity(other);
        assertTrue(h("another_mob_within"));
        assertFalse(h("is_alone"));
    }

    @Test void withinXBlocksReadsItsDistance() {
        AuraDefinition d = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.NON_PLAYER, "within_x_blocks_of_this_face"));
        // A radius of 10 would cover both heights tried below, so the miss at y 73 and the hit at
        // y 68 show that the trigger applies a tighter distance of its own.
        d.getLimits().setRadius(10);
        place(l, d);
        Zombie z = spawn(new Zombie(EntityType.ZOMBIE, l.level));
        z.setPos(0.5, 73, 0.5);
        assertFalse(fires(l));
        z.setPos(0.5, 68, 0.5);
        assertTrue(fires(l));
    }
}
