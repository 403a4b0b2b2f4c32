// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager: a villager with its VillagerData.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) { villagerData = data; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only VillagerData is written; Minecraft's villager also saves its trade offers, gossip
        // and experience.
        CompoundTag d = new CompoundTag();
        d.putString("type", "minecraft:" + villagerData.getType());
        d.putString("profession", "minecraft:" + villagerData.getProfession().name());
        d.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", d);
    }
}
