// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: the default flag sets (no experimental features here).
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of();
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
