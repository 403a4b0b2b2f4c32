// Stand-in for Minecraft's net.minecraft.world.level.block.DaylightDetectorBlock: outputs its stored POWER.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike the game, there is no INVERTED property and POWER is never updated from daylight; only a
 * set state changes it.
 */
public class DaylightDetectorBlock extends Block {
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    public DaylightDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWER, 0));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(POWER); }
    @Override public boolean isSignalSource(BlockState state) { return true; }
    @Override public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return state.getValue(POWER); }

    @Override public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state) {
        return net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, 6 / 16.0, 1);
    }
}
