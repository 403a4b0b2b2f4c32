// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named binding to one keyboard key.
package net.minecraft.client;

public class KeyMapping {
    private final int key;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }
}
