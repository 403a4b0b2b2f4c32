// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks used here, registered by id with their tags.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Blocks {
    private static final Map<Block, List<TagKey<Block>>> TAGS = new HashMap<>();
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()), "replaceable");
    public static final Block STONE = register("stone", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5f, 6f)), "mineable/pickaxe", "base_stone_overworld");
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().requiresCorrectToolForDrops().strength(2f, 6f)), "mineable/pickaxe");
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f)), "mineable/shovel", "dirt");
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)), "mineable/shovel", "dirt");
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()), "impermeable");
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().requiresCorrectToolForDrops().strength(50f, 1200f)), "mineable/pickaxe", "needs_diamond_tool");
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f).lightLevel(s -> 15)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().replaceable().noCollission().instabreak()), "replaceable");
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).noOcclusion()), "mineable/axe");
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().requiresCorrectToolForDrops().strength(5f, 6f)), "mineable/pickaxe");
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission().instabreak()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(Properties.of().noCollission().instabreak()
            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 7 : 0)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5f)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(Properties.of().noCollission().strength(0.5f)), "buttons", "stone_buttons");
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(Properties.of().noCollission().strength(0.5f)), "buttons", "wooden_buttons");
    public static final Block REPEATER = register("repeater", new RepeaterBlock(Properties.of().instabreak().noOcclusion()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of().instabreak().noOcclusion()));
    public static final Block OBSERVER = register("observer", new ObserverBlock(Properties.of().strength(3f).requiresCorrectToolForDrops()), "mineable/pickaxe");
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", new DaylightDetectorBlock(Properties.of().strength(0.2f).noOcclusion()), "mineable/axe");
    public static final Block TRIPWIRE = register("tripwire", new Block(Properties.of().noCollission()));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new TripWireHookBlock(Properties.of().noCollission()));
    public static final Block BEEHIVE = register("beehive", new BeehiveBlock(Properties.of().strength(0.6f)), "mineable/axe", "beehives");
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(Properties.of().strength(2f, 6f)), "mineable/axe");
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().strength(2.5f).noOcclusion()), "mineable/axe");

    static {
        // Binds a fixed tag list to each block when the class loads, whereas in Minecraft block
        // tags come from data packs and are bound again on each tag reload.
        for (Map.Entry<Block, List<TagKey<Block>>> e : TAGS.entrySet()) e.getKey().builtInRegistryHolder().bindTags(e.getValue());
    }

    private static Block register(String name, Block block, String... tags) {
        List<TagKey<Block>> keys = new ArrayList<>();
        for (String t : tags) keys.add(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(t)));
        TAGS.put(block, keys);
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
