// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, motion, box, rotation, flags, riding, tags, NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jetbrains.annotations.Nullable;

public abstract class Entity extends AttachmentHolder implements ScoreHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround;
    private Pose pose = Pose.STANDING;
    private boolean shiftKeyDown, sprinting, swimming, invisible, glowingTag;
    private int remainingFireTicks;
    private int airSupply = 300;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private RemovalReason removalReason;
    public boolean hurtMarked;
    public float fallDistance;
    public boolean isInPowderSnow;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    // ---- position, box, motion, rotation ----
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    protected AABB makeBoundingBox() { return getDimensions(pose).makeBoundingBox(position); }

    public final AABB getBoundingBox() { return bb; }

    public final void setBoundingBox(AABB bb) { this.bb = bb; }

    public float getBbWidth() { return getDimensions(pose).width(); }

    public float getBbHeight() { return getDimensions(pose).height(); }

    public float getEyeHeight() { return getDimensions(pose).eyeHeight(); }

    public final Vec3 position() { return position; }

    public final double getX() { return position.x; }

    public final double getY() { return position.y; }

    public final double getZ() { return position.z; }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
        for (Entity p : passengers) p.setPos(x, y + getBbHeight(), z);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    /**
     * Computed in double precision with Math; the game uses Mth's float sine table, so results
     * differ slightly.
     */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double p = xRot * Math.PI / 180.0, y = -yRot * Math.PI / 180.0;
        double cp = Math.cos(p);
        return new Vec3(Math.sin(y) * cp, -Math.sin(p), Math.cos(y) * cp);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    // ---- identity, names, tags, team ----
    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    @Override
    public String getScoreboardName() { return getStringUUID(); }

    public boolean hasCustomName() { return customName != null; }

    @Nullable
    public Component getCustomName() { return customName; }

    public void setCustomName(@Nullable Component name) { customName = name; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    /**
     * Returns the bare name, unlike the game, which applies team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean removeTag(String tag) { return tags.remove(tag); }

    @Nullable
    public PlayerTeam getTeam() { return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName()); }

    // ---- flags and state ----
    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        this.pose = pose;
        bb = makeBoundingBox();
    }

    public boolean hasPose(Pose p) { return pose == p; }

    public boolean isCrouching() { return hasPose(Pose.CROUCHING); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean b) { sprinting = b; }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean b) { swimming = b; }

    public boolean isVisuallySwimming() { return hasPose(Pose.SWIMMING); }

    public boolean isVisuallyCrawling() { return isVisuallySwimming() && !isInWater(); }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean b) { invisible = b; }

    public boolean hasGlowingTag() { return glowingTag; }

    public void setGlowingTag(boolean b) { glowingTag = b; }

    public boolean isCurrentlyGlowing() { return glowingTag; }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public boolean fireImmune() { return type.fireImmune(); }

    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }

    public int getMaxAirSupply() { return 300; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { airSupply = air; }

    public boolean isSpectator() { return false; }

    /**
     * Only removal makes an entity invulnerable here; the game also weighs the invulnerable flag
     * and fire or fall immunity by damage type.
     */
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) { return isRemoved(); }

    public void markHurt() { hurtMarked = true; }

    /** Plain entities take no damage; living entities and items override this. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    /** Whether any block inside the bounding box has the given registry path (water, lava, powder_snow). */
    private boolean touchesBlock(String path) {
        if (level == null) return false;
        AABB b = bb.deflate(0.001);
        for (int x = Mth.floor(b.minX); x <= Mth.floor(b.maxX); x++)
            for (int y = Mth.floor(b.minY); y <= Mth.floor(b.maxY); y++)
                for (int z = Mth.floor(b.minZ); z <= Mth.floor(b.maxZ); z++) {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock());
                    if (id != null && id.getPath().equals(path)) return true;
                }
        return false;
    }

    /**
     * Water and lava are found by block id here, not by fluid state as in the game, so a
     * waterlogged block does not count as water.
     */
    public boolean isInWater() { return touchesBlock("water") || touchesBlock("bubble_column"); }

    public boolean isInLava() { return touchesBlock("lava"); }

    /** One game tick of the state the game keeps up without physics: age, fire and powder snow. */
    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        isInPowderSnow = touchesBlock("powder_snow");
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (isInWater() || isInPowderSnow) remainingFireTicks = 0;
        if (isInWater()) fallDistance = 0;
    }

    // ---- riding ----
    public boolean startRiding(Entity vehicle) {
        // Looks only one step up for a riding loop; the game walks the whole vehicle chain and
        // also asks whether the vehicle can take the rider.
        if (vehicle == this || vehicle.vehicle == this) return false;
        if (this.vehicle != null) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    @Nullable
    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    // ---- removal ----
    public boolean isAlive() { return !isRemoved(); }

    public final boolean isRemoved() { return removalReason != null; }

    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        // Every reason stops riding here, while the game does so only for reasons that destroy the
        // entity.
        stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    // ---- NBT ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        // The name is stored as plain text here; the game stores it as a JSON text component.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (invisible) tag.putBoolean("Invisible", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        CompoundTag att = serializeAttachments(registryAccess());
        if (att != null) tag.put(ATTACHMENTS_NBT_KEY, att);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag mo = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (mo.size() == 3) deltaMovement = new Vec3(mo.getDouble(0), mo.getDouble(1), mo.getDouble(2));
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rot.size() == 2) {
            yRot = rot.getFloat(0);
            xRot = rot.getFloat(1);
        }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        invisible = tag.getBoolean("Invisible");
        glowingTag = tag.getBoolean("Glowing");
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains(ATTACHMENTS_NBT_KEY)) deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double d : values) list.add(DoubleTag.valueOf(d));
        return list;
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }

        public boolean shouldSave() { return save; }
    }
}
