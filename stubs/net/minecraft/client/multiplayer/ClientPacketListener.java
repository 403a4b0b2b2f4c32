// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection to the
// server; it exists while the local player is logged in (payloads travel through PacketDistributor).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
