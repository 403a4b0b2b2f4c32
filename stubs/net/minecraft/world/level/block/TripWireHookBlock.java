// Stand-in for Minecraft's net.minecraft.world.level.block.TripWireHookBlock: outputs 15 while POWERED.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Unlike the game, no ATTACHED property exists and no tripwire sets POWERED.
 */
public class TripWireHookBlock extends DirectionalSignalBlock {
    public TripWireHookBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return outputSignal(state, level, pos);
    }

    @Override public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING) == dir ? outputSignal(state, level, pos) : 0;
    }
}
