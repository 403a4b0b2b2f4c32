// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a scoreboard team and its members.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    /**
     * Takes null and tells no one; Minecraft rejects null and reports the change to the
     * scoreboard.
     */
    public void setDisplayName(Component name) { displayName = name; }

    @Override
    public Collection<String> getPlayers() { return players; }
}
