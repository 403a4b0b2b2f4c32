// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the component types the mod reads.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");

    /**
     * These types join no registry and carry no codec, unlike the game's.
     */
    private static <T> DataComponentType<T> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return new DataComponentType<>() {
            @Override public String toString() { return id.toString(); }
        };
    }
}
