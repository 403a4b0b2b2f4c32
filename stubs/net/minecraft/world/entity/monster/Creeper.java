// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: charge and fuse (swell) state.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean powered;
    private int oldSwell, swell, swellDir = -1;
    private int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean isPowered() { return powered; }

    public int getSwellDir() { return swellDir; }

    public void setSwellDir(int dir) { swellDir = dir; }

    public float getSwelling(float partialTick) {
        return (oldSwell + (swell - oldSwell) * partialTick) / (maxSwell - 2);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        oldSwell = swell;
        // Caps at maxSwell but never explodes, while in Minecraft a full fuse sets off the blast.
        swell = Math.max(0, Math.min(maxSwell, swell + swellDir));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (powered) tag.putBoolean("powered", true);
        // Minecraft also saves ExplosionRadius and ignited.
        tag.putShort("Fuse", (short) maxSwell);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        powered = tag.getBoolean("powered");
        if (tag.contains("Fuse")) maxSwell = tag.getShort("Fuse");
    }
}
