/*
 * Checks the THIS_BLOCK and TOUCHING_BLOCK trigger subtypes. Each check places a fresh RETRIGGER
 * aura and ticks once. The aura sits on the UP face of the stone at POS, so THIS_BLOCK conditions
 * read POS and TOUCHING_BLOCK conditions read the block above it. Placed, broken and updated flags
 * are raised by posting NeoForge BlockEvents on the game bus; just_placed, for example, holds on
 * the next sample and not on the one after.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.*;

class BlockTriggerTest {
    ModLoader l;

    /**
     * POS is reset to stone before every test and the player is set at (20, 65, 20).
     */
    @BeforeEach void start() { l = ModLoader.start(); l.player.setPos(20, 65, 20); set(POS, Blocks.STONE); }
    @AfterEach void stop() { l.stop(); }

    /**
     * Each call places a new aura on the same face.
     */
    boolean h(String sub, String... kv) { return holds(l, t(TriggerCategory.THIS_BLOCK, sub, kv)); }
    boolean touching(String sub, String... kv) { return holds(l, t(TriggerCategory.TOUCHING_BLOCK, sub, kv)); }

    void set(BlockPos p, Block b) { l.level.setBlock(p, b.defaultBlockState(), 3); }

    @Test void idTagModPropertyAndShape() {
        assertTrue(h("is_specific_block"));
        assertTrue(h("is_in_block_tag", "value", "minecraft:base_stone_overworld"));
        // Without a tag value the tag check fails, while the default parameters of
        // is_specific_block and from_specific_mod match this stone.
        assertFalse(h("is_in_block_tag"));
        assertTrue(h("from_specific_mod"));
        assertTrue(h("is_solid"));
        assertFalse(h("is_air"));
        // The block above POS is air, so the touching checks read air rather than the stone.
        assertTrue(touching("is_air"));
        assertTrue(touching("is_replaceable"));
        assertFalse(touching("is_specific_block"));
        l.level.setBlock(POS.above(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        // has_specific_block_state takes the property name in value and the expected value in
        // value2; the lever above is powered, so "true" matches.
        assertTrue(touching("has_specific_block_state", "value", "powered", "value2", "true"));
        assertFalse(touching("has_specific_block_state", "value", "powered", "value2", "false"));
        assertFalse(touching("is_solid"));
    }

    @Test void powerAndPlacedBrokenUpdatedFlags() {
        assertFalse(h("is_powered"));
        set(POS.relative(Direction.EAST), Blocks.REDSTONE_BLOCK);
        // A redstone block to the east powers POS.
        assertTrue(h("is_powered"));
        // The weak power read from it equals 15.
        assertTrue(h("weak_power_equals_below_above", "value", "15"));
        place(l, aura(FireMode.PULSE, 0));
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS), Blocks.DIRT.defaultBlockState(), l.player));
        assertTrue(h("just_placed"));
        // A place event at POS makes just_placed hold on one sample only.
        assertFalse(h("just_placed"));
        l.gameBus.post(new BlockEvent.BreakEvent(l.level, POS, Blocks.STONE.defaultBlockState(), l.player));
        assertTrue(h("just_broken"));
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS.relative(Direction.NORTH)), Blocks.DIRT.defaultBlockState(), l.player));
        // A place event at the north neighbour does not make just_updated hold for POS.
        assertFalse(h("just_updated"));
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS.relative(Direction.NORTH)), Blocks.DIRT.defaultBlockState(), l.player));
        // After a second such event, the touching check neighbor_changed holds.
        assertTrue(touching("neighbor_changed"));
        AuraDefinition both = AuraDefinition.createGroup("G");
        both.getChildren().addAll(java.util.List.of(aura(FireMode.PULSE, 0, t(TriggerCategory.THIS_BLOCK, "just_placed")),
                aura(FireMode.PULSE, 0, t(TriggerCategory.THIS_BLOCK, "just_placed"))));
        place(l, both);
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS), Blocks.DIRT.defaultBlockState(), l.player));
        int before = fired(l);
        l.tickServer();
        // Both children of the group react to one place event, two sounds in a single tick, so one
        // child reading the flag does not hide it from the other.
        assertEquals(before + 2, fired(l));
    }

    @Test void touchingBlockEventsAreThoseOfTheBlockTheFaceTouches() {
        place(l, aura(FireMode.PULSE, 0));
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS.above()), Blocks.DIRT.defaultBlockState(), l.player));
        // Events count for TOUCHING_BLOCK only when they happen at POS.above, the block the face
        // touches.
        assertTrue(touching("just_placed"));
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS), Blocks.DIRT.defaultBlockState(), l.player));
        // A place event at POS itself does not make touching just_placed hold.
        assertFalse(touching("just_placed"));
        l.gameBus.post(new BlockEvent.BreakEvent(l.level, POS.above(), Blocks.DIRT.defaultBlockState(), l.player));
        assertTrue(touching("just_broken"));
        l.gameBus.post(new BlockEvent.BreakEvent(l.level, POS, Blocks.STONE.defaultBlockState(), l.player));
        assertFalse(touching("just_broken"));
    }

    @Test void containerHiveJukeboxAndLectern() {
        set(POS, Blocks.CHEST);
        ChestBlockEntity chest = (ChestBlockEntity) l.level.getBlockEntity(POS);
        assertTrue(h("is_empty"));
        assertFalse(h("contains_specific_item"));
        chest.setItem(0, new ItemStack(Items.STONE, 10));
        assertFalse(h("is_empty"));
        // Ten stones in slot 0: value2 10 holds and 11 fails.
        assertTrue(h("contains_at_least", "value2", "10"));
        assertFalse(h("contains_at_least", "value2", "11"));
        // One used slot compares eq to 1.
        assertTrue(h("slot_count_used_below_above", "compare", "eq", "value", "1"));
        set(POS, Blocks.BEEHIVE);
        // The empty hive passes with value 1.
        assertTrue(h("bee_count_below_above", "value", "1"));
        Cow occupant = new Cow(EntityType.COW, l.level);
        l.level.addFreshEntity(occupant);
        ((BeehiveBlockEntity) l.level.getBlockEntity(POS)).addOccupant(occupant);
        // After a cow is added as an occupant, the same check with value 1 fails.
        assertFalse(h("bee_count_below_above", "value", "1"));
        set(POS, Blocks.JUKEBOX);
        assertFalse(h("jukebox_playing"));
        ((JukeboxBlockEntity) l.level.getBlockEntity(POS)).getSongPlayer().play(l.level, Holder.direct(new JukeboxSong(Component.literal("s"), 60, 1)));
        assertTrue(h("jukebox_playing"));
        set(POS, Blocks.LECTERN);
        LecternBlockEntity lectern = (LecternBlockEntity) l.level.getBlockEntity(POS);
        lectern.setBook(new ItemStack(Items.STICK));
        // The default parameter holds for a newly set book.
        assertTrue(h("lectern_page_equals_below_above"));
        lectern.setPage(3);
        assertTrue(h("lectern_page_equals_below_above", "value", "3"));
        // After setPage(3), value 3 holds and the default no longer does.
        assertFalse(h("lectern_page_equals_below_above"));
    }

    @Test void biomeDimensionLightAndRain() {
        assertTrue(h("specific_biome"));
        // The default biome and dimension values match this level; desert and the_nether do not.
        assertFalse(h("specific_biome", "value", "minecraft:desert"));
        assertTrue(h("specific_dimension"));
        assertFalse(h("specific_dimension", "value", "the_nether"));
        l.level.setDayTime(6000);
        assertFalse(touching("light_level_below_above"));
        l.level.setDayTime(18000);
        // The default light check fails at day time 6000 and holds at 18000.
        assertTrue(touching("light_level_below_above"));
        assertFalse(h("in_rain"));
        l.level.setWeatherParameters(0, 6000, true, false);
        // Rain is switched on through setWeatherParameters, and in_rain holds with open sky above
        // POS.
        assertTrue(h("in_rain"));
        set(POS.above(3), Blocks.STONE);
        // Stone three blocks above POS blocks the rain, so in_rain fails again.
        assertFalse(h("in_rain"));
    }
}
