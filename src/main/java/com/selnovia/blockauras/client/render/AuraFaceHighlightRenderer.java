/*
 * Draws a translucent coloured square over each placed aura's block face while the local player
 * holds the aura tool in HIGHLIGHT mode. On one render stage per frame, onRenderLevel reads the
 * colour and the placed auras from ClientAuraState and skips auras whose block centre is more than
 * 64 blocks from the camera. It passes the rest to drawFaceQuad, which uses faceBasis and corner
 * to build a unit square just outside the face. The square is written twice into a single
 * debug-quad buffer that is flushed once per frame, and afterwards shader colour, depth and blend
 * state are set back to their defaults.
 */
package com.selnovia.blockauras.client.render;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.item.AuraToolMode;
import com.selnovia.blockauras.registry.ModItems;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "blockauras", value = Dist.CLIENT)
public final class AuraFaceHighlightRenderer {
    /**
     * Extra push past the face's half-size, so the quad centre sits 0.505 blocks from the block
     * centre.
     */
    private static final float EPSILON = 0.005F;
    /**
     * Squared so the distance test needs no square root; the radius is 64 blocks.
     */
    private static final double MAX_DISTANCE_SQ = 64.0 * 64.0;

    private AuraFaceHighlightRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so without this filter every quad would be drawn several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            return;
        }
        ItemStack tool = findHeldAuraTool(mc);
        // The mode is read from whichever stack findHeldAuraTool returns, so a tool in the main
        // hand decides even if the off-hand tool has another mode.
        if (tool == null || AuraToolItem.getMode(tool) != AuraToolMode.HIGHLIGHT) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        double camX = camera.getPosition().x;
        double camY = camera.getPosition().y;
        double camZ = camera.getPosition().z;

        int highlightArgb = ClientAuraState.getHighlightColorArgb();
        // Splits packed ARGB into 0..1 floats, e.g. 0x80FF0000 gives a=128/255≈0.502, r=1, g=0,
        // b=0.
        float a = ((highlightArgb >>> 24) & 0xFF) / 255.0F;
        float r = ((highlightArgb >>> 16) & 0xFF) / 255.0F;
        float g = ((highlightArgb >>> 8) & 0xFF) / 255.0F;
        float b = (highlightArgb & 0xFF) / 255.0F;
        // The scratch memory is released when this block ends, so all drawing must be flushed
        // inside it.
        try (ByteBufferBuilder scratch = new ByteBufferBuilder(256)) {
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(scratch);
            // One buffer is shared by every aura, so all faces go out in a single draw.
            VertexConsumer buffer = buffers.getBuffer(RenderType.debugQuads());

            for (WorldPlacedAura placed : ClientAuraState.getPlacedAuras()) {
                double dx = placed.getPos().getX() + 0.5 - camX;
                double dy = placed.getPos().getY() + 0.5 - camY;
                double dz = placed.getPos().getZ() + 0.5 - camZ;
                // The centre-to-camera distance is used, e.g. an aura 70 blocks away along X gives
                // 4900 > 4096 and is skipped.
                if (dx * dx + dy * dy + dz * dz > MAX_DISTANCE_SQ) {
                    continue;
                }
                drawFaceQuad(poseStack, buffer, camera, placed, r, g, b, a);
            }

            // Submits the buffered quads; it has to run before the scratch buffer is closed.
            buffers.endBatch();
        }
        // Puts global render state back so later rendering is not affected by this pass.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Main hand is checked first; returns null when neither hand holds the tool.
     */
    private static ItemStack findHeldAuraTool(Minecraft mc) {
        ItemStack main = mc.player.getMainHandItem();
        if (main.is(ModItems.AURA_TOOL.get())) {
            return main;
        }
        ItemStack off = mc.player.getOffhandItem();
        if (off.is(ModItems.AURA_TOOL.get())) {
            return off;
        }
        return null;
    }

    private static void drawFaceQuad(
            PoseStack poseStack,
            VertexConsumer buffer,
            Camera camera,
            WorldPlacedAura placed,
            float r,
            float g,
            float b,
            float a) {
        Direction face = placed.getFace();
        // Push the quad slightly off the block face to avoid z-fighting
        double cx = placed.getPos().getX() + 0.5 + face.getStepX() * (0.5 + EPSILON);
        double cy = placed.getPos().getY() + 0.5 + face.getStepY() * (0.5 + EPSILON);
        double cz = placed.getPos().getZ() + 0.5 + face.getStepZ() * (0.5 + EPSILON);
        // The two in-plane axes of the face, filled in by faceBasis.
        Vector3f right = new Vector3f();
        Vector3f up = new Vector3f();
        faceBasis(face, right, up);
        float half = 0.5F;

        // Corners are centre ± half along right and up, e.g. the SOUTH face of block (0,0,0) has
        // centre (0.5,0.5,1.005), c0=(0,0,1.005) and c2=(1,1,1.005).
        Vector3f c0 = corner(cx, cy, cz, right, up, -half, -half);
        Vector3f c1 = corner(cx, cy, cz, right, up, half, -half);
        Vector3f c2 = corner(cx, cy, cz, right, up, half, half);
        Vector3f c3 = corner(cx, cy, cz, right, up, -half, half);

        poseStack.pushPose();
        // Translating to the camera-relative centre keeps the vertex coordinates small (within
        // ±0.5), which avoids float precision loss far from the origin.
        poseStack.translate(cx - camera.getPosition().x, cy - camera.getPosition().y, cz - camera.getPosition().z);
        Matrix4f mat = poseStack.last().pose();
        float lx0 = c0.x - (float) cx;
        float ly0 = c0.y - (float) cy;
        float lz0 = c0.z - (float) cz;
        float lx1 = c1.x - (float) cx;
        float ly1 = c1.y - (float) cy;
        float lz1 = c1.z - (float) cz;
        float lx2 = c2.x - (float) cx;
        float ly2 = c2.y - (float) cy;
        float lz2 = c2.z - (float) cz;
        float lx3 = c3.x - (float) cx;
        float ly3 = c3.y - (float) cy;
        float lz3 = c3.z - (float) cz;
        buffer.addVertex(mat, lx0, ly0, lz0).setColor(r, g, b, a);
        buffer.addVertex(mat, lx1, ly1, lz1).setColor(r, g, b, a);
        buffer.addVertex(mat, lx2, ly2, lz2).setColor(r, g, b, a);
        buffer.addVertex(mat, lx3, ly3, lz3).setColor(r, g, b, a);
        // Same quad with reversed winding so it is visible from both sides
        buffer.addVertex(mat, lx0, ly0, lz0).setColor(r, g, b, a);
        buffer.addVertex(mat, lx3, ly3, lz3).setColor(r, g, b, a);
        buffer.addVertex(mat, lx2, ly2, lz2).setColor(r, g, b, a);
        buffer.addVertex(mat, lx1, ly1, lz1).setColor(r, g, b, a);
        // Popping undoes the translation, so it does not build up from one aura to the next.
        poseStack.popPose();
    }

    /**
     * Returns centre + right·sx + up·sy as a float vector.
     */
    private static Vector3f corner(double cx, double cy, double cz, Vector3f right, Vector3f up, float sx, float sy) {
        return new Vector3f(
                (float) (cx + right.x * sx + up.x * sy),
                (float) (cy + right.y * sx + up.y * sy),
                (float) (cz + right.z * sx + up.z * sy));
    }

    /**
     * Writes two unit vectors lying in the face plane, perpendicular to its normal; for UP, right
     * is +X and up is −Z.
     */
    private static void faceBasis(Direction face, Vector3f rightOut, Vector3f upOut) {
        // Every Direction value has a case, so both outputs are always set.
        switch (face) {
            case UP -> {
                rightOut.set(1, 0, 0);
                upOut.set(0, 0, -1);
            }
            case DOWN -> {
                rightOut.set(1, 0, 0);
                upOut.set(0, 0, 1);
            }
            case NORTH -> {
                rightOut.set(-1, 0, 0);
                upOut.set(0, 1, 0);
            }
            case SOUTH -> {
                rightOut.set(1, 0, 0);
                upOut.set(0, 1, 0);
            }
            case WEST -> {
                rightOut.set(0, 0, 1);
                upOut.set(0, 1, 0);
            }
            case EAST -> {
                rightOut.set(0, 0, -1);
                upOut.set(0, 1, 0);
            }
        }
    }
}
