// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: an entity with an owner UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();
}
