// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: named render types; drawing one records its vertices
// (a culling type keeps only the quads that face the camera).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class RenderType {
    // What a draw call sent to the (absent) GPU: host/test helper to read what was drawn.
    public record Drawn(RenderType type, List<BufferBuilder.Vertex> vertices) {
    }

    private static final List<Drawn> DRAWN = new ArrayList<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_CULL = new ConcurrentHashMap<>();
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", null, false);

    private final String name;
    private final ResourceLocation texture;
    private final boolean cull;

    protected RenderType(String name, ResourceLocation texture, boolean cull) {
        this.name = name;
        this.texture = texture;
        this.cull = cull;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType("entity_translucent", t, false));
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT_CULL.computeIfAbsent(texture, t -> new RenderType("entity_translucent_cull", t, true));
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public void draw(List<BufferBuilder.Vertex> vertices) {
        if (cull) vertices = frontFacing(vertices);
        if (vertices.isEmpty()) return;
        synchronized (DRAWN) {
            DRAWN.add(new Drawn(this, vertices));
        }
    }

    // Back-face culling: the vertices are camera-relative, so a quad faces the camera when its counter-clockwise
    // normal points back towards the origin.
    private static List<BufferBuilder.Vertex> frontFacing(List<BufferBuilder.Vertex> vertices) {
        List<BufferBuilder.Vertex> kept = new ArrayList<>();
        for (int i = 0; i + 3 < vertices.size(); i += 4) {
            BufferBuilder.Vertex a = vertices.get(i), b = vertices.get(i + 1), c = vertices.get(i + 2);
            Vector3f n = new Vector3f(b.x() - a.x(), b.y() - a.y(), b.z() - a.z())
                    .cross(c.x() - a.x(), c.y() - a.y(), c.z() - a.z());
            if (n.dot(a.x(), a.y(), a.z()) < 0) kept.addAll(vertices.subList(i, i + 4));
        }
        return kept;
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
