// Stand-in for Minecraft's net.minecraft.world.entity.monster.Phantom: a sized flying mob.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class Phantom extends Mob implements Enemy {
    private int phantomSize;

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    public int getPhantomSize() { return phantomSize; }

    public void setPhantomSize(int size) {
        // Size is kept in a plain field here, and attack damage does not change with it, unlike
        // Minecraft, which sets a phantom's attack damage to 6 plus its size.
        phantomSize = Math.max(0, Math.min(64, size));
        setPos(getX(), getY(), getZ());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return super.getDimensions(pose).scale(1f + 0.15f * phantomSize); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("size", phantomSize);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setPhantomSize(tag.getInt("size"));
    }
}
