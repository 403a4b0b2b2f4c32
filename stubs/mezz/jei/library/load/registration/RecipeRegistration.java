// Plays JEI's part: the IRecipeRegistration handed to plugins; keeps the ingredient info they add for a host or test.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;

public class RecipeRegistration implements IRecipeRegistration {
    public record IngredientInfo(Object ingredient, IIngredientType<?> type, List<Component> description) {
    }

    private final List<IngredientInfo> ingredientInfo = new ArrayList<>();

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        ingredientInfo.add(new IngredientInfo(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    public List<IngredientInfo> getIngredientInfo() {
        return ingredientInfo;
    }
}
