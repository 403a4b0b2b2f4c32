// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerType: a villager's biome type, by name.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    /**
     * These constants are plain instances, whereas the game's class also registers each type in
     * the villager type registry.
     */
    public static final VillagerType DESERT = new VillagerType("desert");
    public static final VillagerType JUNGLE = new VillagerType("jungle");
    public static final VillagerType PLAINS = new VillagerType("plains");
    public static final VillagerType SAVANNA = new VillagerType("savanna");
    public static final VillagerType SNOW = new VillagerType("snow");
    public static final VillagerType SWAMP = new VillagerType("swamp");
    public static final VillagerType TAIGA = new VillagerType("taiga");

    private final String name;

    public VillagerType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
