// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: biome keys, plus a host helper building a small biome registry.
package net.minecraft.world.level.biome;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }

    // Host helper (the game loads biomes from data packs): a registry with the biomes above.
    public static MappedRegistry<Biome> createRegistry() {
        MappedRegistry<Biome> r = new MappedRegistry<>(Registries.BIOME);
        add(r, PLAINS, true, 0.8f);
        add(r, FOREST, true, 0.7f);
        add(r, DESERT, false, 2.0f);
        add(r, SNOWY_PLAINS, true, 0.0f);
        add(r, NETHER_WASTES, false, 2.0f);
        add(r, THE_END, false, 0.5f);
        return r;
    }

    private static void add(MappedRegistry<Biome> r, ResourceKey<Biome> k, boolean rain, float temp) {
        Registry.register(r, k, new Biome.BiomeBuilder().hasPrecipitation(rain).temperature(temp).build());
    }
}
