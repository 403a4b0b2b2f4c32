// Stand-in for Minecraft's net.minecraft.world.item.JukeboxSong: a music disc's song (no sound event here).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public record JukeboxSong(Component description, float lengthInSeconds, int comparatorOutput) {
    public int lengthInTicks() { return (int) Math.ceil(lengthInSeconds * 20.0f); }

    public boolean hasFinished(long ticksSinceStart) { return ticksSinceStart >= lengthInTicks() + 20; }
}
