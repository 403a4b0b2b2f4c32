// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder: the scratch memory behind a buffer source.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
