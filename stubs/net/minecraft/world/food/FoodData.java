// Stand-in for Minecraft's net.minecraft.world.food.FoodData: a player's food level, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, nutrition + foodLevel));
        saturationLevel = Math.max(0f, Math.min(foodLevel, saturation + saturationLevel));
    }

    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2f); }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { foodLevel = level; }

    public float getSaturationLevel() { return saturationLevel; }

    public void setSaturation(float saturation) { saturationLevel = saturation; }

    public float getExhaustionLevel() { return exhaustionLevel; }

    public void setExhaustion(float exhaustion) { exhaustionLevel = exhaustion; }

    /**
     * Exhaustion only builds up here: with no tick, unlike Minecraft, it never drains saturation
     * or food.
     */
    public void addExhaustion(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40f); }

    public boolean needsFood() { return foodLevel < 20; }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            foodLevel = tag.getInt("foodLevel");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft also saves foodTickTimer, which this stub lacks.
        tag.putInt("foodLevel", foodLevel);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
