/*
 * Tests fire modes, cooldown, random-one selection, zone shape and offset, trigger matching,
 * neighbour resampling and debug logging through ModLoader and the Auras helpers. Each test starts
 * a fresh loader with the player at y 65. in() and out() move the player between y 65 and y 70,
 * which makes the PLAYER "exists" trigger hold or fail. A fire is counted as a new sound record,
 * since aura() adds a SOUND effect to every aura it builds.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import java.io.*;
import java.nio.file.*;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.*;

class AuraRuntimeTest {
    ModLoader l;

    @BeforeEach void start() { l = ModLoader.start(); in(); }
    @AfterEach void stop() { l.stop(); }

    void in() { l.player.setPos(0.5, 65, 0.5); }
    /**
     * At y 70 the PLAYER "exists" trigger no longer holds for the aura on POS; at y 65 it holds
     * again.
     */
    void out() { l.player.setPos(0.5, 70, 0.5); }

    AuraDefinition exists(FireMode mode, int cooldown) { return aura(mode, cooldown, t(TriggerCategory.PLAYER, "exists")); }

    @Test void pulseFiresOnTheRiseOnceTheCooldownHasPassed() {
        place(l, exists(FireMode.PULSE, 5));
        // The first sample is a rise, so it fires; the second has no rise and does not.
        assertTrue(fires(l));
        assertFalse(fires(l));
        out();
        assertFalse(fires(l));
        in();
        assertFalse(fires(l)); // a rise inside the cooldown is dropped
        out();
        l.tick(2);
        in();
        // Fire on tick 1, drop the rise on tick 4 (three ticks later), then after ticks 5 and 6
        // the rise on tick 7 fires, six ticks after the last fire.
        assertTrue(fires(l));
    }

    @Test void retriggerFiresWhileActiveAtMostOncePerCooldown() {
        place(l, exists(FireMode.RETRIGGER, 0));
        int n = fired(l);
        l.tick(3);
        assertEquals(n + 3, fired(l));
        place(l, exists(FireMode.RETRIGGER, 3));
        n = fired(l);
        l.tick(6);
        // With cooldown 0 the aura fires every tick (+3 in 3 ticks). With cooldown 3, six ticks
        // give only 2 fires.
        assertEquals(n + 2, fired(l));
    }

    @Test void holdKeepsItsEffectWhileActiveAndEndsItOnTheFall() {
        AuraDefinition d = exists(FireMode.HOLD, 100);
        // Entry 0 is replaced with a set_on REDSTONE, so the hold shows up as a block above POS
        // rather than as sounds.
        d.getEffects().getEntries().set(0, new EffectEntry(EffectType.REDSTONE, Map.of("mode", "set_on")));
        place(l, d);
        l.tick(3);
        assertEquals(Blocks.REDSTONE_BLOCK, l.level.getBlockState(POS.above()).getBlock());
        out();
        l.tick(1);
        // One tick after the player leaves, the fall clears the held block.
        assertTrue(l.level.getBlockState(POS.above()).isAir());
        in();
        l.tick(1); // the cooldown does not hold back HOLD
        assertEquals(Blocks.REDSTONE_BLOCK, l.level.getBlockState(POS.above()).getBlock());
    }

    @Test void toggleFiresOnEverySecondRise() {
        place(l, exists(FireMode.TOGGLE, 0));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            in();
            // Each loop is one rise followed by one fall.
            s.append(fires(l) ? 'F' : '-');
            out();
            l.tick(1);
        }
        // The first rise switches the toggle on and fires, the second switches it off, giving
        // "F-F-".
        assertEquals("F-F-", s.toString());
    }

    @Test void randomOneAppliesExactlyOneEntry() {
        AuraDefinition d = exists(FireMode.RETRIGGER, 0);
        d.getEffects().getEntries().add(new EffectEntry(EffectType.SOUND, Map.of("pitch", "1.5")));
        d.getEffects().getEntries().add(new EffectEntry(EffectType.SOUND, Map.of("pitch", "0.5")));
        place(l, d);
        int n = fired(l);
        l.tick(1);
        // The default SOUND plus two added entries make three sounds per tick.
        assertEquals(n + 3, fired(l));
        d.getEffects().setRandomOne(true);
        place(l, d);
        n = fired(l);
        l.tick(5);
        // With random-one set, each of five ticks plays exactly one entry.
        assertEquals(n + 5, fired(l));
    }

    @Test void neighbourUpdatesResampleRedstoneAurasWithinTwoBlocks() {
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.REDSTONE, "every_x_ticks", "value", "1")));
        int n = fired(l);
        l.level.setBlock(POS.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3);
        // Setting a block one east of POS adds a fire at once, without any tick.
        assertEquals(n + 1, fired(l));
        l.level.setBlock(POS.relative(Direction.EAST, 2), Blocks.STONE.defaultBlockState(), 3);
        // A block set two east adds no further fire.
        assertEquals(n + 1, fired(l));
        place(l, exists(FireMode.RETRIGGER, 0));
        l.level.setBlock(POS.relative(Direction.WEST), Blocks.STONE.defaultBlockState(), 3);
        // An aura with only a PLAYER trigger gains nothing from a neighbour change.
        assertEquals(n + 1, fired(l));
    }

    @Test void zoneShapeScaleAndOffset() {
        AuraDefinition d = exists(FireMode.RETRIGGER, 0);
        d.getLimits().setRadius(2);
        place(l, d);
        l.player.setPos(2.2, 65, 2.2);
        // With radius 2 and the default shape, the player at (2.2, 65, 2.2) is outside.
        assertFalse(fires(l));
        d.getLimits().setShape(ZoneShape.CUBE);
        place(l, d);
        // CUBE takes in that corner point.
        assertTrue(fires(l));
        l.player.setPos(6, 65, 0.5);
        assertFalse(fires(l));
        d.getLimits().setOffset(5, 0, 0);
        place(l, d);
        // At x 6 the player is outside the cube, until an offset of 5 on x shifts the zone to
        // cover it.
        assertTrue(fires(l));
    }

    @Test void allAnyAndInversion() {
        AuraDefinition d = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "exists"), t(TriggerCategory.PLAYER, "creative"));
        place(l, d);
        // ALL fails because the survival player does not match "creative".
        assertFalse(fires(l));
        d.getTriggers().setMatchMode(MatchMode.ANY);
        place(l, d);
        assertTrue(fires(l));
        d.getTriggers().setMatchMode(MatchMode.ALL);
        d.getTriggers().getEntries().get(1).setInverted(true);
        place(l, d);
        // Inverting the creative entry makes ALL hold while the player is inside.
        assertTrue(fires(l));
        out();
        assertFalse(fires(l));
    }

    @Test void everyTriggerOfASetIsSampledOnEachPass() {
        // ALL: the power comes on while the player is away; the player's return is not its rise.
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "exists"), t(TriggerCategory.REDSTONE, "just_turned_on")));
        // This first tick takes the starting sample before the power changes.
        l.tickServer();
        out();
        l.level.setBlock(POS.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        l.tick(3);
        in();
        assertFalse(fires(l));
        // ANY: the player's match does not hide the power going off; leaving later does not fire.
        AuraDefinition any = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "exists"), t(TriggerCategory.REDSTONE, "just_turned_off"));
        any.getTriggers().setMatchMode(MatchMode.ANY);
        out();
        place(l, any);
        // This first tick samples while the player is out and the power is on.
        l.tickServer();
        in();
        l.level.setBlock(POS.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
        l.tick(3);
        out();
        assertFalse(fires(l));
    }

    @Test void debugRuntimeLogsTriggersToTheServerLog() throws IOException {
        for (boolean debug : new boolean[] {true, false}) {
            // Each run writes debugRuntime into a fresh temp config directory and starts a loader
            // from that directory.
            Path dir = Files.createTempDirectory("blockauras-debug");
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/blockauras-common.toml"), "debugRuntime = " + debug + "\n");
            l = ModLoader.start(dir);
            in();
            place(l, exists(FireMode.PULSE, 0));
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // stderr is captured only for the one tick, and the finally block restores it even
            // when the tick throws.
            System.setErr(new PrintStream(log, true));
            try {
                l.tick(1);
            } finally {
                System.setErr(err);
            }
            // The trigger line for aura 'A' appears only when debugRuntime is true; the full log
            // is the failure message.
            assertEquals(debug, log.toString().contains("Aura triggered: 'A'"), log.toString());
        }
    }
}
