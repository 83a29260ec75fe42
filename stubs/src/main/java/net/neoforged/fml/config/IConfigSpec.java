// Stand-in for net.neoforged.fml.config.IConfigSpec: a config spec the loader can load.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Stand-in: fills the values (the spec's defaults, then what the file holds if it exists) and marks the spec loaded. */
    void load(Path file);

    /** Stand-in: takes the values the file holds, if it exists, over the current ones. */
    void read(Path file);

    boolean isLoaded();
}
