// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a registry entry looked up by id once registration has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = registry(key);
            value = registry == null ? null : (T) registry.get(key.location());
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }

    public boolean isBound() {
        Registry<R> registry = registry(key);
        return value != null || registry != null && registry.containsKey(key.location());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    static <R> Registry<R> registry(ResourceKey<?> key) {
        ResourceLocation registryName = key.registry();
        // Attachment types are read straight from NeoForgeRegistries.ATTACHMENT_TYPES, since the
        // lookup below searches only BuiltInRegistries by registry key.
        if (registryName.equals(NeoForgeRegistries.Keys.ATTACHMENT_TYPES.location())) {
            return (Registry<R>) (Registry<?>) NeoForgeRegistries.ATTACHMENT_TYPES;
        }
        return (Registry<R>) BuiltInRegistries.byKey(ResourceKey.createRegistryKey(registryName));
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
