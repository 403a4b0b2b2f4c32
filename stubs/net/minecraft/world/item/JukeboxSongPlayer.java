// Stand-in for Minecraft's net.minecraft.world.item.JukeboxSongPlayer: the song a jukebox is playing and for how long.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the current song and its tick count and calls the change callback on play and stop. Unlike
 * vanilla, it sends no sound, level or game events.
 */
public class JukeboxSongPlayer {
    private final OnSongChanged onSongChanged;
    private final BlockPos blockPos;
    @Nullable private Holder<JukeboxSong> song;
    private long ticksSinceSongStarted;

    public JukeboxSongPlayer(OnSongChanged onSongChanged, BlockPos blockPos) {
        this.onSongChanged = onSongChanged;
        this.blockPos = blockPos;
    }

    public boolean isPlaying() { return song != null; }

    @Nullable
    public JukeboxSong getSong() { return song == null ? null : song.value(); }

    public long getTicksSinceSongStarted() { return ticksSinceSongStarted; }

    public void play(Level level, Holder<JukeboxSong> song) {
        this.song = song;
        ticksSinceSongStarted = 0;
        onSongChanged.notifyChange();
    }

    public void stop(Level level, @Nullable BlockState state) {
        if (song == null) return;
        song = null;
        ticksSinceSongStarted = 0;
        onSongChanged.notifyChange();
    }

    public void tick(Level level, @Nullable BlockState state) {
        if (song == null) return;
        if (song.value().hasFinished(ticksSinceSongStarted)) stop(level, state);
        else ticksSinceSongStarted++;
    }

    @FunctionalInterface
    public interface OnSongChanged {
        void notifyChange();
    }
}
