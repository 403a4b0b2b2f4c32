// Stand-in for Minecraft's net.minecraft.world.level.block.RepeaterBlock: outputs 15 out of its facing while POWERED.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class RepeaterBlock extends DirectionalSignalBlock {
    public RepeaterBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state) {
        return net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, 2 / 16.0, 1);
    }
}
