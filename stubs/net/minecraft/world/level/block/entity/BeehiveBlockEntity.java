// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BeehiveBlockEntity: keeps the entities inside the hive.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public static final int MAX_OCCUPANTS = 3;
    private final List<Entity> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEEHIVE, pos, state); }

    public boolean isFull() { return stored.size() == MAX_OCCUPANTS; }
    public boolean isEmpty() { return stored.isEmpty(); }
    public int getOccupantCount() { return stored.size(); }

    // Takes the entity out of the world and keeps it in the hive.
    public void addOccupant(Entity occupant) {
        if (isFull()) return;
        stored.add(occupant);
        occupant.discard();
        setChanged();
    }
}
