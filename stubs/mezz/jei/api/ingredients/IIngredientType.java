// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType: the kind of an ingredient.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
