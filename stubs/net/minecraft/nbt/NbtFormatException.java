// Stand-in for Minecraft's net.minecraft.nbt.NbtFormatException: malformed binary NBT.
package net.minecraft.nbt;

public class NbtFormatException extends RuntimeException {
    public NbtFormatException(String message) { super(message); }
}
