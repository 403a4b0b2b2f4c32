// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ComparatorBlockEntity: holds the comparator's output.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ComparatorBlockEntity extends BlockEntity {
    private int output;

    public ComparatorBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.COMPARATOR, pos, state); }

    public int getOutputSignal() { return output; }
    public void setOutputSignal(int output) { this.output = output; }
}
