// Stand-in for Minecraft's net.minecraft.world.scores.ScoreHolder: anything with a scoreboard name.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface ScoreHolder {
    String getScoreboardName();

    @Nullable
    default Component getDisplayName() { return null; }

    static ScoreHolder forNameOnly(String name) { return () -> name; }
}
