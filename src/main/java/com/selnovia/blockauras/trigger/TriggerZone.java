package com.selnovia.blockauras.trigger;

import com.selnovia.blockauras.data.Limits;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.data.ZoneShape;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Computes a trigger component's zone: center, half-extents, search box and
 * containment. Unset limit scales fall back to a thin box around the aura face.
 */
public final class TriggerZone {
    private static final double FACE_TANGENT_HALF = 0.5;
    /**
     * An unset zone is one block wide along the face and 0.04 thick through it.
     */
    private static final double FACE_NORMAL_HALF = 0.02;

    private TriggerZone() {}

    /** Zone center: the decal face center shifted by the limit offsets. */
    public static Vec3 center(WorldPlacedAura placed, Limits limits) {
        Vec3 face = TriggerEvaluator.faceCenter(placed);
        // Without limits the zone is centred exactly on the face centre.
        if (limits == null) return face;
        return face.add(limits.getOffsetX(), limits.getOffsetY(), limits.getOffsetZ());
    }

    /** Half-extents {x, y, z}; per-axis fallback is the face box for unset scales. */
    public static double[] halfExtents(WorldPlacedAura placed, Limits limits) {
        // A null aura falls back to NORTH, so an unset zone becomes 1.0 × 1.0 × 0.04 with Z as the
        // thin axis.
        Direction face = placed != null ? placed.getFace() : Direction.NORTH;
        Limits lim = limits != null ? limits : new Limits();
        return new double[] {
            effectiveHalf(lim.getScaleX(), face, Direction.Axis.X),
            effectiveHalf(lim.getScaleY(), face, Direction.Axis.Y),
            effectiveHalf(lim.getScaleZ(), face, Direction.Axis.Z)
        };
    }

    private static double effectiveHalf(double scale, Direction face, Direction.Axis axis) {
        // Any scale ≤ 0 counts as unset. A positive scale is a half-extent, so a scale of 2 spans
        // 4 blocks.
        if (scale > 0.0) return scale;
        // Unset scale: thin along the face normal, half a block along the face itself.
        return face.getAxis() == axis ? FACE_NORMAL_HALF : FACE_TANGENT_HALF;
    }

    /** World-space bounding AABB of the zone, for entity queries. */
    public static AABB searchBox(WorldPlacedAura placed, Limits limits) {
        Vec3 c = center(placed, limits);
        double[] e = halfExtents(placed, limits);
        return new AABB(c.x - e[0], c.y - e[1], c.z - e[2],
            c.x + e[0], c.y + e[1], c.z + e[2]);
    }

    /** Point containment: box test for cube zones, ellipsoid test otherwise. */
    public static boolean contains(WorldPlacedAura placed, Limits limits, Vec3 pos) {
        if (placed == null || pos == null) return false;
        Limits lim = limits != null ? limits : new Limits();
        Vec3 c = center(placed, lim);
        double dx = pos.x - c.x;
        double dy = pos.y - c.y;
        double dz = pos.z - c.z;
        double[] e = halfExtents(placed, lim);
        double sx = e[0];
        double sy = e[1];
        double sz = e[2];
        if (lim.getShape() == ZoneShape.CUBE) {
            // Inclusive, so points on the box surface count as inside.
            return Math.abs(dx) <= sx && Math.abs(dy) <= sy && Math.abs(dz) <= sz;
        }
        // Half-extents are always positive, so these divisions are defined. On an unset NORTH
        // face, an offset of 0.3 in x and 0.01 in z gives 0.36 + 0.25 = 0.61 ≤ 1, which is inside.
        double nx = dx / sx;
        double ny = dy / sy;
        double nz = dz / sz;
        return nx * nx + ny * ny + nz * nz <= 1.0;
    }

    /** Tests the entity's position against the zone. */
    public static boolean containsEntityApprox(WorldPlacedAura placed, Limits limits, Entity e) {
        // Only the entity's feet position is tested, not its bounding box.
        return e != null && contains(placed, limits, e.position());
    }
}
