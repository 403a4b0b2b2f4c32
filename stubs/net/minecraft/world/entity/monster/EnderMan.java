// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan: a monster that screams when stared at.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    private boolean creepy;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
        setMaxHealthBase(40.0);
    }

    public boolean isCreepy() { return creepy; }

    public void setBeingStaredAt() { creepy = true; }
}
