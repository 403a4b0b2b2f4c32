// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: keeps each vertex it is given instead of packing bytes.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    // One recorded vertex; colour is packed ARGB, overlay and light are packed as (v << 16 | u).
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v, nx, ny, nz;
    private int color = -1, overlay, light;
    private boolean building;

    private void flush() {
        if (building) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        flush();
        building = true;
        this.x = x;
        this.y = y;
        this.z = z;
        color = -1;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        overlay = v << 16 | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        light = v << 16 | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    // The vertices built so far, the one still being built included.
    public List<Vertex> build() {
        flush();
        building = false;
        List<Vertex> out = List.copyOf(vertices);
        vertices.clear();
        return out;
    }
}
