// Stand-in base (not a game class) for repeater, observer and tripwire hook: a POWERED source out of one face.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalSignalBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    protected DirectionalSignalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(facingProperty(), Direction.NORTH).setValue(POWERED, false));
    }

    protected DirectionProperty facingProperty() { return BlockStateProperties.HORIZONTAL_FACING; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(facingProperty(), POWERED); }

    @Override public boolean isSignalSource(BlockState state) { return true; }

    protected int outputSignal(BlockState state, BlockGetter level, BlockPos pos) { return state.getValue(POWERED) ? 15 : 0; }

    /**
     * Only the facing side gets a signal; the game's tripwire hook gives its weak signal on every
     * side while powered, unlike this.
     */
    @Override public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return state.getValue(facingProperty()) == dir ? outputSignal(state, level, pos) : 0;
    }

    @Override public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return getSignal(state, level, pos, dir);
    }
}
