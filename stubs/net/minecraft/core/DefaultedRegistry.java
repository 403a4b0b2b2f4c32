// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: a registry that answers unknown ids with a default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
