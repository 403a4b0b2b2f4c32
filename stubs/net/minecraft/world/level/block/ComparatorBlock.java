// Stand-in for Minecraft's net.minecraft.world.level.block.ComparatorBlock: outputs its block entity's stored signal.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ComparatorBlock extends DirectionalSignalBlock implements EntityBlock {
    public ComparatorBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * The stored value is never recomputed from inputs here, unlike the game; only setOutputSignal
     * changes it.
     */
    @Override protected int outputSignal(BlockState state, BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ComparatorBlockEntity c ? c.getOutputSignal() : 0;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ComparatorBlockEntity(pos, state); }

    @Override public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state) {
        return net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, 2 / 16.0, 1);
    }
}
