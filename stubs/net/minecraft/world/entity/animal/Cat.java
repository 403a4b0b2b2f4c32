// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cat: a tamable animal with a variant.
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private Holder<CatVariant> variant = BuiltInRegistries.CAT_VARIANT.getHolder(CatVariant.TABBY).orElseThrow();

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
        setMaxHealthBase(10.0);
    }

    public Holder<CatVariant> getVariant() { return variant; }

    public void setVariant(Holder<CatVariant> variant) { this.variant = variant; }
}
