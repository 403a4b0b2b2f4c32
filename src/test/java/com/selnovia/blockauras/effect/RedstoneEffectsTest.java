/*
 * Checks the redstone effects (pulse, powered wire, set on and set off) by firing or placing auras
 * and reading block states and neighbour signals in the harness level. Each test also checks
 * cleanup: after the duration, on release, or after removal through the network payload, the
 * changed block must be put back. Overlapping pulses and held pulses are covered, because
 * restoring depends on what each pulse recorded.
 */
package com.selnovia.blockauras.effect;

import static com.selnovia.blockauras.data.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.FireMode;
import com.selnovia.blockauras.network.RequestRemoveAuraPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class RedstoneEffectsTest extends AuraHarness {
    /**
     * Fixed bound targets: WIRE receives redstone wire in one test, and SPOT is used both through
     * its west face and as the bound position.
     */
    static final BlockPos WIRE = new BlockPos(3, 64, 0), SPOT = new BlockPos(-4, 64, 0);

    /**
     * Compares only the block type at pos; the position text serves as the failure message.
     */
    void is(Block b, BlockPos pos) {
        assertEquals(b, level.getBlockState(pos).getBlock(), pos.toString());
    }

    @Test
    void redstonePulsePlacesAPoweredBlockInFrontOfTheFaceThenRestoresIt() {
        fire(fx(REDSTONE_PULSE, "duration_ticks", "5"));
        is(Blocks.REDSTONE_BLOCK, ABOVE);
        // A redstone block placed at ABOVE gives the block above it a full neighbour signal of 15.
        assertEquals(15, level.getBestNeighborSignal(ABOVE.above()));
        mc.tick(5);
        // After the 5-tick duration the placed block becomes air again and the signal drops to 0.
        is(Blocks.AIR, ABOVE);
        assertEquals(0, level.getBestNeighborSignal(ABOVE.above()));
    }

    @Test
    void redstonePulsePowersBoundWireAndSkipsASolidBlock() {
        level.setBlock(WIRE, Blocks.REDSTONE_WIRE.defaultBlockState(), 3);
        fire(bind(fx(REDSTONE, "power", "7", "target", "bound_pos", "duration_ticks", "3"), "target", WIRE, "up"));
        // On existing wire, power 7 sets the wire's POWER property rather than placing a block,
        // and the block east of the wire reads 7.
        assertEquals(7, level.getBlockState(WIRE).getValue(RedStoneWireBlock.POWER));
        assertEquals(7, level.getBestNeighborSignal(WIRE.relative(Direction.EAST)));
        mc.tick(3);
        assertEquals(0, level.getBlockState(WIRE).getValue(RedStoneWireBlock.POWER));
        // Two overlapping pulses on the wire: the second keeps the wire's own power to restore.
        release(1);
        hold(1);
        release(1);
        hold(1);
        // Five ticks outlast the 3-tick duration of both overlapping pulses.
        mc.tick(5);
        assertEquals(0, level.getBlockState(WIRE).getValue(RedStoneWireBlock.POWER));
        fire(bind(fx(REDSTONE_PULSE, "target", "bound_pos"), "target", AT, "up"));
        // AT holds stone, a solid block, so a bound pulse leaves it unchanged.
        is(Blocks.STONE, AT);
    }

    @Test
    void redstoneSetOnHoldsAtTheBoundFaceUntilSetOff() {
        fire(bind(fx(REDSTONE, "mode", "set_on", "target", "bound_face"), "target", SPOT, "west"));
        mc.tick(40);
        // set_on puts a redstone block on SPOT's west side and keeps it for 40 ticks with no
        // expiry.
        is(Blocks.REDSTONE_BLOCK, SPOT.relative(Direction.WEST));
        fire(bind(fx(REDSTONE, "mode", "set_off", "target", "bound_face"), "target", SPOT, "west"));
        // A later set_off on the same face removes that block.
        is(Blocks.AIR, SPOT.relative(Direction.WEST));
    }

    @Test
    void heldPulseOutlastsItsDurationAndIsRestoredOnRelease() {
        place(FireMode.HOLD, fx(REDSTONE_PULSE, "duration_ticks", "3"));
        hold(10);
        // While held, the 3-tick duration does not clear the block even after 10 ticks.
        is(Blocks.REDSTONE_BLOCK, ABOVE);
        release(1);
        is(Blocks.AIR, ABOVE);
        mc.tick(10);
        // Once release has restored air, the pulse's earlier timer does not change the block
        // again.
        is(Blocks.AIR, ABOVE);
    }

    @Test
    void removingAnAuraReleasesItsRedstoneAndFreesTheFace() {
        place(FireMode.HOLD, fx(REDSTONE_PULSE, "duration_ticks", "3"));
        hold(2);
        remove();
        is(Blocks.AIR, ABOVE);
        place(FireMode.PULSE, bind(fx(REDSTONE, "mode", "set_on", "target", "bound_pos"), "target", SPOT, "up"));
        hold(1);
        remove();
        // Removal also undoes a set_on that the removed aura placed at SPOT.
        is(Blocks.AIR, SPOT);
        place(FireMode.HOLD, fx(REDSTONE_PULSE, "duration_ticks", "1"));
        hold(5);
        // A new aura on the same face can place its block again, so the removed aura no longer
        // claims that face.
        is(Blocks.REDSTONE_BLOCK, ABOVE);
    }

    void remove() {
        // Sends the client's removal request for the UP face of AT, then ticks five times so the
        // server handles it.
        PacketDistributor.sendToServer(new RequestRemoveAuraPayload(AT, Direction.UP));
        mc.tick(5);
    }
}
