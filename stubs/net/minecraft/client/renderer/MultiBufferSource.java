// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: one recording buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each render type gets its own builder, which never writes into the shared ByteBufferBuilder, and
 * endBatch hands the vertices to RenderType.draw instead of sending them to the GPU.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return startedBuilders.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch() {
            for (Map.Entry<RenderType, BufferBuilder> e : startedBuilders.entrySet()) {
                e.getKey().draw(e.getValue().build());
            }
            startedBuilders.clear();
        }
    }
}
