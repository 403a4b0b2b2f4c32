// Stand-in for Minecraft's net.minecraft.world.level.Explosion: a plain explosion that breaks weak blocks and hurts and pushes entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Picks every non-air block within the radius whose resistance is beaten by a strength that falls
 * off with distance, then hurts and pushes entities within twice the radius. Unlike vanilla, it
 * casts no rays and uses no randomness or exposure checks. Broken blocks drop nothing, and fire
 * and the particle flag are ignored.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hitEntities = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    // Picks the blocks to break and damages entities within twice the radius.
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = c.offset(dx, dy, dz);
            double dist = Math.sqrt(p.getCenter().distanceToSqr(x, y, z));
            BlockState state = level.getBlockState(p);
            if (dist > radius || state.isAir()) continue;
            float strength = radius * 1.3f * (float) (1 - dist / radius);
            if ((state.getBlock().getExplosionResistance() + 0.3f) * 0.3f < strength) toBlow.add(p);
        }
        double reach = radius * 2.0;
        Vec3 center = center();
        for (Entity e : level.getEntities(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1), e -> true)) {
            double d = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (d > 1.0) continue;
            Vec3 push = new Vec3(e.getX() - x, e.getEyeY() - y, e.getZ() - z);
            double impact = 1.0 - d;
            e.hurt(level.damageSources().explosion(this), (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            if (push.lengthSqr() > 0) e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
            hitEntities.add(e);
        }
    }

    // Removes the chosen blocks when the explosion breaks blocks.
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks()) { toBlow.clear(); return; }
        for (BlockPos p : toBlow) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean interactsWithBlocks() { return blockInteraction != BlockInteraction.KEEP; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public void clearToBlow() { toBlow.clear(); }
    public List<Entity> getHitEntities() { return hitEntities; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public boolean isFire() { return fire; }
    public Entity getDirectSourceEntity() { return source; }
    public BlockInteraction getBlockInteraction() { return blockInteraction; }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
