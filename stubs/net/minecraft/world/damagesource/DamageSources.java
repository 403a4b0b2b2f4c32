// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: a level's factory of common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    private static final Holder<DamageType> GENERIC = Holder.direct(new DamageType("generic", 0f));
    private static final Holder<DamageType> MAGIC = Holder.direct(new DamageType("magic", 0f));
    private static final Holder<DamageType> FALL = Holder.direct(new DamageType("fall", 0f));
    private static final Holder<DamageType> OUT_OF_WORLD = Holder.direct(new DamageType("outOfWorld", 0f));
    private static final Holder<DamageType> MOB_ATTACK = Holder.direct(new DamageType("mob", 0.1f));
    private static final Holder<DamageType> EXPLOSION = Holder.direct(new DamageType("explosion", 0.1f));
    private final DamageSource generic = new DamageSource(GENERIC);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource fall = new DamageSource(FALL);
    private final DamageSource outOfWorld = new DamageSource(OUT_OF_WORLD);

    /**
     * Ignores the registries; the game looks each damage type up in them rather than using fixed
     * holders.
     */
    public DamageSources(RegistryAccess registries) {}

    public DamageSource generic() { return generic; }

    public DamageSource magic() { return magic; }

    public DamageSource fall() { return fall; }

    public DamageSource fellOutOfWorld() { return outOfWorld; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }

    public DamageSource explosion(@Nullable Explosion explosion) {
        Entity e = explosion == null ? null : explosion.getDirectSourceEntity();
        // The game passes the explosion's indirect source as the causing entity, not the direct
        // one.
        return explosion(e, e);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(EXPLOSION, direct, causing); }
}
