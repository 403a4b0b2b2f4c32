// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper: each block state gets a cube model whose
// faces use the sprite <namespace>:block/<path>, stitched into the block atlas in the order first asked for.
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every state gets a plain cube whose six faces share one 16-pixel sprite named block/<path>,
 * placed in a 1024-pixel grid in the order of first request, unlike Minecraft, which bakes models
 * and the atlas from resource packs; quads for a null side are always empty here.
 */
public class BlockModelShaper {
    private static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int ATLAS_SIZE = 1024;
    private static final int SPRITE_SIZE = 16;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final Map<BlockState, BakedModel> modelByStateCache = new HashMap<>();

    public synchronized BakedModel getBlockModel(BlockState state) {
        return modelByStateCache.computeIfAbsent(state, this::bakeCube);
    }

    public TextureAtlasSprite getParticleIcon(BlockState state) {
        return getBlockModel(state).getParticleIcon();
    }

    private TextureAtlasSprite sprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int slot = sprites.size();
            int perRow = ATLAS_SIZE / SPRITE_SIZE;
            return new TextureAtlasSprite(LOCATION_BLOCKS, ATLAS_SIZE, ATLAS_SIZE,
                    slot % perRow * SPRITE_SIZE, slot / perRow * SPRITE_SIZE, SPRITE_SIZE, SPRITE_SIZE);
        });
    }

    private BakedModel bakeCube(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite face = sprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) culled.put(d, List.of(new BakedQuad(d, face)));
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState s, Direction side, RandomSource random) {
                return side == null ? List.of() : culled.get(side);
            }

            @Override
            public TextureAtlasSprite getParticleIcon() {
                return face;
            }
        };
    }
}
