// Stand-in for Minecraft's net.minecraft.network.chat.Style: text formatting; only the plain style is used here.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
