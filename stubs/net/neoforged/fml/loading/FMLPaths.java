// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: the game and config folders, set by the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        Path root = rootPath.toAbsolutePath().normalize();
        for (FMLPaths p : values()) {
            p.absolute = p.relative.isEmpty() ? root : root.resolve(p.relative);
        }
    }

    public Path get() {
        // These paths resolve lazily from the working directory here, and no folder is created;
        // FML sets them at startup instead.
        if (absolute == null) {
            loadAbsolutePaths(Path.of("."));
        }
        return absolute;
    }
}
