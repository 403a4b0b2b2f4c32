// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient: a set of stacks that count as one ingredient.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();
}
