// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a ByteBuf over another buffer's bytes (shared content, own reader/writer indices).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends io.netty.buffer.DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
