// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key state kept from the key callbacks, no GLFW polling.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    public static synchronized boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    // Host helper: KeyboardHandler.keyPress records each press (action 1) and release (action 0), as GLFW tracks them.
    public static synchronized void updateKeyState(int key, int action) {
        if (action == 1) HELD.add(key);
        else if (action == 0) HELD.remove(key);
    }
}
