// Stand-in for Minecraft's net.minecraft.advancements.Advancement: an advancement's parent and requirements (no display or rewards).
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, AdvancementRequirements requirements) {
}
