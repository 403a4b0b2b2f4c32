// Stand-in for Minecraft's net.minecraft.world.scores.Team: a named group of scoreboard names.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract String getName();

    public abstract Collection<String> getPlayers();

    public boolean isAlliedTo(Team other) { return other == this; }
}
