// Stand-in for Minecraft's net.minecraft.world.level.Level: one dimension's blocks, block entities, entities, time, weather and redstone.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Keeps one dimension's blocks and block entities in maps and its entities in a list, with no
 * chunks, light engine or networking. Positions not in the map read as air, and a single cached
 * biome covers the whole level. Sounds, particles and explosions are appended to public lists
 * instead of being sent to clients.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = dim("overworld");
    public static final ResourceKey<Level> NETHER = dim("the_nether");
    public static final ResourceKey<Level> END = dim("the_end");
    public static final int MAX_BRIGHTNESS = 15;
    public static final long TICKS_PER_DAY = 24000L;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime, dayTime;
    protected float rainLevel, thunderLevel;
    private Holder<Biome> biome;
    private DamageSources damageSources;
    private Scoreboard scoreboard;
    // Host records of what the game would send to clients.
    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<ParticleRecord> particles = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), isClientSide);
    }

    private static ResourceKey<Level> dim(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public Scoreboard getScoreboard() {
        if (scoreboard == null) scoreboard = new Scoreboard();
        return scoreboard;
    }

    // ---- blocks

    public int getMinBuildHeight() { return hasFixedTime() ? 0 : -64; }
    public int getMaxBuildHeight() { return hasFixedTime() ? 256 : 320; }
    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }
    /**
     * Every in-bounds position counts as loaded, because there are no chunks to unload.
     */
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        if (!getBlockState(be.getBlockPos()).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /**
     * Unlike vanilla, this never calls onPlace or updateShape and syncs nothing to clients.
     * Neighbours hear of the change only through updateNeighborsAt.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        Block oldBlock = old.getBlock();
        if (oldBlock != state.getBlock()) oldBlock.onRemove(old, this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && (oldBlock != state.getBlock() || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity created = eb.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !isClientSide) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    // NeoForge posts NeighborNotifyEvent here before neighbours react.
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Unlike vanilla, neighborChanged is never called on the six neighbours after the event is
        // posted, whether the event is cancelled or not.
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        // Vanilla leaves the block's fluid in its place and plays the break effect. Here the block
        // always becomes air and nothing is recorded.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }


    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) {
        return cap.getCapability(this, pos, state, be, context);
    }

    // ---- redstone

    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int s = state.getSignal(this, pos, dir);
        return state.isRedstoneConductor(this, pos) ? Math.max(s, getDirectSignalTo(pos)) : s;
    }

    public int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(d), d));
            if (best >= 15) return best;
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
            if (best >= 15) return best;
        }
        return best;
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // Always returns true. Vanilla's server refuses an entity whose UUID is already present or
        // whose join event is cancelled.
        if (entity.level() != this) entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    // Host helper: called by Entity.remove/discard to take the entity out of this level.
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- time, weather, light

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public boolean hasFixedTime() { return dimension == NETHER || dimension == END; }
    public boolean hasSkyLight() { return dimension != NETHER && dimension != END; }

    // Sun angle as a 0..1 fraction of the day, 0 at noon.
    public float getTimeOfDay(float partialTick) {
        // Both fixed-time dimensions use 6000 here, whereas vanilla fixes the Nether at 18000.
        double d = ((hasFixedTime() ? 6000L : dayTime) / (double) TICKS_PER_DAY - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    public int getSkyDarken() {
        double light = 1.0 - (Math.cos(getTimeOfDay(1f) * Math.PI * 2) * 2.0 + 0.5);
        light = 1.0 - Math.max(0, Math.min(1, light));
        light *= 1.0 - getRainLevel(1f) * 5.0 / 16.0;
        light *= 1.0 - getThunderLevel(1f) * 5.0 / 16.0;
        return (int) ((1.0 - light) * 11.0);
    }

    public boolean isDay() { return !hasFixedTime() && getSkyDarken() < 4; }
    public boolean isNight() { return !hasFixedTime() && !isDay(); }
    public int getMoonPhase() { return (int) (Math.floorMod(dayTime / TICKS_PER_DAY, 8L)); }

    /**
     * partialTick is ignored here and in getThunderLevel. Vanilla blends the previous and current
     * levels.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }
    public void setRainLevel(float level) { rainLevel = Math.max(0, Math.min(1, level)); }
    public float getThunderLevel(float partialTick) { return thunderLevel * getRainLevel(partialTick); }
    public void setThunderLevel(float level) { thunderLevel = Math.max(0, Math.min(1, level)); }
    public boolean isRaining() { return getRainLevel(1f) > 0.2f; }
    public boolean isThundering() { return hasSkyLight() && getThunderLevel(1f) > 0.9f; }

    // True when no non-air block is stored above pos in its column.
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) return false;
        }
        return true;
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && hasSkyLight() && canSeeSky(pos) && getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    // Sky light is 15 under open sky (light passes non-occluding blocks), 0 under an opaque block.
    public int getSkyLight(BlockPos pos) {
        // Gives only 15 or 0. Vanilla's light engine also spreads sky light sideways under
        // overhangs and dims it through blocks such as leaves and water.
        if (!hasSkyLight()) return 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && e.getValue().canOcclude()) return 0;
        }
        return MAX_BRIGHTNESS;
    }

    // Block light: the strongest emitter minus its taxicab distance.
    public int getBlockLight(BlockPos pos) {
        // Walls do not stop block light here, unlike vanilla's propagation.
        int best = 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int emit = e.getValue().getLightEmission();
            if (emit > best) best = Math.max(best, emit - e.getKey().distManhattan(pos));
        }
        return best;
    }

    // Inside an opaque full block only the block's own emission counts.
    public int getRawBrightness(BlockPos pos, int amount) {
        BlockState here = getBlockState(pos);
        if (here.isSolidRender(this, pos)) return here.getLightEmission();
        return Math.max(getSkyLight(pos) - amount, getBlockLight(pos));
    }
    public int getMaxLocalRawBrightness(BlockPos pos) { return getMaxLocalRawBrightness(pos, getSkyDarken()); }
    public int getMaxLocalRawBrightness(BlockPos pos, int amount) { return getRawBrightness(pos, amount); }

    public Holder<Biome> getBiome(BlockPos pos) {
        if (biome == null) {
            // The biome is resolved once and cached, so unlike vanilla the position never changes
            // the result.
            ResourceKey<Biome> key = dimension == NETHER ? Biomes.NETHER_WASTES : dimension == END ? Biomes.THE_END : Biomes.PLAINS;
            biome = registryAccess.<Biome>registry(Registries.BIOME).<Holder<Biome>>flatMap(r -> r.getHolder(key))
                    .orElseGet(() -> Holder.direct(new Biome.BiomeBuilder().temperature(0.8f).build()));
        }
        return biome;
    }

    // Host helper: the biome every position of this level reports.
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    // ---- effects

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new SoundRecord(player, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // The base vanilla Level ignores this call. Here every call is recorded on either side,
        // with count 1 and speed 0.
        particles.add(new ParticleRecord(options, x, y, z, 1, xd, yd, zd, 0));
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Vanilla picks the result for BLOCK, MOB and TNT from the drop-decay game rules and the
        // mob-griefing check. Here BLOCK and MOB always destroy, and TNT always decays.
        Explosion.BlockInteraction bi = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, bi);
        // NeoForge's explosion start event is not posted, so nothing can cancel the blast.
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(true);
        }
        explosions.add(explosion);
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public record SoundRecord(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public record ParticleRecord(ParticleOptions options, double x, double y, double z, int count, double xd, double yd, double zd, double speed) {}
}
