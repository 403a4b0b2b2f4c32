// Stand-in for Minecraft's net.minecraft.world.entity.animal.CatVariant: cat skins, registered in BuiltInRegistries.CAT_VARIANT.
package net.minecraft.world.entity.animal;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record CatVariant(ResourceLocation texture) {
    public static final ResourceKey<CatVariant> TABBY = create("tabby");
    public static final ResourceKey<CatVariant> BLACK = create("black");
    public static final ResourceKey<CatVariant> RED = create("red");
    public static final ResourceKey<CatVariant> SIAMESE = create("siamese");
    public static final ResourceKey<CatVariant> BRITISH_SHORTHAIR = create("british_shorthair");
    public static final ResourceKey<CatVariant> CALICO = create("calico");
    public static final ResourceKey<CatVariant> PERSIAN = create("persian");
    public static final ResourceKey<CatVariant> RAGDOLL = create("ragdoll");
    public static final ResourceKey<CatVariant> WHITE = create("white");
    public static final ResourceKey<CatVariant> JELLIE = create("jellie");
    public static final ResourceKey<CatVariant> ALL_BLACK = create("all_black");

    /**
     * Registers each variant as a side effect of making its key, so the registry fills when the
     * class loads. Minecraft only creates keys here and registers them in a separate bootstrap
     * step.
     */
    private static ResourceKey<CatVariant> create(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.CAT_VARIANT, id, new CatVariant(ResourceLocation.withDefaultNamespace("textures/entity/cat/" + name + ".png")));
        return ResourceKey.create(Registries.CAT_VARIANT, id);
    }
}
