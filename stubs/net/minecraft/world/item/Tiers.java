// Stand-in for Minecraft's net.minecraft.world.item.Tiers: the vanilla tool materials.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Each tool material's numbers and incorrect-for-drops tag match vanilla, but vanilla's repair
 * ingredient is absent.
 */
public enum Tiers implements Tier {
    WOOD("incorrect_for_wooden_tool", 59, 2.0f, 0.0f, 15),
    STONE("incorrect_for_stone_tool", 131, 4.0f, 1.0f, 5),
    IRON("incorrect_for_iron_tool", 250, 6.0f, 2.0f, 14),
    DIAMOND("incorrect_for_diamond_tool", 1561, 8.0f, 3.0f, 10),
    GOLD("incorrect_for_gold_tool", 32, 12.0f, 0.0f, 22),
    NETHERITE("incorrect_for_netherite_tool", 2031, 9.0f, 4.0f, 15);

    private final TagKey<Block> incorrectBlocksForDrops;
    private final int uses;
    private final float speed, damage;
    private final int enchantmentValue;

    Tiers(String incorrectTag, int uses, float speed, float damage, int enchantmentValue) {
        this.incorrectBlocksForDrops = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(incorrectTag));
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public int getUses() { return uses; }

    @Override
    public float getSpeed() { return speed; }

    @Override
    public float getAttackDamageBonus() { return damage; }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() { return incorrectBlocksForDrops; }

    @Override
    public int getEnchantmentValue() { return enchantmentValue; }
}
