/*
 * Holds an aura zone's firing settings (cooldown in ticks, fire mode) and geometry (shape,
 * per-axis scale, offset) as one mutable value. Constructors and setters clamp cooldown and scales
 * to zero or more and replace a null mode or shape with PULSE or SPHERE. Data comes in through
 * either the Codec or the NBT load. Both paths accept an old single radius where no scale keys
 * exist. Both outputs write all three scales. Only the NBT save also writes a radius, the largest
 * scale.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public class Limits {
    /**
     * Encoding always writes all three scales, because their getters wrap the value in
     * Optional.of, and never writes radius, because its getter is empty. On decode, a missing
     * cooldown, fire mode, shape or offset falls back to 0, PULSE, SPHERE or 0.0, and fromCodec
     * picks the scale source.
     */
    public static final Codec<Limits> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("cooldownTicks", 0).forGetter(l -> l.cooldownTicks),
            FireMode.CODEC.optionalFieldOf("fireMode", FireMode.PULSE).forGetter(l -> l.fireMode),
            ZoneShape.CODEC.optionalFieldOf("shape", ZoneShape.SPHERE).forGetter(l -> l.shape),
            Codec.DOUBLE.optionalFieldOf("scaleX").forGetter(l -> Optional.of(l.scaleX)),
            Codec.DOUBLE.optionalFieldOf("scaleY").forGetter(l -> Optional.of(l.scaleY)),
            Codec.DOUBLE.optionalFieldOf("scaleZ").forGetter(l -> Optional.of(l.scaleZ)),
            Codec.DOUBLE.optionalFieldOf("offsetX", 0.0D).forGetter(l -> l.offsetX),
            Codec.DOUBLE.optionalFieldOf("offsetY", 0.0D).forGetter(l -> l.offsetY),
            Codec.DOUBLE.optionalFieldOf("offsetZ", 0.0D).forGetter(l -> l.offsetZ),
            // Legacy upgrade path: old data may only have `radius`.
            // We re-create the current model by treating radius as uniform scale.
            Codec.DOUBLE.optionalFieldOf("radius").forGetter(l -> Optional.empty())
    ).apply(inst, Limits::fromCodec));

    /**
     * Any scale key wins over radius, and a missing axis then becomes 1.0. For example, only
     * scaleX=2 with radius=5 yields (2, 1, 1).
     */
    private static Limits fromCodec(
            int cooldownTicks,
            FireMode fireMode,
            ZoneShape shape,
            Optional<Double> scaleX,
            Optional<Double> scaleY,
            Optional<Double> scaleZ,
            double offsetX,
            double offsetY,
            double offsetZ,
            Optional<Double> legacyRadius
    ) {
        final double sx;
        final double sy;
        final double sz;
        if (scaleX.isPresent() || scaleY.isPresent() || scaleZ.isPresent()) {
            sx = scaleX.orElse(1.0D);
            sy = scaleY.orElse(1.0D);
            sz = scaleZ.orElse(1.0D);
        }
        else if (legacyRadius.isPresent()) {
            final double r = legacyRadius.get();
            sx = r;
            sy = r;
            sz = r;
        }
        else {
            // With neither scales nor radius present, the zone gets unit size.
            sx = 1.0D;
            sy = 1.0D;
            sz = 1.0D;
        }
        // The constructor still clamps decoded values, so a negative scale or cooldown in the data
        // ends up as 0.
        return new Limits(cooldownTicks, fireMode, shape, sx, sy, sz, offsetX, offsetY, offsetZ);
    }

    private int cooldownTicks;
    private FireMode fireMode;
    private ZoneShape shape;
    /**
     * Scales stay at zero or more through the constructor and every scale setter. Offsets have no
     * bounds and may be negative.
     */
    private double scaleX;
    private double scaleY;
    private double scaleZ;
    private double offsetX;
    private double offsetY;
    private double offsetZ;

    public Limits(int cooldownTicks, FireMode fireMode,
                  ZoneShape shape,
                  double scaleX, double scaleY, double scaleZ,
                  double offsetX, double offsetY, double offsetZ) {
        // For example, a cooldown of -5 becomes 0, and scale -2.0 becomes 0.0.
        this.cooldownTicks = Math.max(0, cooldownTicks);
        this.fireMode = fireMode == null ? FireMode.PULSE : fireMode;
        this.shape = shape == null ? ZoneShape.SPHERE : shape;
        this.scaleX = Math.max(0.0D, scaleX);
        this.scaleY = Math.max(0.0D, scaleY);
        this.scaleZ = Math.max(0.0D, scaleZ);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /**
     * A radius here becomes an equal scale on all three axes, with a sphere shape and no offset.
     */
    public Limits(int cooldownTicks, FireMode fireMode, double radius) {
        this(cooldownTicks, fireMode, ZoneShape.SPHERE, radius, radius, radius, 0.0D, 0.0D, 0.0D);
    }

    public Limits() {
        this(0, FireMode.PULSE, ZoneShape.SPHERE, 1.0D, 1.0D, 1.0D, 0.0D, 0.0D, 0.0D);
    }

    // --- Getters ---
    public int getCooldownTicks() { return cooldownTicks; }
    public FireMode getFireMode() { return fireMode; }
    public ZoneShape getShape() { return shape; }

    public double getScaleX() { return scaleX; }
    public double getScaleY() { return scaleY; }
    public double getScaleZ() { return scaleZ; }

    public void setScaleX(double v) { this.scaleX = Math.max(0.0D, v); }
    public void setScaleY(double v) { this.scaleY = Math.max(0.0D, v); }
    public void setScaleZ(double v) { this.scaleZ = Math.max(0.0D, v); }
    public void setScale(double x, double y, double z) {
        setScaleX(x);
        setScaleY(y);
        setScaleZ(z);
    }

    public double getOffsetX() { return offsetX; }
    public double getOffsetY() { return offsetY; }
    public double getOffsetZ() { return offsetZ; }

    public void setOffsetX(double v) { this.offsetX = v; }
    public void setOffsetY(double v) { this.offsetY = v; }
    public void setOffsetZ(double v) { this.offsetZ = v; }
    public void setOffset(double x, double y, double z) { offsetX = x; offsetY = y; offsetZ = z; }

    /**
     * Gives the largest axis, so scales (2, 5, 3) report radius 5. For non-uniform scales this
     * differs from what setRadius would have stored.
     */
    public double getRadius() {
        return Math.max(scaleX, Math.max(scaleY, scaleZ));
    }

    /**
     * Overwrites all three axes, so any per-axis difference is lost.
     */
    public void setRadius(double radius) {
        double r = Math.max(0.0D, radius);
        scaleX = r; scaleY = r; scaleZ = r;
    }

    // --- Setters ---
    public void setCooldownTicks(int cooldownTicks) { this.cooldownTicks = Math.max(0, cooldownTicks); }
    public void setFireMode(FireMode fireMode) { this.fireMode = fireMode == null ? FireMode.PULSE : fireMode; }
    public void setShape(ZoneShape shape) { this.shape = shape == null ? ZoneShape.SPHERE : shape; }

    /**
     * Passing through the constructor re-applies the clamps, which fields that are already valid
     * pass unchanged.
     */
    public Limits copy() {
        return new Limits(cooldownTicks, fireMode, shape, scaleX, scaleY, scaleZ, offsetX, offsetY, offsetZ);
    }

    // --- NBT ---
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("cooldownTicks", cooldownTicks);
        // load matches fire mode against this same serialized name.
        tag.putString("fireMode", fireMode.getSerializedName());
        tag.putString("shape", shape.getSerializedName());
        // Scales are always written, so a later load takes the scale branch and ignores the radius
        // stored below.
        tag.putDouble("scaleX", scaleX);
        tag.putDouble("scaleY", scaleY);
        tag.putDouble("scaleZ", scaleZ);
        tag.putDouble("offsetX", offsetX);
        tag.putDouble("offsetY", offsetY);
        tag.putDouble("offsetZ", offsetZ);
        // Legacy pour anciennes saves/couches de compat.
        tag.putDouble("radius", getRadius());
        return tag;
    }

    /**
     * A field missing from the tag takes the same default the codec uses.
     */
    public static Limits load(CompoundTag tag) {
        FireMode mode = FireMode.PULSE;
        // getString returns an empty string for a missing key, which matches no mode, so a missing
        // or unknown name keeps PULSE.
        String modeName = tag.getString("fireMode");
        for (FireMode m : FireMode.values()) {
            if (m.getSerializedName().equals(modeName)) {
                mode = m;
                break;
            }
        }
        // A tag without "shape" is looked up as "sphere".
        ZoneShape shape = ZoneShape.byName(tag.contains("shape") ? tag.getString("shape") : "sphere");
        double sx;
        double sy;
        double sz;
        // The precedence matches fromCodec: any scale key disables the radius fallback.
        if (tag.contains("scaleX") || tag.contains("scaleY") || tag.contains("scaleZ")) {
            sx = tag.contains("scaleX") ? tag.getDouble("scaleX") : 1.0D;
            sy = tag.contains("scaleY") ? tag.getDouble("scaleY") : 1.0D;
            sz = tag.contains("scaleZ") ? tag.getDouble("scaleZ") : 1.0D;
        }
        else {
            double r = tag.contains("radius") ? tag.getDouble("radius") : 1.0D;
            sx = r; sy = r; sz = r;
        }
        double ox = tag.contains("offsetX") ? tag.getDouble("offsetX") : 0.0D;
        double oy = tag.contains("offsetY") ? tag.getDouble("offsetY") : 0.0D;
        double oz = tag.contains("offsetZ") ? tag.getDouble("offsetZ") : 0.0D;
        // getInt returns 0 when the key is missing, and the constructor clamps negatives to 0.
        return new Limits(tag.getInt("cooldownTicks"), mode, shape, sx, sy, sz, ox, oy, oz);
    }
}
