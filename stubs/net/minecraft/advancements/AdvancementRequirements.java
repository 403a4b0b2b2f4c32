// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRequirements: groups of criteria, one of each group needed.
package net.minecraft.advancements;

import java.util.List;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static AdvancementRequirements allOf(List<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    public boolean test(Predicate<String> done) {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) if (group.stream().noneMatch(done)) return false;
        return true;
    }

    public int size() { return requirements.size(); }
}
