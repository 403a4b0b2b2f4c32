// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock: a POWERED source while pressed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public ButtonBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Unlike the game, nothing later releases it; it stays powered.
     */
    public void press(BlockState state, Level level, BlockPos pos, Player player) {
        level.setBlock(pos, state.setValue(POWERED, true), 3);
    }
}
