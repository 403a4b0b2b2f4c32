// Stand-in for FML's net.neoforged.fml.config.IConfigSpec: a config spec the tracker loads from a file (null unloads it).
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isEmpty();

    void acceptConfig(Path file);
}
