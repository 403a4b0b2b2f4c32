// Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient: an ingredient with its type.
package mezz.jei.api.ingredients;

import java.util.Optional;
import mezz.jei.api.constants.VanillaTypes;
import net.minecraft.world.item.ItemStack;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    default <V> Optional<V> getIngredient(IIngredientType<V> ingredientType) {
        if (getType() != ingredientType) return Optional.empty();
        return Optional.<V>of(ingredientType.getIngredientClass().cast(getIngredient()));
    }

    default Optional<ItemStack> getItemStack() {
        return getIngredient(VanillaTypes.ITEM_STACK);
    }
}
