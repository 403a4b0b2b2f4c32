// Stand-in for Minecraft's net.minecraft.world.level.block.entity.JukeboxBlockEntity: the record slot and its song player.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer jukeboxSongPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
        jukeboxSongPlayer = new JukeboxSongPlayer(this::setChanged, pos);
    }

    public JukeboxSongPlayer getSongPlayer() { return jukeboxSongPlayer; }
    public ItemStack getTheItem() { return item; }

    /**
     * Only stores it; the game also updates HAS_RECORD and plays or stops the song.
     */
    public void setTheItem(ItemStack stack) {
        item = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
    }
}
