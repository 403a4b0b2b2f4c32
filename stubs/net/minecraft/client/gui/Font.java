// Stand-in for Minecraft's net.minecraft.client.gui.Font: every character is 6 px wide, lines are 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /**
     * Only the plain string is measured, so a style such as bold adds no width here; the game's
     * font measures each glyph with its style.
     */
    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int n = text.codePointCount(0, text.length());
        return chars >= n ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
