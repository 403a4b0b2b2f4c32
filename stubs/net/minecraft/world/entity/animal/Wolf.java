// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf: a tamable animal with anger time.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    private int remainingPersistentAngerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        // Stays at 8 after taming, while Minecraft raises a tamed wolf's max health.
        setMaxHealthBase(8.0);
    }

    public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }

    public void setRemainingPersistentAngerTime(int ticks) { remainingPersistentAngerTime = ticks; }

    public boolean isAngry() { return remainingPersistentAngerTime > 0; }

    @Override
    public void baseTick() {
        super.baseTick();
        if (remainingPersistentAngerTime > 0) remainingPersistentAngerTime--;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes no AngryAt target, which Minecraft saves alongside the anger time.
        tag.putInt("AngerTime", remainingPersistentAngerTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        remainingPersistentAngerTime = tag.getInt("AngerTime");
    }
}
