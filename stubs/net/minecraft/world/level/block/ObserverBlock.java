// Stand-in for Minecraft's net.minecraft.world.level.block.ObserverBlock: outputs 15 out of its back while POWERED.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ObserverBlock extends DirectionalSignalBlock {
    public ObserverBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected DirectionProperty facingProperty() { return BlockStateProperties.FACING; }
}
