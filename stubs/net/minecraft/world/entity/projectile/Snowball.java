// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Snowball: a thrown item projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    private ItemStack item = new ItemStack(Items.SNOWBALL);

    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, double x, double y, double z) {
        this(EntityType.SNOWBALL, level);
        setPos(x, y, z);
    }

    public Snowball(Level level, LivingEntity owner) {
        this(level, owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack.copyWithCount(1); }
}
