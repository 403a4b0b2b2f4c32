// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: named render types; drawing one records its vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    // What a draw call sent to the (absent) GPU: host/test helper to read what was drawn.
    public record Drawn(RenderType type, List<BufferBuilder.Vertex> vertices) {
    }

    private static final List<Drawn> DRAWN = new ArrayList<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", null);

    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType("entity_translucent", t));
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public void draw(List<BufferBuilder.Vertex> vertices) {
        if (vertices.isEmpty()) return;
        synchronized (DRAWN) {
            DRAWN.add(new Drawn(this, vertices));
        }
    }

    public static List<Drawn> drawn() {
        synchronized (DRAWN) {
            return List.copyOf(DRAWN);
        }
    }

    public static void clearDrawn() {
        synchronized (DRAWN) {
            DRAWN.clear();
        }
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
    }
}
