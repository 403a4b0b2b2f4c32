// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientTypeWithSubtypes: ingredient kind with a base type.
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
}
