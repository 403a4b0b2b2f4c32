/*
 * Checks REDSTONE trigger subtypes at the aura face at POS, mostly by putting blocks at E, its
 * east neighbour, and reading the result with holds. Edge subtypes are checked with placed
 * RETRIGGER auras, where setting a block next to POS sends a neighbour update that samples the
 * aura at once, so fired rises without a tick. Time, weather, moon phase, chance and interval
 * subtypes read the level's clock and weather. The last test takes a bound location through the
 * client's pick flow and the aura tool, then drives both bound-location triggers.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.client.event.InputEvent;
import org.junit.jupiter.api.*;

class RedstoneTriggerTest {
    /**
     * Every signal change in the edge and pulse tests is made by setting the block at E.
     */
    static final BlockPos E = POS.relative(Direction.EAST);
    ModLoader l;

    @BeforeEach void start() { l = ModLoader.start(); l.player.setPos(20, 65, 20); }
    @AfterEach void stop() { l.stop(); }

    boolean h(String sub, String... kv) { return holds(l, t(TriggerCategory.REDSTONE, sub, kv)); }

    void set(BlockPos p, Block b) { l.level.setBlock(p, b.defaultBlockState(), 3); }

    @Test void signalStrengthSideAndSource() {
        // With nothing powering POS, has_no_signal holds and has_any_signal does not.
        assertTrue(h("has_no_signal"));
        assertFalse(h("has_any_signal"));
        set(E, Blocks.REDSTONE_BLOCK);
        assertTrue(h("has_any_signal"));
        // A redstone block next to POS gives power 15.
        assertTrue(h("power_equals_below_above", "value", "15"));
        // The redstone block beside POS reads as a weak signal, while the powered lever set on the
        // west later reads as strong.
        assertTrue(h("signal_is_weak"));
        assertFalse(h("signal_is_strong"));
        assertTrue(h("comes_from_specific_side", "enum", "east"));
        assertFalse(h("comes_from_specific_side", "enum", "west"));
        // With no parameters source_is does not name redstone_block, yet it matches the lever.
        assertTrue(h("source_is", "enum", "redstone_block"));
        assertFalse(h("source_is"));
        assertTrue(h("powered_block_is_specific"));
        set(E, Blocks.AIR);
        // E is cleared first, so the lever facing west with POWERED true is the only source left.
        l.level.setBlock(POS.relative(Direction.WEST), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACING, Direction.WEST).setValue(LeverBlock.POWERED, true), 3);
        assertTrue(h("signal_is_strong"));
        assertTrue(h("source_is"));
    }

    @Test void edgesHoldOnlyOnTheTickOfTheChange() {
        // Each pair holds the subtype for switching on, then the one for switching off; changed
        // fills both slots because it covers either direction.
        for (String[] subs : new String[][] {{"just_turned_on", "just_turned_off"}, {"rose", "fell"}, {"pulse_started", "pulse_ended"}, {"changed", "changed"}}) {
            for (Block b : new Block[] {Blocks.REDSTONE_BLOCK, Blocks.AIR}) {
                // A fresh aura is placed on each pass, and index 1 picks the off subtype when the
                // block is AIR.
                place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, subs[b == Blocks.AIR ? 1 : 0])));
                // One server tick lets the new aura take its sample before the change, so n counts
                // only what fired earlier.
                l.tickServer();
                int n = fired(l);
                set(E, b); // the neighbour update re-samples the aura at once
                // The set adds exactly one firing, and the next sample is false because the edge
                // has passed.
                assertEquals(n + 1, fired(l), subs[0]);
                assertFalse(fires(l), subs[0]);
            }
        }
    }

    @Test void pulsesAndTimeSinceChange() {
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, "short_pulse")));
        // The aura is sampled once with no power, the block is set, one tick runs, and then the
        // power is removed.
        l.tickServer();
        set(E, Blocks.REDSTONE_BLOCK);
        l.tickServer();
        int n = fired(l);
        set(E, Blocks.AIR);
        // Power that lasted a single tick counts as a short pulse and fires once when it drops.
        assertEquals(n + 1, fired(l));
        assertFalse(fires(l));
        // With lt and 3 the check holds while fewer than 3 ticks have passed since the last signal
        // change.
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, "time_since_last_change_below_above", "compare", "lt", "value", "3")));
        l.tickServer();
        set(E, Blocks.REDSTONE_BLOCK);
        assertTrue(fires(l));
        // After three more ticks the change is too old, so the aura no longer fires.
        l.tick(3);
        assertFalse(fires(l));
    }

    @Test void timeWeatherMoonChanceAndInterval() {
        // Day time 1000 counts as daytime and lies inside the default time range.
        l.level.setDayTime(1000);
        assertTrue(h("daytime"));
        assertFalse(h("nighttime"));
        assertTrue(h("time_of_day_in_range"));
        // 3 × 24000 + 14000 is night on game day 3, so the day check passes for 3, and the moon
        // phase equals 3.
        l.level.setDayTime(24000 * 3 + 14000);
        assertTrue(h("nighttime"));
        assertFalse(h("time_of_day_in_range"));
        assertTrue(h("moon_phase_equals", "enum", "3"));
        assertFalse(h("moon_phase_equals"));
        assertTrue(h("on_specific_game_day", "value", "3"));
        assertTrue(h("weather_clear_rain_thunder"));
        // Rain time 6000 with raining true and thundering false gives rain, so the default
        // parameters no longer match.
        l.level.setWeatherParameters(0, 6000, true, false);
        assertTrue(h("weather_clear_rain_thunder", "enum", "rain"));
        assertFalse(h("weather_clear_rain_thunder"));
        // value is a chance out of 100: 100 holds and 0 does not.
        assertTrue(h("random_chance", "value", "100"));
        assertFalse(h("random_chance", "value", "0"));
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, "every_x_ticks", "value", "3")));
        int n = fired(l);
        l.tick(6);
        // With value 3, six ticks give exactly two firings.
        assertEquals(n + 2, fired(l));
    }

    @Test void boundLocationPickedInTheEditorIsReadByTheTrigger() {
        BlockPos bound = new BlockPos(10, 64, 10);
        AuraDefinition d = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, "signal_at_bound_location"),
                t(TriggerCategory.REDSTONE, "bound_location_specific_block", "value", "minecraft:stone"));
        // The first effect's at parameter is bound_pos, and the pick below names the same aura,
        // entry index 0 and key at.
        d.getEffects().getEntries().get(0).getParams().put("at", "bound_pos");
        // The definition is imported into the client library so the pick and the aura tool can
        // find it by id.
        ClientAuraState.getLibrary().addImported(d);
        // The editor's Select button starts the pick; an attack click on a block completes it.
        ClientAuraState.beginBoundPick(d.getId(), 0, "at", "EFFECTS", 0, 0, 0);
        // The attack click reads this hit result to learn which block is being bound.
        l.minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(bound), Direction.UP, bound, false);
        l.gameBus.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
        // One tick passes after the click before the tool is used.
        l.tick(1);
        l.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
        l.player.setShiftKeyDown(true);
        // A sneaking use of the aura tool on POS places the aura that now holds the bound
        // location.
        ModItems.AURA_TOOL.get().useOn(new UseOnContext(l.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false)));
        set(bound, Blocks.STONE);
        // Stone at the bound block alone does not fire: both triggers must hold, and there is no
        // signal there yet.
        assertFalse(fires(l));
        set(bound.relative(Direction.EAST), Blocks.REDSTONE_BLOCK);
        assertTrue(fires(l));
        set(bound, Blocks.DIRT);
        assertFalse(fires(l));
    }
}
