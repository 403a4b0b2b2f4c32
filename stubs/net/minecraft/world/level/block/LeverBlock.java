// Stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock: a toggled POWERED source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public LeverBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * The game's lever also updates its support block's neighbours.
     */
    public void pull(BlockState state, Level level, BlockPos pos, Player player) {
        level.setBlock(pos, state.cycle(POWERED), 3);
    }
}
