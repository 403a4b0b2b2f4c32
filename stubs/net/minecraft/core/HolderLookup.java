// Stand-in for Minecraft's net.minecraft.core.HolderLookup: the registry lookup context passed to serializers.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
