// Stand-in for Minecraft's net.minecraft.world.entity.monster.Guardian: a monster with a laser target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Guardian extends Monster {
    @Nullable private LivingEntity activeAttackTarget;

    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
        setMaxHealthBase(30.0);
    }

    public boolean hasActiveAttackTarget() { return getActiveAttackTarget() != null; }

    @Nullable
    public LivingEntity getActiveAttackTarget() {
        return activeAttackTarget != null && activeAttackTarget.isAlive() ? activeAttackTarget : null;
    }

    /** Sets the laser target by entity id, looked up among the level's entities. */
    public void setActiveAttackTarget(int id) {
        activeAttackTarget = null;
        for (Entity e : level().getEntities((Entity) null, getBoundingBox().inflate(64), x -> x.getId() == id)) {
            if (e instanceof LivingEntity le) activeAttackTarget = le;
        }
    }
}
