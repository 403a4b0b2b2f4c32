// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: a model face with its sprite.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * Holds only a face and a sprite, with no vertex data, unlike Minecraft's quads.
 */
public class BakedQuad {
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;

    public BakedQuad(Direction direction, TextureAtlasSprite sprite) {
        this.direction = direction;
        this.sprite = sprite;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
