// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a vanilla packet sent to a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
