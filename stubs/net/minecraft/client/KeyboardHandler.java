// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: the clipboard, and the key and character callbacks
// a host calls to hand keyboard input to the open screen the way the game does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    // action: 1 press, 2 repeat, 0 release (GLFW). Presses and repeats go to the open screen's keyPressed.
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        InputConstants.updateKeyState(key, action);
        Screen screen = minecraft.screen;
        if (screen != null && action != 0) screen.keyPressed(key, scancode, modifiers);
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
    }
}
