package com.selnovia.blockauras.client.render;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.trigger.TriggerZone;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * While the editor's limits tab is open, draws the previewed placed aura's trigger zone (its
 * search box under the previewed limits) as a cube in the zone colour.
 */
@EventBusSubscriber(modid = "blockauras", value = Dist.CLIENT)
public final class AuraZonePreviewRenderer {
    private AuraZonePreviewRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only at AFTER_PARTICLES keeps this to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !AuraEditorScreen.isLimitsTabOpen()) {
            return;
        }
        AuraEditorScreen editor = (AuraEditorScreen) mc.screen;
        // With no placed aura selected there is no position to show the zone at.
        WorldPlacedAura placed = editor.previewPlacedAura();
        AuraDefinition aura = editor.previewLimitsAura();
        if (placed == null || aura == null) {
            return;
        }
        AABB box = TriggerZone.searchBox(placed, aura.getLimits());

        float a = ClientAuraState.getZoneA() / 255.0F;
        float r = ClientAuraState.getZoneR() / 255.0F;
        float g = ClientAuraState.getZoneG() / 255.0F;
        float b = ClientAuraState.getZoneB() / 255.0F;
        // The scratch buffer is freed when this block ends, so the batch must be flushed inside
        // it.
        try (ByteBufferBuilder scratch = new ByteBufferBuilder(256)) {
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(scratch);
            VertexConsumer buffer = buffers.getBuffer(RenderType.debugQuads());
            drawBox(event.getPoseStack(), buffer, event.getCamera(), box, r, g, b, a);
            buffers.endBatch();
        }
        // Reset shared render state so later stages start from the defaults.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static void drawBox(PoseStack poseStack, VertexConsumer buffer, Camera camera, AABB box,
            float r, float g, float b, float a) {
        double cx = (box.minX + box.maxX) / 2.0;
        double cy = (box.minY + box.maxY) / 2.0;
        double cz = (box.minZ + box.maxZ) / 2.0;
        float hx = (float) (box.maxX - cx);
        float hy = (float) (box.maxY - cy);
        float hz = (float) (box.maxZ - cz);

        poseStack.pushPose();
        // Translating to the box centre relative to the camera keeps the vertex offsets small.
        poseStack.translate(cx - camera.getPosition().x, cy - camera.getPosition().y, cz - camera.getPosition().z);
        Matrix4f mat = poseStack.last().pose();
        // One quad per side, corners in order around each side.
        quad(buffer, mat, -hx, -hy, -hz, hx, -hy, -hz, hx, -hy, hz, -hx, -hy, hz, r, g, b, a);
        quad(buffer, mat, -hx, hy, -hz, -hx, hy, hz, hx, hy, hz, hx, hy, -hz, r, g, b, a);
        quad(buffer, mat, -hx, -hy, -hz, -hx, hy, -hz, hx, hy, -hz, hx, -hy, -hz, r, g, b, a);
        quad(buffer, mat, -hx, -hy, hz, hx, -hy, hz, hx, hy, hz, -hx, hy, hz, r, g, b, a);
        quad(buffer, mat, -hx, -hy, -hz, -hx, -hy, hz, -hx, hy, hz, -hx, hy, -hz, r, g, b, a);
        quad(buffer, mat, hx, -hy, -hz, hx, hy, -hz, hx, hy, hz, hx, -hy, hz, r, g, b, a);
        poseStack.popPose();
    }

    private static void quad(VertexConsumer buffer, Matrix4f mat,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            float r, float g, float b, float a) {
        buffer.addVertex(mat, x0, y0, z0).setColor(r, g, b, a);
        buffer.addVertex(mat, x1, y1, z1).setColor(r, g, b, a);
        buffer.addVertex(mat, x2, y2, z2).setColor(r, g, b, a);
        buffer.addVertex(mat, x3, y3, z3).setColor(r, g, b, a);
        // Same quad with reversed winding so it is visible from inside the zone too
        buffer.addVertex(mat, x0, y0, z0).setColor(r, g, b, a);
        buffer.addVertex(mat, x3, y3, z3).setColor(r, g, b, a);
        buffer.addVertex(mat, x2, y2, z2).setColor(r, g, b, a);
        buffer.addVertex(mat, x1, y1, z1).setColor(r, g, b, a);
    }
}
