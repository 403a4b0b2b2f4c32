// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: a set of experimental-feature flags (a bit mask).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0L);
    private final long mask;

    private FeatureFlagSet(long mask) { this.mask = mask; }

    /**
     * Only the empty set can be made here, unlike Minecraft's flag sets.
     */
    public static FeatureFlagSet of() { return EMPTY; }

    public boolean isEmpty() { return mask == 0L; }

    public boolean isSubsetOf(FeatureFlagSet other) { return (mask & ~other.mask) == 0L; }

    @Override
    public boolean equals(Object o) { return o instanceof FeatureFlagSet f && f.mask == mask; }

    @Override
    public int hashCode() { return Long.hashCode(mask); }
}
