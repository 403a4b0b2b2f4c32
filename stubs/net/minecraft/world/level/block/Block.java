// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block type, its states, signals and drops.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8,
            UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64,
            UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(def -> {
            Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
            for (Property<?> p : def.getProperties()) first.put(p, p.getPossibleValues().get(0));
            return stateFor(first);
        });
        defaultBlockState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    // Interns states so equal property maps give the same BlockState instance.
    public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, java.util.Collections.unmodifiableMap(new LinkedHashMap<>(v))));
    }

    public Holder.Reference<Block> builtInRegistryHolder() { return builtInRegistryHolder; }
    @Override public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public boolean isAir() { return properties.isAir; }
    public boolean canBeReplaced(BlockState state) { return properties.replaceable; }
    public boolean canOcclude() { return properties.canOcclude; }
    public boolean requiresCorrectToolForDrops() { return properties.requiresCorrectToolForDrops; }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public int getLightEmission(BlockState state) { return properties.lightEmission.applyAsInt(state); }
    /**
     * Every block with collision gets a full cube here, while in Minecraft the collision shape
     * follows each block's own outline.
     */
    public VoxelShape getCollisionShape(BlockState state) { return properties.hasCollision ? Shapes.block() : Shapes.empty(); }
    public boolean isRedstoneConductor(BlockState state) { return properties.canOcclude && isShapeFullBlock(getCollisionShape(state)) && !isSignalSource(state); }

    public boolean isSignalSource(BlockState state) { return false; }
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    public boolean hasAnalogOutputSignal(BlockState state) { return false; }
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    // Called by Level.setBlock when this block's state at pos is replaced by a different block.
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {}

    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) return false;
        var b = shape.bounds();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    // Plain loot: a block drops its own item unless it has no loot table or no item form.
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity entity, ItemStack tool) {
        Block b = state.getBlock();
        if (b.properties.noLootTable || state.isAir()) return List.of();
        ItemStack stack = new ItemStack(b.asItem());
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack s : getDrops(state, server, pos, be, entity, tool)) popResource(level, pos, s);
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
    }

    /**
     * Skips the block-drops game rule check and the pickup delay that Minecraft applies before it
     * adds the item entity.
     */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
