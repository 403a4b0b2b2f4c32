// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped stack with thrower and pickup delay.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int health = 5;
    @Nullable private UUID thrower;
    @Nullable private Entity cachedThrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts motionless, unlike Minecraft, whose constructor adds a small random sideways push and
     * an upward speed of 0.2.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack; }

    public void setThrower(Entity entity) {
        cachedThrower = entity;
        thrower = entity.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedThrower != null && !cachedThrower.isRemoved()) return cachedThrower;
        if (thrower != null && level() instanceof net.minecraft.server.level.ServerLevel sl) return cachedThrower = sl.getEntity(thrower);
        return null;
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        health = (int) (health - amount);
        // Discards without first running the item's destroy callback, which Minecraft does.
        if (health <= 0) discard();
        return true;
    }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public void setNoPickUpDelay() { pickupDelay = 0; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override
    public void baseTick() {
        super.baseTick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Expiry counts tickCount with no never-expire value, unlike Minecraft's separate age
        // counter, which stops at -32768.
        if (item.isEmpty() || tickCount >= 6000) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) tickCount);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getShort("Health");
        tickCount = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
