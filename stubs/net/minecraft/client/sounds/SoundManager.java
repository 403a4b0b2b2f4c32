// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: sound output is not rebuilt.
package net.minecraft.client.sounds;

public class SoundManager {
}
