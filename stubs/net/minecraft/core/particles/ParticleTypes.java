// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla parameterless particles.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType NOTE = register("note");
    public static final SimpleParticleType WITCH = register("witch");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType GLOW = register("glow");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");

    /**
     * Every type here passes false for the limiter override, while the game passes true for some,
     * such as explosion.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
