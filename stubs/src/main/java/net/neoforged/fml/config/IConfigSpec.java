// Stand-in for net.neoforged.fml.config.IConfigSpec: a config spec the loader can load.
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Stand-in: fills the values (the spec's defaults; no file is read) and marks the spec loaded. */
    void load();

    boolean isLoaded();
}
