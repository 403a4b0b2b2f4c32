// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse: saddle, body armour and owner.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean saddled;
    @Nullable private UUID ownerUUID;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isSaddled() { return saddled; }

    /**
     * Unlike Minecraft, this stores no saddle stack and plays no sound, and saddled only tracks
     * whether the stack is non-empty.
     */
    public void equipSaddle(ItemStack stack, @Nullable SoundSource source) { saddled = !stack.isEmpty(); }

    public boolean isTamed() { return ownerUUID != null; }

    public boolean tameWithName(Player player) {
        setOwnerUUID(player.getUUID());
        return true;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(@Nullable UUID uuid) { ownerUUID = uuid; }
}
