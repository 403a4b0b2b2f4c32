// Stand-in for Minecraft's net.minecraft.server.Bootstrap: loads the static registries' contents once.
package net.minecraft.server;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (String name : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.entity.BlockEntityType"}) {
            try {
                // Only loads these classes; Minecraft also freezes and validates the built-in
                // registries.
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing bootstrap class " + name, e);
            }
        }
    }
}
