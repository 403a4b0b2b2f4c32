// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: which criteria of one advancement are done.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private AdvancementRequirements requirements = new AdvancementRequirements(java.util.List.of());
    private final Set<String> done = new LinkedHashSet<>();

    /**
     * Criteria already done stay done here even when the new requirements drop them, while
     * Minecraft's update removes them.
     */
    public void update(AdvancementRequirements requirements) { this.requirements = requirements; }

    public boolean isDone() { return requirements.test(done::contains); }

    public boolean hasProgress() { return !done.isEmpty(); }

    public boolean grantProgress(String criterion) {
        for (java.util.List<String> g : requirements.requirements()) if (g.contains(criterion)) return done.add(criterion);
        return false;
    }

    public boolean revokeProgress(String criterion) { return done.remove(criterion); }

    public Iterable<String> getCompletedCriteria() { return done; }
}
