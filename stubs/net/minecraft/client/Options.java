// Stand-in for Minecraft's net.minecraft.client.Options: the key bindings BlockAuras reads.
package net.minecraft.client;

import java.io.File;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");

    public Options(Minecraft minecraft, File gameDirectory) {
    }
}
