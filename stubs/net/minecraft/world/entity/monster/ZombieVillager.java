// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombieVillager: a zombie that may be converting back.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ZombieVillager extends Zombie {
    private int villagerConversionTime;
    @Nullable private UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() { return villagerConversionTime > 0; }

    public void startConverting(@Nullable UUID starter, int time) {
        conversionStarter = starter;
        villagerConversionTime = time;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // This only counts down; Minecraft's zombie villager turns back into a villager when the
        // time runs out, which this stub never does.
        if (villagerConversionTime > 0) villagerConversionTime--;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
        if (conversionStarter != null) tag.putUUID("ConversionPlayer", conversionStarter);
    }
}
