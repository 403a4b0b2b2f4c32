/*
 * Draws client-side markers for auras placed on block faces, reading the placed-aura list from
 * ClientAuraState and skipping any entry whose placement flag or definition flag is off. The tick
 * handler spawns a particle burst every fifth game tick. The render handler, once per frame after
 * particles, draws either a coloured texture quad or a quad showing a block's face sprite. Each
 * marker is anchored at the block centre pushed out along the placed face, and the faceBasis and
 * corner helpers build the in-plane axes and corners for them. The quads share one immediate
 * buffer that is flushed once per frame, after which the global render state is reset.
 */
package com.selnovia.blockauras.client.render;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.IndicatorTextures;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.Indicator;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Registered on the client side only, so neither handler runs on a dedicated server.
 */
@EventBusSubscriber(modid = "blockauras", value = Dist.CLIENT)
public final class IndicatorRenderer {

    /**
     * Shared by the particle jitter and by the baked-model quad lookup in resolveBlockSprite.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Starts at Long.MIN_VALUE so the first real game time never matches it.
     */
    private static long lastParticleGameTime = Long.MIN_VALUE;

    /**
     * Holds only static handlers and helpers and is never instantiated.
     */
    private IndicatorRenderer() {}

    // ---------------------------------------------------------------- particles (every 5 ticks)

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level or player loaded there is nothing to decorate.
        if (level == null || mc.player == null) return;
        long time = level.getGameTime();
        // Allows at most one burst per game-time value, even if the tick event fires again before
        // the game time advances.
        if (time == lastParticleGameTime) return;
        // For example, time 100 spawns a burst and times 101 to 104 do not; the last time is
        // recorded only for ticks that pass this check.
        if (time % 5 != 0) return;
        lastParticleGameTime = time;

        for (WorldPlacedAura placed : ClientAuraState.getPlacedAuras()) {
            if (!placed.isIndicatorEnabled()) continue;
            AuraDefinition def = placed.getEmbedded();
            // The editor's on/off switch sets the definition's flag; either flag off hides it.
            if (def == null || !def.getIndicator().isEnabled()) continue;
            Indicator ind = def.getIndicator();
            // Only the particle kind is handled here; the texture and block kinds are drawn in
            // onRenderLevel.
            if (!"particle".equals(ind.getKind())) continue;
            spawnParticles(level, placed, ind);
        }
    }

    /**
     * Anchors at the block centre plus the face step times distance, e.g. pos (10,64,-3) on face
     * UP with distance 1 gives (10.5,65.5,-2.5), then uses the rotation angles as small position
     * offsets rather than real rotations.
     */
    private static void spawnParticles(ClientLevel level, WorldPlacedAura placed, Indicator ind) {
        Direction face = placed.getFace();
        float dist = ind.getDistance();
        double x = placed.getPos().getX() + 0.5 + face.getStepX() * dist;
        double y = placed.getPos().getY() + 0.5 + face.getStepY() * dist;
        double z = placed.getPos().getZ() + 0.5 + face.getStepZ() * dist;

        // Offset along the face plane by rotX/rotY, and vertically by rotZ
        Vector3f right = new Vector3f();
        Vector3f up = new Vector3f();
        faceBasis(face, right, up);
        float rx = (float) Math.toRadians(ind.getRotX());
        float ry = (float) Math.toRadians(ind.getRotY());
        float rz = (float) Math.toRadians(ind.getRotZ());
        // Each in-plane offset is at most 0.15 of a block, e.g. rotY 90 moves the anchor a full
        // 0.15 along right; rotZ only nudges world Y by up to 0.05.
        x += right.x * Math.sin(ry) * 0.15 + up.x * Math.sin(rx) * 0.15;
        y += right.y * Math.sin(ry) * 0.15 + up.y * Math.sin(rx) * 0.15 + Math.sin(rz) * 0.05;
        z += right.z * Math.sin(ry) * 0.15 + up.z * Math.sin(rx) * 0.15;

        ParticleOptions options = resolveParticle(ind.getParticleId());
        float size = ind.getSize();
        // Size 1 gives round(5) = 5 particles and size 0 gives 2; size 4 would give 14 and is
        // clamped to 12.
        int count = Mth.clamp(Math.round(2.0f + size * 3.0f), 1, 12);
        // Each axis is jittered within plus or minus half the spread, so size 1 scatters over a
        // 0.12-block cube, and every particle starts with zero velocity.
        double spread = 0.04 + size * 0.08;
        for (int i = 0; i < count; i++) {
            level.addParticle(options,
                    x + (RANDOM.nextDouble() - 0.5) * spread,
                    y + (RANDOM.nextDouble() - 0.5) * spread,
                    z + (RANDOM.nextDouble() - 0.5) * spread,
                    0.0, 0.0, 0.0);
        }
    }

    /**
     * Simple particle types are their own options; an unparsable id, or a type that needs extra
     * parameters or is not ParticleOptions, falls back to END_ROD.
     */
    private static ParticleOptions resolveParticle(String id) {
        try {
            net.minecraft.resources.ResourceLocation loc =
                    net.minecraft.resources.ResourceLocation.parse(id);
            net.minecraft.core.particles.ParticleType<?> type =
                    net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.get(loc);
            if (type instanceof net.minecraft.core.particles.SimpleParticleType simple) {
                return simple;
            }
            if (type instanceof ParticleOptions options) {
                return options;
            }
        } catch (Exception ignored) {
        }
        return ParticleTypes.END_ROD;
    }

    // ---------------------------------------------------------------- quads (texture + block sprite)

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for many stages per frame, and drawing only at AFTER_PARTICLES keeps
        // each quad to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vector3f camPos = camera.getPosition().toVector3f();

        // The scratch buffer backs the immediate buffer source and is released when the try block
        // ends.
        try (ByteBufferBuilder scratch = new ByteBufferBuilder(256)) {
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(scratch);

            for (WorldPlacedAura placed : ClientAuraState.getPlacedAuras()) {
                if (!placed.isIndicatorEnabled()) continue;
                AuraDefinition def = placed.getEmbedded();
                if (def == null || !def.getIndicator().isEnabled()) continue;
                Indicator ind = def.getIndicator();
                String kind = ind.getKind();
                if ("texture".equals(kind)) {
                    renderTextureQuad(poseStack, buffers, camera, camPos, placed, ind);
                } else if ("block".equals(kind)) {
                    renderBlockSpriteQuad(poseStack, buffers, camera, placed, ind);
                }
            }
            // Must run inside the try, before the scratch buffer it writes into is closed.
            buffers.endBatch();
        }

        // Puts shader colour, depth and blend back to their defaults for whatever renders next.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static void renderTextureQuad(PoseStack poseStack,
                                          MultiBufferSource buffers,
                                          Camera camera,
                                          Vector3f camPos,
                                          WorldPlacedAura placed,
                                          Indicator ind) {
        // A culling type, so only the front or the back copy of drawOrientedQuad shows from either
        // side and a translucent colour is blended once.
        RenderType type = RenderType.entityTranslucentCull(
                IndicatorTextures.resolveLocation(ind.getTextureId()));
        VertexConsumer buffer = buffers.getBuffer(type);
        // The whole texture, UV 0 to 1, is stretched over the quad and tinted by the indicator's
        // colour.
        drawOrientedQuad(poseStack, buffer, camera, camPos, placed, ind,
                0f, 0f, 1f, 1f, ind.getColorArgb());
    }

    /**
     * Distance, size, distortion, rotation and camera-facing are ignored here, so the result is
     * always a one-block, untinted, full-bright quad on the host face.
     */
    private static void renderBlockSpriteQuad(PoseStack poseStack,
                                              MultiBufferSource buffers,
                                              Camera camera,
                                              WorldPlacedAura placed,
                                              Indicator ind) {
        BlockState state = resolveBlockState(ind.getBlockId());
        Direction blockFace = ind.getBlockFaceDirection();
        TextureAtlasSprite sprite = resolveBlockSprite(state, blockFace);

        // Unlike the texture path this is not the culling variant, and only one set of four
        // vertices is written.
        RenderType type = RenderType.entityTranslucent(sprite.atlasLocation());
        VertexConsumer buffer = buffers.getBuffer(type);

        // Quad sits just outside the host face; UVs come from the sprite
        Direction hostFace = placed.getFace();
        // The epsilon keeps the quad off the block surface to avoid depth fighting, e.g. face EAST
        // at x=10 puts the centre at 10.5+0.505 = 11.005.
        float eps = 0.005f;
        double cx = placed.getPos().getX() + 0.5 + hostFace.getStepX() * (0.5 + eps);
        double cy = placed.getPos().getY() + 0.5 + hostFace.getStepY() * (0.5 + eps);
        double cz = placed.getPos().getZ() + 0.5 + hostFace.getStepZ() * (0.5 + eps);

        Vector3f right = new Vector3f();
        Vector3f up = new Vector3f();
        faceBasis(hostFace, right, up);
        float half = 0.5f;
        Vector3f c0 = corner(cx, cy, cz, right, up, -half, -half);
        Vector3f c1 = corner(cx, cy, cz, right, up, half, -half);
        Vector3f c2 = corner(cx, cy, cz, right, up, half, half);
        Vector3f c3 = corner(cx, cy, cz, right, up, -half, half);

        poseStack.pushPose();
        // Vertices are then given as offsets from the quad centre, relative to the camera-based
        // pose.
        poseStack.translate(cx - camera.getPosition().x,
                cy - camera.getPosition().y,
                cz - camera.getPosition().z);
        Matrix4f mat = poseStack.last().pose();

        float u0 = sprite.getU0();
        float v0 = sprite.getV0();
        float u1 = sprite.getU1();
        float v1 = sprite.getV1();
        Vector3f normal = new Vector3f(hostFace.getStepX(), hostFace.getStepY(), hostFace.getStepZ());

        // Subtracting the centre leaves just right times sx plus up times sy, here plus or minus
        // 0.5 on each axis.
        float lx0 = c0.x - (float) cx, ly0 = c0.y - (float) cy, lz0 = c0.z - (float) cz;
        float lx1 = c1.x - (float) cx, ly1 = c1.y - (float) cy, lz1 = c1.z - (float) cz;
        float lx2 = c2.x - (float) cx, ly2 = c2.y - (float) cy, lz2 = c2.z - (float) cz;
        float lx3 = c3.x - (float) cx, ly3 = c3.y - (float) cy, lz3 = c3.z - (float) cz;

        // The bottom corners get v1 and the top corners get v0, so the top of the sprite lies
        // toward up.
        putVert(buffer, mat, lx0, ly0, lz0, u0, v1, 1f, 1f, 1f, 1f, normal);
        putVert(buffer, mat, lx1, ly1, lz1, u1, v1, 1f, 1f, 1f, 1f, normal);
        putVert(buffer, mat, lx2, ly2, lz2, u1, v0, 1f, 1f, 1f, 1f, normal);
        putVert(buffer, mat, lx3, ly3, lz3, u0, v0, 1f, 1f, 1f, 1f, normal);

        poseStack.popPose();
    }

    /**
     * Returns the block's default state; ids that fail to parse, resolve to air or are not found
     * fall back to stone.
     */
    private static BlockState resolveBlockState(String blockId) {
        try {
            net.minecraft.resources.ResourceLocation loc =
                    net.minecraft.resources.ResourceLocation.parse(blockId);
            net.minecraft.world.level.block.Block block =
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(loc);
            if (block != null && block != net.minecraft.world.level.block.Blocks.AIR) {
                return block.defaultBlockState();
            }
        } catch (Exception ignored) {
        }
        return net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
    }

    /**
     * Takes the sprite of the first baked quad on the requested face, so a model with several
     * quads on that face shows only the first one.
     */
    private static TextureAtlasSprite resolveBlockSprite(BlockState state, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        java.util.List<BakedQuad> quads = model.getQuads(state, face, RANDOM);
        if (!quads.isEmpty()) {
            BakedQuad quad = quads.get(0);
            return quad.getSprite();
        }
        // Fallback to model particle icon
        return mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(state);
    }

    /**
     * Anchors like the particles, and its half-extents are 0.5 times size, scaled by distortX
     * along right and distortZ along up; e.g. size 2, distortX 1.5 and distortZ 0.5 give a 3 by 1
     * quad.
     */
    private static void drawOrientedQuad(PoseStack poseStack,
                                         VertexConsumer buffer,
                                         Camera camera,
                                         Vector3f camPos,
                                         WorldPlacedAura placed,
                                         Indicator ind,
                                         float u0,
                                         float v0,
                                         float u1,
                                         float v1,
                                         int argb) {
        Direction face = placed.getFace();
        float dist = ind.getDistance();
        double cx = placed.getPos().getX() + 0.5 + face.getStepX() * dist;
        double cy = placed.getPos().getY() + 0.5 + face.getStepY() * dist;
        double cz = placed.getPos().getZ() + 0.5 + face.getStepZ() * dist;

        float half = 0.5f * ind.getSize();
        float hx = half * ind.getDistortX();
        float hz = half * ind.getDistortZ();

        Vector3f right = new Vector3f();
        Vector3f up = new Vector3f();

        if (ind.isFaceCamera()) {
            // Billboard quad whose front face points at the camera.
            Vector3f toCam = new Vector3f(
                    (float) (camPos.x - cx), (float) (camPos.y - cy), (float) (camPos.z - cz));
            // If the camera sits on the centre there is no direction to face, so the reversed look
            // vector is used instead.
            if (toCam.lengthSquared() < 1.0e-6f) {
                toCam.set(camera.getLookVector()).mul(-1f);
            }
            toCam.normalize();
            Vector3f worldUp = new Vector3f(0f, 1f, 0f);
            // The world-up cross toCam product is zero when looking straight up or down, in which
            // case right is fixed to +X.
            right.set(worldUp).cross(toCam);
            if (right.lengthSquared() < 1.0e-6f) {
                right.set(1f, 0f, 0f);
            } else {
                right.normalize();
            }
            // Completes a basis whose right cross up points at the camera.
            up.set(toCam).cross(right).normalize();
        } else {
            faceBasis(face, right, up);
        }
        // Rotation applies in both modes, after the basis is chosen.
        applyLocalRotation(right, up, ind.getRotX(), ind.getRotY(), ind.getRotZ());

        // Corners, counter-clockwise in the right/up plane
        Vector3f c0 = corner(cx, cy, cz, right, up, -hx, -hz);
        Vector3f c1 = corner(cx, cy, cz, right, up, hx, -hz);
        Vector3f c2 = corner(cx, cy, cz, right, up, hx, hz);
        Vector3f c3 = corner(cx, cy, cz, right, up, -hx, hz);

        poseStack.pushPose();
        poseStack.translate(cx - camera.getPosition().x,
                cy - camera.getPosition().y,
                cz - camera.getPosition().z);
        Matrix4f mat = poseStack.last().pose();

        // Unpacks ARGB into 0 to 1 floats; e.g. 0x80FF0000 gives red at alpha about 0.5.
        float a = ((argb >>> 24) & 0xff) / 255f;
        float r = ((argb >>> 16) & 0xff) / 255f;
        float g = ((argb >>> 8) & 0xff) / 255f;
        float b = (argb & 0xff) / 255f;
        // A zero alpha byte is treated as 0.85, so 0x00FF0000 still draws red at 0.85.
        if (a <= 0f) a = 0.85f;

        // For a face basis this equals the outward face direction, e.g. SOUTH gives (1,0,0) cross
        // (0,1,0) = (0,0,1).
        Vector3f normal = new Vector3f(right).cross(up);
        if (normal.lengthSquared() < 1.0e-6f) {
            normal.set(face.getStepX(), face.getStepY(), face.getStepZ());
        } else {
            normal.normalize();
        }

        float lx0 = c0.x - (float) cx, ly0 = c0.y - (float) cy, lz0 = c0.z - (float) cz;
        float lx1 = c1.x - (float) cx, ly1 = c1.y - (float) cy, lz1 = c1.z - (float) cz;
        float lx2 = c2.x - (float) cx, ly2 = c2.y - (float) cy, lz2 = c2.z - (float) cz;
        float lx3 = c3.x - (float) cx, ly3 = c3.y - (float) cy, lz3 = c3.z - (float) cz;

        // Front (facing normal direction)
        putVert(buffer, mat, lx0, ly0, lz0, u0, v1, r, g, b, a, normal);
        putVert(buffer, mat, lx1, ly1, lz1, u1, v1, r, g, b, a, normal);
        putVert(buffer, mat, lx2, ly2, lz2, u1, v0, r, g, b, a, normal);
        putVert(buffer, mat, lx3, ly3, lz3, u0, v0, r, g, b, a, normal);

        // Back (double-sided)
        Vector3f back = new Vector3f(normal).mul(-1f);
        putVert(buffer, mat, lx0, ly0, lz0, u0, v1, r, g, b, a, back);
        putVert(buffer, mat, lx3, ly3, lz3, u0, v0, r, g, b, a, back);
        putVert(buffer, mat, lx2, ly2, lz2, u1, v0, r, g, b, a, back);
        putVert(buffer, mat, lx1, ly1, lz1, u1, v1, r, g, b, a, back);

        poseStack.popPose();
    }

    /**
     * Light 0xF000F0 is the packed maximum block and sky light, so markers stay full-bright in the
     * dark, and no overlay tint is applied.
     */
    private static void putVert(VertexConsumer buffer, Matrix4f mat,
                                float x, float y, float z,
                                float u, float v,
                                float r, float g, float b, float a,
                                Vector3f normal) {
        buffer.addVertex(mat, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(normal.x, normal.y, normal.z);
    }

    /**
     * Adds the right and up offsets in double precision before narrowing to float.
     */
    private static Vector3f corner(double cx, double cy, double cz,
                                   Vector3f right, Vector3f up, float sx, float sy) {
        return new Vector3f(
                (float) (cx + right.x * sx + up.x * sy),
                (float) (cy + right.y * sx + up.y * sy),
                (float) (cz + right.z * sx + up.z * sy)
        );
    }

    /**
     * For all six faces, right cross up equals the outward face direction, e.g. UP gives (1,0,0)
     * cross (0,0,-1) = (0,1,0), so quad fronts face away from the block.
     */
    private static void faceBasis(Direction face, Vector3f rightOut, Vector3f upOut) {
        switch (face) {
            case UP -> {
                rightOut.set(1f, 0f, 0f);
                upOut.set(0f, 0f, -1f);
            }
            case DOWN -> {
                rightOut.set(1f, 0f, 0f);
                upOut.set(0f, 0f, 1f);
            }
            case NORTH -> {
                rightOut.set(-1f, 0f, 0f);
                upOut.set(0f, 1f, 0f);
            }
            case SOUTH -> {
                rightOut.set(1f, 0f, 0f);
                upOut.set(0f, 1f, 0f);
            }
            case WEST -> {
                rightOut.set(0f, 0f, 1f);
                upOut.set(0f, 1f, 0f);
            }
            case EAST -> {
                rightOut.set(0f, 0f, -1f);
                upOut.set(0f, 1f, 0f);
            }
        }
    }

    /**
     * Rotates right and up in place by degrees about the original right, up and normal axes,
     * composed into one quaternion before either vector changes.
     */
    private static void applyLocalRotation(Vector3f right, Vector3f up, float rotXDeg, float rotYDeg, float rotZDeg) {
        if (rotXDeg == 0f && rotYDeg == 0f && rotZDeg == 0f) return;
        Vector3f normal = new Vector3f(right).cross(up);
        // A degenerate basis has no normal to rotate about, so it is left unchanged.
        if (normal.lengthSquared() < 1.0e-6f) return;
        normal.normalize();

        Quaternionf q = new Quaternionf()
                .rotateAxis((float) Math.toRadians(rotXDeg), right)
                .rotateAxis((float) Math.toRadians(rotYDeg), up)
                .rotateAxis((float) Math.toRadians(rotZDeg), normal);
        q.transform(right);
        q.transform(up);

        // Renormalizing removes any float drift the quaternion transform introduced.
        right.normalize();
        up.normalize();
    }
}
