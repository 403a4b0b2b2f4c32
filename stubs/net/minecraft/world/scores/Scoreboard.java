// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: objectives, scores and teams kept in maps.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, Objective> objectivesByName = new LinkedHashMap<>();
    private final Map<String, Map<Objective, int[]>> playerScores = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public Objective getObjective(@Nullable String name) { return objectivesByName.get(name); }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectivesByName.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType);
        objectivesByName.put(name, o);
        return o;
    }

    public Collection<Objective> getObjectives() { return objectivesByName.values(); }

    public void removeObjective(Objective objective) {
        objectivesByName.remove(objective.getName());
        for (Map<Objective, int[]> m : playerScores.values()) m.remove(objective);
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        int[] score = playerScores.computeIfAbsent(holder.getScoreboardName(), k -> new HashMap<>()).computeIfAbsent(objective, k -> new int[1]);
        return new ScoreAccess() {
            @Override
            public int get() { return score[0]; }

            @Override
            public void set(int value) { score[0] = value; }
        };
    }

    @Nullable
    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Map<Objective, int[]> m = playerScores.get(holder.getScoreboardName());
        int[] score = m == null ? null : m.get(objective);
        return score == null ? null : () -> score[0];
    }


    public void resetSinglePlayerScore(ScoreHolder holder, Objective objective) {
        Map<Objective, int[]> m = playerScores.get(holder.getScoreboardName());
        if (m != null) m.remove(objective);
    }

    @Nullable
    public PlayerTeam getPlayerTeam(String name) { return teamsByName.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        // Minecraft logs a warning and returns the existing team instead of throwing.
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teamsByName.put(name, t);
        return t;
    }

    public Collection<PlayerTeam> getPlayerTeams() { return teamsByName.values(); }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam t = teamsByPlayer.remove(player);
        return t != null && t.getPlayers().remove(player);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
