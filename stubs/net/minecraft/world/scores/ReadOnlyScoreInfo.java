// Stand-in for Minecraft's net.minecraft.world.scores.ReadOnlyScoreInfo: a read-only view of one holder's score.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
