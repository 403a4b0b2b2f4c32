// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss: a boss mob.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setMaxHealthBase(300.0);
    }
}
